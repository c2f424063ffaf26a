/*
 * Builds and plays a crossword-style word puzzle. A GameThread worker runs generateBoard, which
 * places a first word and then crosses more words through letters already placed, writing only to
 * the temp arrays. On the main thread, startNewPuzzle centres that board into the display arrays
 * with layoutBoard and restarts the worker, so the next board is built during play. Choosing a
 * clue loads its letters onto a shuffled keyboard, and a full-length entry goes through
 * submitAnswer and checkAnswer, which score, reveal and count lives. usedFlags is shared by
 * generation and answering and saved to a file, and launched screens report back through a code
 * stored in GamePrefs.
 */
package com.zalrotro.korea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ImageResourceIds;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.utils.SpeechUtils;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.ViewUtils;
import com.zalrotro.korea.utils.WordRecordParser;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class Puzzle_Activity extends AppCompatActivity {
	/**
	 * Set by findRange just before a search. tryPlaceCrossing, fitWord and validatePlacement
	 * branch on it; with 0, fitWord writes nothing and returns 1.
	 */
	private int wordDirection;// 1 = 가로, 2 = 세로
	private RelativeLayout titleLayout;// 타이틀화면
	/**
	 * Count of cells fitWord has newly written for the current candidate. Their cell numbers sit
	 * in placedCells[1..placedLetterCount], with slot 0 unused, so removeLastPlaced can undo them
	 * one by one.
	 */
	private int placedLetterCount;
	private ListView clueList;
	private WordClueAdapter clueAdapter;
	SoundPool soundPool;
	int bombSoundId;
	int clickSoundId;
	private InterstitialAd interstitialAd;
	private RewardedAd rewardedAd;
	boolean rewardAdLoading;
	/**
	 * Whole seconds left on the reward-ad countdown, rounded up by startCountdown.
	 */
	private long countdownSeconds;
	private String crossWord;
	/**
	 * Most flagged words syncUsedFlags(0) allows before it clears the list's flags: two thirds of
	 * the words from wordStart, so wordTotal 900 and wordStart 0 give 600.
	 */
	private int usedLimit;
	private int soundEnabled;
	private RelativeLayout rewardAdLayout;// 광고화면
	private int themeIndex;
	private Button rewardAdCancelButton;
	private int colorScheme;
	private CountDownTimer adCountdown;
	private int puzzleMode;
	private int categoryIndex;
	private int wordSetIndex;
	private int activeKeyCount;
	private ImageButton soundButton;
	private GridView gridView;
	private int rangeStart;
	private ImageView lifeImage;// 목숨 이미지
	private ImageView answerIcon;
	/**
	 * 1 when the last dictionary read for a crossing word found a usable entry. generateBoard
	 * zeroes it before each placeWords pass, and tryPlaceCrossing accepts a placement only while
	 * it is non-zero.
	 */
	private int crossWordValid;
	private TextView scoreText;
	/**
	 * Letter count of the selected clue word, set by placeLetters; the key listener submits as
	 * soon as typedText reaches it.
	 */
	private int answerLength;
	private TextView dictionaryTitleText;
	private TextView bonusPointText;
	private Button hintButton;
	/**
	 * Lookup key for the crossing word, from DataFileUtils.wordToIndex; lookupCrossWord adds 13 to
	 * it for each further probe.
	 */
	private int wordHash;
	private LetterGridAdapter gridAdapter;
	private CountDownTimer gameTimer;
	private CountDownTimer wrongAnswerTimer;
	private CountDownTimer hintTimer;
	private ActivityResultLauncher<Intent> resultLauncher;
	private int startRow;
	private ProgressBar progressBar;
	private Context appContext;
	private int startCol;
	private GameThread gameThread;
	private String clueSecondary;
	private String clueMain;
	private String clueExtra;
	private String currentWord = null;
	/**
	 * Display arrays for the shown board, sized for 15 by 15 and indexed row * gridSize + col;
	 * layoutBoard fills them from the temp arrays.
	 */
	private int[] cellFilled = new int[225];
	private int[] cellRevealed = new int[225];// 0 = 숨김, 1 = 공개, 2 = 미리 공개
	private int[] cellClueNumber = new int[225];
	/**
	 * Lowercase letter of each shown cell, indexed [col][row]; an empty string marks a cell with
	 * no letter.
	 */
	private String[][] letterGrid = new String[15][15];
	/**
	 * Clue texts by set and clue number. wordSetIndex picks the set shown in the list, and clue
	 * numbers start at 1.
	 */
	private String[][] clueGrid = new String[3][30];
	/**
	 * Start cell of each clue on the shown board, i.e. cellAnchor plus the centring shift from
	 * layoutBoard.
	 */
	private int[] cellPosition = new int[30];
	private int[] clueDirection = new int[30];
	private String[] clueWords = new String[30];// 문제 단어들
	/**
	 * 1 once a clue has been answered, so isNewWord("x", clue) keeps a clue from being counted
	 * twice.
	 */
	private byte[] wordSolved = new byte[30];
	private int wordCount = 0;
	private int revealedCount = 0;
	private int[] clueWordIndex = new int[30];
	/**
	 * 1 where the board being generated holds a letter; findRange, fitWord and validatePlacement
	 * read neighbours from it.
	 */
	private int[] occupied = new int[225];
	/**
	 * Search lock per cell. findRange sets 1 (no across word) or 2 (no down word) when both
	 * neighbours in that line are taken, and 3 marks a cell that placeWords skips entirely.
	 */
	private int[] cellLock = new int[225];
	/**
	 * Number of the clue whose placement wrote each cell during generation; layoutBoard copies it
	 * into cellClueNumber for grid taps.
	 */
	private int[] cellWordNumber = new int[225];
	/**
	 * Letter index, 0 for 'a' to 25 for 'z', shown on each letter key after placeLetters.
	 */
	private int[] keyLetterIndex = new int[15];
	private int pointCount = 0;
	/**
	 * The first 14 ids are letter keys, which shuffleKeys reorders in step with keyButtons; the
	 * last four are back, clear, pass and hint.
	 */
	private int[] keyIds = { R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
			R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14,
			R.id.g_ib_keyboard_key_back, R.id.g_ib_keyboard_key_clear, R.id.g_ib_keyboard_key_pass,
			R.id.g_ib_keyboard_key_hint };
	/**
	 * Each of the 26-entry cell image tables is indexed by letter, 0 for 'a'. cellImageFilled is
	 * overwritten with cellImageB when colorScheme is 1.
	 */
	private int[] cellImageA = {
			R.drawable.n_img_puzzle_cell01_a, R.drawable.n_img_puzzle_cell01_b, R.drawable.n_img_puzzle_cell01_c,
			R.drawable.n_img_puzzle_cell01_d, R.drawable.n_img_puzzle_cell01_e, R.drawable.n_img_puzzle_cell01_f,
			R.drawable.n_img_puzzle_cell01_g, R.drawable.n_img_puzzle_cell01_h, R.drawable.n_img_puzzle_cell01_i,
			R.drawable.n_img_puzzle_cell01_j, R.drawable.n_img_puzzle_cell01_k, R.drawable.n_img_puzzle_cell01_l,
			R.drawable.n_img_puzzle_cell01_m, R.drawable.n_img_puzzle_cell01_n, R.drawable.n_img_puzzle_cell01_o,
			R.drawable.n_img_puzzle_cell01_p, R.drawable.n_img_puzzle_cell01_q, R.drawable.n_img_puzzle_cell01_r,
			R.drawable.n_img_puzzle_cell01_s, R.drawable.n_img_puzzle_cell01_t, R.drawable.n_img_puzzle_cell01_u,
			R.drawable.n_img_puzzle_cell01_v, R.drawable.n_img_puzzle_cell01_w, R.drawable.n_img_puzzle_cell01_x,
			R.drawable.n_img_puzzle_cell01_y, R.drawable.n_img_puzzle_cell01_z };
	private int[] cellImageB = {
			R.drawable.n_img_puzzle_cell02_a, R.drawable.n_img_puzzle_cell02_b, R.drawable.n_img_puzzle_cell02_c,
			R.drawable.n_img_puzzle_cell02_d, R.drawable.n_img_puzzle_cell02_e, R.drawable.n_img_puzzle_cell02_f,
			R.drawable.n_img_puzzle_cell02_g, R.drawable.n_img_puzzle_cell02_h, R.drawable.n_img_puzzle_cell02_i,
			R.drawable.n_img_puzzle_cell02_j, R.drawable.n_img_puzzle_cell02_k, R.drawable.n_img_puzzle_cell02_l,
			R.drawable.n_img_puzzle_cell02_m, R.drawable.n_img_puzzle_cell02_n, R.drawable.n_img_puzzle_cell02_o,
			R.drawable.n_img_puzzle_cell02_p, R.drawable.n_img_puzzle_cell02_q, R.drawable.n_img_puzzle_cell02_r,
			R.drawable.n_img_puzzle_cell02_s, R.drawable.n_img_puzzle_cell02_t, R.drawable.n_img_puzzle_cell02_u,
			R.drawable.n_img_puzzle_cell02_v, R.drawable.n_img_puzzle_cell02_w, R.drawable.n_img_puzzle_cell02_x,
			R.drawable.n_img_puzzle_cell02_y, R.drawable.n_img_puzzle_cell02_z };
	private int[] cellImageFilled = {
			R.drawable.n_img_puzzle_cell03_a, R.drawable.n_img_puzzle_cell03_b, R.drawable.n_img_puzzle_cell03_c,
			R.drawable.n_img_puzzle_cell03_d, R.drawable.n_img_puzzle_cell03_e, R.drawable.n_img_puzzle_cell03_f,
			R.drawable.n_img_puzzle_cell03_g, R.drawable.n_img_puzzle_cell03_h, R.drawable.n_img_puzzle_cell03_i,
			R.drawable.n_img_puzzle_cell03_j, R.drawable.n_img_puzzle_cell03_k, R.drawable.n_img_puzzle_cell03_l,
			R.drawable.n_img_puzzle_cell03_m, R.drawable.n_img_puzzle_cell03_n, R.drawable.n_img_puzzle_cell03_o,
			R.drawable.n_img_puzzle_cell03_p, R.drawable.n_img_puzzle_cell03_q, R.drawable.n_img_puzzle_cell03_r,
			R.drawable.n_img_puzzle_cell03_s, R.drawable.n_img_puzzle_cell03_t, R.drawable.n_img_puzzle_cell03_u,
			R.drawable.n_img_puzzle_cell03_v, R.drawable.n_img_puzzle_cell03_w, R.drawable.n_img_puzzle_cell03_x,
			R.drawable.n_img_puzzle_cell03_y, R.drawable.n_img_puzzle_cell03_z };
	private int[] keyboardLetterImages = { R.drawable.n_btn_keyboard_a,
			R.drawable.n_btn_keyboard_b, R.drawable.n_btn_keyboard_c, R.drawable.n_btn_keyboard_d,
			R.drawable.n_btn_keyboard_e, R.drawable.n_btn_keyboard_f, R.drawable.n_btn_keyboard_g,
			R.drawable.n_btn_keyboard_h, R.drawable.n_btn_keyboard_i, R.drawable.n_btn_keyboard_j,
			R.drawable.n_btn_keyboard_k, R.drawable.n_btn_keyboard_l, R.drawable.n_btn_keyboard_m,
			R.drawable.n_btn_keyboard_n, R.drawable.n_btn_keyboard_o, R.drawable.n_btn_keyboard_p,
			R.drawable.n_btn_keyboard_q, R.drawable.n_btn_keyboard_r, R.drawable.n_btn_keyboard_s,
			R.drawable.n_btn_keyboard_t, R.drawable.n_btn_keyboard_u, R.drawable.n_btn_keyboard_v,
			R.drawable.n_btn_keyboard_w, R.drawable.n_btn_keyboard_x, R.drawable.n_btn_keyboard_y,
			R.drawable.n_btn_keyboard_z };
	/**
	 * Slot 0 is an empty cell, 1 and 2 are overlays for letter cells, and 3 is the hidden-letter
	 * background; setCellColors replaces slots 0 and 1.
	 */
	private int[] cellBackgrounds = { R.drawable.cell_null, R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_box00,
			R.drawable.n_img_puzzle_cell01 };
	/**
	 * Indexed by lives, 0 to 3.
	 */
	private int[] lifeImages = { R.drawable.n_img_common_life_01, R.drawable.n_img_common_life_02,
			R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04 };
	/**
	 * Words read by loadWords, in the same order as wordIndices, so tryPlaceCrossing can test them
	 * without reading records.
	 */
	private String[] words = new String[10000];
	private int[] wordIndices = new int[10000];
	/**
	 * Board side length, set by loadSettings; the board arrays are sized for at most 15.
	 */
	private int gridSize = 15;
	/**
	 * Letters of the board being built, indexed [col][row] as fitWord writes them, with "" when
	 * empty.
	 */
	private String[][] tempGrid = new String[15][15];
	private String[][] tempClue = new String[3][30];
	private int[] cellAnchor = new int[30];
	private int[] keyCounts = new int[15];
	/**
	 * Key index pressed for each typed position, so back-space can give that key its use back.
	 */
	private int[] keyStack = new int[15];
	private int[] keyCountBackup = new int[15];
	private int[] clueDirectionTmp = new int[30];
	private int[] clueUsed = new int[30];
	private int rangeEnd = 0;
	private int lastTapFlag = 0;
	/**
	 * Cell numbers of the selected word's letters in order, filled by placeLetters and used by
	 * drawLetter.
	 */
	private int[] letterSlots = new int[15];
	private int usedWordCount = 0;
	/**
	 * Last usable position in wordIndices; loadWords sets it to the list length minus one.
	 */
	private int wordTotal = 2;
	/**
	 * First position of the word range in use; wordIndex below is the position that pickWord
	 * advances.
	 */
	private int wordStart = 0;
	private int wordIndex = 3;
	private int bestScore = 0;
	private String[] placedWords = new String[30];
	private int[] placedCells = new int[30];
	private String candidateWord = null;
	/**
	 * 1 once startNewPuzzle has shown a board; generateBoard then keeps its next board waiting
	 * instead of posting it.
	 */
	private int roundStarted = 0;
	private int placedCount = 0;
	/**
	 * Position of the first word. tryPlaceCrossing searches above it in rangeMode 0 and below it
	 * in rangeMode 1.
	 */
	private int firstWordIndex = 0;
	private int usedCount = 0;
	private int solvedWords = 0;
	private int letterCellCount = 0;
	private int preRevealedCount = 0;
	private int score = 0;
	private int timeBonus = 0;
	private int secondsElapsed = 0;
	private int level = 0;
	private int levelProgress = 0;
	private int savedLevel = 0;
	private int exitFlag = 0;
	/**
	 * Clue the player or checkAnswer moves to; the list draws it highlighted.
	 */
	private int selectedClue = 1;
	private int currentClueIndex = 1;// 현재 선택된 단어(문제) 번호
	/**
	 * Read whole from puzzleused.idx by syncUsedFlags and indexed by the dictionary word number
	 * stored in wordIndices.
	 */
	private byte[] usedFlags = new byte[55773];// 단어별 사용 표시 (8 = 사용됨)
	private int[] placedWordIndices = new int[30];
	private int hintMode = 0;
	private int backMode = 1;
	/**
	 * Slots 0 to 13 hold the letter keys in shuffled order, and 14 to 17 hold back, clear, pass
	 * and hint.
	 */
	private ImageView[] keyButtons = new ImageView[18];
	private String typedText = "";
	private int checkedCellCount = 0;
	/**
	 * True from the hint timer's first tick until checkAnswer finishes. While it is set, a correct
	 * answer earns no time bonus and marks no word used.
	 */
	private boolean hintActive = false;
	/**
	 * True while generateBoard runs on the worker thread; startNewPuzzle will not copy a board
	 * then.
	 */
	private boolean generating = false;
	/**
	 * Set when the board is solved, and by startNewPuzzle when the board is not ready yet; either
	 * way generateBoard posts its board as soon as it finishes.
	 */
	private boolean gameOver = false;
	private boolean timerRunning = false;
	private boolean lastStage = false;
	private boolean answerCorrect = false;
	/**
	 * Best level reached in each of the six word categories.
	 */
	private int[] bestLevels = new int[6];
	/**
	 * Wrong answers this game; the third ends it through handleGameOver.
	 */
	private int lives = 0;
	private int timeLevel = 0;
	private int foundCount = 0;
	private boolean restarting = false;
	/**
	 * Letter key views and ids in layout order; shuffleKeys draws from these without changing
	 * them.
	 */
	ImageView[] keyImages = new ImageView[14];
	int[] keyIdsBackup = new int[14];
	private boolean animating = false;
	private int hintUsedFlag = 0;
	boolean rewardGranted = false;
	/**
	 * Length of the reward-ad countdown in seconds.
	 */
	private long countdownStart = 5L;

	/**
	 * Handles every keyboard button after a click sound. Back removes the last letter and returns
	 * its key. Clear resets all keys and cells. Hint spends a point through hintTimer or, with no
	 * points left, opens the free-coin screen. Pass starts the next puzzle, and any other id is a
	 * letter key.
	 */
	View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int length = typedText.length();
			soundPool.play(clickSoundId, 0.5F, 0.5F, 0, 0, 2.0F);
			switch (view.getId()) {
			case R.id.g_ib_keyboard_key_back:
				if (solvedWords != wordCount && !gameOver && length > 0) {
					int last = length - 1;
					typedText = typedText.substring(0, last);
					// adjustKeyCount mode 1 gives back the use the key lost when the letter was
					// typed.
					adjustKeyCount(keyStack[last], 1);
					drawLetter("", 2, last);
				}
				break;
			case R.id.g_ib_keyboard_key_clear:
				if (solvedWords < wordCount && !gameOver && length >= 1) {
					adjustKeyCount(0, 2);
					typedText = "";
					// Mode 3 restores every cell of the selected word to its hidden or revealed
					// look.
					drawLetter("", 3, length);
				}
				break;
			case R.id.g_ib_keyboard_key_hint:
				if (!hintActive && foundCount < wordCount && !gameOver) {
					if (pointCount < 1) {
						// Code 1024 tells the result callback to reload the point count when the
						// free-coin screen returns.
						GamePrefs.setActivityResult(1024);
						Intent intent = new Intent(getApplicationContext(), FreeCoin_Activity.class);
						resultLauncher.launch(intent);
						break;
					}
					// The timer's ticks set hintActive, and its finish spends a point and submits
					// the correct word.
					if (hintTimer != null) {
						hintTimer.start();
					}
				}
				break;
			case R.id.g_ib_keyboard_key_pass:
				nextPuzzle();
				break;
			default: {
				backMode = 1;
				int key = 0;
				try {
					// Finds the pressed key among the 14 letter ids; setting key to 14 ends the
					// loop after a match. The letter is keyLetterIndex + 97, so index 2 gives 'c'.
					for (; key < 14; key++) {
						if (view.getId() == keyIds[key]) {
							int pos = typedText.length();
							String letter = String.valueOf(DataFileUtils.intToChar(keyLetterIndex[key] + 97));
							typedText = typedText + letter;
							keyStack[pos] = key;
							adjustKeyCount(key, 0);
							drawLetter(letter, 1, pos);
							key = 14;
						}
					}
					// Submits on its own once the typed length equals the answer length, so there
					// is no enter key.
					if (typedText.length() == answerLength) {
						submitAnswer();
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "421", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			}
		}
	};

	/**
	 * The worker posts message 0 when a board is ready; this runs startNewPuzzle on the main
	 * thread, where views may be changed.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0 && gameThread != null) {
				startNewPuzzle();
			}
		}
	};

	/**
	 * List positions are 0-based and clue numbers 1-based. A tap removes the highlight from the
	 * old word, highlights the new one, drops typed letters and loads the new word's keys. It is
	 * ignored while the grid layout animation runs.
	 */
	AdapterView.OnItemClickListener clueItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (animating) {
				return;
			}
			try {
				selectedClue = position + 1;
				clueAdapter.notifyDataSetChanged();
				drawWord(clueWords[currentClueIndex], cellPosition[currentClueIndex], clueDirection[currentClueIndex], 3);
				drawWord(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue], 2);
				typedText = "";
				currentClueIndex = selectedClue;
				placeLetters(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue]);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "-- cellcolor--" + currentClueIndex, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the life image for lives 0 to 3 and pulses it; values above 3 are skipped because
	 * lifeImages has four entries.
	 */
	private void refreshLives() {
		if (lives > 3)
			return;
		lifeImage.setImageBitmap(null);
		lifeImage.setBackgroundResource(lifeImages[lives]);
		animateView(2, lifeImage);
	}

	/**
	 * Counts down countdownStart seconds in 50 ms ticks and shows seconds rounded up: 4,300 ms
	 * left shows 4 + 1 = 5. On finish it shows the rewarded ad.
	 */
	private void startCountdown() {
		TextView countdownText = findViewById(R.id.timer);

		adCountdown = new CountDownTimer(1000L * countdownStart, 50L) {
			@Override
			public void onFinish() {
				showRewardAd();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				countdownSeconds = millisUntilFinished / 1000L + 1L;
				countdownText.setText(String.format(getString(R.string.video_starting_in_text),
						Long.valueOf(countdownSeconds)));
			}
		}.start();
	}

	/**
	 * Undoes the last cell fitWord wrote: it clears its occupied flag and letter and lowers
	 * placedLetterCount. Nothing is undone when the count is 0.
	 */
	private void removeLastPlaced() {
		int prevCol, prevRow = placedCells[placedLetterCount] / gridSize;
		prevCol = placedCells[placedLetterCount] % gridSize;
		if (placedLetterCount > 0) {
			occupied[placedCells[placedLetterCount]] = 0;
			tempGrid[prevCol][prevRow] = "";
			placedCells[placedLetterCount] = 0;
			placedLetterCount--;
		}
	}

	/**
	 * Ends a solved round while no board is being generated. redrawBoard shows every letter, the
	 * time-bonus timer starts unless restarting, the pass key is hidden and the letter keys are
	 * drawn disabled.
	 */
	private void resetRound() {
		gameOver = false;
		keyButtons[16].setVisibility(View.GONE);
		redrawBoard();
		if (!restarting) {
			createTimeTimer();
			gameTimer.start();
		}
		for (int i = 0; i < 14; i++) {
			keyButtons[i].setImageResource(R.drawable.n_btn_keyboard_disable);
		}
	}

	/**
	 * Ends the game. It saves used flags with syncUsedFlags(1) and stores the score. It adds 5 to
	 * the used-word number, or 15 for a new best above 999. It merges the score into the five-row
	 * ranking and opens the ranking screen with code 5.
	 */
	private void goToRanking() {
		syncUsedFlags(1);
		int finalScore = score;
		String nickname = GamePrefs.getNickName();
		GamePrefs.setCurrentPoint(score);
		GamePrefs.setGameMode(1); // 끝날때
		int wordsUsed = GamePrefs.getUsedWordNumber();
		wordsUsed += 5;
		if (finalScore > bestScore && finalScore > 999) {
			bestScore = finalScore;
			GamePrefs.setBestScore(score);
			wordsUsed += 10;
		}
		GamePrefs.setUsedWordNumber(wordsUsed);
		String rankingData = GamePrefs.getTotalScore();
		final String[][] result = DataFileUtils.buildRanking(rankingData, nickname, finalScore);
		rankingData = "";
		// Joins five rows of two fields with "--" and puts none after the last field, giving
		// a--1--b--2--c--3--d--4--e--5.
		for (int rank = 0; rank < 5 - 1; rank++) {
			rankingData += result[rank][0];
			rankingData += "--";
			rankingData += result[rank][1];
			rankingData += "--";
		}
		rankingData += result[5 - 1][0];
		rankingData += "--";
		rankingData += result[5 - 1][1];

		GamePrefs.setTotalScore(rankingData);

		applyUsedFlagRule(3, 0);

		GamePrefs.setActivityResult(5);
		Intent intent = new Intent(this, Ranking_Activity.class);
		resultLauncher.launch(intent);
	}

	/**
	 * Loads one interstitial. The reference is cleared when the ad fails to load, fails to show or
	 * is dismissed, so each loaded ad is shown at most once.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, this.getResources().getString(R.string.admob_page_id), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd loadedAd) {
						interstitialAd = loadedAd;
						loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								interstitialAd = null;
							}

							@Override
							public void onAdShowedFullScreenContent() {
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						interstitialAd = null;
					}
				});
	}

	private void initMobileAds() {
		// The rewarded ad is requested only after the Mobile Ads SDK reports initialisation.
		MobileAds.initialize(this, initializationStatus -> loadRewardAd());
	}

	/**
	 * Hint points are kept at 1 or more. The category is the word level modulo 6 and picks both
	 * the title and the stored best level. gridSize is puzzle size * 2 + 11, so sizes 0, 1 and 2
	 * give 11, 13 and 15. Hint mode 0 uses clue set 0, modes 1 to 3 use set 1, and others use set
	 * 2. loadWords comes last because it reads puzzleMode and categoryIndex, which are set above.
	 */
	private void loadSettings() {
		bestScore = GamePrefs.getBestScore();
		pointCount = UserPrefs.getPuzzlePoint();
		if (pointCount < 1) {
			pointCount = 1;
			UserPrefs.setPuzzlePoint(1);
		}
		hintButton.setText(String.valueOf(pointCount));

		try {
			// Only the bomb and click ids are kept for later play calls.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			bombSoundId = soundPool.load(this, R.raw.bomb, 1);
			soundPool.load(this, R.raw.ding, 1);
			clickSoundId = soundPool.load(this, R.raw.click, 1);
			soundPool.load(this, R.raw.dingdongdang, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] dicTitles = getResources().getStringArray(R.array.dic_title);
		categoryIndex = GamePrefs.getWordLevel() % 6;
		dictionaryTitleText.setText(dicTitles[categoryIndex]);
		refreshLives();
		bestLevels = DataFileUtils.parseCodeValues(GamePrefs.getStageNum());
		level = bestLevels[categoryIndex];
		savedLevel = level;
		if (GamePrefs.isUseSound()) {
			soundEnabled = 1;
			soundButton.setBackgroundResource(R.drawable.n_sound_on);
		} else {
			soundEnabled = 0;
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		colorScheme = GamePrefs.getPuzzleCellColor();
		// Colour scheme 1 swaps in the second set of filled-cell images before setCellColors also
		// reads the scheme.
		if (colorScheme == 1)
			System.arraycopy(cellImageB, 0, cellImageFilled, 0, 26);
		themeIndex = (GamePrefs.getPuzzleCellColor()) % ImageResourceIds.iconIds.length;
		setCellColors(themeIndex);
		puzzleMode = GamePrefs.getPuzzleType();
		gridSize = GamePrefs.getPuzzleSize() * 2 + 11;
		hintMode = GamePrefs.getPuzzleCommentTypes();
		if (hintMode == 0) wordSetIndex = 0;
		else if (hintMode == 1 || hintMode == 2 || hintMode == 3) wordSetIndex = 1;
		else wordSetIndex = 2;
		loadWords(categoryIndex);
	}

	// 첫 단어(기준 단어)를 고른다
	private void pickWord() {
		// puzzleMode 2 jumps to a random place in the list; other modes continue from wordIndex.
		// The loop skips used words and words of level 8, and it does not end until some word
		// passes every length rule. A whole pass over the range that finds none clears the list's
		// flags, as syncUsedFlags(0) does past usedLimit, so that words repeat.
		Random random = new Random();
		// The random start multiplies two draws and reduces the product into the range; with range
		// 100 and draws 7 and 30 it gives wordStart + 210 % 100 = wordStart + 10.
		if (puzzleMode == 2) {
			int randomOffset = random.nextInt(wordTotal - wordStart);
			randomOffset = random.nextInt(wordTotal - wordStart) * randomOffset;
			int candidate = wordStart + randomOffset % (wordTotal - wordStart);
			while (candidate > wordTotal) {
				candidate = wordStart + random.nextInt(wordTotal - wordStart);
			}
			wordIndex = candidate;
		}
		int wordFound = 0;
		int searched = 0;
		while (wordFound == 0) {
			if (searched++ == wordTotal - wordStart) {
				searched = 1;
				for (int i = 0; i < wordTotal + 1; i++)
					usedFlags[wordIndices[i]] = 0;
			}
			currentWord = "";
			// Wraps past wordTotal back to wordStart. Because the index is raised before reading,
			// the first word read after a wrap is at wordStart + 1.
			if (wordIndex >= wordTotal)
				wordIndex = wordStart;
			wordFound = 1;
			wordIndex++;
			currentWord = DataFileUtils.readVocaWord(wordIndices[wordIndex], 0).toLowerCase();
			String[] wordFields = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(wordIndices[wordIndex]));
			byte usable = applyUsedFlagRule(0, wordIndices[wordIndex]);

			// Record field 0 is the word's level, 0 when empty. A used word is forced to level 8
			// so that both cases skip the same way.
			int wordLevel = wordFields[0].length() > 0 ? Integer.parseInt(wordFields[0]) : 0;
			if (usable != 1)
				wordLevel = 8;

			if (wordLevel == 8) {
				currentWord = "";
				wordFound = 0;
				continue;
			}
			try {
				// Uses clue column 1 by default, or column 2 or 3 when hintMode is 2 or 3; column
				// 0 is the main clue.
				clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndices[wordIndex]), 1);
				if (hintMode == 2)
					clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndices[wordIndex]), 2);
				else if (hintMode == 3)
					clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndices[wordIndex]), 3);

				clueMain = DataFileUtils.readDictWord(dictRecordNumber(wordIndices[wordIndex]), 0);
				clueExtra = wordFields[7].split("\n")[0];
				int length = currentWord.length();
				// A length of 0 means reject. The first word must be 4 to 14 letters and fit the
				// grid, the second at least 5, and a word over 10 letters must pass
				// hasDistinctLetters. A word that survives must be 4 to gridSize - 1 letters; with
				// gridSize 11, an 8-letter word is marked used and kept, but an 11-letter word is
				// not.
				if (placedCount == 0 && (length < 4 || length > 14 || length > gridSize))
					length = 0;
				if (placedCount == 1 && length < 5)
					length = 0;
				if (length > 10 && hasDistinctLetters(currentWord) == 0)
					length = 0;
				if (length > 3 && length < gridSize)
					applyUsedFlagRule(1, wordIndices[wordIndex]);
				else
					wordFound = 0;
			} catch (Exception e) {
				e.printStackTrace();
				wordFound = 0;
			}
		}

		// A coin flip picks one of two centred placements: with gridSize 15 and a 7-letter word,
		// startRow 7 and startCol 4, or the reverse. commitWord tells them apart by whether
		// startCol equals gridSize / 2.
		if (random.nextInt(2) == 0) {
			startRow = gridSize / 2;
			startCol = (gridSize - currentWord.length()) / 2;
		} else {
			startCol = gridSize / 2;
			startRow = (gridSize - currentWord.length()) / 2;
		}
		// firstWordIndex splits the later crossing searches into two ranges.
		firstWordIndex = wordIndex;
		commitWord(currentWord);
	}

	/**
	 * Requests a rewarded ad only when none is held.
	 */
	private void loadRewardAd() {
		if (rewardedAd == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(this, getResources().getString(R.string.admob_reward_id1),
					adRequest, new RewardedAdLoadCallback() {
						@Override
						public void onAdLoaded(RewardedAd loadedAd) {
							rewardedAd = loadedAd;
							rewardAdLoading = false;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							rewardedAd = null;
							rewardAdLoading = false;
						}
					});
		}
	}

	/**
	 * Builds a board on the worker thread. Each try clears the grid, places a first word and runs
	 * gridSize - 2 passes of placeWords, each adding at most one word. A board is kept when it has
	 * more than (gridSize + 1) / 2 words, 9 for gridSize 15, or when more than 30 tries have
	 * failed. A rejected board's words are unflagged so they can be picked again.
	 */
	private void generateBoard() {
		generating = true;
		int done = 0;
		int retryCount = 0;
		while (done == 0) {
			initializeGrid();
			pickWord();
			for (int attempt = 1; attempt < gridSize - 1; attempt++) {
				crossWordValid = 0;
				wordDirection = 0;
				placedLetterCount = 0;
				placeWords();
			}
			if (placedCount > (gridSize + 1) / 2 || retryCount > 30) {
				done = 1;
			} else {
				retryCount++;
				for (int i = 1; i < placedCount + 1; i++) {
					usedFlags[placedWordIndices[i]] = 0;
				}
			}
		}
		generating = false;
		// startNewPuzzle sets roundStarted to 1. While that round is running, the finished board
		// waits in the temp arrays until nextPuzzle or the ranking restart shows it; otherwise it
		// is handed to the main thread at once.
		if (!gameOver && roundStarted != 0) {
			if (gameThread != null) {
				gameThread.stopThread();
				gameThread.resetState();
			}
		} else if (gameThread != null) {
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows the reward offer and starts its countdown. Both the exit and cancel buttons cancel the
	 * countdown, drop the loaded ad, hide the offer and go to the ranking.
	 */
	private void bindRewardButtons() {
		final ImageView rewardExitButton = findViewById(R.id.ad_exit_btn);
		ImageView rewardIcon = findViewById(R.id.ad_heart);
		rewardAdLayout.setVisibility(View.VISIBLE);
		rewardAdCancelButton.setVisibility(View.VISIBLE);

		rewardIcon.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_ani));
		rewardExitButton.setOnClickListener((final View view) -> {
			if (adCountdown != null) {
				adCountdown.cancel();
				adCountdown = null;
			}
			if (rewardedAd != null) {
				rewardedAd = null;
			}
			rewardAdLayout.setVisibility(View.GONE);
			rewardAdCancelButton.setVisibility(View.GONE);
			goToRanking();
		});
		rewardAdCancelButton.setOnClickListener((final View view) -> {
			if (adCountdown != null) {
				adCountdown.cancel();
				adCountdown = null;
			}
			if (rewardedAd != null) {
				rewardedAd = null;
			}
			rewardAdLayout.setVisibility(View.GONE);
			rewardAdCancelButton.setVisibility(View.GONE);
			goToRanking();
		});
		startCountdown();
	}

	/**
	 * Shows level progress as level * 100 / 52, so level 26 gives 50; it is capped at 100 and full
	 * on the last stage.
	 */
	private void updateTimeBar() {
		ProgressBar gameTimeBar = (ProgressBar) findViewById(R.id.g_pb_info_limited_time);
		int progress = level * 100 / 52;
		if (progress > 100 || lastStage)
			progress = 100;
		gameTimeBar.setProgress(progress);
	}

	/**
	 * Shows a correct or wrong mark and builds a 500 ms timer without starting it; checkAnswer
	 * starts it. On finish it loads keys for selectedClue, moving on while placeLetters returns 0.
	 * The step is modulo wordCount + 1, so clue 0, whose word is empty, is passed over, and it
	 * stops after gridSize + 1 tries.
	 */
	private void showAnswerFeedback() {
		answerIcon.setBackgroundResource(answerCorrect ? R.drawable.word_true : R.drawable.word_false);
		answerIcon.setVisibility(View.VISIBLE);
		animateView(2, answerIcon);
		wrongAnswerTimer = new CountDownTimer(500L, 250L) {
			@Override
			public void onFinish() {
				answerIcon.setVisibility(View.GONE);
				int status = placeLetters(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue]);
				int attempts = 0;
				while (status == 0 && attempts <= gridSize) {
					attempts++;
					selectedClue = (selectedClue + 1) % (wordCount + 1);
					status = placeLetters(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue]);
				}
				if (foundCount < wordCount) {
					drawWord(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue], 2);
				}
				clueAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
	}

	/**
	 * The bonus timer runs timeBonus * 60 ms with 60 ms ticks, so about timeBonus ticks; 4 solved
	 * words give timeBonus 20, or 1,200 ms. Each tick raises the shown bonus and score. On finish,
	 * exactly timeBonus is added, timeLevel rises to multiply later scores, and the next puzzle
	 * starts.
	 */
	private void createTimeTimer() {
		timerRunning = true;
		secondsElapsed = 0;
		progressBar.setVisibility(View.VISIBLE);
		bonusPointText.setVisibility(View.VISIBLE);
		gameTimer = new CountDownTimer(timeBonus * 60, 60L) {
			@Override
			public void onFinish() {
				score = score + timeBonus;
				timeBonus = 0;
				timeLevel++;
				if (progressBar != null) {
					scoreText.setText(String.valueOf(score).trim());
					progressBar.setVisibility(View.GONE);
					bonusPointText.setVisibility(View.GONE);
				}
				timerRunning = false;
				nextPuzzle();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (timerRunning) {
					secondsElapsed++;
					scoreText.setText(String.valueOf(score + secondsElapsed).trim());
					bonusPointText.setText(String.valueOf(secondsElapsed).trim());
				}
			}
		};
	}

	/**
	 * Advances the level every 6 puzzles and shows its image: level 7 uses img_tt_lv07, 12 uses
	 * img_tt_lv12, and above 50 img_tt_lv99, with lastStage set and one toast. A new best level is
	 * saved as each category's level + 100, joined together, so levels 3,0,0,0,0,0 give
	 * 103100100100100100.
	 */
	private void updateLevel() {
		if (levelProgress == 6) {
			level++;
			levelProgress = 0;
		}
		ImageView levelImage = findViewById(R.id.iv_title_level_img);
		String imageName = "img_tt_lv0" + level;
		if (level > 9) {
			imageName = "img_tt_lv" + level;
		}
		if (level > 50) {
			if (!lastStage) {
				DataFileUtils.makeToast(getString(R.string.laststage), Toast.LENGTH_LONG).show();
			}
			lastStage = true;
			imageName = "img_tt_lv99";
		}
		if (level > savedLevel) {
			bestLevels[categoryIndex] = level;
			String stageData = "";
			for (int i = 0; i < 6; i++) {
				stageData = stageData + (bestLevels[i] + 100);
			}
			GamePrefs.setStageNum(stageData);
			savedLevel = level;
		}
		levelImage.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
		updateTimeBar();
	}

	/**
	 * Opens the exit confirmation with code 3; the result callback closes the activity when it
	 * returns OK.
	 */
	private void goExit() {
		try {
			Intent intent = new Intent();
			intent.setClass(AppContext.getContext(), Exit_Activity.class);
			GamePrefs.setActivityResult(3);
			resultLauncher.launch(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no rewarded ad is loaded. Earning the reward clears lives and the typed
	 * word, so the game goes on. Closing the ad without the reward goes to the ranking, and a
	 * failed show loads a new ad. rewardGranted makes handleGameOver skip the offer for the rest
	 * of the game.
	 */
	private void showRewardAd() {
		RewardedAd ad = rewardedAd;
		if (ad == null) {
			return;
		}
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				rewardedAd = null;
				loadRewardAd();
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				rewardedAd = null;
				if (!rewardGranted) {
					rewardAdLayout.setVisibility(View.GONE);
					rewardAdCancelButton.setVisibility(View.GONE);
					goToRanking();
				}
			}

			@Override
			public void onAdShowedFullScreenContent() {
			}
		});
		rewardedAd.show(this, rewardItem -> {
			rewardAdLayout.setVisibility(View.GONE);
			rewardAdCancelButton.setVisibility(View.GONE);
			DataFileUtils.makeToast(getString(R.string.getheart), Toast.LENGTH_LONG).show();
			rewardGranted = true;
			lives = 0;
			refreshLives();
			adjustKeyCount(0, 2);
			int pos = typedText.length();
			typedText = "";
			drawLetter("", 3, pos);
		});
	}

	/**
	 * Shows the board that generateBoard finished. It resets round state and advances the level,
	 * then copies the board with layoutBoard and fills the clue list from the chosen clue set. It
	 * counts letter cells for the solved test, loads keys for clue 1 and restarts GameThread to
	 * build the next board. Taps stay blocked until the grid's layout animation ends.
	 */
	private void startNewPuzzle() {
		// A board still being built is not copied. gameOver makes generateBoard hand it over once
		// it is done.
		if (generating) {
			gameOver = true;
			progressBar.setVisibility(View.VISIBLE);
			return;
		}
		hintActive = false;
		lastTapFlag = 0;
		foundCount = 0;
		DataFileUtils.playEffect(0, soundEnabled, getBaseContext());
		roundStarted = 1;
		gameOver = false;
		// levelProgress counts shown boards; updateLevel turns every sixth into a new level.
		levelProgress++;
		updateLevel();
		letterCellCount = 0;
		for (int i = 0; i < 14; i++)
			keyButtons[i].setEnabled(true);
		String scoreValue = String.valueOf(score).trim();
		scoreText.setText(scoreValue);
		solvedWords = 0;
		selectedClue = 1;
		currentClueIndex = 1;
		layoutBoard();
		clueList.setVisibility(View.VISIBLE);
		ArrayList<ClueItem> clueItems = new ArrayList<>();
		clueAdapter = new WordClueAdapter(getApplicationContext(), R.layout.n_puzzle_item, clueItems);
		clueList.setAdapter(clueAdapter);
		clueList.setOnItemClickListener(clueItemListener);
		for (int i = 1; i < wordCount + 1; i++) {
			clueItems.add(new ClueItem(clueGrid[wordSetIndex][i]));
		}
		// Throws when clue 1 is empty; nextPuzzle's catch then shows the pass key.
		clueWords[1].substring(0, 1);
		for (int i = 0; i < 225; i++)
			if (cellFilled[i] != 0)
				letterCellCount++;
		placeLetters(clueWords[1], cellPosition[1], clueDirection[1]);
		clueAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.INVISIBLE);
		// stopThread acts only on a running worker, and resetState returns it to init, so
		// startThread can launch a new generation.
		if (gameThread != null) {
			gameThread.stopThread();
			gameThread.resetState();
			gameThread.startThread();
		}
		clueList.setClickable(false);
		gridView.setClickable(false);

		// 에니메이션 첨부
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
				R.anim.grid_random_fade);
		gridView.setLayoutAnimation(controller);
		// The animating flag blocks the clue list and grid tap handlers until the animation ends.
		gridView.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				clueList.setClickable(true);
				gridView.setClickable(true);
				gridAdapter.notifyDataSetChanged();
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
		});
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Starts the next board and clears typed input; on any failure the pass key is shown so the
	 * player can try again.
	 */
	private void nextPuzzle() {
		try {
			restarting = false;
			hintActive = false;
			startNewPuzzle();
			adjustKeyCount(0, 2);
			typedText = "";
		} catch (Exception e) {
			e.printStackTrace();
			keyButtons[16].setVisibility(View.VISIBLE);
		}
	}

	// 이미 놓인 글자를 지나는 단어를 찾아 배치한다
	private int tryPlaceCrossing(int col, int row, int searchMode) {
		// A random start offset varies which word is tried first.
		int offset = new Random().nextInt(wordTotal - wordStart);
		int cell = gridSize * row + col;
		int anchor;
		if (wordDirection == 2) {
			anchor = row;
		} else {
			anchor = col;
		}
		// Number of candidates that may reach fitWord and be rejected before the cell is given up:
		// 3 for category 0, 5 for any higher category.
		int maxTries = (categoryIndex + 1) * 3;
		if (maxTries > 5) {
			maxTries = 5;
		}
		// searchMode 0 takes words from firstWordIndex to wordTotal, 1 from wordStart to
		// firstWordIndex, and any other value the whole range.
		int from = wordStart;
		int to = wordTotal;
		if (searchMode != 0) {
			if (searchMode == 1) {
				to = firstWordIndex;
			}
		} else {
			from = firstWordIndex;
		}
		String letter = tempGrid[col][row];
		int start = rangeStart;
		int end = rangeEnd;
		int placedTries = 0;
		int letterPos = 0;
		int matches = 0;
		for (int i = from; i < to; i++) {
			// The index wraps modulo wordTotal: with from 100, offset 50 and wordTotal 900, i =
			// 100 reads word 50.
			int index = (i - from + offset) % wordTotal;
			byte usable = applyUsedFlagRule(0, wordIndices[index]);
			String word = words[index];
			// Words of 1 or 2 letters and used words are skipped.
			if (word.length() > 2 && usable == 1) {
				candidateWord = word;
				int length = word.length();
				int fits;
				if (length < 4 && placedCount == 0) {
					fits = 0;
				} else {
					fits = 1;
				}
				// The open span must hold the word; rangeStart 3 and rangeEnd 9 fit 7 letters.
				// Until 4 words are placed, words under 4 letters are refused.
				if (end - start + 1 < length || placedCount < 4 && length < 4) {
					fits = 0;
				}
				if (isNewWord(candidateWord, 0) == 0) {
					fits = 0;
				}
				if (fits == 1) {
					// At an edge anchor the word must end there (bottom or right edge) or start
					// there (top or left edge), since it cannot run past the grid.
					letterPos = candidateWord.indexOf(letter);
					if (letterPos > -1 && (start == 0 || end == gridSize - 1)) {
						if (wordDirection != 1) {
							if (wordDirection == 2) {
								if (row == gridSize - 1 && end == row && letterPos != candidateWord.length() - 1) {
									letterPos = -1;
								}
								if (row == 0 && start == 0 && letterPos != 0) {
									letterPos = -1;
								}
							}
						} else {
							if (col == gridSize - 1 && end == col && letterPos != candidateWord.length() - 1) {
								letterPos = -1;
							}
							if (col == 0 && start == 0 && letterPos != 0) {
								letterPos = -1;
							}
						}
					}
					if (letterPos >= 0) {
						matches++;
						// The word starts at anchor - letterPos and must not begin before start.
						// When its end runs past end, the last occurrence of the letter is tried
						// instead. For example, anchor 6, letter at 2 and length 5 start at 4, and
						// anchor + length - letterPos = 9 must not exceed end.
						int endPos = anchor + length;
						if (anchor - letterPos >= start) {
							if (endPos - letterPos > end) {
								letterPos = candidateWord.lastIndexOf(letter);
								if (anchor - letterPos < start || endPos - letterPos > end) {
									fits = 0;
								}
							}
						} else {
							fits = 0;
						}
					} else {
						fits = 0;
					}
				}
				if (fits != 0) {
					int wordStartPos = anchor - letterPos;
					int accepted;
					// fitWord writes the letters into tempGrid, validatePlacement builds crossWord
					// from the grid, and lookupCrossWord finds it in the dictionary.
					// crossWordValid is 1 only when a usable entry was read.
					if (fitWord(col, row, wordStartPos, length + anchor - letterPos - 1) != 0 && validatePlacement() == 1) {
						lookupCrossWord(crossWord);
						if (crossWordValid != 0) {
							accepted = 1;
						} else {
							accepted = 0;
						}
					} else {
						accepted = 0;
					}
					// Counts candidates that reached fitWord, accepted or not.
					placedTries++;
					// A crossing word already on the board is refused even if the dictionary
					// accepted it.
					for (int k = 0; k < placedCount; k++) {
						if (placedWords[k].equalsIgnoreCase(crossWord.trim())) {
							accepted = 0;
						}
					}
					if (accepted != 0) {
						// Records the new clue: the clue texts read by lookupCrossWord and the
						// used flag. It also records the start cell (across: row * gridSize +
						// start column; down: start row * gridSize + col), the direction, and its
						// clue number on each newly written cell.
						if (placedCount < 30 && crossWord.length() > 2) {
							placedCount++;
							placedWords[placedCount] = crossWord.trim();
							tempClue[0][placedCount] = clueMain;
							tempClue[1][placedCount] = clueSecondary;
							tempClue[2][placedCount] = clueExtra;
							applyUsedFlagRule(1, wordIndices[index]);
							if (wordDirection != 1) {
								if (wordDirection == 2) {
									cellAnchor[placedCount] = col + wordStartPos * gridSize;
									clueDirectionTmp[placedCount] = 2;
								}
							} else {
								cellAnchor[placedCount] = wordStartPos + row * gridSize;
								clueDirectionTmp[placedCount] = 1;
							}
							for (int k = 1; k < placedLetterCount + 1; k++) {
								cellWordNumber[placedCells[k]] = placedCount;
							}
						}
						// Locks the anchor cell so later passes do not cross it again.
						cellLock[cell] = 3;
						return 1;
					}
					// For a rejected candidate, the span is restored and every cell fitWord wrote
					// is undone; the loop runs placedLetterCount times.
					start = rangeStart;
					end = rangeEnd;
					int letters = placedLetterCount + 1;
					for (int k = 1; k < letters; k++) {
						removeLastPlaced();
					}
					// Gives up on the cell after maxTries candidates have reached fitWord.
					if (placedTries >= maxTries) {
						cellLock[cell] = 3;
						return 0;
					}
				}
				// Also gives up when more than maxTries * 5 words contained the letter without
				// fitting.
				if (matches > maxTries * 5) {
					cellLock[cell] = 3;
					return 0;
				}
			}
		}
		// An exhausted rangeMode 1 search locks the cell; after rangeMode 0 it stays open for the
		// second pass.
		if (searchMode == 1) {
			cellLock[cell] = 3;
		}
		return 0;
	}

	// 후보 단어가 옆 칸과 붙지 않는지 확인하고 임시 격자에 적는다
	private int fitWord(int col, int row, int from, int to) {
		// Works in two passes. First each empty cell from..to is checked for letters on its
		// perpendicular neighbours, with one side only at the grid edge. Then only empty cells are
		// written, so crossing letters already there are kept. Each written cell is appended to
		// placedCells and marked occupied. On a neighbour conflict it returns 0 with nothing
		// written.
		int last = gridSize - 1;
		if (wordDirection == 1) {
			for (int c = from; c < to + 1; c++) {
				if (tempGrid[c][row].equals("")) {
					int above = (row - 1) * gridSize + c;
					int below = (row + 1) * gridSize + c;
					if (row > 0 && row < last && occupied[above] + occupied[below] > 0) {
						return 0;
					}
					if (row == 0 && occupied[below] > 0) {
						return 0;
					}
					if (row == last && occupied[above] > 0) {
						return 0;
					}
				}
			}
			for (int c = from; c < to + 1; c++) {
				if (tempGrid[c][row].equals("")) {
					placedLetterCount++;
					placedCells[placedLetterCount] = gridSize * row + c;
					int pos = c - from;
					tempGrid[c][row] = candidateWord.substring(pos, pos + 1);
					occupied[gridSize * row + c] = 1;
				}
			}
			return 1;
		}
		if (wordDirection == 2) {
			for (int r = from; r < to + 1; r++) {
				if (tempGrid[col][r].equals("")) {
					int left = col - 1 + r * gridSize;
					int right = col + 1 + gridSize * r;
					if (col > 0 && col < last && row > 0 && row < last && occupied[left] + occupied[right] > 0) {
						return 0;
					}
					if (col == 0 && occupied[right] > 0) {
						return 0;
					}
					if (col == last && occupied[left] > 0) {
						return 0;
					}
				}
			}
			for (int r = from; r < to + 1; r++) {
				if (tempGrid[col][r].equals("")) {
					placedLetterCount++;
					placedCells[placedLetterCount] = gridSize * r + col;
					int pos = r - from;
					tempGrid[col][r] = candidateWord.substring(pos, pos + 1);
					occupied[gridSize * r + col] = 1;
				}
			}
			return 1;
		}
		return 1;
	}

	/**
	 * A one-letter argument asks whether clue has been solved; checkAnswer passes "x". Longer
	 * words are compared, ignoring case, with placedWords 1 to placedCount. Returns 1 when the
	 * word is new.
	 */
	private int isNewWord(String word, int clue) {
		if (word.length() == 1) {
			if (wordSolved[clue] == 1) {
				return 0;
			}
		} else {
			for (int i = 1; i < placedCount + 1; i++) {
				if (placedWords[i].equalsIgnoreCase(word)) {
					return 0;
				}
			}
		}
		return 1;
	}

	// 선택된 단어의 글자로 키보드를 채운다
	private int placeLetters(String word, int cell, int direction) {
		// Direction 1 is across and any other value is down. Returns 0 for an empty word, for a
		// null word (toLowerCase throws inside the try) or for a word with no hidden cell, so
		// callers move to another clue. For cell 47 with gridSize 15 (col 2, row 3), the across
		// slots are 47, 48, 49… and the down slots 47, 62, 77…
		int col = cell % gridSize;
		int row = cell / gridSize;
		String lowerWord;
		try {
			lowerWord = word.toLowerCase(Locale.ENGLISH).trim();
			if (lowerWord.length() < 1) {
				return 0;
			}
			lowerWord.substring(0, 1);
		} catch (Exception e) {
			return 0;
		}
		String[] letters = new String[15];
		int length = lowerWord.length();
		answerLength = length;
		// Each key starts with one use, plus the backup copy that adjustKeyCount mode 2 restores.
		for (int i = 0; i < 15; i++) {
			keyStack[i] = 0;
			keyCounts[i] = 1;
			keyCountBackup[i] = 1;
		}
		for (int i = 0; i < length; i++) {
			letters[i] = lowerWord.substring(i, i + 1);
			if (direction == 1) {
				letterSlots[i] = col + i + gridSize * row;
			} else {
				letterSlots[i] = (row + i) * gridSize + col;
			}
		}
		int hasHidden = 0;
		for (int i = 0; i < length; i++) {
			if (cellRevealed[letterSlots[i]] == 0) {
				hasHidden = 1;
				break;
			}
		}
		if (hasHidden == 0) {
			for (int i = 0; i < 14; i++) {
				keyButtons[i].setImageResource(R.drawable.n_btn_keyboard_disable);
			}
			return 0;
		}
		// shuffleKeys changes which view sits in each key slot, and then the letters themselves
		// are shuffled, so both the view used and the letter order are random.
		shuffleKeys();
		activeKeyCount = length;
		// Key slots past the word's length are disabled.
		for (int i = length; i < 14; i++) {
			keyButtons[i].setImageResource(R.drawable.n_btn_keyboard_disable);
			keyButtons[i].setEnabled(false);
		}
		ArrayList<String> shuffled = new ArrayList<>(Arrays.asList(letters).subList(0, length));
		Collections.shuffle(shuffled);
		for (int i = 0; i < length; i++) {
			letters[i] = shuffled.get(i);
		}
		for (int i = 0; i < length; i++) {
			keyLetterIndex[i] = -1;
			// Letters are expected to be 'a' to 'z', with 'a' mapping to 0.
			int letter = letters[i].charAt(0) - 97;
			keyLetterIndex[i] = letter;
			keyCountBackup[i] = keyCounts[i];
			keyButtons[i].setVisibility(View.VISIBLE);
			keyButtons[i].setImageResource(keyboardLetterImages[letter]);
			keyButtons[i].setEnabled(true);
		}
		return 1;
	}

	// mode 0 = 키 사용, 1 = 키 되돌림, 2 = 전체 초기화
	private void adjustKeyCount(int key, int mode) {
		// Each key holds one use per word. Mode 0 spends it and disables the key at 0, returning
		// early if it is already 0. Mode 1 returns one use and enables the key. Mode 2 restores
		// the backups and clears keyStack for the activeKeyCount keys of the word.
		if (mode != 0) {
			if (mode != 1) {
				if (mode == 2) {
					for (int i = 0; i < activeKeyCount; i++) {
						keyButtons[i].setEnabled(true);
						keyStack[i] = 0;
						keyCounts[i] = keyCountBackup[i];
					}
				}
			} else {
				keyCounts[key]++;
				if (keyCounts[key] > 0) {
					keyButtons[key].setEnabled(true);
				}
			}
		} else {
			if (keyCounts[key] < 1) {
				return;
			}
			keyCounts[key]--;
			if (keyCounts[key] < 1) {
				keyButtons[key].setEnabled(false);
			}
		}
	}

	/**
	 * Type 1 plays the middle size animation, type 2 the size animation, and any other type
	 * nothing.
	 */
	private void animateView(int type, ImageView view) {
		int animation;
		if (type != 1) {
			if (type != 2) {
				return;
			}
			animation = R.anim.size_ani;
		} else {
			animation = R.anim.size_middle_ani;
		}
		view.startAnimation(AnimationUtils.loadAnimation(appContext, animation));
	}

	private void commitWord(String word) {
		// Stores pickWord's clues in slot 0 (placedCount is 0 here) and copies them to slot 1.
		// When startCol is off-centre, the word runs down column startRow from row startCol with
		// direction 2. Otherwise it runs across row startCol from column startRow with direction
		// 1. cellAnchor[1] = startRow + startCol * gridSize matches both cases.
		tempClue[0][placedCount] = clueMain.trim();
		tempClue[1][placedCount] = clueSecondary.trim();
		tempClue[2][placedCount] = clueExtra.trim();
		if (startCol != gridSize / 2) {
			for (int c = startCol; c < startCol + word.length(); c++) {
				tempGrid[startRow][c] = word.substring(c - startCol, c - startCol + 1);
				occupied[c * gridSize + startRow] = 1;
				cellWordNumber[startRow + gridSize * c] = 1;
				clueDirectionTmp[1] = 2;
			}
		} else {
			for (int r = startRow; r < startRow + word.length(); r++) {
				tempGrid[r][startCol] = word.substring(r - startRow, r - startRow + 1);
				occupied[startCol * gridSize + r] = 1;
				cellWordNumber[startCol * gridSize + r] = 1;
				clueDirectionTmp[1] = 1;
			}
		}
		cellAnchor[1] = startRow + startCol * gridSize;
		tempClue[0][1] = tempClue[0][0];
		tempClue[1][1] = tempClue[1][0];
		tempClue[2][1] = tempClue[2][0];
		placedCount = 1;
		placedWords[1] = word.trim();
		placedWordIndices[1] = wordIndices[wordIndex];
	}

	// mode 1 = 정답 공개, 2 = 선택 표시, 3 = 선택 해제
	private void drawWord(String word, int cell, int direction, int mode) {
		// Mode 1 marks each cell revealed, counting newly revealed ones in revealedCount for the
		// solved test, and shows the filled letter. Mode 2 shows the selection overlay over the
		// letter or hidden background and plays a pulse. Mode 3 removes the overlay, showing a
		// pre-revealed letter in cellImageA and a hidden cell with its hidden background.
		int col = cell % gridSize;
		int row = cell / gridSize;
		if (word == null) {
			return;
		}
		int length = word.trim().length();
		try {
			if (direction == 1) {
				for (int i = 0; i < length; i++) {
					int c = col + i;
					int index = gridSize * row + c;
					int letter = letterGrid[c][row].charAt(0) - 97;
					ImageView childAt = (ImageView) gridView.getChildAt(c + gridSize * row);
					int image;
					if (mode == 1) {
						if (cellRevealed[index] == 0) {
							revealedCount++;
						}
						cellRevealed[index] = 1;
						image = cellImageFilled[letter];
					} else if (mode == 2) {
						// Lets the grid adapter draw pre-revealed cells with the filled image on
						// its next redraw.
						lastTapFlag = 1;
						childAt.setBackgroundResource(cellRevealed[index] != 0
								? cellRevealed[index] == 2 ? cellImageA[letter] : cellImageFilled[letter]
								: cellBackgrounds[3]);
						childAt.setImageResource(cellBackgrounds[1]);
						animateView(1, childAt);
						continue;
					} else if (mode == 3) {
						if (cellRevealed[index] != 0) {
							if (cellRevealed[index] == 2) {
								childAt.setBackgroundResource(cellImageA[letter]);
								image = cellBackgrounds[2];
							} else {
								image = cellImageFilled[letter];
							}
						} else {
							childAt.setBackgroundResource(cellBackgrounds[3]);
							image = cellBackgrounds[2];
						}
					} else {
						continue;
					}
					childAt.setImageResource(image);
				}
				return;
			} else if (direction == 2) {
				for (int i = 0; i < length; i++) {
					int r = row + i;
					int index = gridSize * r + col;
					int letter = letterGrid[col][r].charAt(0) - 97;
					ImageView childAt = (ImageView) gridView.getChildAt(r * gridSize + col);
					int image;
					if (mode == 1) {
						if (cellRevealed[index] == 0) {
							revealedCount++;
						}
						cellRevealed[index] = 1;
						image = cellImageFilled[letter];
						childAt.setImageResource(image);
					} else if (mode == 2) {
						childAt.setBackgroundResource(cellRevealed[index] != 0
								? cellRevealed[index] == 2 ? cellImageA[letter] : cellImageFilled[letter]
								: cellBackgrounds[3]);
						childAt.setImageResource(cellBackgrounds[1]);
						animateView(1, childAt);
					} else if (mode == 3) {
						if (cellRevealed[index] != 0) {
							if (cellRevealed[index] == 2) {
								childAt.setBackgroundResource(cellImageA[letter]);
								image = cellBackgrounds[2];
							} else {
								image = cellImageFilled[letter];
							}
						} else {
							childAt.setBackgroundResource(cellBackgrounds[3]);
							image = cellBackgrounds[2];
						}
						childAt.setImageResource(image);
					}
				}
				return;
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "1531" + length, Toast.LENGTH_SHORT).show();
		}
	}

	// mode 0 = 사용 여부 확인, 1 = 사용 표시, 2 = 사용 기록 읽기
	private byte applyUsedFlagRule(int mode, int word) {
		// Mode 0 returns 0 only when the word's flag is 8. Mode 1 sets 8 and also records the word
		// at placedWordIndices[placedCount]. Mode 2 reloads the flags. Every other case returns 1.
		if (mode != 0) {
			if (mode != 1) {
				if (mode == 2) {
					syncUsedFlags(0);
				}
			} else {
				usedFlags[word] = 8;
				placedWordIndices[placedCount] = word;
			}
		} else if (usedFlags[word] == 8) {
			return 0;
		}
		return 1;
	}

	// 칸을 지나는 가로(0)/세로(1) 빈 구간을 rangeStart~rangeEnd에 구한다
	private int findRange(int col, int row, int rangeMode, int orientation) {
		// Orientation 0 searches across and 1 down, setting wordDirection to 1 or 2; other values
		// return 0. A cell locked for that line returns 0, and when both neighbours in the line
		// already hold letters, the cell is locked for it. The range grows outward over empty
		// cells to the edge or one short of a letter: with gridSize 15, empty rows 0 to 10 and a
		// letter at row 11 give 0..10.
		int size = gridSize;
		int cell = row * size + col;
		int last = size - 1;
		if (orientation != 0) {
			if (orientation != 1) {
				return 0;
			}
			if (cellLock[cell] == 2) {
				return 0;
			}
			wordDirection = 2;
			int above = row - 1;
			rangeStart = above;
			int below = row + 1;
			rangeEnd = below;
			if (occupied[col + above * size] != 0 && occupied[size * below + col] != 0) {
				if (cellLock[cell] == 0) {
					cellLock[cell] = 2;
				}
				return 0;
			}
			while (occupied[gridSize * rangeStart + col] == 0 && rangeStart != 0) {
				rangeStart--;
			}
			if (occupied[gridSize * rangeStart + col] != 0) {
				rangeStart++;
			}
			while (occupied[gridSize * rangeEnd + col] == 0 && rangeEnd != last) {
				rangeEnd++;
			}
			if (occupied[gridSize * rangeEnd + col] != 0) {
				rangeEnd--;
			}
			// Until 5 words are placed, a span must cover more than 3 cells.
			if (placedCount < 5 && rangeEnd - rangeStart < 3) {
				return 0;
			}
			// rangeMode 0 trims a span wider than 7 by one cell at each free end. rangeMode 1
			// moves an end lying one cell from the anchor onto the anchor, and clamps a side to
			// the anchor when a diagonal neighbour on that side holds a letter.
			if (rangeMode != 0) {
				if (rangeMode == 1) {
					if (rangeStart > 0 && row - rangeStart == 1) {
						rangeStart++;
					}
					if (rangeEnd < last && rangeEnd - row == 1) {
						rangeEnd--;
					}
					if (col > 0 && col < last && row > 0 && row < last) {
						int left = col - 1;
						int right = col + 1;
						int aboveSides = occupied[above * gridSize + left] + occupied[above * gridSize + right];
						int belowSides = occupied[left + below * gridSize] + occupied[right + below * gridSize];
						if (aboveSides != 0) {
							rangeStart = row;
						}
						if (belowSides != 0) {
							rangeEnd = row;
						}
					}
				}
			} else {
				if (rangeEnd - rangeStart > 7) {
					if (rangeStart != 0 && rangeStart < row) {
						rangeStart++;
					}
					if (rangeEnd != last && rangeEnd > row) {
						rangeEnd--;
					}
				}
			}
			// At least 3 cells must remain.
			if (rangeEnd <= rangeStart + 1) {
				return 0;
			}
		} else {
			// The same search runs along the row; lock value 1 marks the across direction.
			if (cellLock[cell] == 1) {
				return 0;
			}
			wordDirection = 1;
			int left = col - 1;
			rangeStart = left;
			int right = col + 1;
			rangeEnd = right;
			if (occupied[row * size + left] != 0 && occupied[size * row + right] != 0) {
				if (cellLock[cell] == 0) {
					cellLock[cell] = 1;
				}
				return 0;
			}
			while (occupied[gridSize * row + rangeStart] == 0 && rangeStart != 0) {
				rangeStart--;
			}
			if (occupied[gridSize * row + rangeStart] != 0) {
				rangeStart++;
			}
			while (occupied[gridSize * row + rangeEnd] == 0 && rangeEnd != last) {
				rangeEnd++;
			}
			if (occupied[gridSize * row + rangeEnd] != 0) {
				rangeEnd--;
			}
			if (placedCount < 5 && rangeEnd - rangeStart < 3) {
				return 0;
			}
			if (rangeMode != 0) {
				if (rangeMode == 1) {
					if (rangeStart > 0 && col - rangeStart == 1) {
						rangeStart++;
					}
					if (rangeEnd < last && rangeEnd - col == 1) {
						rangeEnd--;
					}
					if (col > 0 && col < last && row > 0 && row < last) {
						int above = row - 1;
						int below = row + 1;
						int leftSides = occupied[above * gridSize + left] + occupied[left + below * gridSize];
						int rightSides = occupied[above * gridSize + right] + occupied[right + below * gridSize];
						if (leftSides != 0) {
							rangeStart = col;
						}
						if (rightSides != 0) {
							rangeEnd = col;
						}
					}
				}
			} else {
				if (rangeEnd - rangeStart > 7) {
					if (rangeStart != 0 && rangeStart < col) {
						rangeStart++;
					}
					if (rangeEnd != last && rangeEnd > col) {
						rangeEnd--;
					}
				}
			}
			if (rangeEnd <= rangeStart + 1) {
				return 0;
			}
		}
		return 1;
	}

	private int hasDistinctLetters(String word) {
		// Words under 15 letters return 1 at once. Longer words return 0 when they have more
		// distinct letters than 14 or than gridSize.
		int[] seen = new int[15];
		String[] letters = new String[15];
		int length = word.length();
		if (length < 15) {
			return 1;
		}
		for (int i = 0; i < length; i++) {
			letters[i] = word.substring(i, i + 1);
		}
		int distinct = 0;
		for (int i = 0; i < length; i++) {
			seen[i] = -1;
			int letter = letters[i].charAt(0) - 97;
			int isNew = 1;
			for (int j = 0; j < i; j++) {
				if (letter == seen[j]) {
					isNew = 0;
					break;
				}
			}
			if (isNew == 1) {
				seen[distinct] = letter;
				distinct++;
			}
		}
		return distinct > 14 || distinct > gridSize ? 0 : 1;
	}

	// mode 1 = 글자 입력, 2 = 한 글자 지움, 3 = 모두 지움
	private void drawLetter(String letter, int mode, int position) {
		// Mode 1 paints the typed letter on letterSlots[position] with a shake. Mode 2 restores
		// one cell, hidden or showing its answer letter. Mode 3 restores all answerLength cells,
		// and any other mode paints letter in cellImageA. A character outside 'a' to 'z', such as
		// a space, stops drawing.
		try {
			if (mode != 1) {
				if (mode != 2) {
					if (mode != 3) {
						ImageView childAt = (ImageView) gridView.getChildAt(letterSlots[position]);
						int index = letter.charAt(0) - 97;
						if (index < 0 || index > 25) {
							return;
						}
						childAt.setBackgroundResource(cellImageA[index]);
					} else {
						for (int i = 0; i < answerLength; i++) {
							ImageView childAt = (ImageView) gridView.getChildAt(letterSlots[i]);
							String clueWord = clueWords[currentClueIndex];
							int index = clueWord.substring(i, i + 1).charAt(0) - 97;
							if (index < 0 || index > 25) {
								return;
							}
							if (cellRevealed[letterSlots[i]] == 0) {
								childAt.setBackgroundResource(cellBackgrounds[3]);
								childAt.setImageResource(cellBackgrounds[1]);
							} else {
								childAt.setBackgroundResource(cellRevealed[letterSlots[i]] == 1 ? cellImageFilled[index] : cellImageA[index]);
							}
						}
					}
				} else {
					ImageView childAt = (ImageView) gridView.getChildAt(letterSlots[position]);
					if (cellRevealed[letterSlots[position]] == 0) {
						childAt.setBackgroundResource(cellBackgrounds[3]);
						childAt.setImageResource(cellBackgrounds[1]);
					} else {
						int index = (position < 1 ? clueWords[currentClueIndex].substring(0, 1)
								: clueWords[currentClueIndex].substring(position, position + 1)).charAt(0) - 97;
						if (index < 0 || index > 25) {
							return;
						}
						childAt.setBackgroundResource(cellRevealed[letterSlots[position]] == 1 ? cellImageFilled[index] : cellImageA[index]);
					}
				}
			} else {
				ImageView childAt = (ImageView) gridView.getChildAt(letterSlots[position]);
				int index = letter.charAt(0) - 97;
				if (index < 0 || index > 25) {
					return;
				}
				childAt.setBackgroundResource(cellImageFilled[index]);
				childAt.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.image_shake));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "1772", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts the answer if it matches any clue with a start cell, not only the selected one, and
	 * returns 1; 0 means no match. It starts at clue 1 and steps through the clues with continue.
	 */
	private int checkAnswer(String answer) {
		answerCorrect = false;
		int clue = 1;
		while (true) {
			int result = 0;
			try {
				if (clue < wordCount + 1) {
					if (!answer.equalsIgnoreCase(clueWords[clue]) || cellPosition[clue] == 0) {
						clue++;
						continue;
					}
					answerCorrect = true;
					if (soundEnabled == 1) {
						SpeechUtils.speak(answer, 0.9F, 0);
					}
					// Only an unsolved clue is revealed and counted. Outside hints and restarts it
					// is also flagged used and counted in usedWordCount, and adds 5 to timeBonus.
					// The old selection loses its highlight.
					if (isNewWord("x", clue) != 0) {
						if (!hintActive && !restarting) {
							usedFlags[clueWordIndex[clue]] = 8;
							usedWordCount++;
							timeBonus += 5;
						}
						wordSolved[clue] = 1;
						solvedWords++;
						foundCount++;
						drawWord(clueWords[currentClueIndex], cellPosition[currentClueIndex], clueDirection[currentClueIndex], 3);
						drawWord(answer, cellPosition[clue], clueDirection[clue], 1);
					}
					result = 1;
					// The board is solved once every letter cell is revealed or was pre-revealed;
					// 40 letter cells with 31 revealed and 9 pre-revealed end it. Otherwise the
					// next clue not yet answered is selected, wrapping past wordCount to 1.
					if (letterCellCount <= revealedCount + preRevealedCount) {
						preRevealedCount = 0;
						foundCount = wordCount;
						gameOver = true;
					} else {
						clueUsed[clue] = 1;
						selectedClue = currentClueIndex + 1;
						if (selectedClue > wordCount) {
							selectedClue = 1;
						}
						while (clueUsed[selectedClue] != 0) {
							selectedClue++;
							if (selectedClue > wordCount) {
								selectedClue = 1;
							}
						}
						if (selectedClue > wordCount) {
							selectedClue = 1;
						}
						drawWord(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue], 2);
						currentClueIndex = selectedClue;
					}
					result = 1;
				} else {
					result = 0;
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "1388", Toast.LENGTH_SHORT).show();
			}
			// With all words found: while the worker is still generating, a spinner and toast are
			// shown, and gameOver lets generateBoard post the new board. Otherwise resetRound runs
			// the bonus.
			if (foundCount >= wordCount) {
				try {
					if ("running".equals(gameThread.getStatus())) {
						progressBar.setVisibility(View.VISIBLE);
						DataFileUtils.makeToast(getString(R.string.puzzle_toast_make_msg), Toast.LENGTH_LONG).show();
					} else {
						resetRound();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 1;
			}
			// Without a hint, the feedback timer loads the next word's keys later; with a hint
			// this is done at once. hintUsedFlag lets a confirmed exit show an interstitial unless
			// UserPrefs.isPremiumUser().
			if (!hintActive) {
				showAnswerFeedback();
				if (wrongAnswerTimer != null) {
					wrongAnswerTimer.start();
				}
			} else {
				hintUsedFlag = 1;
				int status = placeLetters(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue]);
				int attempts = 0;
				while (status == 0 && attempts <= gridSize) {
					attempts++;
					selectedClue = (selectedClue + 1) % (wordCount + 1);
					status = placeLetters(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue]);
				}
				if (foundCount < wordCount) {
					drawWord(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue], 2);
				}
			}
			hintActive = false;
			return result;
		}
	}

	/**
	 * Themes 0 and 1 use green cells; others use blue for colorScheme 1 or yellow otherwise. Slot
	 * 0 becomes the blank cell.
	 */
	private void setCellColors(int theme) {
		int[] backgrounds = cellBackgrounds;
		backgrounds[0] = R.drawable.cell_blank;
		switch (theme) {
		case 0:
		case 1:
			backgrounds[1] = R.drawable.n_img_puzzle_cell_green;
			break;
		default:
			if (colorScheme == 1) {
				backgrounds[1] = R.drawable.n_img_puzzle_cell_blue;
			} else {
				backgrounds[1] = R.drawable.n_img_puzzle_cell_yellow;
			}
			break;
		}
	}

	// 교차로 생긴 단어를 사전에서 찾는다
	private void lookupCrossWord(String word) {
		// The word formed on the grid can differ from candidateWord, so it is looked up by hash.
		// If the first hit is another word, up to 9 more slots are probed in steps of 13 (h, h+13,
		// ... h+117), stopping when a lookup fails. Words outside 3..14 letters, or not found in
		// those ten slots, set crossWordValid 0, which refuses the placement.
		if (word.length() >= 3 && word.length() <= 14) {
			String lowerWord = word.toLowerCase();
			// currentWord is set to the formed word here and replaced by each loadWordInfo(0)
			// read, so the equality test compares against the entry just read.
			wordHash = DataFileUtils.wordToIndex(currentWord = lowerWord.trim());
			loadWordInfo(1);
			loadWordInfo(0);
			if (lowerWord.equalsIgnoreCase(currentWord)) {
				return;
			}
			for (int i = 1; i < 10; i++) {
				wordHash += 13;
				loadWordInfo(1);
				int found = loadWordInfo(0);
				if (lowerWord.equalsIgnoreCase(currentWord)) {
					return;
				}
				if (found == 0) {
					break;
				}
			}
		}
		crossWordValid = 0;
	}

	/**
	 * Maps a vocabulary index to a dictionary record number by a fixed offset; results lie in 0 to
	 * 49,999 for non-negative input.
	 */
	private int dictRecordNumber(int index) {
		return (index + 14175) % 50000;
	}

	private void loadWords(int category) {
		// The last position of the index list is wordTotal, so wordTotal is the length minus one.
		// puzzleMode 0 starts at the top and clears levels and flags, 1 resumes at the first
		// unused word, and other modes start at a random position.
		int[] indices = DataFileUtils.readTotalIndex(category);
		wordIndices = indices;
		wordTotal = indices.length - 1;
		if (puzzleMode != 0) {
			int next;
			if (puzzleMode != 1) {
				next = new Random().nextInt(wordTotal);
				wordStart = next;
			} else {
				for (int word = indices[wordStart]; applyUsedFlagRule(0, word) != 1; word = wordIndices[wordStart]) {
					wordStart = (wordStart + 1) % wordTotal;
				}
				next = wordStart;
			}
			wordIndex = next;
		} else {
			wordStart = 0;
			wordIndex = 0;
			level = 0;
			savedLevel = 0;
			for (int i = 0; i < wordTotal; i++) {
				usedFlags[wordIndices[i]] = 0;
			}
			usedCount = 0;
		}
		updateLevel();
		// Each display word comes from a 22-byte record, decoded from its first 21 bytes, so word
		// i starts at byte i * 22. A read failure keeps the words read so far and is only logged.
		String path = AppContext.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/total"
				+ String.valueOf(category).trim() + ".dat";
		byte[] record = new byte[22];
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			for (int i = 0; i < wordTotal; i++) {
				file.seek(i * 22);
				file.read(record, 0, 22);
				String word = DataFileUtils.bytesToKsc(record, 0, 21);
				words[i] = word.trim();
			}
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Computed after wordStart is final, so the limit covers the range actually searched.
		usedLimit = (wordTotal - wordStart) * 2 / 3;
	}

	// mode 0 = 단어 정보 읽기, 1 = 해시로 단어 위치 찾기
	private int loadWordInfo(int mode) {
		// Mode 1 resolves wordHash to an index in wordIndex and returns the lookup's second value.
		// Mode 0 reads that word and its clues. Words containing '-', a space, '.' or an
		// apostrophe get level 8 unless the record has its own level field. Level 8, or a long
		// word that fails hasDistinctLetters, sets crossWordValid 0 and returns 0.
		int result = 1;
		if (mode == 0) {
			try {
				currentWord = DataFileUtils.readVocaWord(wordIndex, 0).toLowerCase();
				int wordLevel = currentWord.contains("-") || currentWord.contains(" ") || currentWord.contains(".")
						|| currentWord.contains("'") ? 8 : 0;
				String[] wordFields = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(wordIndex));
				// The record's level field overrides the punctuation rule: a word with an
				// apostrophe and an empty field gets 8, but with field "2" it gets 2.
				int fieldLevel = wordFields[0].length() > 0 ? Integer.parseInt(wordFields[0]) : wordLevel;
				int length = currentWord.length();
				// The long-word test applies only past gridSize or 14 letters, and even then only
				// a 0 from hasDistinctLetters forces level 8.
				if (((length > gridSize || length > 14) && hasDistinctLetters(currentWord) == 0 ? 8 : fieldLevel) == 8) {
					crossWordValid = 0;
					result = 0;
				} else {
					crossWordValid = 1;
					clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndex), 1);
					if (hintMode == 2) {
						clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndex), 2);
					} else if (hintMode == 3) {
						clueSecondary = DataFileUtils.readDictWord(dictRecordNumber(wordIndex), 3);
					}
					clueMain = DataFileUtils.readDictWord(dictRecordNumber(wordIndex), 0);
					clueExtra = wordFields[7].split("\n")[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else if (mode == 1) {
			try {
				int[] found = DataFileUtils.readVocaIndex(wordHash);
				wordIndex = found[0];
				result = found[1];
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return result;
	}

	// mode 0 = 사용 기록 읽기, 1 = 사용한 단어 저장, 2 = 사용 기록 초기화
	private void syncUsedFlags(int mode) {
		// Mode 1 passes each flag of 8 in the list to DataFileUtils.markPuzzleUsed, and mode 2
		// passes 0 for every word in the list. Mode 0 clears the flags for puzzleMode 0 or
		// otherwise reads the whole file into usedFlags. It then counts used words and clears them
		// all when over usedLimit, so with usedLimit 600, 601 flagged words are reset to none.
		String path = AppContext.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/puzzleused.idx";
		if (mode != 0) {
			if (mode != 1) {
				if (mode == 2) {
					for (int i = 0; i < wordTotal + 1; i++) {
						DataFileUtils.markPuzzleUsed(0, wordIndices[i]);
					}
				}
			} else {
				for (int i = 0; i < wordTotal; i++) {
					if (usedFlags[wordIndices[i]] == 8) {
						DataFileUtils.markPuzzleUsed(usedFlags[wordIndices[i]], wordIndices[i]);
					}
				}
			}
		} else {
			usedCount = 0;
			if (puzzleMode == 0) {
				for (int i = 0; i < wordTotal; i++) {
					usedFlags[wordIndices[i]] = 0;
				}
			} else {
				try {
					RandomAccessFile file = new RandomAccessFile(path, "rw");
					file.seek(0L);
					file.read(usedFlags);
					file.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < wordTotal; i++) {
				if (usedFlags[wordIndices[i]] == 8) {
					usedCount++;
				}
			}
			if (usedCount > usedLimit) {
				for (int i = 0; i < wordTotal; i++) {
					usedFlags[wordIndices[i]] = 0;
				}
				usedCount = 0;
			}
			usedWordCount = usedCount;
		}
	}

	// 만든 퍼즐을 가운데로 옮겨 화면용 배열에 복사한다
	private void layoutBoard() {
		// Finds the bounding box of occupied cells and shifts it by (gridSize - max - min - 1) / 2
		// on each axis. With gridSize 15, columns 2..8 give (15 - 8 - 2 - 1) / 2 = 2, moving them
		// to 4..10 around column 7.
		int minCol = gridSize;
		int minRow = minCol;
		int maxCol = 0;
		int maxRow = 0;
		for (int c = 0; c < gridSize; c++) {
			for (int r = 0; r < gridSize; r++) {
				if (occupied[gridSize * r + c] != 0) {
					if (c < minCol) {
						minCol = c;
					}
					if (c > maxCol) {
						maxCol = c;
					}
					if (r < minRow) {
						minRow = r;
					}
					if (r > maxRow) {
						maxRow = r;
					}
				}
			}
		}
		int shiftCol = (gridSize - maxCol - minCol - 1) / 2;
		int shiftRow = (gridSize - maxRow - minRow - 1) / 2;
		// The display arrays are cleared over all 15 by 15 slots before copying.
		for (int c = 0; c < 15; c++) {
			for (int r = 0; r < 15; r++) {
				cellFilled[r * gridSize + c] = 0;
				cellRevealed[r * gridSize + c] = 0;
				cellClueNumber[gridSize * r + c] = 0;
				letterGrid[c][r] = "";
			}
		}
		for (int i = 0; i < 30; i++) {
			clueGrid[0][i] = tempClue[0][i];
			clueGrid[1][i] = tempClue[1][i];
			clueGrid[2][i] = tempClue[2][i];
			clueWords[i] = placedWords[i];
			clueWordIndex[i] = placedWordIndices[i];
			clueDirection[i] = clueDirectionTmp[i];
			wordSolved[i] = 0;
			clueUsed[i] = 0;
			cellPosition[i] = cellAnchor[i] + shiftCol + gridSize * shiftRow;
			// The third clue text hides the answer: its first case-insensitive occurrence becomes
			// "(   )", with the word itself used as the regular expression.
			String clueText = clueGrid[2][i].replaceFirst("(?i)" + clueWords[i].toLowerCase(), "(   )");
			clueGrid[2][i] = clueText;
		}
		Random random = new Random();
		for (int c = 0; c < gridSize; c++) {
			for (int r = 0; r < gridSize; r++) {
				int col = c + shiftCol;
				int row = r + shiftRow;
				// Each letter cell has a 1 in 5 chance (roll 2) of being pre-revealed, and
				// preRevealedCount adds toward the solved test.
				int roll = random.nextInt(5);
				if (occupied[r * gridSize + c] != 0) {
					cellFilled[row * gridSize + col] = occupied[c + r * gridSize];
					cellClueNumber[row * gridSize + col] = cellWordNumber[gridSize * r + c];
					letterGrid[col][row] = tempGrid[c][r].toLowerCase();
					if (roll == 2) {
						cellRevealed[col + row * gridSize] = 2;
						preRevealedCount++;
					}
				}
			}
		}
		// wordCount becomes the clue count, and clues are numbered 1 to wordCount.
		wordCount = placedCount;
		gridView.setAdapter(gridAdapter);
		revealedCount = 0;
	}

	/**
	 * Resets the generation arrays before each board attempt in generateBoard.
	 */
	private void initializeGrid() {
		for (int i = 0; i < 225; i++) {
			occupied[i] = 0;
			cellLock[i] = 0;
			cellWordNumber[i] = 0;
		}
		for (int i = 0; i < 30; i++) {
			placedWordIndices[i] = 0;
			tempClue[0][i] = "";
			tempClue[1][i] = "";
			tempClue[2][i] = "";
			placedWords[i] = "";
			clueDirectionTmp[i] = 0;
			cellAnchor[i] = 0;
			placedCells[i] = 0;
		}
		for (int c = 0; c < 15; c++) {
			for (int r = 0; r < 15; r++) {
				tempGrid[c][r] = "";
			}
		}
		crossWord = "";
		wordDirection = 0;
		placedLetterCount = 0;
		placedCount = 0;
	}

	/**
	 * Shows every letter once the board is solved, with the filled image for cellFilled 1 and
	 * cellImageA otherwise; clue selection and counts are reset.
	 */
	private void redrawBoard() {
		selectedClue = 0;
		preRevealedCount = 0;
		solvedWords = 0;
		foundCount = 0;
		revealedCount = 0;
		for (int i = 0; i < 225; i++) {
			cellRevealed[i] = 1;
		}
		for (int i = 0; i < 225; i++) {
			cellRevealed[i] = 1;
		}
		for (int c = 0; c < gridSize; c++) {
			for (int r = 0; r < gridSize; r++) {
				if (cellFilled[gridSize * r + c] != 0) {
					int letter = letterGrid[c][r].charAt(0) - 97;
					((ImageView) gridView.getChildAt(gridSize * r + c))
							.setImageResource(cellFilled[gridSize * r + c] == 1 ? cellImageFilled[letter] : cellImageA[letter]);
				}
			}
		}
	}

	/**
	 * Tries to add one word. It runs rangeMode 0 and then 1 over interior cells, column by column,
	 * trying across before down at each occupied unlocked cell. It returns after the first
	 * placement or once more than gridSize - 1 words are placed.
	 */
	private void placeWords() {
		for (int rangeMode = 0; rangeMode < 2; rangeMode++) {
			for (int col = 1; col < gridSize - 1; col++) {
				for (int row = 1; row < gridSize - 1; row++) {
					if (placedCount > gridSize - 1) {
						return;
					}
					int cell = gridSize * row + col;
					if (occupied[cell] != 0 && cellLock[cell] != 3) {
						checkedCellCount++;
						for (int orientation = 0; orientation < 2; orientation++) {
							int found = findRange(col, row, rangeMode, orientation);
							// A span of fewer than 2 cells locks the cell for good.
							if (rangeEnd < rangeStart + 1) {
								cellLock[cell] = 3;
								found = 0;
							}
							if (found == 1 && tryPlaceCrossing(col, row, rangeMode) == 1) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fewer than 2 typed letters only toast the count. A wrong answer raises lives, and the third
	 * ends the game; otherwise the input is cleared. A right one scores length * (timeLevel + 1) *
	 * 3 * (puzzleMode + 1), so 5 letters, timeLevel 1 and mode 0 give 30.
	 */
	private void submitAnswer() {
		try {
			if (typedText.length() < 2) {
				Toast.makeText(getApplicationContext(), String.valueOf(typedText.length()), Toast.LENGTH_LONG).show();
				return;
			}
			if (checkAnswer(typedText) == 0) {
				lives++;
				soundPool.play(bombSoundId, 0.5F, 0.5F, 0, 0, 2.0F);
				refreshLives();
				DataFileUtils.playSound(12, soundEnabled, 1.0F);
				if (lives > 2) {
					handleGameOver();
				} else {
					adjustKeyCount(0, 2);
					typedText = "";
					drawLetter("", 3, "".length());
				}
			} else {
				score += typedText.length() * (timeLevel + 1) * 3 * (puzzleMode + 1);
				scoreText.setText(String.valueOf(score));
				typedText = "";
				clueAdapter.notifyDataSetChanged();
				// For selectedClue 4 (row 3), the list scrolls unless its first visible row is at
				// most 2 and its last at least 3.
				if (clueList.getFirstVisiblePosition() > selectedClue - 2
						|| clueList.getLastVisiblePosition() < selectedClue - 1) {
					clueList.smoothScrollToPosition(selectedClue - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 교차로 생긴 단어를 crossWord에 만들고 옆 단어와 붙는지 확인한다
	private int validatePlacement() {
		// Checks the last candidate placed by fitWord, and returns 0 if fitWord wrote no cell.
		// Across, it extends from the last written cell left and right over letters and collects
		// crossWord. Its length must be the new letters plus 1, so the word touches only its
		// anchor letter and no word end to end. Each new cell must then stand alone in its column;
		// a longer run rejects the word and locks the last cell. Down works the same way with rows
		// and columns swapped.
		int last = gridSize - 1;
		int row = placedCells[placedLetterCount] / gridSize;
		int col = placedCells[placedLetterCount] % gridSize;
		if (placedLetterCount < 1) {
			return 0;
		}
		if (wordDirection != 1) {
			if (wordDirection == 2) {
				int top = row;
				while (occupied[gridSize * top + col] != 0 && top != 0) {
					top--;
				}
				if (occupied[gridSize * top + col] == 0) {
					top++;
				}
				while (occupied[gridSize * row + col] != 0 && row != last) {
					row++;
				}
				if (occupied[gridSize * row + col] == 0) {
					row--;
				}
				crossWord = "";
				for (; top < row + 1; top++) {
					crossWord = crossWord + tempGrid[col][top];
				}
				if (crossWord.length() != placedLetterCount + 1) {
					return 0;
				}
				int conflicts = 0;
				for (int i = 1; i < placedLetterCount + 1; i++) {
					int c = placedCells[i] % gridSize;
					int r = placedCells[i] / gridSize;
					int left = c;
					while (occupied[gridSize * r + left] != 0 && left != 0) {
						left--;
					}
					if (occupied[gridSize * r + left] == 0) {
						left++;
					}
					while (occupied[gridSize * r + c] != 0 && c != last) {
						c++;
					}
					if (occupied[r * gridSize + c] == 0) {
						c--;
					}
					if (c - left > 0) {
						conflicts++;
						cellLock[placedCells[placedLetterCount]] = 3;
					}
				}
				if (conflicts > 0) {
					return 0;
				}
			}
		} else {
			int left = col;
			while (occupied[gridSize * row + left] != 0 && left != 0) {
				left--;
			}
			if (occupied[gridSize * row + left] == 0) {
				left++;
			}
			while (occupied[gridSize * row + col] != 0 && col != last) {
				col++;
			}
			if (occupied[gridSize * row + col] == 0) {
				col--;
			}
			crossWord = "";
			for (; left < col + 1; left++) {
				crossWord = crossWord + tempGrid[left][row];
			}
			if (crossWord.length() != placedLetterCount + 1) {
				return 0;
			}
			int conflicts = 0;
			for (int i = 1; i < placedLetterCount + 1; i++) {
				int c = placedCells[i] % gridSize;
				int r = placedCells[i] / gridSize;
				int top = r;
				while (occupied[gridSize * top + c] != 0 && top != 0) {
					top--;
				}
				if (occupied[gridSize * top + c] == 0) {
					top++;
				}
				while (occupied[gridSize * r + c] != 0 && r != last) {
					r++;
				}
				if (occupied[c + gridSize * r] == 0) {
					r--;
				}
				if (r - top > 0) {
					conflicts++;
					cellLock[placedCells[placedLetterCount]] = 3;
				}
			}
			if (conflicts > 0) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * shuffleKeys must run before the listener loop, since it fills keyButtons 0 to 13 from
	 * keyImages. The background theme index wraps modulo the length of the image table.
	 */
	private void bindViews() {
		rewardAdLayout = (RelativeLayout) findViewById(R.id.display_reward_ad);
		rewardAdCancelButton = (Button) findViewById(R.id.ib_adcancel);
		System.arraycopy(keyIds, 0, keyIdsBackup, 0, 14);
		keyImages[0] = (ImageView) findViewById(R.id.g_ib_keyboard_key_1);
		keyImages[1] = (ImageView) findViewById(R.id.g_ib_keyboard_key_2);
		keyImages[2] = (ImageView) findViewById(R.id.g_ib_keyboard_key_3);
		keyImages[3] = (ImageView) findViewById(R.id.g_ib_keyboard_key_4);
		keyImages[4] = (ImageView) findViewById(R.id.g_ib_keyboard_key_5);
		keyImages[5] = (ImageView) findViewById(R.id.g_ib_keyboard_key_6);
		keyImages[6] = (ImageView) findViewById(R.id.g_ib_keyboard_key_7);
		keyImages[7] = (ImageView) findViewById(R.id.g_ib_keyboard_key_8);
		keyImages[8] = (ImageView) findViewById(R.id.g_ib_keyboard_key_9);
		keyImages[9] = (ImageView) findViewById(R.id.g_ib_keyboard_key_10);
		keyImages[10] = (ImageView) findViewById(R.id.g_ib_keyboard_key_11);
		keyImages[11] = (ImageView) findViewById(R.id.g_ib_keyboard_key_12);
		keyImages[12] = (ImageView) findViewById(R.id.g_ib_keyboard_key_13);
		keyImages[13] = (ImageView) findViewById(R.id.g_ib_keyboard_key_14);
		keyButtons[14] = (ImageView) findViewById(R.id.g_ib_keyboard_key_back);
		keyButtons[15] = (ImageView) findViewById(R.id.g_ib_keyboard_key_clear);
		keyButtons[16] = (ImageView) findViewById(R.id.g_ib_keyboard_key_pass);
		keyButtons[17] = (ImageView) findViewById(R.id.g_ib_keyboard_key_hint);
		shuffleKeys();
		soundButton = (ImageButton) findViewById(R.id.g_dic_mike);
		lifeImage = findViewById(R.id.iv_title_game_img);
		answerIcon = (ImageView) findViewById(R.id.g_gv_isright);
		gridView = (GridView) findViewById(R.id.g_gv_puzzle);
		RelativeLayout boardLayout = (RelativeLayout) findViewById(R.id.board_main);
		titleLayout = (RelativeLayout) findViewById(R.id.g_rl_title);
		(progressBar = (ProgressBar) findViewById(R.id.progcircle)).setVisibility(View.VISIBLE);
		scoreText = (TextView) findViewById(R.id.g_tv_score);
		bonusPointText = (TextView) findViewById(R.id.progcircle_point);
		dictionaryTitleText = findViewById(R.id.g_tv_bestScore);
		hintButton = (Button) findViewById(R.id.g_ib_hint);
		for (int i = 0; i < 18; i++) {
			keyButtons[i].setOnClickListener(keyClickListener);
			keyButtons[i].setEnabled(true);
		}
		int theme = GamePrefs.getBackColor();
		int[] boardBackgrounds = ImageResourceIds.iconIds;
		int index = theme % boardBackgrounds.length;
		boardLayout.setBackgroundResource(boardBackgrounds[index]);
		titleLayout.setBackgroundResource(ImageResourceIds.colorIds[index]);
		((RelativeLayout) findViewById(R.id.g_ll_keyboard))
				.setBackgroundResource(ImageResourceIds.colorIds[index]);
		(clueList = (ListView) findViewById(R.id.g_lv_info_clue)).setVisibility(View.VISIBLE);
	}

	/**
	 * Closes with result OK and a slide-out transition, storing code 1024 for the caller.
	 */
	private void closeActivity() {
		GamePrefs.setActivityResult(1024);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
	}

	/**
	 * Picks a random permutation and applies it to keyIds and keyButtons together, so a letter
	 * key's id and view stay in the same slot; pick 5 at slot 0 puts the sixth key there.
	 */
	private void shuffleKeys() {
		ArrayList<Integer> order = new ArrayList<>();
		for (int i = 0; i < 14; i++) {
			order.add(Integer.valueOf(i));
		}
		Collections.shuffle(order);
		for (int i = 0; i < 14; i++) {
			int pick = order.get(i);
			keyIds[i] = keyIdsBackup[pick];
			keyButtons[i] = keyImages[pick];
		}
	}

	/**
	 * The reward offer is made at most once per game, only with a loaded ad and before the last
	 * stage; otherwise the game goes to the ranking.
	 */
	private void handleGameOver() {
		if (lastStage || rewardGranted || rewardedAd == null) {
			goToRanking();
		} else {
			bindRewardButtons();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Keep screen on, no title and fullscreen are set
		// before super.onCreate and setContentView, as requestWindowFeature requires.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.puzzle_activity);
		// The interstitial is always requested; the rewarded ad only when the ad setting is
		// non-zero.
		int adsEnabled = GamePrefs.getAdValue();
		loadInterstitial();
		if (adsEnabled != 0) {
			initMobileAds();
		}
		appContext = AppContext.getContext();
		// bindViews must come before loadSettings, which writes to those views. loadSettings loads
		// the word list that applyUsedFlagRule(2) then needs.
		bindViews();
		loadSettings();
		// Reads the used flags, which needs wordIndices and usedLimit from loadSettings.
		applyUsedFlagRule(2, 3);
		gridView.setNumColumns(gridSize);
		gridAdapter = new LetterGridAdapter(getApplicationContext());
		for (int i = 0; i < 225; i++) {
			cellRevealed[i] = 0;
		}
		gridView.setAdapter(gridAdapter);
		(gameThread = new GameThread()).resetState();
		// The worker builds the first board, and its message starts the round when it is done.
		gameThread.startThread();
		// A 500 ms hint timer ticking every 250 ms. Its ticks set hintActive before onFinish
		// spends a point and submits the right word, so checkAnswer treats the answer as a hint.
		hintTimer = new CountDownTimer(500L, 250L) {
			@Override
			public void onFinish() {
				Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_disappear);
				DataFileUtils.makeToast(getString(R.string.usepoint), Toast.LENGTH_SHORT).show();
				pointCount--;
				UserPrefs.setPuzzlePoint(pointCount);
				hintButton.setText(String.valueOf(pointCount));
				hintButton.startAnimation(animation);
				checkAnswer(clueWords[currentClueIndex]);
				typedText = "";
				clueAdapter.notifyDataSetChanged();
				if (clueList.getFirstVisiblePosition() > selectedClue - 2
						|| clueList.getLastVisiblePosition() < selectedClue - 1) {
					clueList.smoothScrollToPosition(selectedClue - 1);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				hintActive = true;
			}
		};
		// Tapping the title cycles the cell colour theme and saves it.
		titleLayout.setOnClickListener(view -> {
			setCellColors(themeIndex = (themeIndex + 1) % ImageResourceIds.iconIds.length);
			GamePrefs.setPuzzleCellColor(themeIndex);
		});
		// A grid tap selects the clue whose placement wrote the tapped cell; cells with clue
		// number 0, such as blanks, are ignored.
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			if (!animating) {
				if ((selectedClue = cellClueNumber[position]) == 0) {
					return;
				}
				drawWord(clueWords[currentClueIndex], cellPosition[currentClueIndex], clueDirection[currentClueIndex], 3);
				drawWord(clueWords[selectedClue], cellPosition[selectedClue], clueDirection[selectedClue], 2);
				typedText = "";
				currentClueIndex = selectedClue;
				placeLetters(clueWords[currentClueIndex], cellPosition[currentClueIndex], clueDirection[currentClueIndex]);
				clueAdapter.notifyDataSetChanged();
				if (clueList.getFirstVisiblePosition() > selectedClue - 2
						|| clueList.getLastVisiblePosition() < selectedClue - 1) {
					clueList.smoothScrollToPosition(selectedClue - 1);
				}
			}
		});
		// Toggles sound and stores the setting.
		soundButton.setOnClickListener(view -> {
			if (soundEnabled == 1) {
				soundEnabled = 0;
				soundButton.setBackgroundResource(R.drawable.n_sound_off);
				GamePrefs.setUseSound(false);
			} else {
				soundEnabled = 1;
				soundButton.setBackgroundResource(R.drawable.n_sound_on);
				GamePrefs.setUseSound(true);
			}
		});
		// The code stored in GamePrefs before each launch tells which screen
		// returned. 1024 refreshes hint points, 5 restarts a game after the ranking, and 3 means
		// exit confirmed: it shows an interstitial if a hint was used, then closes. When the
		// result is not OK, only a returning ranking closes the activity.
		resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			InterstitialAd ad;
			if (result.getResultCode() == RESULT_OK) {
				int activityResult = GamePrefs.getActivityResult();
				if (activityResult != 3) {
					if (activityResult != 5) {
						if (activityResult != 1024) {
							return;
						}
						int points = pointCount = UserPrefs.getPuzzlePoint();
						hintButton.setText(String.valueOf(points));
						return;
					}
					// A restart after the ranking clears game state; startNewPuzzle shows the
					// board generated in the background, or waits for it.
					clueAdapter.clear();
					backMode = 0;
					exitFlag = 0;
					roundStarted = 0;
					score = 0;
					levelProgress = 0;
					selectedClue = 0;
					lives = 0;
					rewardGranted = false;
					timeLevel = 0;
					foundCount = 0;
					preRevealedCount = 0;
					typedText = "";
					refreshLives();
					startNewPuzzle();
					return;
				}
				if (!UserPrefs.isPremiumUser() && hintUsedFlag > 0) {
					ad = interstitialAd;
					if (ad != null) {
						ad.show(this);
					}
				}
			} else {
				if (GamePrefs.getActivityResult() != 5) {
					return;
				}
				exitFlag = 1;
				if (!UserPrefs.isPremiumUser() && hintUsedFlag > 0) {
					ad = interstitialAd;
					if (ad != null) {
						ad.show(this);
					}
				}
			}
			closeActivity();
		});
	}

	/**
	 * Stops the worker, frees sounds and timers, passes the category and used-word count to
	 * DataFileUtils.continueAddress, and unbinds drawables.
	 */
	@Override
	protected void onDestroy() {
		if (gameThread != null) {
			gameThread.stopThread();
			gameThread = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		if (wrongAnswerTimer != null) {
			wrongAnswerTimer.cancel();
			wrongAnswerTimer = null;
		}
		if (hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}
		DataFileUtils.continueAddress(1, categoryIndex, usedWordCount);
		answerIcon = null;
		keyButtons = null;
		if (gridView != null) {
			gridView = null;
		}
		ViewUtils.unbindDrawables(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (exitFlag == 1) {
			return false;
		}
		// backMode 1 asks for confirmation through Exit_Activity. backMode 0,
		// set by the ranking restart, closes at once and stops a running generation. exitFlag 1
		// ignores all keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backMode != 0) {
				if (backMode == 1) {
					goExit();
					return true;
				}
			} else {
				if (generating) {
					gameThread.stopThread();
					gameThread = null;
				}
				closeActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Clue list adapter over a ClueItem list; each row shows a 1-based number and the clue text,
	 * and row views are inflated once and reused.
	 */
	class WordClueAdapter extends ArrayAdapter<ClueItem> {
		private int resourceId;
		private ArrayList<ClueItem> items;
		private LayoutInflater inflater;

		WordClueAdapter(Context context, int resourceId, ArrayList<ClueItem> items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getPosition(ClueItem item) {
			return items.lastIndexOf(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ClueItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(resourceId, null);
			}
			ClueItem item = getItem(position);
			TextView numberText = (TextView) view.findViewById(R.id.puzzle_number);
			TextView clueText = (TextView) view.findViewById(R.id.g_tv_word_clue);
			if (item != null) {
				// Position 0 shows "1) ".
				String number = position + 1 + ") ";
				numberText.setVisibility(View.VISIBLE);
				clueText.setVisibility(View.VISIBLE);
				numberText.setText(number);
				clueText.setText(item.getText());
			}
			// The selected clue is drawn white and others black. selectedClue is
			// 1-based; positions are 0-based.
			if (selectedClue - 1 == position) {
				numberText.setTextColor(Color.WHITE);
				clueText.setTextColor(Color.WHITE);
				clueText.setSelected(true);
			} else {
				numberText.setTextColor(Color.BLACK);
				clueText.setTextColor(Color.BLACK);
				clueText.setSelected(false);
			}
			return view;
		}
	}

	/**
	 * Holds one clue text for the list.
	 */
	static class ClueItem {
		private String text;

		ClueItem(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Runs generateBoard on a new Thread, gated by status. startThread works only from init and
	 * sets ready, run works only from ready and sets running, and stopThread works only from
	 * running and sets stop; resetState returns to init. checkAnswer treats running as generation
	 * still in progress.
	 */
	class GameThread extends Thread implements Runnable {
		Thread worker = null;
		String stateInit = "init";
		String stateReady = "ready";
		String stateRunning = "running";
		String stateStop = "stop";
		String status = "init";

		String getStatus() {
			return status;
		}

		void resetState() {
			status = stateInit;
		}

		void startThread() {
			if (!status.equals(stateInit)) {
				return;
			}
			// Ready is set before the start, or run could still see init and return.
			status = stateReady;
			(worker = new Thread(this)).start();
		}

		void stopThread() {
			if (!status.equals(stateRunning)) {
				return;
			}
			status = stateStop;
			worker.interrupt();
			worker = null;
		}

		@Override
		public void run() {
			try {
				if (!status.equals(stateReady)) {
					return;
				}
				status = stateRunning;
				generateBoard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws gridSize * gridSize cells from the display arrays. Empty cells get the blank
	 * background. Pre-revealed letters show cellImageA, or the filled image once after lastTapFlag
	 * is set. Hidden letters get the hidden background, and cells of clue 1 get the selection
	 * overlay.
	 */
	public class LetterGridAdapter extends BaseAdapter {
		private Context context;

		LetterGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return gridSize * gridSize;
		}

		@Override
		public Object getItem(int position) {
			return cellFilled[position];
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SquareImageView cellView;
			if (view == null) {
				cellView = new SquareImageView(context);
				cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
				cellView.setScaleType(ImageView.ScaleType.FIT_XY);
				cellView.setPadding(0, 0, 0, 0);
			} else {
				cellView = (SquareImageView) view;
			}
			try {
				int cellType = cellFilled[position];
				if (cellType != 0) {
					if (cellType == 1) {
						int col = position % gridSize;
						int row = position / gridSize;
						int letter = letterGrid[col][row].charAt(0) - 97;
						if (cellRevealed[position] == 2) {
							cellView.setBackgroundResource(lastTapFlag == 0 ? cellImageA[letter] : cellImageFilled[letter]);
							lastTapFlag = 0;
						} else {
							cellView.setBackgroundResource(cellBackgrounds[3]);
						}
						if (cellClueNumber[position] == 1) {
							cellView.setImageResource(cellBackgrounds[1]);
						}
					}
				} else {
					cellView.setBackgroundResource(cellBackgrounds[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cellView;
		}
	}
}
