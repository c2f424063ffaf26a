/*
 * Tests Search_Activity by typing on its own keyboard: enter clears the input, clicks the key with
 * id g_ib_keyboard_key_<letter> for each letter, presses enter and runs the looper. The first test
 * checks a dictionary entry, its strip of neighbouring words, the not-found toast, the begins-with
 * list and the return to Start. The second writes a large word file into the app's data folder
 * before Search opens, then counts the matches a contains search lists.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.word.WordEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Clears the input, types the letters on the screen's keyboard and presses enter. */
    private static void enter(Activity a, String letters) {
        // Clearing first keeps the previous query's letters from becoming part of the new one.
        a.findViewById(R.id.g_ib_keyboard_key_clear).performClick();
        for (char c : letters.toCharArray()) {
            a.findViewById(a.getResources().getIdentifier("g_ib_keyboard_key_" + c, "id",
                    a.getPackageName())).performClick();
        }
        a.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
        // Runs the posted work, so the entry views and any toast are ready when the assertions
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The three neighbour text views in order, joined with single spaces.
     */
    private static String strip(Activity a) {
        return text(a, R.id.g_tv_prev_word_0) + " " + text(a, R.id.g_tv_prev_word_1) + " "
                + text(a, R.id.g_tv_prev_word_2);
    }

    /** Start's search button: an entry with its word strip, a missing word, a begins-with list, and back to Start. */
    @Test
    public void searchFromStart() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // On Start, the ib_main_exit button is the one that launches Search. The test builds
        // Search itself from that intent.
        start.findViewById(R.id.ib_main_exit).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Search_Activity.class.getName(), intent.getComponent().getClassName());
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class, intent).setup().get();

        enter(search, "apple");
        assertEquals("apple", text(search, R.id.g_tv_info_word_en));
        assertEquals("사과", text(search, R.id.g_tv_info_idiom));
        assertEquals("a round red or green fruit", text(search, R.id.g_tv_info_word_kor));
        // Example 4 marks the searched word with a ForegroundColorSpan. The first span has to
        // cover exactly "apple".
        Spanned example = (Spanned) ((TextView) search.findViewById(R.id.g_tv_info_example_4)).getText();
        ForegroundColorSpan mark = example.getSpans(0, example.length(), ForegroundColorSpan.class)[0];
        assertEquals("apple", example.subSequence(example.getSpanStart(mark), example.getSpanEnd(mark)).toString());
        ImageView picture = search.findViewById(R.id.g_iv_info_wordImg);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        ImageView bracket = search.findViewById(R.id.g_iv_info_phonetic_00);
        // The first phonetic image is the g91 drawable, and the next one has to be filled in as
        // well.
        assertEquals(R.drawable.g91, shadowOf(bracket.getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) search.findViewById(R.id.g_iv_info_phonetic_01)).getDrawable());
        // The strip shows the word between its neighbours in vocssort.dat; ">" moves two records.
        assertEquals("apex apple apt", strip(search));
        search.findViewById(R.id.g_tv_next).performClick();
        assertEquals("apt arbitrary ardent", strip(search));

        enter(search, "zzqv");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast);
        assertEquals(search.getString(R.string.not_found), toast.getText().toString());

        // One click of the mode button switches to "Begins with".
        search.findViewById(R.id.g_ib_dictionary).performClick();
        assertEquals("Begins with", text(search, R.id.g_ib_dictionary));
        enter(search, "ap");
        ListAdapter list = ((ListView) search.findViewById(R.id.g_lv_search)).getAdapter();
        // The list fills after enter returns, so the test polls until rows appear.
        AppStart.waitFor(() -> list.getCount() > 0);
        boolean apple = false;
        for (int i = 0; i < list.getCount(); i++) {
            String word = ((WordEntry) list.getItem(i)).getWord();
            // The word is used as the failure message, so a mismatch names the entry.
            assertTrue(word, word.startsWith("ap"));
            apple |= word.equals("apple");
        }
        assertTrue(apple);

        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Search's result goes back to Start, which still shows 10 coins because searching spends
        // none.
        shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("10", text(start, R.id.coin_point));
    }

    /** A contains search for a common pair lists every match, even past 10000 of them. */
    @Test
    public void containsListTakesEveryMatch() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // A word file of the full 55772 records (the bundled one holds 579), each "water" as the
        // file stores it, letters shifted up by one.
        byte[] words = new byte[55772 * 22];
        // Each record takes 22 bytes. Only its first five bytes are set, and the rest stay zero.
        for (int r = 0; r < 55772; r++) System.arraycopy("xbufs".getBytes(), 0, words, r * 22, 5);
        Files.write(new File(start.getFilesDir(), "Zalrotro/wordDir/vocaword.dat").toPath(), words);
        start.findViewById(R.id.ib_main_exit).performClick();
        Search_Activity search = AppStart.next(start, Search_Activity.class).get();
        // Three clicks of the mode button move on to "Contains".
        for (int i = 0; i < 3; i++) search.findViewById(R.id.g_ib_dictionary).performClick();
        assertEquals("Contains", text(search, R.id.g_ib_dictionary));
        enter(search, "at");
        ListAdapter list = ((ListView) search.findViewById(R.id.g_lv_search)).getAdapter();
        AppStart.waitFor(() -> list.getCount() > 0);
        // 55770 rows counted, well past 10000, so the list is not cut off there.
        assertEquals(55770, list.getCount());
    }
}
