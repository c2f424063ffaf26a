/*
 * Checks the word note screen as reached from the start screen: two puzzles of the current word
 * level are marked used, and the note is opened through the study button. The memorized filter
 * must then list exactly those words, until a tap removes one. The loaded and filter helpers wait
 * for the list adapter and then idle the main looper, and every read of the list or the count
 * follows one of them.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.word.WordEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordNoteTest {

    /** Waits until the list is loaded. */
    private static ListView loaded(Activity note) throws Exception {
        ListView list = note.findViewById(R.id.lv_word);
        // Blocks until the adapter is set, then idles so that queued UI work, such as the count
        // text, has run.
        AppStart.waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps a filter button and waits until the list is loaded again. */
    private static ListView filter(Activity note, int button) throws Exception {
        note.findViewById(button).performClick();
        return loaded(note);
    }

    /**
     * Words solved in the crossword show under the memorized filter; a tap un-memorizes one. The
     * user is not premium, so the banner shows.
     */
    @Test
    public void memorizedWordsFromStart() throws Exception {
        Start_Activity start = AppStart.launch().get();
        int[] set = DataFileUtils.readTotalIndex(GamePrefs.getWordLevel());
        DataFileUtils.markPuzzleUsed(1, set[1]);
        DataFileUtils.markPuzzleUsed(1, set[2]);

        start.findViewById(R.id.tb_settings_study).performClick();
        Activity note = AppStart.next(start, WordNote_Activity.class).get();
        loaded(note);
        assertEquals(1, ((ViewGroup) note.findViewById(R.id.ad_view_container)).getChildCount());
        TextView count = note.findViewById(R.id.number_word);
        assertEquals("2", count.getText().toString());
        ListView list = filter(note, R.id.tb_settings_wordlist_check);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", count.getText().toString());
        assertEquals(DataFileUtils.readVocaWord(set[1], 1), ((WordEntry) list.getAdapter().getItem(0)).getWord());

        // Tapping row 0 un-memorizes set[1]'s word. Switching to total and back reloads the
        // memorized filter, which leaves one row, holding set[2]'s word, and a count of 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        filter(note, R.id.tb_settings_wordlist_total);
        list = filter(note, R.id.tb_settings_wordlist_check);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", count.getText().toString());
        assertEquals(DataFileUtils.readVocaWord(set[2], 1), ((WordEntry) list.getAdapter().getItem(0)).getWord());
    }
}
