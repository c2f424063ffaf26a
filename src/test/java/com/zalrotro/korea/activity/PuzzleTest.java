/*
 * Robolectric tests that play the puzzle screen the way a player would, tapping its on-screen
 * keyboard. They read the board's private fields by reflection to learn the right answers. Each
 * test launches Start through AppStart, then calls open, which taps the puzzle button and waits
 * until the board-building thread has filled the clue list and the grid. After that, type clicks
 * the key whose image shows each letter, and idle moves the main looper's clock forward so that
 * delayed steps run. currentAnswer and wrong turn clueWords and currentClueIndex into right and
 * wrong inputs.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Every test runs on a fixed 360 by 740 dp screen, so the grid's layout, and with it the child
 * count that open waits for, is the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PuzzleTest {
    /**
     * The fourteen letter keys, in the order type searches them. A letter can only be typed if one
     * of these keys is enabled, visible and shows that letter's image.
     */
    private static final int[] KEYS = {R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
            R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5,
            R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8,
            R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
            R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14};

    /**
     * From Start: a board with clues, a right answer scores and shows its word, a wrong one costs a
     * life, a hint spends a point, the third miss (reward offer declined) opens the ranking, and
     * back with OK on Exit returns to Start, which shows the spent point.
     */
    @Test
    public void playsFromStartToRankingAndBack() throws Exception {
        Start_Activity start = AppStart.launch().get();
        Puzzle_Activity puzzle = open(start);
        ListView clues = puzzle.findViewById(R.id.g_lv_info_clue);
        GridView grid = puzzle.findViewById(R.id.g_gv_puzzle);
        assertTrue(((TextView) clues.getChildAt(0).findViewById(R.id.g_tv_word_clue)).getText().length() > 0);

        // The answer comes from the board's own fields, so this stays correct whatever words the
        // board builder picked.
        String word = currentAnswer(puzzle);
        type(puzzle, word);
        // Three points a letter, doubled by the default puzzle type 1.
        assertEquals(String.valueOf(word.length() * 3 * 2), text(puzzle, R.id.g_tv_score));
        // Each letter of the solved word counts as one cell in the n_img_puzzle_cell03_ image
        // family, so a five-letter answer gives 5.
        assertEquals(word.length(), countCells(puzzle, grid, "n_img_puzzle_cell03_"));
        // Advances the looper 600 ms so the delayed steps that follow a solved word have run
        // before the next input.
        idle(600);

        // A rotation of the answer that is no word on the board, so it is a miss. The title image
        // then drops to the second life picture.
        type(puzzle, wrong(puzzle));
        assertEquals(R.drawable.n_img_common_life_02, resId(puzzle.findViewById(R.id.iv_title_game_img).getBackground()));

        // The hint key spends one point. Start shows 10 coins at launch, so the button and
        // UserPrefs both read 9 afterwards.
        puzzle.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
        idle(600);
        assertEquals("9", ((Button) puzzle.findViewById(R.id.g_ib_hint)).getText().toString());
        assertEquals(9, UserPrefs.getPuzzlePoint());
        idle(600);

        // With the earlier miss, these two make three, and the reward-ad offer appears.
        type(puzzle, wrong(puzzle));
        type(puzzle, wrong(puzzle));
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.display_reward_ad).getVisibility());
        // Declining the offer makes the puzzle start Ranking for a result. Handing back RESULT_OK
        // restarts the game, which is why the score reads 0.
        puzzle.findViewById(R.id.ad_exit_btn).performClick();
        ShadowActivity shadow = shadowOf(puzzle);
        Intent ranking = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Ranking_Activity.class.getName(), ranking.getComponent().getClassName());
        shadow.receiveResult(ranking, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("0", text(puzzle, R.id.g_tv_score));
        // Back leaves at once after a restart, and asks again from the first letter typed.
        type(puzzle, currentAnswer(puzzle).substring(0, 1));

        // The back key opens Exit for a result. RESULT_OK from Exit finishes the puzzle with
        // RESULT_OK of its own.
        puzzle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());
        shadow.receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(puzzle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Passing the puzzle's result to Start makes Start refresh its coin button, which shows
        // the point spent on the hint.
        shadowOf(start).receiveResult(new Intent(start, Puzzle_Activity.class), Activity.RESULT_OK, null);
        assertEquals("9", ((Button) start.findViewById(R.id.coin_point)).getText().toString());
    }

    /** After the third miss the countdown plays the rewarded ad, which refills the lives. */
    @Test
    public void rewardedAdRefillsLives() throws Exception {
        Puzzle_Activity puzzle = open(AppStart.launch().get());
        // Three misses, each followed by 600 ms so the life change settles, bring up the reward
        // offer.
        for (int i = 0; i < 3; i++) {
            type(puzzle, wrong(puzzle));
            idle(600);
        }
        View offer = puzzle.findViewById(R.id.display_reward_ad);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // Six seconds lets the offer's countdown run out and play the ad. The offer then hides and
        // the title shows the full-lives picture again.
        idle(6000);
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals(R.drawable.n_img_common_life_01, resId(puzzle.findViewById(R.id.iv_title_game_img).getBackground()));
    }

    /** The next board, built while a round is played, leaves that round's clue selection alone. */
    @Test
    public void nextBoardLeavesTheRoundAlone() throws Exception {
        Puzzle_Activity puzzle = open(AppStart.launch().get());
        // The board builder is reached through the private gameThread field. Its status string is
        // the only signal polled for a finished build.
        Puzzle_Activity.GameThread builder = (Puzzle_Activity.GameThread) field(puzzle, "gameThread");
        // The first build has to report "init" before the flags are changed, or the change could
        // race a build still running.
        AppStart.waitFor(() -> "init".equals(builder.getStatus()));
        type(puzzle, currentAnswer(puzzle));
        idle(600);
        // The selection after one solved word is the value the forced rebuild must leave
        // unchanged.
        String selected = currentAnswer(puzzle);
        // One free word and no crossings: each try is refused and built again, 31 times.
        byte[] flags = (byte[]) field(puzzle, "usedFlags");
        // Marking every word with 8, then clearing only the one at clueWordIndex[1], leaves a
        // single free word.
        java.util.Arrays.fill(flags, (byte) 8);
        flags[((int[]) field(puzzle, "clueWordIndex"))[1]] = 0;
        builder.startThread();
        AppStart.waitFor(() -> "init".equals(builder.getStatus()));
        assertEquals(selected, currentAnswer(puzzle));
    }

    /**
     * From the top, each board solved as a player does: fifteen boards come, each with its words,
     * though the list's free first words run out before that.
     */
    @Test
    public void boardsKeepComingFromTheTop() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // Puzzle type 0 is set before the puzzle opens, instead of the default type 1 that the
        // first test depends on.
        GamePrefs.setPuzzleType(0);
        Puzzle_Activity puzzle = open(start);
        // The loop checks clue 1 of each board before the break, so 15 boards are checked and 14
        // are solved.
        for (int board = 1; ; board++) {
            assertTrue(((String[]) field(puzzle, "clueWords"))[1].length() > 3);
            if (board == 15) break;
            int shown = boardsShown(puzzle);
            // At most 30 words are typed per board, so a board that never completes fails at the
            // wait below instead of looping forever.
            for (int i = 0; i < 30 && (Integer) field(puzzle, "foundCount") < (Integer) field(puzzle, "wordCount"); i++) {
                type(puzzle, ((String[]) field(puzzle, "clueWords"))[(Integer) field(puzzle, "selectedClue")]);
                idle(600);
            }
            // The next board counts as shown once level or levelProgress moves the boardsShown
            // total past its earlier value.
            AppStart.waitFor(() -> boardsShown(puzzle) > shown);
        }
    }

    /**
     * Combines level and levelProgress into one count at six per level. For example, level 2 with
     * progress 3 gives 15.
     */
    private static int boardsShown(Puzzle_Activity puzzle) {
        return (Integer) get(puzzle, "level") * 6 + (Integer) get(puzzle, "levelProgress");
    }

    /** field for the conditions that AppStart.waitFor polls, which may not throw. */
    static Object get(Object target, String name) {
        try {
            return field(target, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Start's puzzle button, then the board that its thread builds. */
    static Puzzle_Activity open(Start_Activity start) throws Exception {
        start.findViewById(R.id.ib_main_puzzle).performClick();
        Puzzle_Activity puzzle = AppStart.next(start, Puzzle_Activity.class).get();
        ListView clues = puzzle.findViewById(R.id.g_lv_info_clue);
        GridView grid = puzzle.findViewById(R.id.g_gv_puzzle);
        // The board is built on a thread of its own.
        AppStart.waitFor(() -> clues.getAdapter() != null && clues.getAdapter().getCount() > 1
                && grid.getChildCount() == grid.getAdapter().getCount());
        return puzzle;
    }

    /**
     * Indexed by currentClueIndex. The board-solving loop uses selectedClue instead.
     */
    private static String currentAnswer(Puzzle_Activity puzzle) throws Exception {
        String[] words = (String[]) field(puzzle, "clueWords");
        return words[(Integer) field(puzzle, "currentClueIndex")];
    }

    /** The current answer turned until it matches no word on the board. */
    private static String wrong(Puzzle_Activity puzzle) throws Exception {
        String word = currentAnswer(puzzle);
        java.util.List<String> words = java.util.Arrays.asList((String[]) field(puzzle, "clueWords"));
        for (int i = 1; i <= word.length(); i++) {
            String turned = word.substring(i) + word.substring(0, i);
            if (!words.contains(turned)) return turned;
        }
        throw new AssertionError("no wrong order of " + word);
    }

    /** Types the letters on the key that shows each one. */
    static void type(Activity activity, String letters) {
        for (char c : letters.toCharArray()) {
            int image = activity.getResources().getIdentifier("n_btn_keyboard_" + c, "drawable",
                    activity.getPackageName());
            View key = null;
            for (int id : KEYS) {
                ImageView view = activity.findViewById(id);
                if (view.isEnabled() && view.getVisibility() == View.VISIBLE
                        && resId(view.getDrawable()) == image) {
                    key = view;
                    break;
                }
            }
            assertNotNull("no key for " + c + " of " + letters, key);
            key.performClick();
        }
        idle(50);
    }

    /** Cells that show a letter of the given family, as image or under the selection frame. */
    private static int countCells(Activity activity, GridView grid, String prefix) {
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            for (int id : new int[] {resId(cell.getDrawable()), resId(cell.getBackground())}) {
                if (id != 0 && activity.getResources().getResourceEntryName(id).startsWith(prefix)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Returns 0 for a missing drawable. Otherwise it returns the resource id Robolectric recorded
     * when the drawable was created, or 0 if there is none.
     */
    private static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the runtime class, so fields inherited from a superclass
     * cannot be read this way.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due within that
     * time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
