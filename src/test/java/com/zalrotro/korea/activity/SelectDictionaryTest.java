package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDictionaryTest {

    private Select_Dictionary_Activity a;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SettingsTest.reset("1010000");
        a = Robolectric.buildActivity(Select_Dictionary_Activity.class).setup().get();
        list = a.findViewById(R.id.lv_dicionary);
    }

    private void pick(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void unlockedSetIsChosen() {
        assertEquals(6, list.getAdapter().getCount());
        TextView locked = list.getAdapter().getView(1, null, list).findViewById(R.id.word);
        assertEquals(Color.parseColor("#acacac"), locked.getCurrentTextColor());
        pick(2);
        assertEquals(2, GamePrefs.getWordLevel());
        assertFalse(a.isFinishing());
    }

    @Test
    public void lockedSetStaysUnchosen() {
        pick(1);
        assertEquals(0, GamePrefs.getWordLevel());
        assertTrue(a.isFinishing());
    }
}
