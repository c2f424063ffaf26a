/*
 * Shows the result of a finished game over a dimmed window. It displays the current score, the top
 * five rows of the stored ranking for the active game mode, and a new-record toast when the score
 * reaches the best score. The finish button and the back key close it with RESULT_CANCELED and a
 * relay_finish extra of 0, while the restart button closes it with RESULT_OK, so the caller can
 * tell a replay from an exit. Both buttons stay disabled for the first 1.5 seconds after opening.
 * The rating button appears on a new record only until it has been used once.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

public class Ranking_Activity extends Activity {
    private ImageButton finishButton, restartButton;
    /**
     * Made visible only on a new record while the rate number is 0; using it sets the number to 1.
     */
    private Button meritButton;

    @Override
    public void onBackPressed() {
        // Back behaves like the finish button, returning RESULT_CANCELED with relay_finish 0.
        Intent intent = new Intent();
        intent.putExtra("relay_finish", 0);
        setResult(RESULT_CANCELED, intent);
        finish();

        // 종료 애니메이션 설정
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims whatever lies behind this window to half brightness.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_activity);

        // 시작 애니메이션 설정
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

        TextView scoreText = (TextView) findViewById(R.id.tv_game_score);
        meritButton = (Button) findViewById(R.id.merit);
        finishButton = (ImageButton) findViewById(R.id.ib_finish);
        restartButton = (ImageButton) findViewById(R.id.ib_restart);

        meritButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the store page for this package, or the web page when no store app
                    // handles market links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                meritButton.setVisibility(View.INVISIBLE);
                // Rate number 1 keeps the button hidden on later records, since it is shown only
                // while the number is 0.
                GamePrefs.setRateNumber(1);
            }
        });

        try {
            boolean isPlayWord = GamePrefs.getGameMode() == 1;
            // Game mode 1, set by the word game, ranks word scores; any other mode ranks image
            // scores.
            String rankingData = isPlayWord ? GamePrefs.getTotalScore() : GamePrefs.getImageTotalScore();
            int gameScore = GamePrefs.getCurrentPoint();
            scoreText.setText(String.valueOf(gameScore));
            // rankInfo needs at least five rows of {name, score}. A shorter result throws inside
            // the loop, which the catch below silently ends, skipping the new-record check. The
            // game has already put its score in the stored table; a score of 0 is left out, so the
            // score shows once.
            String[][] rankInfo = DataFileUtils.buildRanking(rankingData, GamePrefs.getNickName(), 0);
            int maxRank = 5;
            RelativeLayout[] rowLayouts = new RelativeLayout[maxRank];
            TextView[] nameViews = new TextView[maxRank];
            TextView[] scoreViews = new TextView[maxRank];
            // Row views are found by name, rl_ranking_0 to rl_ranking_4 with matching name and
            // score texts. A missing id makes findViewById return null, and the resulting
            // exception ends the block at the catch.
            for (int i = 0; i < maxRank; i++) {
                String rlId = "rl_ranking_" + i;
                String tvIdA = "tv_ranking_name_" + i;
                String tvIdB = "tv_ranking_score_" + i;
                int resourceIdA = getResources().getIdentifier(rlId, "id", getPackageName());
                int resourceIdB = getResources().getIdentifier(tvIdA, "id", getPackageName());
                int resourceIdC = getResources().getIdentifier(tvIdB, "id", getPackageName());
                rowLayouts[i] = findViewById(resourceIdA);
                rowLayouts[i].setVisibility(View.VISIBLE);
                nameViews[i] = findViewById(resourceIdB);
                scoreViews[i] = findViewById(resourceIdC);
                nameViews[i].setText(rankInfo[i][0]);
                scoreViews[i].setText(rankInfo[i][1]);
            }
            // A score equal to the best counts as a record. Example: with a best of 120, a score
            // of 120 shows the toast and 119 does not.
            boolean isMyRecord = GamePrefs.getBestScore() <= gameScore;
            if (isMyRecord) {
                Toast toast = DataFileUtils.makeToast(getString(R.string.mynewrecord), Toast.LENGTH_LONG);
                toast.show();
                if (GamePrefs.getRateNumber() == 0) {
                    meritButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // Both buttons ignore taps until the timer finishes 1.5 s later; the 500 ms ticks do
        // nothing.
        finishButton.setEnabled(false);
        restartButton.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(1500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finishButton.setEnabled(true);
                restartButton.setEnabled(true);
            }
        };
        timer.start();

        // 홈으로 돌아가기 핸들러
        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("relay_finish", 0);
                setResult(RESULT_CANCELED, intent);
                finish();

                // 종료 애니메이션 설정
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        // 다시하기 핸들러
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // No extras are set; RESULT_OK alone tells the caller to start again.
                setResult(RESULT_OK, intent);
                finish();

                // 종료 애니메이션 설정
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
