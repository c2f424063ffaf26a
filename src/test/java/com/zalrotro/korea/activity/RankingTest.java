/*
 * Tests Ranking_Activity by putting into GamePrefs what a finished game leaves there, building the
 * activity, and reading its five name and score rows. The setUp step resets the prefs, so each
 * test starts from the defaults. wordGameEnds rebuilds the word table with the score already
 * inserted, as the word game does before it opens Ranking.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Before
    public void setUp() throws Exception {
        // Without the reset, the tables and modes written by one test would carry over into the
        // next.
        AppStart.resetPrefs();
    }

    /**
     * Looks up rows 0 to 4 by their id names and joins them as "name:score" with spaces in
     * between, for example "IMG:900 IMG:700".
     */
    static String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int name = a.getResources().getIdentifier("tv_ranking_name_" + i, "id", a.getPackageName());
            int score = a.getResources().getIdentifier("tv_ranking_score_" + i, "id", a.getPackageName());
            sb.append(((TextView) a.findViewById(name)).getText()).append(':')
                    .append(((TextView) a.findViewById(score)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** What the word game leaves before it opens Ranking: its score, mode 1, the table with the score in. */
    private static void wordGameEnds(int score) {
        GamePrefs.setCurrentPoint(score);
        GamePrefs.setGameMode(1);
        // buildRanking merges the score and nickname into the current table. The rows are stored
        // as name--score pairs joined by "--", the same layout as the image table strings.
        String[][] r = DataFileUtils.buildRanking(GamePrefs.getTotalScore(), GamePrefs.getNickName(), score);
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 5; i++) table.append(i > 0 ? "--" : "").append(r[i][0]).append("--").append(r[i][1]);
        GamePrefs.setTotalScore(table.toString());
    }

    /** A word game's end shows the word table with the new score once, the record toast and rate button; restart after 1.5 s. */
    @Test
    public void wordGameEndShowsWordTableWithScoreOnce() {
        // The picture table is set too, so that showing the word table with mode 1 can be checked
        // against it.
        GamePrefs.setImageTotalScore("IMG--900--IMG--700--IMG--500--IMG--300--IMG--100");
        wordGameEnds(700);
        Ranking_Activity ranking = Robolectric.buildActivity(Ranking_Activity.class).setup().get();

        assertEquals("700", ((TextView) ranking.findViewById(R.id.tv_game_score)).getText().toString());
        // 700 lands in third place, between 800 and 600, under the default nickname, and 100 is
        // pushed out of the list.
        assertEquals("PUZZLER:1000 EAGLE:800 Puzzler:700 LION:600 TIGER:400", rows(ranking));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast);
        assertEquals(ranking.getString(R.string.mynewrecord), toast.getText().toString());
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.merit).getVisibility());

        View restart = ranking.findViewById(R.id.ib_restart);
        // Restart stays disabled until 1.5 seconds of looper time have passed. Clicking it then
        // finishes Ranking with RESULT_OK.
        assertFalse(restart.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(restart.isEnabled());
        restart.performClick();
        assertTrue(ranking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ranking).getResultCode());
    }

    /** The picture game (mode 0) gets its own table. */
    @Test
    public void pictureGameShowsPictureTable() {
        GamePrefs.setGameMode(0);
        GamePrefs.setCurrentPoint(50);
        GamePrefs.setImageTotalScore("IMG--900--IMG--700--IMG--500--IMG--300--IMG--100");
        Ranking_Activity ranking = Robolectric.buildActivity(Ranking_Activity.class).setup().get();
        // No table is rebuilt here, so the stored picture rows appear exactly as written, with the
        // current point of 50 left out.
        assertEquals("IMG:900 IMG:700 IMG:500 IMG:300 IMG:100", rows(ranking));
    }
}
