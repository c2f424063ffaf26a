/*
 * Pins the static helpers of DataFileUtils under Robolectric: ranking tables, stage codes, the
 * character shift, word slots, the voca index, effects through SoundPool, sounds through
 * MediaPlayer and the continue address. The data tests create Zalrotro/wordDir under the app's
 * files dir before anything reads or writes there. Static state outlives a test in this process,
 * so the effect test clears its recorded pools before it plays.
 */
package com.zalrotro.korea.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The record rules that every screen reads the word data and the rankings through, and its sounds. */
@RunWith(RobolectricTestRunner.class)
public class DataFileUtilsTest {
    /**
     * Five name and score pairs, separated by double dashes and sorted from the highest score
     * down.
     */
    private static final String TABLE = "PUZZLER--1000--EAGLE--800--LION--600--TIGER--400--BEAR--200";

    @Test
    public void rankingInsertsAtItsRowAndDropsTheLast() {
        // 700 falls between EAGLE's 800 and LION's 600, so it takes row 2; LION moves to row 3,
        // TIGER to row 4, and BEAR drops off.
        String[][] table = DataFileUtils.buildRanking(TABLE, "ME", 700);
        assertArrayEquals(new String[] {"ME", "700"}, table[2]);
        assertArrayEquals(new String[] {"TIGER", "400"}, table[4]);
        // A tie ranks below the stored entry; a score below all five leaves the table as it is.
        assertArrayEquals(new String[] {"ME", "800"}, DataFileUtils.buildRanking(TABLE, "ME", 800)[2]);
        assertArrayEquals(new String[] {"BEAR", "200"}, DataFileUtils.buildRanking(TABLE, "ME", 100)[4]);
        // A table too short to read is replaced by the default one.
        assertArrayEquals(new String[] {"MARINO", "800"}, DataFileUtils.buildRanking("x", "ME", 0)[1]);
    }

    @Test
    public void stageCodesAreThreeDigitsOffsetByHundred() {
        // Each three-digit group minus 100: "101" gives 1 and "106" gives 6.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, DataFileUtils.parseCodeValues("101102103104105106"));
        // A single group, fewer than six, gives six zeros.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, DataFileUtils.parseCodeValues("105"));
    }

    @Test
    public void shiftedTextKeepsItsTailFromTheTenthCharacter() {
        assertEquals("Hello", DataFileUtils.shiftChars("Ifmmp"));
        // Only the first nine characters move down by one letter; "KLM", from the tenth on, is
        // kept as it is.
        assertEquals("abcdefghiKLM", DataFileUtils.shiftChars("bcdefghijKLM"));
    }

    @Test
    public void wordSlotDependsOnLengthAndLetters() {
        assertEquals(253, DataFileUtils.wordToIndex("ab"));
        // Upper case and a trailing space give the same slot as "ab".
        assertEquals(DataFileUtils.wordToIndex("AB "), DataFileUtils.wordToIndex("ab"));
    }

    @Test
    public void vocaIndexEntryIsSixDigitRecordAndOneDigitFlag() throws Exception {
        File wordDir = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir");
        wordDir.mkdirs();
        // readVocaIndex reads the copy in the files dir, not the asset, so the bundled index is
        // copied there first.
        try (InputStream in = AppContext.getContext().getAssets().open("Zalrotro/wordDir/voca.idx")) {
            Files.copy(in, new File(wordDir, "voca.idx").toPath());
        }
        // Entry 1822 of the bundled index is "0001290": record 129, and no further candidate.
        assertArrayEquals(new int[] {129, 0}, DataFileUtils.readVocaIndex(1822));
    }

    /** Notes each pool that loads a clip, and whether it was released. */
    @Implements(SoundPool.class)
    public static class NotedSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives a test and must be cleared before use.
         */
        static final List<NotedSoundPool> pools = new ArrayList<>();
        boolean released;

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            pools.add(this);
            return super.load(context, resId, priority);
        }

        @Implementation
        protected void release() {
            // Only sets the flag; the pool is not released through the parent shadow.
            released = true;
        }
    }

    @Test
    @Config(shadows = NotedSoundPool.class)
    public void effectPlaysOnceLoadedAndItsPoolIsReleased() {
        NotedSoundPool.pools.clear();
        // An effect pool left by an earlier test of this process has another shadow.
        ReflectionHelpers.setStaticField(DataFileUtils.class, "lastPool", null);
        // Loads the click clip into a new pool; nothing plays until the load is reported finished,
        // which is what starts playback.
        DataFileUtils.playEffect(2, 1, AppContext.getContext());
        NotedSoundPool click = NotedSoundPool.pools.get(0);
        assertFalse(click.wasResourcePlayed(R.raw.click));
        click.notifyResourceLoaded(R.raw.click, true);
        assertTrue(click.wasResourcePlayed(R.raw.click));
        // A further effect call, here with 0, releases the previous pool.
        DataFileUtils.playEffect(0, 1, AppContext.getContext());
        assertTrue(click.released);
    }

    @Test
    public void soundPlayerIsReleasedWhenSilentFailedOrDone() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from now on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A second argument of 0 is the silent case; this player must still end up released.
        DataFileUtils.playSound(12, 0, 1.0f);
        DataFileUtils.playSound(12, 1, 1.0f); // no sound data here: the player cannot open it
        String mp3 = AppContext.getContext().getFilesDir().getPath() + "/Zalrotro/sound/sound.mp3";
        // Registers the file as playable, 100 ms long with no preparation delay, so the third call
        // plays it through within the idled second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(100, 0));
        DataFileUtils.playSound(12, 1, 1.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        assertEquals(3, players.size());
    }

    @Test
    public void continueAddressRoundTripsAndMissingFileOrSlotReadsZero() {
        assertEquals(0, DataFileUtils.continueAddress(0, 2, 0));
        new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir").mkdirs();
        // A first argument of 1 writes 250 to slot 2; the folder made above must exist first.
        DataFileUtils.continueAddress(1, 2, 250);
        assertEquals(250, DataFileUtils.continueAddress(0, 2, 0));
        // A slot never written reads as address 0.
        assertEquals(0, DataFileUtils.continueAddress(0, 0, 0));
        assertEquals("", DataFileUtils.readDictWord(1, 0));
    }
}
