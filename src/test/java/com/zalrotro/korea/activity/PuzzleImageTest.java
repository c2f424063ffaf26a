/*
 * Robolectric tests of PuzzleImage_Activity, the picture crossword opened from Start_Activity's
 * tb_settings_anagram button. The helpers read private fields by reflection, select pictures by
 * slot, and type words by finding the enabled key whose drawable resource name ends in the wanted
 * letter. Slots count from 1 and grid positions from 0, so select taps position slot - 1. Time is
 * advanced with ShadowLooper.idleMainLooper so that delayed answer checks, the reward countdown
 * and the board builder's posts all run.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PuzzleImageTest {
    /**
     * Set by open; every helper reads it, so open must run first.
     */
    private PuzzleImage_Activity game;

    /**
     * From Start: picture clues, a tap on a picture selects its word, a right answer scores, a
     * miss costs a heart, a hint costs a coin, the third miss offers the reward that refills the
     * hearts, and three more misses open the ranking with the picture game's own table.
     */
    @Test
    public void pictureCrosswordFromStart() throws Exception {
        openFromStart();
        GamePrefs.setImageTotalScore("A--5--B--4--C--3--D--2--E--1");
        // Captured so the end can show that the word game's table was left untouched.
        String wordTable = GamePrefs.getTotalScore();
        String[] words = field("slotWords");
        int count = field("wordCount");
        GridView pictures = game.findViewById(R.id.g_gv_image);
        assertEquals(count, pictures.getAdapter().getCount());
        for (int i = 0; i < pictures.getChildCount(); i++) {
            Drawable picture = ((ImageView) pictures.getChildAt(i)).getDrawable();
            // -1 means the drawable was not created from a resource id.
            assertEquals(-1, shadowOf(picture).getCreatedFromResId()); // a decoded file, no placeholder
        }

        // Passing 0 skips nothing, because longestWord only looks at slots from 2 upward.
        int right = longestWord(words, count, 0);
        select(right);
        type(words[right]);
        // For example, a five-letter word gives 5 * 3 * 2 = 30 at the default bonus level.
        int score = words[right].length() * 3 * 2; // letters * (bonus level + 1) * 3 * (type + 1)
        assertEquals(String.valueOf(score), ((TextView) game.findViewById(R.id.g_tv_score)).getText().toString());
        // A second of looper time lets the right answer settle before the next selection.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int wrong = longestWord(words, count, right);
        select(wrong);
        String miss = rotated(words, wrong);
        type(miss);
        // One miss shows the life_02 image.
        assertHearts(R.drawable.n_img_common_life_02);
        File clip = new File(game.getFilesDir(), "Zalrotro/sound/sound.mp3");
        assertTrue(clip.length() > 0); // the miss sound, clip 12, was taken out to be played

        game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The hint button's count drops to 9 after one hint.
        assertEquals("9", ((Button) game.findViewById(R.id.g_ib_hint)).getText().toString());
        // The hint solved the slot that was selected, the one that was missed.
        assertEquals(1, ((byte[]) field("solvedFlags"))[wrong]);

        // A third slot, different from the two used so far.
        int other = longestWord(words, count, right, wrong);
        select(other);
        miss = rotated(words, other);
        type(miss);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second miss on this slot makes three in the game, which shows the reward panel.
        type(miss);
        assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
        // After six seconds the panel is gone and the hearts are back to life_01.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
        assertHearts(R.drawable.n_img_common_life_01);

        // Three more misses, a second apart, end the game.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            type(miss);
        }
        Intent ranking = shadowOf(game).getNextStartedActivity();
        assertEquals(Ranking_Activity.class.getName(), ranking.getComponent().getClassName());
        assertEquals(0, GamePrefs.getGameMode());
        // Game mode 0 and a current point equal to the single right answer's score.
        assertEquals(score, GamePrefs.getCurrentPoint());
        // The picture table gains the entry nickname--score in front of the old A--5.
        assertTrue(GamePrefs.getImageTotalScore().startsWith(GamePrefs.getNickName() + "--" + score + "--A--5"));
        assertEquals(wordTable, GamePrefs.getTotalScore());
    }

    /** Leaving through the exit screen after a hint shows the interstitial. */
    @Test
    public void leavingAfterHintShowsInterstitial() throws Exception {
        openFromStart();
        // The interstitial is loaded when the game opens.
        assertNotNull(field("interstitialAd"));
        game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The back key opens Exit_Activity rather than finishing at once.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = shadowOf(game).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());
        // A RESULT_OK from the exit screen clears the interstitial field and finishes the game.
        shadowOf(game).receiveResult(exit, android.app.Activity.RESULT_OK, new Intent());
        assertNull(field("interstitialAd"));
        assertTrue(game.isFinishing());
    }

    /**
     * Each board counts only its own bonus cells, and a pass while the next board is still being
     * built waits for that board instead of showing its half.
     */
    @Test
    public void passWaitsForTheBoardBeingBuilt() throws Exception {
        openFromStart();
        PuzzleImage_Activity.GameThread builder = field("gameThread");
        // Waits until the builder's state string is init before the list is changed under it.
        AppStart.waitFor(() -> "init".equals(builder.getRunState()));
        // With no word of the list fit to be the first word, the board after the next one waits.
        int shortWord = 0;
        for (int id : DataFileUtils.readTotalIndex(0)) {
            // Keeps the last id whose word is shorter than four letters; if there is none, it
            // stays 0.
            if (DataFileUtils.readVocaWord(id, 0).length() < 4) shortWord = id;
        }
        int[] list = field("allWordCodes");
        int[] kept = list.clone();
        // Filled in place so the activity's own array holds only the short word, which is unfit to
        // be the first word.
        Arrays.fill(list, shortWord);
        pass();
        // bonusCells must equal the number of grid cells valued 2 on the board just shown.
        assertEquals(Arrays.stream((int[]) field("grid")).filter(g -> g == 2).count(), (int) field("bonusCells"));
        // Waits until the next board is being built before passing again.
        AppStart.waitFor(() -> (Boolean) PuzzleTest.get(game, "buildingBoard"));
        String[] shown = ((String[]) field("slotWords")).clone();
        pass();
        // The second pass leaves the words unchanged, so no half-built board is shown.
        assertEquals(Arrays.asList(shown), Arrays.asList((String[]) field("slotWords")));
        System.arraycopy(kept, 0, list, 0, list.length);
        // After the list is restored, waits for the word check to end; slot 1 then has more than
        // three letters.
        AppStart.waitFor(() -> !(Boolean) PuzzleTest.get(game, "checkWordIsRunning"));
        assertTrue(((String[]) field("slotWords"))[1].length() > 3);
    }

    /**
     * From the top, each board solved as a player does: fifteen boards come, each with its words,
     * though the list's free first words run out before that.
     */
    @Test
    public void boardsKeepComingFromTheTop() throws Exception {
        Start_Activity start = AppStart.launch().get();
        GamePrefs.setPuzzleType(0);
        open(start);
        // Boards are counted from 1; the loop stops after checking board 15.
        for (int board = 1; ; board++) {
            assertTrue(((String[]) field("slotWords"))[1].length() > 3);
            if (board == 15) break;
            int shown = boardsShown();
            // Up to 30 answers per board, each typing the word of whatever slot is selected now.
            for (int i = 0; i < 30 && (int) field("solvedCount") < (int) field("wordCount"); i++) {
                type(((String[]) field("slotWords"))[(int) field("selectedSlot")]);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            // Waits until the level and stage count has moved past its value before the board was
            // solved.
            AppStart.waitFor(() -> boardsShown() > shown);
        }
    }

    private int boardsShown() {
        // Six stages to a level: level 2, stage 3 gives 2 * 6 + 3 = 15.
        return (Integer) PuzzleTest.get(game, "currentLevel") * 6 + (Integer) PuzzleTest.get(game, "stageCount");
    }

    private void pass() {
        game.findViewById(R.id.g_ib_keyboard_key_pass).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void openFromStart() throws Exception {
        open(AppStart.launch().get());
    }

    private void open(Start_Activity start) throws Exception {
        start.findViewById(R.id.tb_settings_anagram).performClick();
        game = AppStart.next(start, PuzzleImage_Activity.class).get();
        AppStart.waitFor(() -> ((GridView) game.findViewById(R.id.g_gv_image)).getChildCount() > 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Taps the picture of slot: its tile takes the click frame and the keys get its letters. */
    private void select(int slot) {
        GridView pictures = game.findViewById(R.id.g_gv_image);
        // Slots start at 1, so slot 1 is grid position 0.
        pictures.performItemClick(pictures.getChildAt(slot - 1), slot - 1, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Drawable frame = pictures.getChildAt(slot - 1).getBackground();
        // The selected picture's background must be the img_click frame.
        assertEquals(R.drawable.img_click, shadowOf(frame).getCreatedFromResId());
    }

    private void type(String word) {
        for (char c : word.toCharArray()) {
            View key = null;
            // Keys 1 to 14 are looked up by resource name; only enabled keys are matched.
            for (int n = 1; n <= 14 && key == null; n++) {
                ImageView view = game.findViewById(keyId(n));
                if (view.isEnabled() && letterOf(view).equals(String.valueOf(c))) {
                    key = view;
                }
            }
            // A letter with no enabled key fails with the letter and the word in the message.
            assertNotNull("no key for " + c + " in " + word, key);
            key.performClick();
        }
    }

    private int keyId(int n) {
        return game.getResources().getIdentifier("g_ib_keyboard_key_" + n, "id", game.getPackageName());
    }

    private String letterOf(ImageView key) {
        String name = game.getResources().getResourceEntryName(shadowOf(key.getDrawable()).getCreatedFromResId());
        // The letter is the last character of the resource entry name of the key's drawable.
        return name.substring(name.length() - 1);
    }

    /** The longest word among slots 2.. that is not one of the given slots. */
    private int longestWord(String[] words, int count, int... skip) {
        int best = 0;
        // Slots run from 2 to count; 0 is returned when every slot is skipped.
        for (int i = 2; i <= count; i++) {
            boolean skipped = false;
            for (int s : skip) {
                skipped |= s == i;
            }
            if (!skipped && (best == 0 || words[i].length() > words[best].length())) {
                best = i;
            }
        }
        return best;
    }

    /** The word's letters in another order that spells no word of the board. */
    private String rotated(String[] words, int slot) {
        String word = words[slot];
        // r runs from 1 to length - 1, so the word itself is never tried. A one-letter word, or
        // one whose every turn is a board word, makes this throw.
        for (int r = 1; r < word.length(); r++) {
            String miss = word.substring(r) + word.substring(0, r);
            if (!Arrays.asList(words).contains(miss)) {
                return miss;
            }
        }
        throw new AssertionError("no miss for " + word);
    }

    private void assertHearts(int image) {
        Drawable hearts = game.findViewById(R.id.iv_title_game_img).getBackground();
        assertEquals(image, shadowOf(hearts).getCreatedFromResId());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared on PuzzleImage_Activity itself. The
        // unchecked cast fails only where the caller uses the value as a wrong type.
        Field f = PuzzleImage_Activity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(game);
    }
}
