package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.PrefsStore;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clears the app's prefs (the store outlives each test) and writes the unlock digits. */
    static void reset(String unlockDigits) throws Exception {
        // Robolectric's teardown runs onTerminate, which unregisters this receiver.
        ((ZalrotroApplication) ZalrotroApplication.getInstance()).registerPackageReceiver();
        Field f = PrefsStore.class.getDeclaredField("prefs");
        f.setAccessible(true);
        ((SharedPreferences) f.get(PrefsStore.getInstance())).edit().clear().commit();
        File dir = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "image.dat"))) {
            out.write(unlockDigits.getBytes());
        }
    }

    @Before
    public void setUp() throws Exception {
        reset("1010010");
    }

    @Test
    public void choicesAreStoredAndBackReturns3333() {
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        a.findViewById(R.id.img_color).performClick();
        a.findViewById(R.id.img_puzzlesize).performClick();
        EditText nick = a.findViewById(R.id.et_settings_input_nickname);
        nick.setText("Mina");
        a.findViewById(R.id.ib_settings_nickname_ok).performClick();

        assertEquals(2, GamePrefs.getBackColor());
        assertEquals(1, GamePrefs.getPuzzleSize());
        assertEquals("Mina", GamePrefs.getNickName());

        a.onBackPressed();
        assertEquals(3333, GamePrefs.getActivityResult());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wordSetCycleSkipsLockedSets() {
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        TextView title = a.findViewById(R.id.main_word);
        String[] titles = a.getResources().getStringArray(R.array.dic_title);
        int[] expected = {2, 5, 0};
        for (int level : expected) {
            a.findViewById(R.id.img_word).performClick();
            assertEquals(level, GamePrefs.getWordLevel());
            assertEquals(titles[level], title.getText().toString());
        }
    }

    @Test
    public void nicknameTakesLettersOnlyUpToTwelve() {
        GamePrefs.setNickName("abcdefghijkl");
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        EditText nick = a.findViewById(R.id.et_settings_input_nickname);
        assertEquals("abcdefghijkl", nick.getText().toString());
        nick.append("m");
        assertEquals("abcdefghijkl", nick.getText().toString());
        nick.setText("Kim");
        nick.append("2");
        assertEquals("Kim", nick.getText().toString());
    }
}
