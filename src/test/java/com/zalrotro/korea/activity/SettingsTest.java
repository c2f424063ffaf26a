/*
 * Tests Settings_Activity's choices: background colour, grid size, nickname, word-set cycling and
 * the promo overlay. writeUnlocks writes one digit per word set into image.dat, where 1 means
 * unlocked. SelectDictionaryTest uses the same helper. The first test opens Settings from Start
 * and returns its result, so Start and the puzzle it opens show the new background, grid size and
 * name.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.ImageResourceIds;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SettingsTest {

    /** Writes the unlock digits (one per word set) where the app keeps them. */
    static void writeUnlocks(String digits) throws Exception {
        File dir = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir");
        // The folder is created first because writeUnlocks can run before a launch has copied the
        // data.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "image.dat"))) {
            out.write(digits.getBytes());
        }
    }

    @Test
    public void fromStartChoicesShowOnReturn() throws Exception {
        Start_Activity start = AppStart.launch().get();
        start.findViewById(R.id.ib_main_setting).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class, intent).setup().get();
        // One click of each button moves colour and size on by one step from the defaults.
        a.findViewById(R.id.img_color).performClick();
        a.findViewById(R.id.img_puzzlesize).performClick();
        ((EditText) a.findViewById(R.id.et_settings_input_nickname)).setText("Mina");
        a.findViewById(R.id.ib_settings_nickname_ok).performClick();
        a.onBackPressed();
        // Going back stores 3333 in GamePrefs. Start then receives Settings' own result code.
        assertEquals(3333, GamePrefs.getActivityResult());
        shadowOf(start).receiveResult(intent, shadowOf(a).getResultCode(), null);

        // One colour step shows the background at iconIds[2].
        assertEquals(ImageResourceIds.iconIds[2],
                shadowOf(start.findViewById(R.id.start_main).getBackground()).getCreatedFromResId());
        Puzzle_Activity puzzle = PuzzleTest.open(start);
        // One size step gives a 13 by 13 grid, so the adapter holds 169 cells.
        assertEquals(13 * 13, ((GridView) puzzle.findViewById(R.id.g_gv_puzzle)).getAdapter().getCount());
        assertEquals("Mina", GamePrefs.getNickName()); // Ranking_Activity's name
    }

    @Test
    public void wordSetCycleSkipsLockedSets() throws Exception {
        AppStart.resetPrefs();
        // The digits "1010010" unlock sets 0, 2 and 5. Three clicks go 2, 5, then wrap round to 0,
        // skipping the locked sets 1, 3, 4 and 6.
        writeUnlocks("1010010");
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        TextView title = a.findViewById(R.id.main_word);
        String[] titles = a.getResources().getStringArray(R.array.dic_title);
        for (int level : new int[] {2, 5, 0}) {
            a.findViewById(R.id.img_word).performClick();
            assertEquals(level, GamePrefs.getWordLevel());
            assertEquals(titles[level], title.getText().toString());
        }
    }

    @Test
    public void nicknameTakesLettersOnlyUpToTwelve() throws Exception {
        AppStart.resetPrefs();
        GamePrefs.setNickName("abcdefghijkl");
        Settings_Activity a = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        EditText nick = a.findViewById(R.id.et_settings_input_nickname);
        assertEquals("abcdefghijkl", nick.getText().toString());
        // The field already holds twelve letters, so another letter is refused. A digit is refused
        // at any length.
        nick.append("m");
        assertEquals("abcdefghijkl", nick.getText().toString());
        nick.setText("Kim");
        nick.append("2");
        assertEquals("Kim", nick.getText().toString());
    }

    /** The promo overlay, hidden again on a return to the screen, no longer blocks the buttons. */
    @Test
    public void buttonsWorkAfterPromoAndReturn() throws Exception {
        AppStart.resetPrefs();
        ActivityController<Settings_Activity> c = Robolectric.buildActivity(Settings_Activity.class).setup();
        // img_back brings up the promo overlay. The full stop and restart hides it again before
        // the button is tried.
        c.get().findViewById(R.id.img_back).performClick();
        c.pause().stop().restart().start().resume();
        int size = GamePrefs.getPuzzleSize();
        c.get().findViewById(R.id.img_puzzlesize).performClick();
        // The size cycles through three values, for example 2 becomes 0.
        assertEquals((size + 1) % 3, GamePrefs.getPuzzleSize());
    }
}
