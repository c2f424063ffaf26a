/*
 * Runs a crossword game in which the player spells each hidden word, shown by its picture, on a
 * keyboard holding that word's letters in random order. A GameThread runs createBoard, which lays
 * a first word through the centre and crosses dictionary words into scratch arrays (occ,
 * gridletter, wordList, wordStarts, placedWordCodes). On the main thread, startNewGame copies the
 * last finished board into the display arrays through setBoard and then starts building the next
 * board; buildingBoard, checkWordIsRunning and the Handler h coordinate this handoff. A tap on a
 * cell or picture selects a word slot and placeWordOnBoard loads its letters; once the typed
 * length matches, check and checkAnswer reveal the word or cost a life, and the third miss calls
 * gameOver, which offers a rewarded ad or opens the ranking screen. Words put on a board are
 * marked 8 in usedMarks and written back through DataFileUtils, so later boards prefer words not
 * yet used.
 */
package com.zalrotro.korea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class PuzzleImage_Activity extends AppCompatActivity {
    /**
     * Result code stored through GamePrefs.setActivityResult before the coin screen is launched
     * and before exiting; the result callback reads it back and reloads the coin count.
     */
    private static final int PAYHINT = 1024;

    private RelativeLayout title;
    // 1 = horizontal, 2 = vertical while the board is generated
    private int currentDirection;
    /**
     * Number of letters written by the current placeLetters attempt; their cells sit in
     * trace[1..placedCount], and removeLastLetter counts it back down.
     */
    private int placedCount;
    SoundPool soundPool;
    int bombSound;
    int clickSound;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    boolean adLoading;
    /**
     * Whole seconds left on the ad countdown, rounded up for display.
     */
    private long countdownSeconds;
    private RelativeLayout rewardAdLayout;
    private Button rewardAdCancel;
    private CountDownTimer startTimer;
    /**
     * Whole word read along the placement line by validateWord, including letters that were
     * already on the board.
     */
    private String formedWord;
    private int soundOn;
    /**
     * Count of used words above which syncUsedMarks(0) clears every mark; set by loadWordList.
     */
    private int usedLimit;
    private int colorIndex;
    /**
     * Saved background colour; when it is 1, letterCells is replaced by the cell02 set and
     * setCellColor picks the blue frame.
     */
    private int cellColorMode;
    /**
     * Word order mode from GamePrefs: 0 restarts at the first word with all marks cleared, 1
     * starts at the first unused word from rangeStart, and any other value starts at a random
     * word.
     */
    private int gametype;
    private ImageButton soundToggle;
    private GridView puzzle;
    private GridView imageGrid;
    /**
     * Number of letter keys loaded for the selected word; setKeyState mode 2 restores only keys
     * 0..keyCount - 1.
     */
    private int keyCount;
    private ImageView lifeImage;
    private ImageView resultImg;
    private TextView scoreText;
    /**
     * runStart and runEnd bound the free run found by findRange along currentDirection, as
     * coordinates on that axis, both inclusive.
     */
    private int runStart;
    private TextView bestScoreText;
    private TextView probar;
    /**
     * Set to 1 when readWord(0) accepts a dictionary word and cleared by lookupWord on a miss;
     * tryPlaceWord keeps a placement only while it is set.
     */
    private int wordFound;
    private Button coinButton;
    /**
     * Letters in the selected word; typing that many calls check.
     */
    private int selectedWordLength;
    private BoardAdapter boardAdapter;
    private WordAdapter wordAdapter;
    private CountDownTimer bonusTimer;
    private CountDownTimer resultTimer;
    private CountDownTimer hintTimer;
    private ProgressBar progbar;
    private ActivityResultLauncher<Intent> resultLauncher;
    private Context context;
    /**
     * Column and row of the first word's first letter, chosen by pickFirstWord.
     */
    private int firstX;
    private GameThread gameThread;
    private int firstY;
    private String koreanMeaning;
    private String englishWord;
    private String clue;
    /**
     * Hash slot probed by lookupWord and resolved by readWord(1).
     */
    private int hashValue;
    private String answerWord = null;
    /**
     * Display arrays indexed y * BoardSize + x and sized for the largest 15 by 15 board. cell is
     * non-zero on letter cells; grid is 0 for hidden, 1 for revealed and 2 for a bonus letter
     * shown from the start; cellWord holds the slot of the word that first placed a letter in that
     * cell.
     */
    private int[] cell = new int[225];
    private int[] grid = new int[225];
    private int[] cellWord = new int[225];
    /**
     * Lowercase letters of the shown board, indexed [x][y] like gridletter.
     */
    private String[][] boardLetters = new String[15][15];
    /**
     * Rows 0, 1 and 2 hold englishWord, koreanMeaning and clue for each slot of the shown board.
     */
    private String[][] wordMeanings = new String[3][30];
    /**
     * Slot arrays for the shown board, indexed by slot 1..wordCount; slot 0 holds an empty word.
     * slotStarts is the board index of the first letter and slotDirections is 1 across or 2 down.
     */
    private int[] slotStarts = new int[30];
    private int[] slotDirections = new int[30];
    private String[] slotWords = new String[30];
    /**
     * 1 once a slot has been answered; checkAnswer reads it through isWordAllowed with a
     * one-letter word.
     */
    private byte[] solvedFlags = new byte[30];
    private int wordCount = 0;
    /**
     * Hidden cells revealed by correct answers on this board; added to bonusCells, it is compared
     * with totalCells to detect a finished board.
     */
    private int revealedCount = 0;
    /**
     * Word code of each slot, used to mark the word solved and to fetch its picture id.
     */
    private int[] wordCodes = new int[30];
    private String[] slotImages = new String[30];
    /**
     * Scratch occupancy used during generation: 1 where a letter was placed.
     */
    private int[] occ = new int[225];
    /**
     * Per-cell generation state: 1 means no across word may cross here, 2 no down word, and 3
     * means addCrossingWord skips the cell entirely.
     */
    private int[] blocked = new int[225];
    /**
     * Slot of the word that placed each scratch letter; setBoard copies it into cellWord.
     */
    private int[] wordIndexMap = new int[225];
    /**
     * Letter index 0..25 carried by each keyboard position.
     */
    private int[] keyLetters = new int[15];
    /**
     * Hint coins; one is spent when hintTimer finishes.
     */
    private int coin = 0;
    /**
     * View ids by keyboard position. Entries 0..13 are letter keys that shuffleKeys reorders; the
     * last four are back, clear, pass and hint, which keep their place.
     */
    private int[] keycodes = {
            R.id.g_ib_keyboard_key_1,
            R.id.g_ib_keyboard_key_2,
            R.id.g_ib_keyboard_key_3,
            R.id.g_ib_keyboard_key_4,
            R.id.g_ib_keyboard_key_5,
            R.id.g_ib_keyboard_key_6,
            R.id.g_ib_keyboard_key_7,
            R.id.g_ib_keyboard_key_8,
            R.id.g_ib_keyboard_key_9,
            R.id.g_ib_keyboard_key_10,
            R.id.g_ib_keyboard_key_11,
            R.id.g_ib_keyboard_key_12,
            R.id.g_ib_keyboard_key_13,
            R.id.g_ib_keyboard_key_14,
            R.id.g_ib_keyboard_key_back,
            R.id.g_ib_keyboard_key_clear,
            R.id.g_ib_keyboard_key_pass,
            R.id.g_ib_keyboard_key_hint,
    };
    /**
     * Cell images indexed by letter, with 'a' as 0; used for bonus letters and for the pressed
     * style in updateTypedCells.
     */
    private int[] bonusLetterCells = {
            R.drawable.n_img_puzzle_cell01_a, R.drawable.n_img_puzzle_cell01_b, R.drawable.n_img_puzzle_cell01_c,
            R.drawable.n_img_puzzle_cell01_d, R.drawable.n_img_puzzle_cell01_e, R.drawable.n_img_puzzle_cell01_f,
            R.drawable.n_img_puzzle_cell01_g, R.drawable.n_img_puzzle_cell01_h, R.drawable.n_img_puzzle_cell01_i,
            R.drawable.n_img_puzzle_cell01_j, R.drawable.n_img_puzzle_cell01_k, R.drawable.n_img_puzzle_cell01_l,
            R.drawable.n_img_puzzle_cell01_m, R.drawable.n_img_puzzle_cell01_n, R.drawable.n_img_puzzle_cell01_o,
            R.drawable.n_img_puzzle_cell01_p, R.drawable.n_img_puzzle_cell01_q, R.drawable.n_img_puzzle_cell01_r,
            R.drawable.n_img_puzzle_cell01_s, R.drawable.n_img_puzzle_cell01_t, R.drawable.n_img_puzzle_cell01_u,
            R.drawable.n_img_puzzle_cell01_v, R.drawable.n_img_puzzle_cell01_w, R.drawable.n_img_puzzle_cell01_x,
            R.drawable.n_img_puzzle_cell01_y, R.drawable.n_img_puzzle_cell01_z,
    };
    /**
     * Alternative letter images, copied over letterCells when the colour mode is 1.
     */
    private int[] altLetterCells = {
            R.drawable.n_img_puzzle_cell02_a, R.drawable.n_img_puzzle_cell02_b, R.drawable.n_img_puzzle_cell02_c,
            R.drawable.n_img_puzzle_cell02_d, R.drawable.n_img_puzzle_cell02_e, R.drawable.n_img_puzzle_cell02_f,
            R.drawable.n_img_puzzle_cell02_g, R.drawable.n_img_puzzle_cell02_h, R.drawable.n_img_puzzle_cell02_i,
            R.drawable.n_img_puzzle_cell02_j, R.drawable.n_img_puzzle_cell02_k, R.drawable.n_img_puzzle_cell02_l,
            R.drawable.n_img_puzzle_cell02_m, R.drawable.n_img_puzzle_cell02_n, R.drawable.n_img_puzzle_cell02_o,
            R.drawable.n_img_puzzle_cell02_p, R.drawable.n_img_puzzle_cell02_q, R.drawable.n_img_puzzle_cell02_r,
            R.drawable.n_img_puzzle_cell02_s, R.drawable.n_img_puzzle_cell02_t, R.drawable.n_img_puzzle_cell02_u,
            R.drawable.n_img_puzzle_cell02_v, R.drawable.n_img_puzzle_cell02_w, R.drawable.n_img_puzzle_cell02_x,
            R.drawable.n_img_puzzle_cell02_y, R.drawable.n_img_puzzle_cell02_z,
    };
    /**
     * Images for revealed letters, indexed like bonusLetterCells.
     */
    private int[] letterCells = {
            R.drawable.n_img_puzzle_cell03_a, R.drawable.n_img_puzzle_cell03_b, R.drawable.n_img_puzzle_cell03_c,
            R.drawable.n_img_puzzle_cell03_d, R.drawable.n_img_puzzle_cell03_e, R.drawable.n_img_puzzle_cell03_f,
            R.drawable.n_img_puzzle_cell03_g, R.drawable.n_img_puzzle_cell03_h, R.drawable.n_img_puzzle_cell03_i,
            R.drawable.n_img_puzzle_cell03_j, R.drawable.n_img_puzzle_cell03_k, R.drawable.n_img_puzzle_cell03_l,
            R.drawable.n_img_puzzle_cell03_m, R.drawable.n_img_puzzle_cell03_n, R.drawable.n_img_puzzle_cell03_o,
            R.drawable.n_img_puzzle_cell03_p, R.drawable.n_img_puzzle_cell03_q, R.drawable.n_img_puzzle_cell03_r,
            R.drawable.n_img_puzzle_cell03_s, R.drawable.n_img_puzzle_cell03_t, R.drawable.n_img_puzzle_cell03_u,
            R.drawable.n_img_puzzle_cell03_v, R.drawable.n_img_puzzle_cell03_w, R.drawable.n_img_puzzle_cell03_x,
            R.drawable.n_img_puzzle_cell03_y, R.drawable.n_img_puzzle_cell03_z,
    };
    /**
     * Key face for each letter index.
     */
    private int[] keyImages = {
            R.drawable.n_btn_keyboard_a, R.drawable.n_btn_keyboard_b, R.drawable.n_btn_keyboard_c,
            R.drawable.n_btn_keyboard_d, R.drawable.n_btn_keyboard_e, R.drawable.n_btn_keyboard_f,
            R.drawable.n_btn_keyboard_g, R.drawable.n_btn_keyboard_h, R.drawable.n_btn_keyboard_i,
            R.drawable.n_btn_keyboard_j, R.drawable.n_btn_keyboard_k, R.drawable.n_btn_keyboard_l,
            R.drawable.n_btn_keyboard_m, R.drawable.n_btn_keyboard_n, R.drawable.n_btn_keyboard_o,
            R.drawable.n_btn_keyboard_p, R.drawable.n_btn_keyboard_q, R.drawable.n_btn_keyboard_r,
            R.drawable.n_btn_keyboard_s, R.drawable.n_btn_keyboard_t, R.drawable.n_btn_keyboard_u,
            R.drawable.n_btn_keyboard_v, R.drawable.n_btn_keyboard_w, R.drawable.n_btn_keyboard_x,
            R.drawable.n_btn_keyboard_y, R.drawable.n_btn_keyboard_z,
    };
    //0,1,2,3
    private int[] boxes =
            {R.drawable.cell_null, R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_cell01};

    /**
     * Life images indexed by failCount 0..3.
     */
    private int[] heart = {
            R.drawable.n_img_common_life_01, R.drawable.n_img_common_life_02,
            R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04
    };

    /**
     * Word texts read from total6.dat; entry i belongs to allWordCodes[i].
     */
    private String[] allwords = new String[10000];
    /**
     * Word codes of the playable list; the codes also index usedMarks.
     */
    private int[] allWordCodes = new int[10000];
    /**
     * Cells per side: a GamePrefs puzzle size s gives 2s + 11, so 0, 1 and 2 give 11, 13 and 15.
     * All board arrays hold 15 per side.
     */
    private int BoardSize = 15;
    /**
     * Scratch letters of the board being generated, indexed [x][y]; an empty string marks a free
     * cell.
     */
    private String[][] gridletter = new String[15][15];
    /**
     * Scratch copy of wordMeanings for the board being generated.
     */
    private String[][] generatedMeanings = new String[3][30];
    /**
     * Scratch start cell of each generated word, before setBoard centres the board.
     */
    private int[] wordStarts = new int[30];
    /**
     * Uses left for each key position: 1 after loading and 0 once pressed.
     */
    private int[] keyUsesLeft = new int[15];
    /**
     * Key position that produced each typed letter, indexed by letter position.
     */
    private int[] typedKeyPositions = new int[15];
    private int[] savedKeyCounts = new int[15];
    /**
     * Scratch direction of each generated word: 1 across, 2 down.
     */
    private int[] wordDirection = new int[30];
    /**
     * Slots answered on this board; checkAnswer skips them when it moves to the next word.
     */
    private int[] solvedWords = new int[30];
    private int runEnd = 0;
    /**
     * Set by drawWord when it highlights an across word; BoardAdapter then draws one bonus cell
     * with letterCells and clears the flag.
     */
    private int highlightFlag = 0;
    /**
     * Board index of each letter of the selected word, in reading order.
     */
    private int[] selectedCells = new int[15];
    /**
     * Count of words solved without help; syncUsedMarks(0) starts it from the loaded used count,
     * and onDestroy passes it to DataFileUtils.continueAddress.
     */
    private int usedWordCount = 0;
    /**
     * lastWordIndex is the last usable list index and rangeStart the first index a board may use.
     * currentWord is the list position pickFirstWord last read; after lookupWord it holds what
     * readVocaIndex returned, which readWord(0) uses as a word code.
     */
    private int lastWordIndex = 2;
    private int rangeStart = 0;
    private int currentWord = 3;
    /**
     * Scratch word per slot; slot 0 stays empty.
     */
    private String[] wordList = new String[30];
    /**
     * Board indexes of the letters written by the current attempt, stored from index 1.
     */
    private int[] trace = new int[30];
    /**
     * Dictionary word being tried by tryPlaceWord; placeLetters copies its letters.
     */
    private String wordCandidate = null;
    /**
     * 0 until the first board is shown; while it is 0, createBoard posts message 0 when it
     * finishes.
     */
    private int gameStarted = 0;
    /**
     * Slots filled on the scratch board; slot 1 is the first word.
     */
    private int placedWords = 0;
    /**
     * List position of the first word; tryPlaceWord mode 0 scans the list after it and mode 1
     * before it.
     */
    private int firstWordIndex = 0;
    private int usedCount = 0;
    /**
     * Answers counted on this board. The back key acts only while correctcount differs from
     * wordCount, and the clear key only while it is below wordCount.
     */
    private int correctcount = 0;
    /**
     * totalCells counts the letter cells on the shown board, and bonusCells those that start
     * revealed.
     */
    private int totalCells = 0;
    private int bonusCells = 0;
    private int score = 0;
    /**
     * bonusPoints gains 5 for each word solved without help and is paid out by the bonus timer;
     * bonusTick is the part already counted up on screen.
     */
    private int bonusPoints = 0;
    private int bonusTick = 0;
    /**
     * currentLevel rises by one every 6 stages counted in stageCount; highestLevel is the best
     * level saved so far.
     */
    private int currentLevel = 0;
    private int stageCount = 0;
    private int highestLevel = 0;
    /**
     * Set to 1 when the game leaves after the ranking screen; onKeyDown then ignores keys.
     */
    private int exiting = 0;
    /**
     * selectedSlot is the slot the keyboard serves next, and currentSlot the slot drawn
     * highlighted.
     */
    private int selectedSlot = 1;
    private int currentSlot = 1;
    /**
     * Used marks indexed by word code; 8 means the word has been used.
     */
    private byte[] usedMarks = new byte[55773];
    /**
     * Scratch word code per slot; markUsed(1) writes it at slot placedWords.
     */
    private int[] placedWordCodes = new int[30];
    /**
     * 1 makes the back key open the exit screen; 0 makes it leave at once.
     */
    private int backFlag = 1;
    /**
     * Positions 0..13 hold the letter keys in shuffled order and 14..17 the fixed keys.
     */
    private ImageView[] keyViews = new ImageView[18];
    /**
     * Letters typed so far for the selected word.
     */
    private String typedText = "";
    private int searchCount = 0;
    private boolean hintRunning = false;

    //It is a variable for running a thread or not.
    private boolean buildingBoard = false;
    /**
     * Set when the shown board must be replaced as soon as generation ends, either by startNewGame
     * while a board is still building or by checkAnswer when the board is finished; createBoard
     * then posts message 0.
     */
    private boolean checkWordIsRunning = false;
    private boolean bonusRunning = false;
    /**
     * Set once currentLevel passes 50; the progress bar then stays full and gameOver goes straight
     * to ranking.
     */
    private boolean lastStage = false;
    /**
     * Result of the last checkAnswer call, shown by showResult.
     */
    private boolean answerCorrect = false;
    /**
     * Wrong answers so far; the third one calls gameOver.
     */
    private int failCount = 0;
    /**
     * Multiplier step raised after each bonus payout; scores use bonusLevel + 1.
     */
    private int bonusLevel = 0;
    private int solvedCount = 0;
    /**
     * When set, answers earn no bonus points and finishBoard skips the bonus timer.
     */
    private boolean autoSolved = false;
    /**
     * Letter key buttons and their ids in layout order; shuffleKeys draws from them.
     */
    ImageView[] keyButtons = new ImageView[14];
    int[] ids = new int[14];
    /**
     * True while the board fades in; both grid listeners ignore taps during that time.
     */
    private boolean boardAnimating = false;
    /**
     * Set by finishBoard and by an answer given by hint; the exit paths show the interstitial only
     * after that.
     */
    private int mflag = 0;
    /**
     * Set after a reward was granted; gameOver then goes straight to ranking, so the reward is
     * offered once per activity.
     */
    boolean rewardEarned = false;
    /**
     * Length of the countdown, in seconds, before the rewarded ad starts.
     */
    private long timerSeconds = 5L;

    /**
     * Handles all 18 keys: back and clear undo typed letters, hint spends a coin, pass deals a new
     * board, and letter keys append their letter and call check once the word is complete.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int sizeTemp = typedText.length();

            // Plays the click at half volume and double rate on every key.
            soundPool.play(clickSound, 0.5f, 0.5f, 0, 0, 2.0f);
            switch (v.getId()) {
                case R.id.g_ib_keyboard_key_back:
                    // Editing is refused once every word is answered or while a new board is
                    // awaited.
                    if ((correctcount != wordCount) && (checkWordIsRunning == false)) {
                        if (sizeTemp > 0) {
                            typedText = typedText.substring(0, sizeTemp - 1);
                            // typedKeyPositions holds the key position that produced each typed
                            // letter, so backspace re-enables exactly that key.
                            setKeyState(typedKeyPositions[sizeTemp - 1], 1);
                            // Mode 2 redraws the freed cell as it was before typing.
                            updateTypedCells("", 2, sizeTemp - 1);
                        }
                    }
                    break;

                case R.id.g_ib_keyboard_key_clear:
                    if ((correctcount < wordCount) && (checkWordIsRunning == false)) {

                        if (sizeTemp < 1)
                            break;
                        // Mode 2 resets all loaded keys; the index argument is ignored.
                        setKeyState(0, 2);
                        typedText = "";
                        // Mode 3 redraws every cell of the current word; the count passed is not
                        // used there.
                        updateTypedCells(typedText, 3, sizeTemp);
                    }
                    break;

                case R.id.g_ib_keyboard_key_hint:
                    // hintRunning is set by hintTimer's ticks and cleared in checkAnswer; while
                    // it is set, further hint taps are ignored.
                    if (hintRunning == false) {
                        if (solvedCount < wordCount && checkWordIsRunning == false) {
                            // With no coins left, the hint opens the free coin screen with result
                            // code PAYHINT; the coin count is reloaded if that screen returns OK.
                            if (coin < 1) {
                                GamePrefs.setActivityResult(PAYHINT);
                                Intent intent = new Intent(getApplicationContext(), FreeCoin_Activity.class);
                                resultLauncher.launch(intent);
                                break;
                            }
                            if (hintTimer != null) {
                                hintTimer.start();
                            }
                        }
                    }
                    break;

                case R.id.g_ib_keyboard_key_pass:
                    // Pass deals the next board without costing a life.
                    restartGame();
                    break;

                default:
                    // Any letter key sets the back key back to opening the exit screen.
                    backFlag = 1;
                    try {
                        // keycodes and keyViews are shuffled together, so keyIndex also names the
                        // pressed button.
                        for (int keyIndex = 0; keyIndex < 14; keyIndex++) {
                            if (v.getId() == keycodes[keyIndex]) {
                                int typedLength = typedText.length();
                                // keyLetters holds letter indexes 0..25, so adding 97 gives the
                                // character: keyLetters 2 gives 'c'.
                                String ch = String.valueOf(DataFileUtils.intToChar(keyLetters[keyIndex] + 97));
                                typedText = typedText + ch;
                                typedKeyPositions[typedLength] = keyIndex;
                                setKeyState(keyIndex, 0);
                                updateTypedCells(ch, 1, typedLength);
                                break;
                            }
                        }

                        // A key is disabled after its one use, so the typed length reaches
                        // selectedWordLength only after as many presses as the word has letters.
                        if (typedText.length() == selectedWordLength)
                            check();// check the answer word

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "421", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    /**
     * Runs startNewGame on the main thread when createBoard posts message 0 from the build thread;
     * once onDestroy has cleared gameThread, the message is ignored.
     */
    private Handler h = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && gameThread != null) {
                startNewGame();
            }
        }
    };

    /**
     * Shows the heart image for failCount with a pop animation; counts above 3 have no image and
     * are skipped.
     */
    private void refreshTitle() {
        if (failCount > 3) {
            return;
        }
        lifeImage.setImageBitmap(null);
        lifeImage.setBackgroundResource(heart[failCount]);
        animateView(2, lifeImage);
    }

    /**
     * Counts down timerSeconds before the rewarded ad, refreshing the label every 50 ms, and shows
     * the ad when the count ends.
     */
    private void startAdCountdown() {
        TextView timerText = (TextView) findViewById(R.id.timer);
        startTimer = new CountDownTimer(1000L * timerSeconds, 50L) {
            @Override
            public void onFinish() {
                showRewardedAd();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4,200 ms left gives 4 + 1 = 5.
                countdownSeconds = millisUntilFinished / 1000L + 1L;
                timerText.setText(String.format(getString(R.string.video_starting_in_text), countdownSeconds));
            }
        }.start();
    }

    /**
     * Loads the word codes and texts for the chosen game type; lastWordIndex is one less than the
     * number of codes.
     */
    private void loadWordList() {
        // The codes of this game's list replace the field's initial array.
        int[] codes = DataFileUtils.readTotalIndex(6);
        allWordCodes = codes;
        lastWordIndex = codes.length - 1;
        int mode = gametype;
        if (mode != 0) {
            int next;
            if (mode != 1) {
                // Any other type starts at a random index below lastWordIndex.
                next = new Random().nextInt(lastWordIndex);
                rangeStart = next;
            } else {
                // skip words that are already marked as used
                for (int code = codes[rangeStart]; markUsed(0, code) != 1; code = allWordCodes[rangeStart]) {
                    // Wraps modulo lastWordIndex, so the scan continues from index 0 after the end
                    // of the list.
                    rangeStart = (rangeStart + 1) % lastWordIndex;
                }
                next = rangeStart;
            }
            currentWord = next;
        } else {
            // Type 0 restarts from the beginning: level 0, and every used mark cleared.
            rangeStart = 0;
            currentWord = 0;
            currentLevel = 0;
            highestLevel = 0;
            for (int i = 0; i < lastWordIndex; i++) {
                usedMarks[allWordCodes[i]] = 0;
            }
            usedCount = 0;
        }
        String path = AppContext.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/total6.dat";
        // Records are 22 bytes long; the first 21 bytes are decoded by bytesToKsc and trimmed, and
        // record i starts at byte 22 * i, so record 3 starts at byte 66.
        byte[] record = new byte[22];
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            // Fills entries 0..lastWordIndex - 1; if a read throws, the entries after it are not
            // filled.
            for (int i = 0; i < lastWordIndex; i++) {
                file.seek(i * 22);
                file.read(record, 0, 22);
                String text = DataFileUtils.bytesToKsc(record, 0, 21);
                allwords[i] = text.trim();
            }
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once more than two thirds of the words from rangeStart on are marked used,
        // syncUsedMarks(0) clears all marks; 900 words give a limit of 600.
        usedLimit = (lastWordIndex - rangeStart) * 2 / 3;
    }

    /**
     * Undoes the letter at trace[placedCount] by freeing its occ cell and its letter. It does
     * nothing once placedCount is 0, so trace[0] is never undone.
     */
    private void removeLastLetter() {
        int count = placedCount;
        int y = trace[count] / BoardSize;
        int x = trace[count] % BoardSize;
        if (count > 0) {
            occ[trace[count]] = 0;
            gridletter[x][y] = "";
            trace[count] = 0;
            count--;
            placedCount = count;
        }
    }

    /**
     * Runs when every word is answered and no board is being built. It reveals all letters, hides
     * the pass key and disables the letter keys. Unless autoSolved is set, it starts the bonus
     * count, whose end deals the next board.
     */
    private void finishBoard() {
        mflag = 1;
        checkWordIsRunning = false;
        keyViews[16].setVisibility(View.GONE);
        revealAll();
        if (!autoSolved) {
            createBonusTimer();
            bonusTimer.start();
        }
        for (int i = 0; i < 14; i++) {
            keyViews[i].setImageResource(R.drawable.n_btn_keyboard_disable);
        }
    }

    /**
     * Saves the used marks and the score, merges the score into the top-five ranking string, then
     * opens the ranking screen with result code 5.
     */
    private void goRanking() {
        syncUsedMarks(1);
        int finalScore = score;
        String name = GamePrefs.getNickName();
        StringBuilder builder = new StringBuilder();
        GamePrefs.setCurrentPoint(score);
        GamePrefs.setGameMode(0);
        // Reads rows 0..4 of the ranking and joins them as name--score-- for the first four and
        // name--score for the last.
        String[][] ranking = DataFileUtils.buildRanking(GamePrefs.getImageTotalScore(), name, finalScore);
        for (int i = 0; i < 4; i++) {
            builder.append(ranking[i][0]);
            builder.append("--");
            builder.append(ranking[i][1]);
            builder.append("--");
        }
        GamePrefs.setImageTotalScore(builder.append(ranking[4][0]).append("--").append(ranking[4][1]).toString());
        markUsed(3, 0);
        GamePrefs.setActivityResult(5);
        Intent intent = new Intent(this, Ranking_Activity.class);
        resultLauncher.launch(intent);
    }

    /**
     * Loads one interstitial and keeps it in interstitialAd until it is shown or fails; the result
     * callback shows it on the exit paths.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.admob_page_id), adRequest,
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

    /**
     * Loads the rewarded ad once the ads SDK is ready; onCreate calls this only when the ad
     * preference is non-zero.
     */
    private void initAds() {
        MobileAds.initialize(this, initializationStatus -> loadRewardedAd());
    }

    /**
     * Prepares the session: at least one coin, the sounds, the title, the saved level, the sound
     * state, the cell colours, the game type, the board size and the word list. bin must have run
     * first, because the views are used here.
     */
    private void initGame() {
        if ((coin = UserPrefs.getPuzzlePoint()) < 1) {
            coin = 1;
            UserPrefs.setPuzzlePoint(1);
        }
        coinButton.setText(String.valueOf(coin));
        try {
            // Only the bomb and click sound ids are kept for playback; the two other sounds are
            // loaded into the same pool.
            bombSound = (soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0)).load(this, R.raw.bomb, 1);
            soundPool.load(this, R.raw.ding, 1);
            clickSound = soundPool.load(this, R.raw.click, 1);
            soundPool.load(this, R.raw.dingdongdang, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String titleText = getResources().getString(R.string.wordanagram);
        bestScoreText.setText(titleText);
        refreshTitle();
        // Play resumes at the saved stage, which also becomes the highest level.
        highestLevel = currentLevel = GamePrefs.getImagePuzzleStage();
        ImageButton soundButton;
        int soundIcon;
        if (GamePrefs.isUseSound()) {
            soundOn = 1;
            soundButton = soundToggle;
            soundIcon = R.drawable.n_sound_on;
        } else {
            soundOn = 0;
            soundButton = soundToggle;
            soundIcon = R.drawable.n_sound_off;
        }
        soundButton.setBackgroundResource(soundIcon);
        // letterCells is overwritten here, so revealed letters use the cell02 set for the
        // rest of the activity.
        if ((cellColorMode = GamePrefs.getBackColor()) == 1) {
            System.arraycopy(altLetterCells, 0, letterCells, 0, 26);
        }
        // The colour index wraps around the number of background images.
        setCellColor(colorIndex = GamePrefs.getBackColor() % ImageResourceIds.iconIds.length);
        gametype = GamePrefs.getPuzzleType();
        BoardSize = GamePrefs.getPuzzleSize() * 2 + 11;
        loadWordList();
    }

    /**
     * Chooses the first word and lays it through the board centre. currentWord is advanced before
     * each read and wraps to rangeStart before it would pass lastWordIndex. Words marked used, or
     * whose record's first field is 8, are skipped. The accepted word needs 4 to 14 letters and
     * fewer than BoardSize. A whole pass over the range that finds none clears the list's marks,
     * as syncUsedMarks(0) does past usedLimit, so that words repeat.
     */
    private void pickFirstWord() {
        Random random = new Random();
        // Type 2 jumps to a random index: the product of two random numbers below the range, taken
        // modulo the range and added to rangeStart. With rangeStart 0 and a range of 900, the
        // numbers 30 and 40 give 1200 % 900 = 300.
        if (gametype == 2) {
            int first = random.nextInt(lastWordIndex - rangeStart);
            int product = random.nextInt(lastWordIndex - rangeStart) * first;
            int start = rangeStart;
            int offset = product % (lastWordIndex - start);
            int index;
            while (true) {
                index = start + offset;
                int limit = lastWordIndex;
                if (index <= limit) {
                    break;
                }
                start = rangeStart;
                offset = random.nextInt(limit - start);
            }
            currentWord = index;
        }
        int accepted = 0;
        int searched = 0;
        while (accepted == 0) {
            if (searched++ == lastWordIndex - rangeStart) {
                searched = 1;
                for (int i = 0; i < lastWordIndex + 1; i++) {
                    usedMarks[allWordCodes[i]] = 0;
                }
            }
            answerWord = "";
            if (currentWord >= lastWordIndex) {
                currentWord = rangeStart;
            }
            accepted = 1;
            currentWord = currentWord + 1;
            answerWord = DataFileUtils.readVocaWord(allWordCodes[currentWord], 0).toLowerCase();
            // Field 0 of the record is a status, where 8 excludes the word; field 7 holds the
            // clue, and only its first line is kept.
            String[] fields = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(allWordCodes[currentWord]));
            byte mark = markUsed(0, allWordCodes[currentWord]);
            int status = fields[0].length() > 0 ? Integer.parseInt(fields[0]) : 0;
            // A word that is already marked is treated like status 8.
            if (mark != 1) {
                status = 8;
            }
            if (status == 8) {
                answerWord = "";
                accepted = 0;
                continue;
            }
            try {
                koreanMeaning = DataFileUtils.readDictWord(dictionaryIndex(allWordCodes[currentWord]), 1);
                englishWord = DataFileUtils.readDictWord(dictionaryIndex(allWordCodes[currentWord]), 0);
                clue = fields[7].split("\n")[0];
                int length = answerWord.length();
                // placedWords is 0 after clearAll, so the first-word length limit applies here.
                if (placedWords == 0 && (length < 4 || length > 14 || length > BoardSize)) {
                    length = 0;
                }
                if (placedWords == 1 && length < 5) {
                    length = 0;
                }
                if (length > 10 && checkUniqueLetters(answerWord) == 0) {
                    length = 0;
                }
                // Accepted words are marked 8 at once, so no crossing word or later board picks
                // them again.
                if (length > 3 && length < BoardSize) {
                    markUsed(1, allWordCodes[currentWord]);
                } else {
                    accepted = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                accepted = 0;
            }
        }
        // Coin flip for orientation. Down uses column BoardSize / 2 with centred rows, so
        // BoardSize 13 and a 6-letter word give column 6, rows 3..8. Across uses row BoardSize / 2
        // with centred columns.
        if (random.nextInt(2) == 0) {
            firstX = BoardSize / 2;
            firstY = (BoardSize - answerWord.length()) / 2;
        } else {
            firstY = BoardSize / 2;
            firstX = (BoardSize - answerWord.length()) / 2;
        }
        // tryPlaceWord splits the list around this index.
        firstWordIndex = currentWord;
        placeFirstWord(answerWord);
    }

    /**
     * Requests a rewarded ad only when none is held; adLoading is cleared whether the load
     * succeeds or fails.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getResources().getString(R.string.admob_reward_id1),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            adLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                            adLoading = false;
                        }
                    });
        }
    }

    /**
     * Runs on GameThread. Rebuilds the scratch board until it holds more than (BoardSize + 1) / 2
     * words or 30 retries have failed; BoardSize 13 needs at least 8 words. Each addCrossingWord
     * call adds at most one word, and each try makes BoardSize - 2 calls.
     */
    private void createBoard() {
        // startNewGame reads this flag so it does not copy a half-built board.
        buildingBoard = true;
        int done = 0;
        int attempts = 0;
        while (done == 0) {
            clearAll();// remove all parameters
            pickFirstWord();
            // row only counts the calls; each call scans the whole board for one crossing.
            int row = 1;
            int size;
            while (true) {
                size = BoardSize;
                if (row >= size - 1) {
                    break;
                }
                // Each call starts with no pending letters and no direction.
                wordFound = 0;
                currentDirection = 0;
                placedCount = 0;
                addCrossingWord();
                row++;
            }
            int placed = placedWords;
            size++;
            if (placed > size / 2 || attempts > 30) {
                done = 1;
            } else {
                attempts++;
                // release the words of the rejected board
                for (int j = 1; j < placedWords + 1; j++) {
                    usedMarks[placedWordCodes[j]] = 0;
                }
            }
        }
        buildingBoard = false;
        // Message 0 is posted for the first board of the activity (gameStarted 0) and whenever the
        // shown board is waiting for this one (checkWordIsRunning).
        if (!checkWordIsRunning && gameStarted != 0) {
            GameThread thread = gameThread;
            if (thread != null) {
                // Otherwise the board stays in the scratch arrays until the next startNewGame
                // copies it. Stopping and resetting returns the thread to init, so startBuilding
                // can run again.
                thread.stopThread();
                gameThread.reset();
            }
        } else if (gameThread != null) {
            h.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the second-chance overlay with a pulsing heart. Exit or cancel stops the countdown,
     * drops the ad and goes to ranking; if the countdown ends, the ad is shown.
     */
    private void showRewardAdOffer() {
        ImageView exitButton = (ImageView) findViewById(R.id.ad_exit_btn);
        ImageView heartView = (ImageView) findViewById(R.id.ad_heart);
        rewardAdLayout.setVisibility(View.VISIBLE);
        rewardAdCancel.setVisibility(View.VISIBLE);
        heartView.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_ani));
        exitButton.setOnClickListener(v -> {
            CountDownTimer timer = startTimer;
            if (timer != null) {
                timer.cancel();
                startTimer = null;
            }
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            rewardAdLayout.setVisibility(View.GONE);
            rewardAdCancel.setVisibility(View.GONE);
            goRanking();
        });
        rewardAdCancel.setOnClickListener(v -> {
            CountDownTimer timer = startTimer;
            if (timer != null) {
                timer.cancel();
                startTimer = null;
            }
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            rewardAdLayout.setVisibility(View.GONE);
            rewardAdCancel.setVisibility(View.GONE);
            goRanking();
        });
        startAdCountdown();
    }

    /**
     * Progress is the level over 52 as a percentage, so level 26 gives 50; after the last stage,
     * or above 100, the bar shows full.
     */
    private void updateLevelProgress() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.g_pb_info_limited_time);
        int percent = currentLevel * 100 / 52;
        bar.setProgress(percent <= 100 && !lastStage ? percent : 100);
    }

    /**
     * Flashes the right or wrong image and builds resultTimer, which the caller starts. When the
     * timer ends, the keyboard moves to selectedSlot or, if that word is fully shown, to the
     * following slots in turn, with up to BoardSize + 1 further tries.
     */
    private void showResult() {
        int image;
        if (answerCorrect) {
            image = R.drawable.word_true;
        } else {
            image = R.drawable.word_false;
        }
        resultImg.setBackgroundResource(image);
        resultImg.setVisibility(View.VISIBLE);
        animateView(2, resultImg);
        resultTimer = new CountDownTimer(500L, 250L) {
            @Override
            public void onFinish() {
                resultImg.setVisibility(View.GONE);
                int placed = placeWordOnBoard(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot]);
                int tries = 0;
                while (placed == 0 && tries <= BoardSize) {
                    tries++;
                    // Slot numbers wrap over 0..wordCount; slot 0 holds an empty word, which
                    // placeWordOnBoard rejects, so the loop moves past it.
                    selectedSlot = (selectedSlot + 1) % (wordCount + 1);
                    placed = placeWordOnBoard(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot]);
                }
                if (solvedCount < wordCount) {
                    // Highlights the slot the loop stopped on, while unanswered words remain.
                    drawWord(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot], 2);
                }
                wordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * Counts bonusPoints up on screen, one point per 60 ms tick over bonusPoints * 60 ms, so 20
     * points take 1.2 s. At the end the points join the score, bonusLevel rises and the next board
     * is dealt.
     */
    private void createBonusTimer() {
        bonusRunning = true;
        bonusTick = 0;
        progbar.setVisibility(View.VISIBLE);
        probar.setVisibility(View.VISIBLE);
        bonusTimer = new CountDownTimer(bonusPoints * 60, 60L) {
            @Override
            public void onFinish() {
                score = score + bonusPoints;
                bonusPoints = 0;
                bonusLevel++;
                if (progbar != null) {
                    scoreText.setText(String.valueOf(score).trim());
                    progbar.setVisibility(View.GONE);
                    probar.setVisibility(View.GONE);
                }
                bonusRunning = false;
                restartGame();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (bonusRunning) {
                    bonusTick++;
                    scoreText.setText(String.valueOf(score + bonusTick).trim());
                    probar.setText(String.valueOf(bonusTick).trim());
                }
            }
        };
    }

    private void updateLevel() {
        // Six stages make one level.
        if (stageCount == 6) {
            currentLevel++;
            stageCount = 0;
        }
        ImageView levelImage = (ImageView) findViewById(R.id.iv_title_level_img);
        // Level image names: level 7 gives img_tt_lv07, level 12 gives img_tt_lv12, and any level
        // above 50 uses img_tt_lv99.
        String imageName = "img_tt_lv0" + currentLevel;
        if (currentLevel > 9) {
            imageName = "img_tt_lv" + currentLevel;
        }
        // The last-stage toast appears only when lastStage first becomes true.
        if (currentLevel > 50) {
            if (!lastStage) {
                DataFileUtils.makeToast(getString(R.string.laststage), Toast.LENGTH_LONG).show();
            }
            lastStage = true;
            imageName = "img_tt_lv99";
        }
        int level = currentLevel;
        // Only a new best level is saved.
        if (level > highestLevel) {
            GamePrefs.setImagePuzzleStage(level);
            highestLevel = currentLevel;
        }
        // getIdentifier resolves the name at run time and returns 0 when no drawable has that
        // name.
        levelImage.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
        updateLevelProgress();
    }

    /**
     * Opens the exit confirmation with result code 3; an OK result ends the activity.
     */
    private void openExitScreen() {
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
     * Shows the rewarded ad if one is loaded. Earning the reward clears failCount, hides the
     * overlay and resets the typed word so play goes on. Closing the ad without the reward goes to
     * ranking, and a failure to show it requests a new ad.
     */
    private void showRewardedAd() {
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                loadRewardedAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                if (!rewardEarned) {
                    rewardAdLayout.setVisibility(View.GONE);
                    rewardAdCancel.setVisibility(View.GONE);
                    goRanking();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        rewardedAd.show(this, rewardItem -> {
            rewardAdLayout.setVisibility(View.GONE);
            rewardAdCancel.setVisibility(View.GONE);
            DataFileUtils.makeToast(getString(R.string.getheart), Toast.LENGTH_LONG).show();
            rewardEarned = true;
            // Lives are full again, and rewardEarned stops a second offer.
            failCount = 0;
            refreshTitle();
            setKeyState(0, 2);
            int length = typedText.length();
            typedText = "";
            updateTypedCells("", 3, length);
        });
    }

    /**
     * Shows the board last produced by createBoard and starts generating the next one; must run on
     * the main thread.
     */
    private void startNewGame() {
        // A board still being built is not copied. checkWordIsRunning makes createBoard hand it
        // over once it is done.
        if (buildingBoard) {
            checkWordIsRunning = true;
            progbar.setVisibility(View.VISIBLE);
            return;
        }
        // Resets the per-board state before the new board is copied.
        hintRunning = false;
        highlightFlag = 0;
        solvedCount = 0;
        DataFileUtils.playEffect(0, soundOn, getBaseContext());
        gameStarted = 1;
        checkWordIsRunning = false;
        // Each board counts as one stage toward the next level.
        stageCount++;
        updateLevel();
        totalCells = 0;
        for (int k = 0; k < 14; k++) {
            keyViews[k].setEnabled(true);
        }

        scoreText.setText(String.valueOf(score).trim());
        correctcount = 0;
        selectedSlot = 1;
        currentSlot = 1;
        setBoard();

        // Throws when slot 1 holds no word; restartGame catches the exception and shows the pass
        // key.
        slotWords[1].substring(0, 1);

        // Counts the letter cells for the completion test in checkAnswer.
        for (int i = 0; i < 225; i++) {
            if (cell[i] != 0) {
                totalCells++;
            }
        }

        // Every stage opens with slot 1 selected (selectedSlot and currentSlot both 1), so the
        // keyboard is loaded with that word.
        placeWordOnBoard(slotWords[1], slotStarts[1], slotDirections[1]);

        progbar.setVisibility(View.INVISIBLE);

        // Builds the next board in the background while this one is played; the reset is needed
        // because startBuilding acts only from init.
        GameThread thread = gameThread;
        if (thread != null) {
            thread.stopThread();
            gameThread.reset();
            gameThread.startBuilding();
        }
        // Taps are ignored until the fade-in ends, and boardAnimating blocks both grid listeners
        // for the same period.
        puzzle.setClickable(false);
        // Cells fade in in random order.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
        puzzle.setLayoutAnimation(controller);
        puzzle.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                puzzle.setClickable(true);
                boardAdapter.notifyDataSetChanged();
                boardAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                boardAnimating = true;
            }
        });
        puzzle.setAdapter(boardAdapter);
    }

    /**
     * Deals the next board and clears the keyboard and the typed text. The pass key and the end of
     * the bonus count call it; on an exception the pass key is shown again so the player can
     * retry.
     */
    private void restartGame() {
        try {
            autoSolved = false;
            hintRunning = false;
            startNewGame();
            setKeyState(0, 2);
            typedText = "";
        } catch (Exception ex) {
            ex.printStackTrace();
            keyViews[16].setVisibility(View.VISIBLE);
        }
    }

    // tries to cross the letter at (x, y) with a dictionary word; returns 1 when a word was placed
    private int tryPlaceWord(int x, int y, int mode) {
        // A random offset makes the dictionary scan start at a different word on each call;
        // indexes wrap modulo lastWordIndex.
        int offset = new Random().nextInt(lastWordIndex - rangeStart);
        int cellIndex = BoardSize * y + x;
        int along;
        // along is the crossed cell's coordinate on the new word's axis: the row for a down word,
        // the column for an across word.
        if (currentDirection == 2) {
            along = y;
        } else {
            along = x;
        }
        int from = rangeStart;
        int to = lastWordIndex;
        // Mode 0 scans list positions firstWordIndex..lastWordIndex - 1, and mode 1 scans
        // rangeStart..firstWordIndex - 1.
        if (mode != 0) {
            if (mode == 1) {
                to = firstWordIndex;
            }
        } else {
            from = firstWordIndex;
        }
        // The letter the new word must share with the board.
        String letter = gridletter[x][y];
        int left = runStart;
        int right = runEnd;
        int attempts = 0;
        int matchPos = 0;
        int matches = 0;
        for (int n = from; n < to; n++) {
            // Example: with from 100, offset 850 and lastWordIndex 900, n = 100 gives index 850
            // and n = 150 gives index 0.
            int index = (n - from + offset) % lastWordIndex;
            byte mark = markUsed(0, allWordCodes[index]);
            String text = allwords[index];
            // Only words of three or more letters without a used mark are considered.
            if (text.length() > 2 && mark == 1) {
                wordCandidate = text;
                int length = text.length();
                int usable;
                // Length rules: the run from left to right must hold the whole word, and while
                // fewer than four words are placed, words shorter than four letters are refused.
                if (length < 4 && placedWords == 0) {
                    usable = 0;
                } else {
                    usable = 1;
                }
                if (right - left + 1 < length || placedWords < 4 && length < 4) {
                    usable = 0;
                }
                if (isWordAllowed(wordCandidate, 0) == 0) {
                    usable = 0;
                }
                if (usable == 1) {
                    // First occurrence of the shared letter in the candidate.
                    matchPos = wordCandidate.indexOf(letter);
                    // At a board edge the shared letter must sit at the matching end of the word:
                    // at column or row 0 it must be the first letter, and at the last column or
                    // row it must be the last letter.
                    if (matchPos > -1 && (left == 0 || right == BoardSize - 1)) {
                        int direction = currentDirection;
                        if (direction != 1) {
                            if (direction == 2) {
                                if (y == BoardSize - 1 && right == y && matchPos != wordCandidate.length() - 1) {
                                    matchPos = -1;
                                }
                                if (y == 0 && left == 0 && matchPos != 0) {
                                    matchPos = -1;
                                }
                            }
                        } else {
                            if (x == BoardSize - 1 && right == x && matchPos != wordCandidate.length() - 1) {
                                matchPos = -1;
                            }
                            if (x == 0 && left == 0 && matchPos != 0) {
                                matchPos = -1;
                            }
                        }
                    }
                    // Fit test: the word starts at along - matchPos, and endPos is one past its
                    // last letter; if the first occurrence runs past right, the last occurrence is
                    // tried. Example: a cell at column 5 in run 2..7 with paper; the first p gives
                    // endPos 10 > 7, and the p at index 2 gives start 3 and endPos 8 > 7, so the
                    // word is refused.
                    if (matchPos >= 0) {
                        matches++;
                        int end = along + length;
                        int endPos = end - matchPos;
                        if (along - matchPos >= left) {
                            if (endPos > right) {
                                matchPos = wordCandidate.lastIndexOf(letter);
                                if (along - matchPos < left || end - matchPos > right) {
                                    usable = 0;
                                }
                            }
                        } else {
                            usable = 0;
                        }
                    } else {
                        usable = 0;
                    }
                }
                if (usable != 0) {
                    int start = along - matchPos;
                    int accept;
                    // Letters are written first so validateWord can read the formed word.
                    // lookupWord then checks it against the dictionary and fills englishWord,
                    // koreanMeaning and clue for the slot.
                    if (placeLetters(x, y, start, length + along - matchPos - 1) != 0 && validateWord() == 1) {
                        lookupWord(formedWord);
                        if (wordFound != 0) {
                            accept = 1;
                        } else {
                            accept = 0;
                        }
                    } else {
                        accept = 0;
                    }
                    // attempts counts full placement tries at this cell; three failures retire the
                    // cell.
                    attempts++;
                    int k = 0;
                    int count;
                    // Refuses a formed word equal to any of wordList[0..placedWords - 1].
                    while (true) {
                        count = placedWords;
                        if (k >= count) {
                            break;
                        }
                        if (wordList[k].equalsIgnoreCase(formedWord.trim())) {
                            accept = 0;
                        }
                        k++;
                    }
                    if (accept != 0) {
                        // The new slot stores the formed word, its meanings, its code, its
                        // direction and its start cell.
                        if (count < 30 && formedWord.length() > 2) {
                            int slot = ++placedWords;
                            wordList[slot] = formedWord.trim();
                            int current = placedWords;
                            generatedMeanings[0][current] = englishWord;
                            generatedMeanings[1][current] = koreanMeaning;
                            generatedMeanings[2][current] = clue;
                            markUsed(1, allWordCodes[index]);
                            int direction = currentDirection;
                            if (direction != 1) {
                                if (direction == 2) {
                                    int w = placedWords;
                                    // A down word starts at column x, row start; an across word
                                    // starts at row y, column start.
                                    wordStarts[w] = x + start * BoardSize;
                                    wordDirection[w] = 2;
                                }
                            } else {
                                int w = placedWords;
                                wordStarts[w] = start + y * BoardSize;
                                wordDirection[w] = 1;
                            }
                            // Only the new letters point to the new slot; the shared letter keeps
                            // its earlier slot.
                            for (int p = 1; p < placedCount + 1; p++) {
                                wordIndexMap[trace[p]] = placedWords;
                            }
                        }
                        // The crossed cell is retired, since it now belongs to two words.
                        blocked[cellIndex] = 3;
                        return 1;
                    }
                    // After a failed try, the run bounds are restored and every letter written is
                    // undone.
                    left = runStart;
                    right = runEnd;
                    int total = placedCount + 1;
                    for (int p = 1; p < total; p++) {
                        removeLastLetter();
                    }
                    if (attempts >= 3) {
                        blocked[cellIndex] = 3;
                        return 0;
                    }
                }
                // More than 15 letter matches at one cell retire the cell.
                if (matches > 15) {
                    blocked[cellIndex] = 3;
                    return 0;
                }
            }
        }
        // A full mode 1 scan without a fit retires the cell; after mode 0 the cell stays open for
        // mode 1.
        if (mode == 1) {
            blocked[cellIndex] = 3;
        }
        return 0;
    }

    // writes the missing letters of wordCandidate between from and to, unless they would touch a neighbour
    private int placeLetters(int x, int y, int from, int to) {
        // The first pass requires every free cell in from..to to have no letter beside it across
        // the word's axis, so the new word never runs alongside another word. The second pass
        // writes the candidate's letters into the free cells and records them in trace.
        int last = BoardSize - 1;
        int direction = currentDirection;
        if (direction == 1) {
            int pos = from;
            int end;
            while (true) {
                end = to + 1;
                if (pos >= end) {
                    break;
                }
                // Example across at row y: a free cell at column pos with a letter at (pos, y - 1)
                // refuses the whole word.
                if (gridletter[pos][y].equals("")) {
                    int above = (y - 1) * BoardSize + pos;
                    int below = (y + 1) * BoardSize + pos;
                    if (y > 0 && y < last) {
                        if (occ[above] + occ[below] > 0) {
                            return 0;
                        }
                    }
                    if (y == 0 && occ[below] > 0) {
                        return 0;
                    }
                    if (y == last && occ[above] > 0) {
                        return 0;
                    }
                }
                pos++;
            }
            for (int p = from; p < end; p++) {
                if (gridletter[p][y].equals("")) {
                    int slot = ++placedCount;
                    trace[slot] = BoardSize * y + p;
                    int offset = p - from;
                    // offset maps the board cell to the candidate's letter, so cell from holds
                    // letter 0.
                    gridletter[p][y] = wordCandidate.substring(offset, offset + 1);
                    occ[BoardSize * y + p] = 1;
                }
            }
            return 1;
        }
        if (direction == 2) {
            int pos = from;
            int end;
            while (true) {
                end = to + 1;
                if (pos >= end) {
                    break;
                }
                if (gridletter[x][pos].equals("")) {
                    int leftCell = x - 1 + pos * BoardSize;
                    int rightCell = x + 1 + BoardSize * pos;
                    // For a down word, interior columns are checked only when y, the crossed
                    // cell's row, is also inside the board; columns 0 and last check their one
                    // side.
                    if (x > 0 && x < last && y > 0 && y < last) {
                        if (occ[leftCell] + occ[rightCell] > 0) {
                            return 0;
                        }
                    }
                    if (x == 0 && occ[rightCell] > 0) {
                        return 0;
                    }
                    if (x == last && occ[leftCell] > 0) {
                        return 0;
                    }
                }
                pos++;
            }
            for (int p = from; p < end; p++) {
                if (gridletter[x][p].equals("")) {
                    int slot = ++placedCount;
                    trace[slot] = BoardSize * p + x;
                    int offset = p - from;
                    gridletter[x][p] = wordCandidate.substring(offset, offset + 1);
                    occ[BoardSize * p + x] = 1;
                }
            }
            return 1;
        }
        // Any other direction writes nothing and reports success.
        return 1;
    }

    /**
     * Two checks share this method and each returns 1 when allowed: a one-letter word asks whether
     * slot index is still unsolved, and a longer word asks whether it is not yet on the scratch
     * board.
     */
    private int isWordAllowed(String word, int index) {
        if (word.length() == 1) {
            if (solvedFlags[index] == 1) {
                return 0;
            }
        } else {
            for (int i = 1; i < placedWords + 1; i++) {
                if (wordList[i].equalsIgnoreCase(word)) {
                    return 0;
                }
            }
        }
        return 1;
    }

    /**
     * Loads the keyboard with the shuffled letters of the selected word and remembers its cells in
     * selectedCells. When all of its cells are already revealed, it returns 0 with every letter
     * key shown disabled, so callers can step to another word.
     */
    private int placeWordOnBoard(String word, int startCell, int direction) {
        int startX = startCell % BoardSize;
        int startY = startCell / BoardSize;
        String lowerWord;
        try {
            lowerWord = word.toLowerCase(Locale.ENGLISH).trim();

            if (lowerWord.length() < 1)
                return 0;
            lowerWord.substring(0, 1);
        } catch (Exception e) {
            return 0;
        }
        String[] letters = new String[15];

        int length = lowerWord.length();
        selectedWordLength = length;

        // All 15 key records are reset before loading: no typed positions and one use each.
        for (int i = 0; i < 15; i++) {
            typedKeyPositions[i] = 0;
            keyUsesLeft[i] = 1;
            savedKeyCounts[i] = 1;
        }

        // Across cells step by 1 and down cells by BoardSize: with BoardSize 13 and start 40
        // (column 1, row 3), a down word uses 40, 53 and 66.
        for (int i = 0; i < length; i++) {
            letters[i] = lowerWord.substring(i, i + 1);
            if (direction == 1) {
                selectedCells[i] = startX + i + BoardSize * startY;
            } else {
                selectedCells[i] = (startY + i) * BoardSize + startX;
            }
        }

        // A word whose cells are all shown needs no input.
        boolean hasHiddenCell = false;
        for (int m = 0; m < length; m++) {
            if (grid[selectedCells[m]] == 0) {
                hasHiddenCell = true;
                break;
            }
        }

        if (hasHiddenCell == false) {
            for (int m = 0; m < 14; m++)
                keyViews[m].setImageResource(R.drawable.n_btn_keyboard_disable);
            return 0;
        }

        // shuffleKeys must run before letters are assigned, so keycodes[m] and keyViews[m] refer
        // to the same button.
        shuffleKeys();
        keyCount = length;
        // Keys beyond the word's length are shown disabled.
        for (int m = length; m < 14; m++) {
            keyViews[m].setImageResource(R.drawable.n_btn_keyboard_disable);
            keyViews[m].setEnabled(false);
        }

        // The letters go to the keys in random order.
        ArrayList<String> shuffled = new ArrayList<>(Arrays.asList(letters).subList(0, length));
        Collections.shuffle(shuffled);
        for (int m = 0; m < length; m++) {
            letters[m] = shuffled.get(m);
        }
        // Each key carries one letter and can be used once: keyUsesLeft starts at 1, and
        // savedKeyCounts keeps that value for a full reset.
        for (int m = 0; m < length; m++) {
            keyLetters[m] = -1;
            int letter = letters[m].charAt(0) - 'a';
            keyLetters[m] = letter;
            savedKeyCounts[m] = keyUsesLeft[m];
            keyViews[m].setVisibility(View.VISIBLE);
            keyViews[m].setImageResource(keyImages[letter]);
            keyViews[m].setEnabled(true);
        }

        return 1;
    }

    // mode 0: key used, 1: key given back, 2: reset all keys
    private void setKeyState(int index, int mode) {
        // Mode 0 ignores a key with no uses left and disables the key when its last use is spent.
        // Mode 1 adds a use back and re-enables the key. Mode 2 restores savedKeyCounts for keys
        // 0..keyCount - 1.
        switch (mode) {
            case 0:
                if (keyUsesLeft[index] < 1) {
                    return;
                }
                keyUsesLeft[index]--;
                if (keyUsesLeft[index] < 1) {
                    keyViews[index].setEnabled(false);
                }
                break;
            case 1:
                keyUsesLeft[index]++;
                if (keyUsesLeft[index] > 0) {
                    keyViews[index].setEnabled(true);
                }
                break;
            case 2:
                for (int i = 0; i < keyCount; i++) {
                    keyViews[i].setEnabled(true);
                    typedKeyPositions[i] = 0;
                    keyUsesLeft[i] = savedKeyCounts[i];
                }
                break;
        }
    }

    /**
     * kind 1 plays size_middle_ani and kind 2 plays size_ani; other values do nothing.
     */
    private void animateView(int kind, ImageView view) {
        switch (kind) {
            case 1:
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.size_middle_ani));
                break;
            case 2:
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.size_ani));
                break;
        }
    }

    /**
     * image holds a numeric image id. Values above 1 load the extracted file, while a "-1" from
     * extractImage or a smaller id shows the placeholder. A non-numeric id hides the view.
     */
    private void loadImage(ImageView iv, String image) {
        try {
            int objectId = Integer.parseInt(image);

            if (objectId > 1) {

                iv.setVisibility(View.VISIBLE);
                // extractImage returns either the path decoded below or "-1".
                image = DataFileUtils.extractImage(image, 0);
                if (!image.equals("-1")) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(image);

                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageBitmap(null);
                    iv.setImageBitmap(bitmap);

                } else {

                    iv.setImageResource(R.drawable.cell_imagew);
                }
            } else {
                iv.setImageResource(R.drawable.cell_imagew);

            }
        } catch (Exception e) {
            e.printStackTrace();
            iv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Writes the first word into the scratch board as slot 1. Its meanings are first stored at
     * slot placedWords, which is 0 after clearAll, and then copied to slot 1. The word runs down
     * when firstY is not the middle row, which holds for every word of two or more letters that
     * pickFirstWord lays down.
     */
    private void placeFirstWord(String word) {
        generatedMeanings[0][placedWords] = englishWord.trim();
        generatedMeanings[1][placedWords] = koreanMeaning.trim();
        generatedMeanings[2][placedWords] = clue.trim();
        if (firstY != BoardSize / 2) {
            for (int y = firstY; y < firstY + word.length(); y++) {
                gridletter[firstX][y] = word.substring(y - firstY, y - firstY + 1);
                occ[y * BoardSize + firstX] = 1;
                wordIndexMap[firstX + BoardSize * y] = 1;
                wordDirection[1] = 2;
            }
        } else {
            for (int x = firstX; x < firstX + word.length(); x++) {
                gridletter[x][firstY] = word.substring(x - firstX, x - firstX + 1);
                occ[firstY * BoardSize + x] = 1;
                wordIndexMap[firstY * BoardSize + x] = 1;
                wordDirection[1] = 1;
            }
        }
        wordStarts[1] = firstX + firstY * BoardSize;
        generatedMeanings[0][1] = generatedMeanings[0][0];
        generatedMeanings[1][1] = generatedMeanings[1][0];
        generatedMeanings[2][1] = generatedMeanings[2][0];
        placedWords = 1;
        wordList[1] = word.trim();
        placedWordCodes[1] = allWordCodes[currentWord];
    }

    /**
     * direction 1 is a horizontal word and 2 a vertical one. selected 1 reveals, 2 highlights and 3
     * removes the highlight. Grid child i is the cell at y * BoardSize + x. revealedCount grows
     * only for cells going from hidden (0) to shown, so crossing and bonus cells are never counted
     * twice.
     */
    private void drawWord(String word, int startCell, int direction, int selected) {
        int x = startCell % BoardSize;
        int y = startCell / BoardSize;

        if (word == null)
            return;
        int size = word.trim().length();

        try {
            switch (direction) {
                case 1:
                    for (int k = 0; k < size; k++) {
                        int xy = BoardSize * y + x + k;
                        // Letter index from the shown board, with 'a' as 0.
                        int letter = boardLetters[x + k][y].charAt(0) - 'a';
                        ImageView view = (ImageView) puzzle.getChildAt(x + k + BoardSize * y);
                        switch (selected) {
                            case 1:// correct answer
                                if (grid[xy] == 0) {
                                    revealedCount++;
                                }
                                grid[xy] = 1;
                                view.setImageResource(letterCells[letter]);
                                break;
                            case 2:// selected word
                                highlightFlag = 1;
                                // The highlight keeps what the cell shows underneath (bonus
                                // letter, revealed letter or hidden box) and lays the frame image
                                // boxes[1] on top.
                                view.setBackgroundResource(grid[xy] != 0 ? grid[xy] == 2 ? bonusLetterCells[letter] : letterCells[letter] : boxes[3]);
                                view.setImageResource(boxes[1]);
                                animateView(1, view);
                                break;
                            case 3:// deselected word
                                if (grid[xy] != 0) {
                                    if (grid[xy] == 2) {
                                        view.setBackgroundResource(bonusLetterCells[letter]);
                                        view.setImageResource(boxes[2]);
                                    } else {
                                        view.setImageResource(letterCells[letter]);
                                    }
                                } else {
                                    // Removing the highlight from a hidden cell puts the hidden
                                    // box back.
                                    view.setBackgroundResource(boxes[3]);
                                    view.setImageResource(boxes[2]);
                                }
                                break;
                        }
                    }
                    break;
                case 2:
                    for (int k = 0; k < size; k++) {
                        int row = y + k;
                        int xy = BoardSize * row + x;
                        int letter = boardLetters[x][row].charAt(0) - 'a';
                        ImageView view = (ImageView) puzzle.getChildAt(row * BoardSize + x);
                        switch (selected) {
                            case 1:
                                if (grid[xy] == 0) {
                                    revealedCount++;
                                }
                                grid[xy] = 1;
                                view.setImageResource(letterCells[letter]);
                                break;
                            case 2:
                                view.setBackgroundResource(grid[xy] != 0 ? grid[xy] == 2 ? bonusLetterCells[letter] : letterCells[letter] : boxes[3]);
                                view.setImageResource(boxes[1]);
                                animateView(1, view);
                                break;
                            case 3:
                                if (grid[xy] != 0) {
                                    if (grid[xy] == 2) {
                                        view.setBackgroundResource(bonusLetterCells[letter]);
                                        view.setImageResource(boxes[2]);
                                    } else {
                                        view.setImageResource(letterCells[letter]);
                                    }
                                } else {
                                    view.setBackgroundResource(boxes[3]);
                                    view.setImageResource(boxes[2]);
                                }
                                break;
                        }
                    }
                    break;
                default:
                    return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "1531" + size, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mode 0 returns 0 for a word already marked 8 and 1 otherwise. mode 1 marks the code as
     * used and records it in placedWordCodes[placedWords], so callers move placedWords to the new
     * slot first to keep placedWordCodes aligned with the word slots. mode 2 reloads the marks
     * through syncUsedMarks(0). Any other mode returns 1 and does nothing.
     */
    private byte markUsed(int mode, int code) {
        switch (mode) {
            case 0:
                if (usedMarks[code] == 8) {
                    return 0;
                }
                break;
            case 1:
                usedMarks[code] = 8;// mark the word as used
                placedWordCodes[placedWords] = code;
                break;
            case 2:
                syncUsedMarks(0);
                break;
        }
        return 1;
    }

    // finds the free run around (x, y); dir 0 searches horizontally, 1 vertically
    private int findRange(int x, int y, int mode, int dir) {
        // Sets currentDirection and the run runStart..runEnd around (x, y) on the chosen axis, and
        // returns 1 when a word may cross there.
        int size = BoardSize;
        int cellIndex = y * size + x;
        int last = size - 1;
        if (dir != 0) {
            if (dir != 1) {
                return 0;
            }
            // Cells already found inside a down word are refused for down words.
            if (blocked[cellIndex] == 2) {
                return 0;
            }
            currentDirection = 2;
            int above = y - 1;
            runStart = above;
            int below = y + 1;
            runEnd = below;
            // Letters both above and below put the cell inside a down word; marking it 2 lets
            // later calls refuse it at once.
            if (occ[x + above * size] != 0 && occ[size * below + x] != 0) {
                if (blocked[cellIndex] == 0) {
                    blocked[cellIndex] = 2;
                }
                return 0;
            }
            // Walks outward over free cells, leaving the bounds just inside the nearest letters or
            // at the board edge. Example: letters at rows 4 and 9 of a column and the cell at row
            // 4 with row 3 free give runStart 0 and runEnd 8.
            while (occ[BoardSize * runStart + x] == 0 && runStart != 0) {
                runStart--;
            }
            if (occ[BoardSize * runStart + x] != 0) {
                runStart = runStart + 1;
            }
            while (occ[BoardSize * runEnd + x] == 0 && runEnd != last) {
                runEnd++;
            }
            if (occ[BoardSize * runEnd + x] != 0) {
                runEnd = runEnd - 1;
            }
            // Until five words are placed, a run must span at least four cells (runEnd - runStart
            // >= 3).
            if (placedWords < 5 && runEnd - runStart < 3) {
                return 0;
            }
            if (mode != 0) {
                // Mode 1 drops a single free cell between the crossing and a bound that is not the
                // board edge. It also stops the run at the cell itself on a side whose diagonal
                // neighbours hold letters.
                if (mode == 1) {
                    int start = runStart;
                    if (start > 0 && y - start == 1) {
                        runStart = start + 1;
                    }
                    int end = runEnd;
                    if (end < last && end - y == 1) {
                        runEnd = end - 1;
                    }
                    if (x > 0 && x < last && y > 0 && y < last) {
                        int upper = occ[above * BoardSize + (x - 1)] + occ[above * BoardSize + (x + 1)];
                        int lower = occ[(x - 1) + below * BoardSize] + occ[(x + 1) + below * BoardSize];
                        if (upper != 0) {
                            runStart = y;
                        }
                        if (lower != 0) {
                            runEnd = y;
                        }
                    }
                }
            } else {
                int end = runEnd;
                int start = runStart;
                // In mode 0, runs of nine or more cells step in by one at each bound that is not
                // the board edge, leaving a blank next to the letter beyond.
                if (end - start > 7) {
                    if (start != 0 && start < y) {
                        runStart = start + 1;
                    }
                    int currentEnd = runEnd;
                    if (currentEnd != last && currentEnd > y) {
                        runEnd = currentEnd - 1;
                    }
                }
            }
            // A run needs at least three cells.
            if (runEnd <= runStart + 1) {
                return 0;
            }
        } else {
            // The across branch mirrors the down branch, with columns in place of rows and mark 1
            // in place of 2.
            if (blocked[cellIndex] == 1) {
                return 0;
            }
            currentDirection = 1;
            int leftCol = x - 1;
            runStart = leftCol;
            int rightCol = x + 1;
            runEnd = rightCol;
            if (occ[y * size + leftCol] != 0 && occ[size * y + rightCol] != 0) {
                if (blocked[cellIndex] == 0) {
                    blocked[cellIndex] = 1;
                }
                return 0;
            }
            while (occ[BoardSize * y + runStart] == 0 && runStart != 0) {
                runStart--;
            }
            if (occ[BoardSize * y + runStart] != 0) {
                runStart = runStart + 1;
            }
            while (occ[BoardSize * y + runEnd] == 0 && runEnd != last) {
                runEnd++;
            }
            if (occ[BoardSize * y + runEnd] != 0) {
                runEnd = runEnd - 1;
            }
            if (placedWords < 5 && runEnd - runStart < 3) {
                return 0;
            }
            if (mode != 0) {
                if (mode == 1) {
                    int start = runStart;
                    if (start > 0 && x - start == 1) {
                        runStart = start + 1;
                    }
                    int end = runEnd;
                    if (end < last && end - x == 1) {
                        runEnd = end - 1;
                    }
                    if (x > 0 && x < last && y > 0 && y < last) {
                        int upper = occ[(y - 1) * BoardSize + leftCol] + occ[leftCol + (y + 1) * BoardSize];
                        int lower = occ[(y - 1) * BoardSize + rightCol] + occ[rightCol + (y + 1) * BoardSize];
                        if (upper != 0) {
                            runStart = x;
                        }
                        if (lower != 0) {
                            runEnd = x;
                        }
                    }
                }
            } else {
                int end = runEnd;
                int start = runStart;
                if (end - start > 7) {
                    if (start != 0 && start < x) {
                        runStart = start + 1;
                    }
                    int currentEnd = runEnd;
                    if (currentEnd != last && currentEnd > x) {
                        runEnd = currentEnd - 1;
                    }
                }
            }
            if (runEnd <= runStart + 1) {
                return 0;
            }
        }
        return 1;
    }

    // returns 0 when a long word has more different letters than the keyboard can show
    private int checkUniqueLetters(String word) {
        int[] seen = new int[15];
        String[] letters = new String[15];
        int length = word.length();
        int result = 1;
        // Words shorter than 15 letters are accepted without counting.
        if (length < 15) {
            return 1;
        }
        for (int i = 0; i < length; i++) {
            letters[i] = word.substring(i, i + 1);
        }
        int unique = 0;
        // Counts distinct letters; a word is refused when it has more than 14 or more than
        // BoardSize of them.
        for (int i = 0; i < length; i++) {
            seen[i] = -1;
            int letter = letters[i].charAt(0) - 97;
            int j = 0;
            int isNew;
            while (true) {
                if (j >= i) {
                    isNew = 1;
                    break;
                }
                if (letter == seen[j]) {
                    isNew = 0;
                    break;
                }
                j++;
            }
            if (isNew == 1) {
                seen[unique] = letter;
                unique++;
            }
        }
        return unique > 14 || unique > BoardSize ? 0 : result;
    }

    /**
     * mode 1 shows a typed letter in cell index of the selected word with a shake. mode 2 restores
     * one cell after a backspace. mode 3 restores every cell of the word in currentSlot. Any other
     * mode shows the letter in the pressed style. A character outside 'a'..'z' stops the update.
     */
    private void updateTypedCells(String typed, int mode, int index) {
        try {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        ImageView view = (ImageView) puzzle.getChildAt(selectedCells[index]);
                        int letter = typed.charAt(0) - 97;
                        if (letter < 0 || letter > 25) {
                            return;
                        }
                        view.setBackgroundResource(bonusLetterCells[letter]);
                    } else {
                        for (int i = 0; i < selectedWordLength; i++) {
                            ImageView view = (ImageView) puzzle.getChildAt(selectedCells[i]);
                            String word = slotWords[currentSlot];
                            int letter = word.substring(i, i + 1).charAt(0) - 97;
                            if (letter < 0 || letter > 25) {
                                return;
                            }
                            if (grid[selectedCells[i]] == 0) {
                                view.setBackgroundResource(boxes[3]);
                                view.setImageResource(boxes[1]);
                            } else {
                                view.setBackgroundResource(grid[selectedCells[i]] == 1 ? letterCells[letter] : bonusLetterCells[letter]);
                            }
                        }
                    }
                } else {
                    ImageView view = (ImageView) puzzle.getChildAt(selectedCells[index]);
                    if (grid[selectedCells[index]] == 0) {
                        view.setBackgroundResource(boxes[3]);
                        view.setImageResource(boxes[1]);
                    } else {
                        int letter = (index < 1 ? slotWords[currentSlot].substring(0, 1) : slotWords[currentSlot].substring(index, index + 1)).charAt(0) - 97;
                        if (letter < 0 || letter > 25) {
                            return;
                        }
                        view.setBackgroundResource(grid[selectedCells[index]] == 1 ? letterCells[letter] : bonusLetterCells[letter]);
                    }
                }
            } else {
                ImageView view = (ImageView) puzzle.getChildAt(selectedCells[index]);
                int letter = typed.charAt(0) - 97;
                if (letter < 0 || letter > 25) {
                    return;
                }
                view.setBackgroundResource(letterCells[letter]);
                view.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.image_shake));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "1772", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for word among slots 1..wordCount and returns 1 on a match; slots whose start cell is
     * 0 never match. A first solve that is neither a hint (hintRunning) nor an auto-solve earns 5
     * bonus points and marks the word 8, both in memory and in storage.
     */
    private int checkAnswer(String word) {
        answerCorrect = false;
        int i = 1;
        while (true) {
            int found = 0;
            try {
                if (i < wordCount + 1) {
                    // Skips slots holding other words and slots whose start cell is 0.
                    if (!word.equalsIgnoreCase(slotWords[i]) || slotStarts[i] == 0) {
                        i++;
                        continue;
                    }
                    answerCorrect = true;
                    if (soundOn == 1) {
                        SpeechUtils.speak(word, 0.9F, 0);
                    }
                    // The one-letter form asks whether slot i is still unsolved; a repeated answer
                    // changes nothing but still counts as found.
                    if (isWordAllowed("x", i) != 0) {
                        if (!hintRunning && !autoSolved) {
                            usedMarks[wordCodes[i]] = 8;
                            usedWordCount++;
                            bonusPoints += 5;
                            DataFileUtils.markPuzzleUsed(8, wordCodes[i]);
                        }
                        solvedFlags[i] = 1;
                        correctcount++;
                        solvedCount++;
                        // Removes the highlight from the current word, then reveals the answered
                        // one.
                        drawWord(slotWords[currentSlot], slotStarts[currentSlot], slotDirections[currentSlot], 3);
                        drawWord(word, slotStarts[i], slotDirections[i], 1);
                    }
                    found = 1;
                    // The board is done when revealed and bonus cells together cover every letter
                    // cell: 40 letter cells with 6 bonus cells need 34 revealed.
                    if (totalCells <= revealedCount + bonusCells) {
                        bonusCells = 0;
                        solvedCount = wordCount;
                        checkWordIsRunning = true;
                    } else {
                        solvedWords[i] = 1;
                        // Advances to the next unsolved slot after currentSlot, wrapping from
                        // wordCount back to 1.
                        if ((selectedSlot = currentSlot + 1) > wordCount) {
                            selectedSlot = 1;
                        }
                        while (solvedWords[selectedSlot] != 0) {
                            if (++selectedSlot > wordCount) {
                                selectedSlot = 1;
                            }
                        }
                        if (selectedSlot > wordCount) {
                            selectedSlot = 1;
                        }
                        drawWord(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot], 2);
                        currentSlot = selectedSlot;
                    }
                    found = 1;
                } else {
                    found = 0;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "1388", Toast.LENGTH_SHORT).show();
            }
            // Once all words are answered: if the next board is still building, a toast asks the
            // player to wait, and createBoard later posts message 0 because checkWordIsRunning was
            // set above; otherwise finishBoard runs.
            if (solvedCount >= wordCount) {
                try {
                    if ("running".equals(gameThread.getRunState())) {
                        progbar.setVisibility(View.VISIBLE);
                        DataFileUtils.makeToast(getString(R.string.puzzle_toast_make_msg), Toast.LENGTH_LONG).show();
                    } else {
                        finishBoard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
            // A typed answer shows the right or wrong flash and then reloads the keyboard; an
            // answer given by hint reloads it at once.
            if (!hintRunning) {
                showResult();
                CountDownTimer timer = resultTimer;
                if (timer != null) {
                    timer.start();
                }
            } else {
                mflag = 1;
                int placed = placeWordOnBoard(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot]);
                int tries = 0;
                while (placed == 0 && tries <= BoardSize) {
                    tries++;
                    selectedSlot = (selectedSlot + 1) % (wordCount + 1);
                    placed = placeWordOnBoard(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot]);
                }
                if (solvedCount < wordCount) {
                    drawWord(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot], 2);
                }
            }
            hintRunning = false;
            return found;
        }
    }

    /**
     * Field 6 of the word's record, which loadImage uses as the picture id.
     */
    private String getImageCode(int code) {
        return WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(code))[6];
    }

    /**
     * Probes the hash slots: hashValue first, then up to nine more steps of 13 (hashValue + 13
     * through + 117). It stops at a match or an empty slot. On a match answerWord and wordFound
     * are left as readWord(0) set them; a word not found, or outside 3..14 letters, clears
     * wordFound.
     */
    private void lookupWord(String word) {
        if (word.length() >= 3 && word.length() <= 14) {
            String lower = word.toLowerCase();
            // answerWord is set to the searched word, and readWord(0) then overwrites it with the
            // word found at each probe. Both readWord calls also change currentWord, which
            // pickFirstWord later advances from.
            hashValue = DataFileUtils.wordToIndex(answerWord = lower.trim());
            readWord(1);
            readWord(0);
            if (lower.equalsIgnoreCase(answerWord)) {
                return;
            }
            // probe the following hash slots
            for (int step = 1; step < 10; step++) {
                hashValue += 13;
                readWord(1);
                int ok = readWord(0);
                if (lower.equalsIgnoreCase(answerWord)) {
                    return;
                }
                // A slot with status 0 ends the probe.
                if (ok == 0) {
                    break;
                }
            }
        }
        wordFound = 0;
    }

    /**
     * Chooses the frame image boxes[1]: green for colour 0 or 1, otherwise blue in colour mode 1
     * and yellow in any other mode. Cells already drawn change only when they are redrawn.
     */
    private void setCellColor(int color) {
        boxes[0] = R.drawable.cell_blank;
        if (color != 0) {
            if (color != 1) {
                if (cellColorMode == 1) {
                    boxes[1] = R.drawable.n_img_puzzle_cell_blue;
                } else {
                    boxes[1] = R.drawable.n_img_puzzle_cell_yellow;
                }
            } else {
                boxes[1] = R.drawable.n_img_puzzle_cell_green;
            }
        } else {
            boxes[1] = R.drawable.n_img_puzzle_cell_green;
        }
    }

    /**
     * Maps a word code into the dictionary file: code 40000 gives (40000 + 14175) % 50000 = 4175.
     */
    private int dictionaryIndex(int code) {
        return (code + 14175) % 50000;
    }

    // mode 0 reads the word at currentWord, mode 1 resolves hashValue to a word index
    private int readWord(int mode) {
        int status = 1;
        if (mode == 0) {
            try {
                // A word containing a hyphen, space, period or apostrophe counts as status 8 when
                // its record has no status of its own; a status in field 0 takes precedence.
                int skip = ((answerWord = DataFileUtils.readVocaWord(currentWord, 0).toLowerCase()).contains("-")
                        || answerWord.contains(" ") || answerWord.contains(".") || answerWord.contains("'")) ? 8 : 0;
                String[] fields = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(currentWord));
                int flag = fields[0].length() > 0 ? Integer.parseInt(fields[0]) : skip;
                int length = answerWord.length();
                // A word that is too long and has too many distinct letters is also rejected.
                if (((length > BoardSize || length > 14) && checkUniqueLetters(answerWord) == 0 ? 8 : flag) == 8) {
                    wordFound = 0;
                    status = 0;
                } else {
                    wordFound = 1;
                    koreanMeaning = DataFileUtils.readDictWord(dictionaryIndex(currentWord), 1);
                    englishWord = DataFileUtils.readDictWord(dictionaryIndex(currentWord), 0);
                    clue = fields[7].split("\n")[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else if (mode == 1) {
            try {
                // readVocaIndex returns the word's position and a status; status 0 stops the
                // probing in lookupWord.
                int[] result = DataFileUtils.readVocaIndex(hashValue);
                currentWord = result[0];
                status = result[1];
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return status;
    }

    /**
     * Mode 0 loads the used marks into memory. Mode 1 passes each word marked 8 to
     * DataFileUtils.markPuzzleUsed, and mode 2 passes 0 for every word of the list. Other modes do
     * nothing.
     */
    private void syncUsedMarks(int mode) {
        String path = AppContext.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/puzzleused.idx";
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    for (int i = 0; i < lastWordIndex + 1; i++) {
                        DataFileUtils.markPuzzleUsed(0, allWordCodes[i]);
                    }
                }
            } else {
                for (int i = 0; i < lastWordIndex; i++) {
                    if (usedMarks[allWordCodes[i]] == 8) {
                        DataFileUtils.markPuzzleUsed(usedMarks[allWordCodes[i]], allWordCodes[i]);
                    }
                }
            }
        } else {
            usedCount = 0;
            // Type 0 starts with no marks; other types read the saved marks file over usedMarks.
            if (gametype == 0) {
                for (int i = 0; i < lastWordIndex; i++) {
                    usedMarks[allWordCodes[i]] = 0;
                }
            } else {
                try {
                    RandomAccessFile file = new RandomAccessFile(path, "rw");
                    file.seek(0L);
                    // Reads straight into usedMarks; if the read fails, the marks stay as they
                    // were.
                    file.read(usedMarks);
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < lastWordIndex; i++) {
                if (usedMarks[allWordCodes[i]] == 8) {
                    usedCount++;
                }
            }
            // When the used count passes usedLimit, all marks are released: with a limit of 600,
            // the 601st used word clears them.
            if (usedCount > usedLimit) {
                for (int i = 0; i < lastWordIndex; i++) {
                    usedMarks[allWordCodes[i]] = 0;
                }
                usedCount = 0;
            }
            // usedWordCount starts from the loaded count.
            usedWordCount = usedCount;
        }
    }

    private void setBoard() {
        // Copies the generated board into the display arrays, centred and with random bonus cells,
        // and refreshes both adapters.
        int minX = BoardSize;
        int minY = minX;
        int maxX = 0;
        int maxY = 0;
        for (int col = 0; col < BoardSize; col++) {
            for (int row = 0; row < BoardSize; row++) {
                if (occ[BoardSize * row + col] != 0) {
                    if (col < minX) {
                        minX = col;
                    }
                    if (col > maxX) {
                        maxX = col;
                    }
                    if (row < minY) {
                        minY = row;
                    }
                    if (row > maxY) {
                        maxY = row;
                    }
                }
            }
        }
        // shift that centres the generated words on the board
        int shiftX = (BoardSize - maxX - minX - 1) / 2;
        // Example for BoardSize 13 with letters in columns 2..8: shiftX = (13 - 8 - 2 - 1) / 2 =
        // 1, which moves them to columns 3..9 and leaves three blank columns on each side.
        int shiftY = (BoardSize - maxY - minY - 1) / 2;
        // Running x and y to 15 clears every cell index of any board up to 15 per side.
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                cell[y * BoardSize + x] = 0;
                grid[y * BoardSize + x] = 0;
                cellWord[BoardSize * y + x] = 0;
                boardLetters[x][y] = "";
            }
        }
        for (int i = 0; i < 30; i++) {
            wordMeanings[0][i] = generatedMeanings[0][i];
            wordMeanings[1][i] = generatedMeanings[1][i];
            wordMeanings[2][i] = generatedMeanings[2][i];
            slotWords[i] = wordList[i];
            wordCodes[i] = placedWordCodes[i];
            slotDirections[i] = wordDirection[i];
            solvedFlags[i] = 0;
            solvedWords[i] = 0;
            // Start cells move by the same shift as the letters, so drawWord and placeWordOnBoard
            // find them.
            slotStarts[i] = wordStarts[i] + shiftX + BoardSize * shiftY;
            String hidden = wordMeanings[2][i].replaceFirst("(?i)" + slotWords[i].toLowerCase(), "(   )");
            wordMeanings[2][i] = hidden;
        }
        bonusCells = 0;
        Random random = new Random();
        for (int x = 0; x < BoardSize; x++) {
            for (int y = 0; y < BoardSize; y++) {
                int nx = x + shiftX;
                int ny = y + shiftY;
                // Each letter cell has a 1 in 5 chance to start shown as a bonus letter; a roll is
                // drawn for every cell, empty or not.
                int roll = random.nextInt(5);
                if (occ[y * BoardSize + x] != 0) {
                    cell[ny * BoardSize + nx] = occ[x + y * BoardSize];
                    cellWord[ny * BoardSize + nx] = wordIndexMap[BoardSize * y + x];
                    boardLetters[nx][ny] = gridletter[x][y].toLowerCase();
                    if (roll == 2) {
                        grid[nx + ny * BoardSize] = 2;
                        bonusCells++;
                    }
                }
            }
        }
        wordCount = placedWords;
        for (int i = 1; i < wordCount + 1; i++) {
            slotImages[i] = getImageCode(wordCodes[i]);
        }
        puzzle.setAdapter(boardAdapter);
        imageGrid.setAdapter(wordAdapter);
        wordAdapter.notifyDataSetChanged();
        // Revealing starts over for the new board.
        revealedCount = 0;
    }

    /**
     * Resets every scratch array before a new generation attempt; usedMarks is not touched.
     */
    private void clearAll() {
        for (int i = 0; i < 225; i++) {
            occ[i] = 0;
            blocked[i] = 0;
            wordIndexMap[i] = 0;
        }
        for (int i = 0; i < 30; i++) {
            placedWordCodes[i] = 0;
            generatedMeanings[0][i] = "";
            generatedMeanings[1][i] = "";
            generatedMeanings[2][i] = "";
            wordList[i] = "";
            wordDirection[i] = 0;
            wordStarts[i] = 0;
            trace[i] = 0;
        }
        for (int a = 0; a < 15; a++) {
            for (int b = 0; b < 15; b++) {
                gridletter[a][b] = "";
            }
        }
        formedWord = "";
        currentDirection = 0;
        placedCount = 0;
        placedWords = 0;
    }

    /**
     * Marks every cell revealed, zeroes the board counters and draws each letter cell with its
     * letter.
     */
    private void revealAll() {
        selectedSlot = 0;
        bonusCells = 0;
        correctcount = 0;
        solvedCount = 0;
        revealedCount = 0;
        for (int i = 0; i < 225; i++) {
            grid[i] = 1;
        }
        for (int i = 0; i < 225; i++) {
            grid[i] = 1;
        }
        for (int x = 0; x < BoardSize; x++) {
            for (int y = 0; y < BoardSize; y++) {
                if (cell[BoardSize * y + x] != 0) {
                    int letter = boardLetters[x][y].charAt(0) - 97;
                    ((ImageView) puzzle.getChildAt(BoardSize * y + x)).setImageResource(cell[BoardSize * y + x] == 1 ? letterCells[letter] : bonusLetterCells[letter]);
                }
            }
        }
    }

    /**
     * Scans interior cells column by column, first in mode 0 and then in mode 1, trying across and
     * then down at each letter cell that is not retired (3). It returns after the first word is
     * placed or once placedWords reaches BoardSize.
     */
    private void addCrossingWord() {
        for (int mode = 0; mode < 2; mode++) {
            for (int x = 1; x < BoardSize - 1; x++) {
                for (int y = 1; y < BoardSize - 1; y++) {
                    if (placedWords > BoardSize - 1) {
                        return;
                    }
                    int index = BoardSize * y + x;
                    if (occ[y * BoardSize + x] != 0 && blocked[index] != 3) {
                        searchCount++;
                        for (int dir = 0; dir < 2; dir++) {
                            int range = findRange(x, y, mode, dir);
                            // A run of at most one cell retires the cell.
                            if (runEnd < runStart + 1) {
                                blocked[index] = 3;
                                range = 0;
                            }
                            if (range == 1 && tryPlaceWord(x, y, mode) == 1) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once the typed word is complete; with fewer than two letters it only shows the count.
     */
    private void check() {
        try {
            if (typedText.length() < 2) {
                Toast.makeText(getApplicationContext(), String.valueOf(typedText.length()), Toast.LENGTH_LONG).show();
                return;
            }
            if (checkAnswer(typedText) == 0) {
                // On a wrong answer a life is lost and the bomb sound plays; the third miss ends
                // the game, otherwise the keyboard and cells reset.
                failCount++;
                soundPool.play(bombSound, 0.5f, 0.5f, 0, 0, 2.0f);
                refreshTitle();
                DataFileUtils.playSound(12, soundOn, 1.0F);
                if (failCount > 2) {
                    gameOver();
                } else {
                    setKeyState(0, 2);
                    typedText = "";
                    updateTypedCells("", 3, "".length());
                }
            } else {
                // The score adds length * (bonusLevel + 1) * 3 * (gametype + 1): 5 letters at
                // bonusLevel 1 and gametype 2 give 5 * 2 * 3 * 3 = 90.
                int total = score += typedText.length() * (bonusLevel + 1) * 3 * (gametype + 1);
                scoreText.setText(String.valueOf(total));
                typedText = "";
                wordAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reads the whole word through the last placed letter and rejects placements that form side words
    private int validateWord() {
        int size = BoardSize;
        int last = size - 1;
        // Reads outward from the last placed letter over contiguous letters in both directions
        // along the word's axis.
        int count = placedCount;
        int row = trace[count] / size;
        int col = trace[count] % size;
        if (count < 1) {
            return 0;
        }
        int direction = currentDirection;
        if (direction != 1) {
            if (direction == 2) {
                int top;
                for (top = row; occ[BoardSize * top + col] != 0 && top != 0; top--) {
                }
                if (occ[BoardSize * top + col] == 0) {
                    top++;
                }
                for (; occ[BoardSize * row + col] != 0 && row != last; row++) {
                }
                if (occ[BoardSize * row + col] == 0) {
                    row--;
                }
                formedWord = "";
                for (; top < row + 1; top++) {
                    formedWord = formedWord + gridletter[col][top];
                }
                // The read word must be exactly the new letters plus one shared letter; touching
                // another letter at either end, or crossing two letters, makes it longer and it is
                // refused. Example: 4 placed letters must read as 5.
                if (formedWord.length() != placedCount + 1) {
                    return 0;
                }
                int crossings = 0;
                // Each new letter must stand alone on the other axis; a letter with a neighbour
                // there retires the last placed cell and refuses the word.
                for (int i = 1; i < placedCount + 1; i++) {
                    int px = trace[i] % BoardSize;
                    int py = trace[i] / BoardSize;
                    int start;
                    for (start = px; occ[BoardSize * py + start] != 0 && start != 0; start--) {
                    }
                    if (occ[BoardSize * py + start] == 0) {
                        start++;
                    }
                    for (; occ[BoardSize * py + px] != 0 && px != last; px++) {
                    }
                    if (occ[py * BoardSize + px] == 0) {
                        px--;
                    }
                    if (px - start > 0) {
                        crossings++;
                        blocked[trace[placedCount]] = 3;
                    }
                }
                if (crossings > 0) {
                    return 0;
                }
            }
        } else {
            int start;
            for (start = col; occ[BoardSize * row + start] != 0 && start != 0; start--) {
            }
            if (occ[BoardSize * row + start] == 0) {
                start++;
            }
            for (; occ[BoardSize * row + col] != 0 && col != last; col++) {
            }
            if (occ[BoardSize * row + col] == 0) {
                col--;
            }
            formedWord = "";
            for (; start < col + 1; start++) {
                formedWord = formedWord + gridletter[start][row];
            }
            if (formedWord.length() != placedCount + 1) {
                return 0;
            }
            int crossings = 0;
            for (int i = 1; i < placedCount + 1; i++) {
                int px = trace[i] % BoardSize;
                int py = trace[i] / BoardSize;
                int top;
                for (top = py; occ[BoardSize * top + px] != 0 && top != 0; top--) {
                }
                if (occ[BoardSize * top + px] == 0) {
                    top++;
                }
                for (; occ[BoardSize * py + px] != 0 && py != last; py++) {
                }
                if (occ[px + BoardSize * py] == 0) {
                    py--;
                }
                if (py - top > 0) {
                    crossings++;
                    blocked[trace[placedCount]] = 3;
                }
            }
            if (crossings > 0) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * keyButtons and ids keep the layout order, and keyViews[0..13] and keycodes are reshuffled
     * from them; keyViews[14..17] are the fixed back, clear, pass and hint keys.
     */
    private void bin() {
        rewardAdLayout = (RelativeLayout) findViewById(R.id.display_reward_ad);
        rewardAdCancel = (Button) findViewById(R.id.ib_adcancel);
        // ids keeps the letter key ids in layout order before shuffleKeys reorders keycodes.
        System.arraycopy(keycodes, 0, ids, 0, 14);
        keyButtons[0] = (ImageView) findViewById(R.id.g_ib_keyboard_key_1);
        keyButtons[1] = (ImageView) findViewById(R.id.g_ib_keyboard_key_2);
        keyButtons[2] = (ImageView) findViewById(R.id.g_ib_keyboard_key_3);
        keyButtons[3] = (ImageView) findViewById(R.id.g_ib_keyboard_key_4);
        keyButtons[4] = (ImageView) findViewById(R.id.g_ib_keyboard_key_5);
        keyButtons[5] = (ImageView) findViewById(R.id.g_ib_keyboard_key_6);
        keyButtons[6] = (ImageView) findViewById(R.id.g_ib_keyboard_key_7);
        keyButtons[7] = (ImageView) findViewById(R.id.g_ib_keyboard_key_8);
        keyButtons[8] = (ImageView) findViewById(R.id.g_ib_keyboard_key_9);
        keyButtons[9] = (ImageView) findViewById(R.id.g_ib_keyboard_key_10);
        keyButtons[10] = (ImageView) findViewById(R.id.g_ib_keyboard_key_11);
        keyButtons[11] = (ImageView) findViewById(R.id.g_ib_keyboard_key_12);
        keyButtons[12] = (ImageView) findViewById(R.id.g_ib_keyboard_key_13);
        keyButtons[13] = (ImageView) findViewById(R.id.g_ib_keyboard_key_14);
        keyViews[14] = (ImageView) findViewById(R.id.g_ib_keyboard_key_back);
        keyViews[15] = (ImageView) findViewById(R.id.g_ib_keyboard_key_clear);
        keyViews[16] = (ImageView) findViewById(R.id.g_ib_keyboard_key_pass);
        keyViews[17] = (ImageView) findViewById(R.id.g_ib_keyboard_key_hint);
        // Needs keyButtons and ids filled; it fills keyViews[0..13], which the listener loop below
        // uses.
        shuffleKeys();
        soundToggle = (ImageButton) findViewById(R.id.g_dic_mike);
        lifeImage = (ImageView) findViewById(R.id.iv_title_game_img);
        resultImg = (ImageView) findViewById(R.id.g_gv_isright);
        puzzle = (GridView) findViewById(R.id.g_gv_puzzle);
        imageGrid = (GridView) findViewById(R.id.g_gv_image);
        RelativeLayout boardLayout = (RelativeLayout) findViewById(R.id.board_main);
        title = (RelativeLayout) findViewById(R.id.g_rl_title);
        (progbar = (ProgressBar) findViewById(R.id.progcircle)).setVisibility(View.VISIBLE);
        scoreText = (TextView) findViewById(R.id.g_tv_score);
        probar = (TextView) findViewById(R.id.progcircle_point);
        bestScoreText = (TextView) findViewById(R.id.g_tv_bestScore);
        coinButton = (Button) findViewById(R.id.g_ib_hint);
        for (int i = 0; i < 18; i++) {
            keyViews[i].setOnClickListener(keyClickListener);
            keyViews[i].setEnabled(true);
        }
        // Background and bar colours follow the saved colour, wrapping around the number of
        // background images.
        int theme = GamePrefs.getBackColor();
        int[] backgrounds = ImageResourceIds.iconIds;
        int index = theme % backgrounds.length;
        boardLayout.setBackgroundResource(backgrounds[index]);
        findViewById(R.id.g_rl_title).setBackgroundResource(ImageResourceIds.colorIds[index]);
        findViewById(R.id.g_ll_keyboard).setBackgroundResource(ImageResourceIds.colorIds[index]);
    }

    /**
     * Stores result code PAYHINT, reports RESULT_OK to the caller and closes with a slide-out
     * transition.
     */
    private void exitMyGame() {
        GamePrefs.setActivityResult(PAYHINT);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
    }

    /**
     * Permutes which of the 14 letter buttons sits at each keyViews position and keeps keycodes
     * in step, so position m always pairs an id with its own button.
     */
    private void shuffleKeys() {
        ArrayList<Integer> indexChange = new ArrayList<>();
        for (int k = 0; k < 14; k++) {
            indexChange.add(k);
        }
        Collections.shuffle(indexChange);
        for (int k = 0; k < 14; k++) {
            int index = indexChange.get(k);
            keycodes[k] = ids[index];
            keyViews[k] = keyButtons[index];
        }
    }

    /**
     * Goes straight to ranking after the last stage, after a reward was already earned, or when no
     * rewarded ad is loaded; otherwise it offers the ad.
     */
    private void gameOver() {
        if (lastStage || rewardEarned || rewardedAd == null) {
            goRanking();
        } else {
            showRewardAdOffer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the keep-screen-on flag are set before the layout is inflated.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.puzzlechild_activity);

        int adview = GamePrefs.getAdValue();

        // The interstitial is always requested; rewarded ads are requested only when the ad
        // preference is non-zero.
        loadInterstitialAd();
        if (adview != 0) {
            initAds();
        }

        context = AppContext.getContext();
        // bin finds the views that initGame uses.
        bin();

        initGame();

        // Must follow initGame, because syncUsedMarks(0) relies on gametype, allWordCodes,
        // lastWordIndex and usedLimit set by loadWordList.
        markUsed(2, 3);

        // The column count matches BoardSize, so position y * BoardSize + x appears at column x,
        // row y.
        puzzle.setNumColumns(BoardSize);
        imageGrid.setNumColumns(5);

        boardAdapter = new BoardAdapter(getApplicationContext());
        wordAdapter = new WordAdapter(getApplicationContext());

        for (int m = 0; m < 225; m++) {
            grid[m] = 0;
        }

        puzzle.setAdapter(boardAdapter);
        imageGrid.setAdapter(wordAdapter);

        // Starts building the first board at once; since gameStarted is 0, createBoard posts
        // message 0 and the board appears when ready.
        GameThread thread = gameThread = new GameThread();
        try {
            thread.reset();
            gameThread.startBuilding();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Ticks keep hintRunning set so checkAnswer treats the answer as a hint; at the end one coin
        // is spent and the selected word (currentSlot) is answered.
        hintTimer = new CountDownTimer(500, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                hintRunning = true;
            }

            @Override
            public void onFinish() {
                Animation disappear = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_disappear);

                DataFileUtils.makeToast(getString(R.string.usepoint), Toast.LENGTH_SHORT).show();

                // The coin is spent only when the hint lands.
                coin--;
                UserPrefs.setPuzzlePoint(coin);

                coinButton.setText(String.valueOf(coin));
                coinButton.startAnimation(disappear);

                // While hintRunning is set, checkAnswer gives no bonus and reloads the keyboard at
                // once.
                checkAnswer(slotWords[currentSlot]);
                typedText = "";
                wordAdapter.notifyDataSetChanged();
            }
        };

        // Tapping the title cycles the frame colour and saves it.
        title.setOnClickListener(v -> {
            setCellColor(colorIndex = (colorIndex + 1) % ImageResourceIds.iconIds.length);
            GamePrefs.setBackColor(colorIndex);
        });

        puzzle.setOnItemClickListener((parent, view, position, id) -> {
            if (!boardAnimating) {
                // cellWord gives the word slot of the tapped cell; an empty cell has slot 0 and is
                // ignored.
                if ((selectedSlot = cellWord[position]) == 0)
                    return;
                drawWord(slotWords[currentSlot], slotStarts[currentSlot], slotDirections[currentSlot], 3);
                drawWord(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot], 2);
                typedText = "";
                currentSlot = selectedSlot;
                placeWordOnBoard(slotWords[currentSlot], slotStarts[currentSlot], slotDirections[currentSlot]);
                wordAdapter.notifyDataSetChanged();
            }
        });

        imageGrid.setOnItemClickListener((parent, view, pos, id) -> {
            if (boardAnimating) {
                return;
            }
            // Tile pos shows slot pos + 1.
            int selected = pos + 1;
            try {
                selectedSlot = selected;

                drawWord(slotWords[currentSlot], slotStarts[currentSlot], slotDirections[currentSlot], 3);
                drawWord(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot], 2);
                typedText = "";
                currentSlot = selectedSlot;

                placeWordOnBoard(slotWords[selectedSlot], slotStarts[selectedSlot], slotDirections[selectedSlot]);
                wordAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "-- 332--", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

        // Toggles the sound and saves the choice.
        soundToggle.setOnClickListener(v -> {
            if (soundOn == 1) {
                soundOn = 0;
                soundToggle.setBackgroundResource(R.drawable.n_sound_off);
                GamePrefs.setUseSound(false);
            } else {
                soundOn = 1;
                soundToggle.setBackgroundResource(R.drawable.n_sound_on);
                GamePrefs.setUseSound(true);
            }
        });

        // The code is read from GamePrefs, which each caller sets before launching.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {

                        switch (GamePrefs.getActivityResult()) {
                            case PAYHINT:
                                // Back from the coin screen: reload the coins.
                                coin = UserPrefs.getPuzzlePoint();
                                coinButton.setText(String.valueOf(coin));
                                return;
                            case 3:
                                // Back from the exit screen: players who are not premium see the
                                // interstitial before leaving, provided a board was finished or a
                                // hint answered.
                                if (!UserPrefs.isPremiumUser() && mflag > 0) {
                                    InterstitialAd ad = interstitialAd;
                                    if (ad != null) {
                                        ad.show(this);
                                    }
                                }
                                exitMyGame();
                                break;
                            case 5:
                                // Back from ranking with OK: a fresh game from score 0, and
                                // backFlag 0 makes the back key leave at once.
                                backFlag = 0;
                                exiting = 0;
                                gameStarted = 0;
                                score = 0;
                                stageCount = 0;
                                selectedSlot = 0;
                                failCount = 0;
                                bonusLevel = 0;
                                solvedCount = 0;
                                bonusCells = 0;
                                typedText = "";
                                refreshTitle();
                                startNewGame();
                                break;
                        }
                    } else {
                        // Leaving the ranking screen without OK ends the activity.
                        if (GamePrefs.getActivityResult() == 5) {
                            // exiting 1 makes onKeyDown ignore keys from here on.
                            exiting = 1;
                            if (!UserPrefs.isPremiumUser() && mflag > 0) {
                                InterstitialAd ad = interstitialAd;
                                if (ad != null) {
                                    ad.show(this);
                                }
                            }
                            exitMyGame();
                        }
                    }

                });

    }

    @Override
    protected void onDestroy() {
        // stopThread acts only while a board is building; clearing gameThread makes a late message
        // 0 do nothing.
        GameThread thread = gameThread;
        if (thread != null) {
            thread.stopThread();
            gameThread = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (bonusTimer != null) {
            bonusTimer.cancel();
            bonusTimer = null;
        }

        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }

        if (hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }

        // Passes the count of words solved without help to DataFileUtils.continueAddress.
        DataFileUtils.continueAddress(1, 6, usedWordCount);

        resultImg = null;
        keyViews = null;
        if (puzzle != null) {
            puzzle = null;
        }
        if (imageGrid != null) {
            imageGrid = null;
        }

        // Releases the drawables of all views in the window.
        ViewUtils.unbindDrawables(getWindow().getDecorView());

        System.gc();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (exiting == 1)
            return false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // backFlag 0 leaves at once, stopping a board that is still building; backFlag 1 opens
            // the exit screen and consumes the key.
            switch (backFlag) {

                case 0:

                    if (buildingBoard) {
                        gameThread.stopThread();
                        gameThread = null;
                    }

                    exitMyGame();

                    break;
                case 1:
                    openExitScreen();
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Draws one picture tile per word slot and frames the tile of the selected slot.
     */
    public class WordAdapter extends BaseAdapter {
        private Context mContext;

        WordAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return wordCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SquareImageView iv;

            if (convertView == null) {
                iv = new SquareImageView(mContext);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setPadding(0, 0, 0, 0);
            } else {
                iv = (SquareImageView) convertView;
            }

            // position + 1 because word slots start at 1; the tile of the selected word
            // (selectedSlot) gets the click frame.
            loadImage(iv, slotImages[position + 1]);
            if (selectedSlot - 1 == position) {
                iv.setBackgroundResource(R.drawable.img_click);
            } else {
                iv.setBackgroundResource(R.drawable.img_blank);
            }

            return iv;
        }

    }

    /**
     * Draws the BoardSize * BoardSize cells from cell, grid and boardLetters.
     */
    public class BoardAdapter extends BaseAdapter {
        private Context mContext;

        BoardAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return BoardSize * BoardSize;
        }

        @Override
        public Object getItem(int position) {
            return cell[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SquareImageView iv;

            if (convertView == null) {
                iv = new SquareImageView(mContext);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setPadding(0, 0, 0, 0);
            } else {
                iv = (SquareImageView) convertView;
            }
            try {
                int cellValue = cell[position];
                // Empty cells are blank. A letter cell shows its letter only as a bonus (grid 2)
                // and otherwise shows the hidden box; cells of slot 1 get the frame, since each
                // board opens with slot 1 selected.
                switch (cellValue) {

                    case 0:
                        iv.setBackgroundResource(boxes[0]);
                        break;

                    case 1:
                        int x = position % BoardSize;
                        int y = position / BoardSize;
                        int letter = boardLetters[x][y].charAt(0) - 'a';
                        if (grid[position] == 2) {
                            iv.setBackgroundResource(highlightFlag == 0 ? bonusLetterCells[letter] : letterCells[letter]);
                            highlightFlag = 0;
                        } else {
                            iv.setBackgroundResource(boxes[3]);
                        }
                        if (cellWord[position] == 1) {
                            iv.setImageResource(boxes[1]);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return iv;
        }

    }

    /**
     * A small state machine: init becomes ready in startBuilding, ready becomes running in run,
     * and running becomes stop in stopThread; reset returns to init. startBuilding acts only from
     * init and run only from ready, so each board needs a reset before the next startBuilding. The
     * work runs on the inner thread that startBuilding creates, with this object as its Runnable.
     */
    class GameThread extends Thread implements Runnable {
        /**
         * The worker created by startBuilding; set to null when stopped.
         */
        Thread thread = null;
        final String NEW = "init";
        final String READY = "ready";
        final String RUNNING = "running";
        final String STOP = "stop";
        String mState = NEW;

        String getRunState() {
            return mState;
        }

        void reset() {
            mState = NEW;
        }

        void startBuilding() {
            if (!mState.equals(NEW))
                return;

            // Ready is set before the start, or run could still see init and return.
            mState = READY;
            (thread = new Thread(this)).start();
        }

        /**
         * Marks the state stop and interrupts the worker; it does nothing unless the state is
         * running.
         */
        void stopThread() {
            if (!mState.equals(RUNNING))
                return;

            mState = STOP;
            thread.interrupt();
            thread = null;
        }

        @Override
        public void run() {
            try {
                // A worker that starts after a reset or a stop returns without building.
                if (!mState.equals(READY))
                    return;

                mState = RUNNING;
                createBoard();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
