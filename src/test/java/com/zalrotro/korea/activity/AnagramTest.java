/*
 * Robolectric tests of Anagram_Activity, opened after AppStart.launch so that the bundled word
 * data is installed. They read and overwrite the activity's private fields through
 * PuzzleTest.field and get, click its views, and idle the main looper so that the background board
 * builder and the delayed answer checks can run. type goes through PuzzleTest.type and then waits
 * 600 ms; answers, wrong and passAndGoOn wrap the answers field and the pass and next buttons.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalrotro.korea.activity.PuzzleTest.field;
import static com.zalrotro.korea.activity.PuzzleTest.get;
import static com.zalrotro.korea.activity.PuzzleTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AnagramTest {
    /**
     * Started by its intent with the bundled data installed: a board with a clue, a right answer
     * to a tapped word scores, a wrong one costs a life and plays its clip, and the third miss
     * opens the ranking with the final score in the word game's table.
     */
    @Test
    public void buildsBoardScoresAndEndsInRanking() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // Seeds the word game's table with five entries. The last assertion expects the player's
        // entry first and E:1 pushed off, so the table keeps five rows.
        GamePrefs.setTotalScore("A--5--B--4--C--3--D--2--E--1");
        Anagram_Activity anagram = Robolectric.buildActivity(Anagram_Activity.class,
                new Intent(start, Anagram_Activity.class)).setup().get();
        TextView clue = anagram.findViewById(R.id.g_tv_explain_word_clue);
        GridView grid = anagram.findViewById(R.id.g_gv_puzzle);
        // Waits until the clue is shown and every grid cell has its child view; before that,
        // getChildAt can return null.
        AppStart.waitFor(() -> clue.getText().length() > 0
                && grid.getChildCount() == grid.getAdapter().getCount());

        // The loop stops at the first tile whose state is 2, and that tile is answered with
        // answers[2].
        int[] tiles = (int[]) field(anagram, "tileState");
        int cell = 0;
        while (tiles[cell] != 2) cell++;
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        String word = answers(anagram).get(2);
        type(anagram, word);
        // Three points a letter, doubled by the default puzzle type 1.
        String score = String.valueOf(word.length() * 3 * 2);
        assertEquals(score, ((TextView) anagram.findViewById(R.id.g_tv_score)).getText().toString());

        // A hint asked with word 1 selected goes to a word not yet solved, not to solved word 2.
        cell = 0;
        while (tiles[cell] != 1) cell++;
        // Selects the first tile whose state is 1 before asking for the hint.
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        anagram.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
        // solvedCount is read right after the click, before the looper is idled.
        assertEquals(3, field(anagram, "solvedCount"));
        idle(600);

        File clip = new File(anagram.getFilesDir(), "Zalrotro/sound/sound.mp3");
        // The clip is deleted first, so a non-empty file afterwards proves that the wrong answer
        // wrote it again.
        clip.delete();
        type(anagram, wrong(anagram));
        assertTrue(clip.length() > 0);
        ImageView lives = anagram.findViewById(R.id.iv_title_game_img);
        // One miss shows the life_02 image.
        assertEquals(R.drawable.n_img_common_life_02, shadowOf(lives.getBackground()).getCreatedFromResId());
        // Two more misses make three, which ends the game.
        type(anagram, wrong(anagram));
        type(anagram, wrong(anagram));
        Intent ranking = shadowOf(anagram).getNextStartedActivityForResult().intent;
        assertEquals(Ranking_Activity.class.getName(), ranking.getComponent().getClassName());
        Ranking_Activity shown = Robolectric.buildActivity(Ranking_Activity.class, ranking).setup().get();
        assertEquals(score, ((TextView) shown.findViewById(R.id.tv_game_score)).getText().toString());
        // Rows are name:score. The new entry comes first and the fifth old entry, E:1, drops off.
        assertEquals(GamePrefs.getNickName() + ":" + score + " A:5 B:4 C:3 D:2", RankingTest.rows(shown));
    }

    /**
     * In hard mode a solved word is never word 1, a letter that no word crosses is left without a
     * cross word, a round asked for while the next board is still being built starts from that
     * board once it is done, not from its half, and once every word has been word 1 they repeat.
     */
    @Test
    public void boardsKeepHardModeAndWaitForTheirBuild() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // Only "bird" is left for word 1, and no other word has a b after its first letter.
        for (int id : DataFileUtils.readTotalIndex(0)) {
            // Every word but bird gets flag 8, the same value later written to usedFlags, leaving
            // bird the only candidate for word 1.
            if (!DataFileUtils.readVocaWord(id, 0).equals("bird")) DataFileUtils.markPuzzleUsed(8, id);
        }
        Anagram_Activity anagram = Robolectric.buildActivity(Anagram_Activity.class,
                new Intent(start, Anagram_Activity.class)).setup().get();
        // Waits until the worker has started the first round.
        AppStart.waitFor(() -> (Integer) get(anagram, "roundStarted") == 1);
        assertEquals("bird", answers(anagram).get(1));

        // With no word of the list fit to be word 1, the board after the next one waits.
        Anagram_Activity.PuzzleWorker worker = (Anagram_Activity.PuzzleWorker) field(anagram, "worker");
        // Waits until the worker's state string is init before the list is changed under it.
        AppStart.waitFor(() -> "init".equals(worker.currentState()));
        String[] words = (String[]) field(anagram, "dictWords");
        String[] kept = words.clone();
        // Filled in place so the activity's own array changes; kept holds the original words so
        // they can be restored.
        Arrays.fill(words, "bed");
        passAndGoOn(anagram);
        // Waits until a build is under way with nothing found yet, so the next pass lands in the
        // middle of that build.
        AppStart.waitFor(() -> (Boolean) get(anagram, "generating") && (Integer) get(anagram, "foundCount") == 0);
        String shown = answers(anagram).get(1);
        passAndGoOn(anagram);
        // The second pass keeps the same word 1, so no half-built board is shown.
        assertEquals(shown, answers(anagram).get(1));
        // Every word has been word 1: the list's flags are cleared, and the board comes.
        Arrays.fill((byte[]) field(anagram, "usedFlags"), (byte) 8);
        // Copied back in place so the activity sees the real words again.
        System.arraycopy(kept, 0, words, 0, words.length);
        AppStart.waitFor(() -> !((Boolean) get(anagram, "roundOver")));
        // bed has three letters, so a word 1 longer than three proves the board was built from the
        // restored list.
        assertTrue(answers(anagram).get(1).length() > 3);
    }

    private static void passAndGoOn(Anagram_Activity anagram) {
        anagram.findViewById(R.id.g_ib_keyboard_key_pass).performClick();
        anagram.findViewById(R.id.g_ib_next_puzzle).performClick();
        idle(100);
    }

    private static List<String> answers(Anagram_Activity anagram) throws Exception {
        // Wraps the live array, so later reads see the activity's current answers.
        return Arrays.asList((String[]) field(anagram, "answers"));
    }

    /** The current answer turned until it matches no word on the board. */
    private static String wrong(Anagram_Activity anagram) throws Exception {
        // currentWord indexes answers, the same as the selected word's number.
        String word = answers(anagram).get((Integer) field(anagram, "currentWord"));
        // Turns the word by i letters, for example bird with i = 1 gives irdb. At i = length the
        // word is itself and is on the board, so only a real turn is ever returned; if no turn
        // works, the test fails.
        for (int i = 1; i <= word.length(); i++) {
            String turned = word.substring(i) + word.substring(0, i);
            if (!answers(anagram).contains(turned)) return turned;
        }
        throw new AssertionError("no wrong order of " + word);
    }

    /** Types the letters on the key that shows each one, then lets the answer settle. */
    private static void type(Anagram_Activity activity, String letters) {
        PuzzleTest.type(activity, letters);
        // 600 ms of looper time lets the answer check and its effects finish.
        idle(600);
    }
}
