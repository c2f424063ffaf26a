/*
 * Tests choosing a word set from Start. pick taps Start's set picture, pauses Start, clicks a row
 * in Select_Dictionary_Activity, then resumes Start so it shows the choice. The unlock digits
 * written beforehand unlock set 2 and leave set 1 locked. A locked row greys out and leaves the
 * chosen level and title unchanged.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectDictionaryTest {

    /** Taps Start's word-set picture and picks the row; Start then comes back to the front. */
    private static Select_Dictionary_Activity pick(ActivityController<Start_Activity> start, int row) {
        start.get().findViewById(R.id.select_image).performClick();
        // Start is paused while the picker is open and resumed afterwards, so Start's resume step
        // refreshes the title from the chosen level.
        start.pause();
        Select_Dictionary_Activity a = AppStart.next(start.get(), Select_Dictionary_Activity.class).get();
        ListView list = a.findViewById(R.id.lv_dicionary);
        // The click gets a freshly made view for the row, since no list layout pass happens here.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        if (row == 1) {
            TextView locked = list.getAdapter().getView(1, null, list).findViewById(R.id.word);
            // A locked row's text is grey (#acacac).
            assertEquals(Color.parseColor("#acacac"), locked.getCurrentTextColor());
        }
        start.resume();
        return a;
    }

    @Test
    public void fromStartChosenSetShowsAndLockedStaysUnchosen() throws Exception {
        AppStart.launch();
        SettingsTest.writeUnlocks("1010000"); // Middle School bought
        ActivityController<Start_Activity> start = Robolectric.buildActivity(Start_Activity.class).setup();
        TextView title = start.get().findViewById(R.id.ib_main_dictionary);

        pick(start, 2);
        assertEquals("Middle School", title.getText().toString());

        // Picking the locked row still finishes the picker, but the level stays at 2 and the title
        // does not change.
        assertTrue(pick(start, 1).isFinishing());
        assertEquals(2, GamePrefs.getWordLevel());
        assertEquals("Middle School", title.getText().toString());
    }
}
