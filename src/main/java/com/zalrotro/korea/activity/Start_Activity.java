/*
 * Runs the main menu screen, where the player picks one of six word sets, opens the game modes,
 * settings, coin and search screens, and changes language, sound and background. Unlock flags are
 * loaded first and decide which word set may start a game. Before each screen opened through
 * activityLauncher, a numeric tag is stored in GamePrefs, and the result callback uses it to
 * choose what to refresh. The previous and next word set can be chosen with the arrow buttons or a
 * horizontal swipe, and both paths run the same animation steps and then update the background.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ImageResourceIds;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

public class Start_Activity extends AppCompatActivity {


    private RelativeLayout startLayout;
    /**
     * Registered in onCreate. Screens opened through it return to the result callback, which reads
     * the tag stored just before launch.
     */
    private ActivityResultLauncher<Intent> activityLauncher;
    private Animation slideOutLeft, slideInLeft, slideOutRight, slideInRight;

    /**
     * Position of the last ACTION_DOWN, kept so that ACTION_UP can measure the swipe distance.
     */
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Shared handler for every menu view except the buy-coin button, which is routed by view id.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            int enterAnimation = R.anim.translate_left;

            switch (v.getId()) {
                case R.id.ib_main_puzzle:
                    // levelUnlocked is set by showWordSet, so only an unlocked word set can start
                    // a mode. A locked one only shows a toast.
                    if (levelUnlocked == true) {
                        // Tag 1024 makes the result callback reload the coin count when this
                        // screen returns OK.
                        GamePrefs.setActivityResult(1024);
                        GamePrefs.setPuzzleMode(1);
                        intent = new Intent(getApplicationContext(), Puzzle_Activity.class);
                        activityLauncher.launch(intent);
                        overridePendingTransition(enterAnimation, R.anim.normal_activity);
                    } else {
                        DataFileUtils.makeToast(getString(R.string.unlimited), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tb_settings_anagram:
                    if (levelUnlocked == true) {
                        GamePrefs.setActivityResult(1024);
                        GamePrefs.setPuzzleMode(0);
                        intent = new Intent(getApplicationContext(), PuzzleImage_Activity.class);
                        activityLauncher.launch(intent);
                        overridePendingTransition(R.anim.translate_right, R.anim.normal_activity);
                    } else {
                        DataFileUtils.makeToast(getString(R.string.unlimited), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tb_settings_study:
                    if (levelUnlocked == true) {
                        // Started with startActivity rather than the launcher, so the result
                        // callback never runs for it. onResume refreshes the counters instead.
                        intent = new Intent(AppContext.getContext(), WordNote_Activity.class);
                        startActivity(intent);
                        GamePrefs.setPuzzleMode(2);
                        overridePendingTransition(enterAnimation, R.anim.normal_activity);
                    } else {
                        DataFileUtils.makeToast(getString(R.string.unlimited), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ib_main_setting:
                    GamePrefs.setActivityResult(3333);
                    intent = new Intent(getApplicationContext(), Settings_Activity.class);
                    activityLauncher.launch(intent);
                    break;
                case R.id.ib_main_exit:
                    // Non-premium users with fewer than 10 coins go to the free-coin screen. For
                    // example, 9 coins opens FreeCoin_Activity, while 10 coins, or any count for a
                    // premium user, opens Search_Activity.
                    if (UserPrefs.isPremiumUser() == false && coinCount < 10) {
                        int resCode = 1024;
                        GamePrefs.setActivityResult(resCode);
                        intent = new Intent(getApplicationContext(), FreeCoin_Activity.class);
                    } else {
                        int resCode = 1024;
                        GamePrefs.setActivityResult(resCode);
                        intent = new Intent(getApplicationContext(), Search_Activity.class);
                    }

                    activityLauncher.launch(intent);
                    break;
                case R.id.select_image:
                    intent = new Intent(AppContext.getContext(), Select_Dictionary_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.icn_language:
                    // Cycles through the first languageCount names. With a count of 4, index 3
                    // wraps to 0, so the fifth name appears only for premium users.
                    languageIndex = (languageIndex + 1) % languageCount;
                    languageButton.setText(languageNames[languageIndex]);
                    GamePrefs.setPuzzleCommentTypes(languageIndex);
                    break;
                case R.id.g_dic_sound:
                    if (soundOn == false) {
                        soundOn = true;
                        soundButton.setBackgroundResource(R.drawable.n_sound_on);
                    } else {
                        soundOn = false;
                        soundButton.setBackgroundResource(R.drawable.n_sound_off);
                    }

                    // The toggled value is saved at once, so it survives leaving the screen.
                    GamePrefs.setUseSound(soundOn);
                    break;
                case R.id.rl_title:
                    // Each tap on the title moves to the next background, and applyBackground
                    // saves the new index.
                    backgroundIndex = (backgroundIndex + 1) % ImageResourceIds.iconIds.length;
                    applyBackground();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tag 2345 makes the result callback refresh coins and unlocks only if a purchase flag was
     * set.
     */
    View.OnClickListener buyCoinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            GamePrefs.setActivityResult(2345);
            Intent intent = new Intent(getApplicationContext(), BuyCoin_Activity.class);
            activityLauncher.launch(intent);

        }
    };

    private int languageIndex = 0;
    private int wordSetIndex = 0;
    private ImageView selectImage, selectImageBack;
    private TextView explainText, dictionaryText;
    private Button languageButton, coinButton;
    private ImageButton soundButton;
    private ImageButton leftButton, rightButton;
    /**
     * These three arrays are replaced in bindViews by string-array resources, so their real
     * lengths come from those resources.
     */
    private String[] languageNames = new String[5];
    private String[] levelNames = new String[10];
    private String[] dicTitles = new String[6];
    private int coinCount = 0;
    /**
     * Raised to 5 in bindViews for premium users.
     */
    private int languageCount = 4;
    private boolean soundOn = false;
    private LinearLayout backgroundLayout;
    private RelativeLayout effectContainer;
    private int backgroundIndex = 0;
    /**
     * True only while the shown word set's unlock flag is 1. It gates the puzzle, image and study
     * buttons.
     */
    private boolean levelUnlocked = false;

    /**
     * Slots 0 to 6 are used. unlockFlags is read by word set index 0 to 5, and slot 0 is always
     * forced to 1.
     */
    private int[] unlockFlags = new int[8];
    private int[] unlockCodes = new int[8];
    private int progressSum = 0;
    /**
     * With p equal to 0 it fills the arrays, either all unlocked for premium users or from a digit
     * string from DataFileUtils. With p equal to 1 it joins unlockCodes into a string and passes
     * it back. Any other value changes only slot 0.
     */
    private void loadUnlockState(int p) {
        unlockCodes[0] = 0;
        unlockFlags[0] = 1;
        switch (p) {
            case 0:
                int n;
                if (UserPrefs.isPremiumUser() == true) {
                    for (n = 1; n < 7; n++) {
                        unlockCodes[n] = 1;
                        unlockFlags[n] = 1;
                    }

                } else {
                    try {
                        // Each of the first seven characters must be one digit. For example, a
                        // string starting "1101000" unlocks sets 0, 1 and 3.
                        String accessCodes = DataFileUtils.accessImageCode(0, "");

                        for (n = 0; n < 7; n++)

                        {
                            String s = accessCodes.substring(n, n + 1);
                            unlockCodes[n] = Integer.parseInt(s);
                            unlockFlags[n] = unlockCodes[n];
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "714", Toast.LENGTH_SHORT).show();
                    }
                }
                // Set again after loading so that word set 0 stays playable whatever the loaded
                // string holds.
                unlockFlags[0] = 1;


                break;
            case 1:

                // Builds one digit per slot, 0 to 6. Each code is expected to be a single digit so
                // the string keeps seven characters.
                String s = "";
                for (n = 0; n < 7; n++) {
                    s += String.valueOf(unlockCodes[n]).trim();
                }
                DataFileUtils.accessImageCode(1, s);


                break;

            default:
                break;
        }

    }

    /**
     * Puts the drawable of the set being left on the back image view before the swap animation.
     * Values are taken mod 6 and negative levels are ignored.
     */
    private void setLevelBackground(int level) {
        if (level < 0) return;

        int curIndex = (level) % 6;
        String fileName = "level" + curIndex;

        // getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier(fileName, "drawable", getPackageName());

        selectImageBack.setBackgroundResource(resId);
    }

    /**
     * Shows the set's image and updates the lock state. Only an unlocked set is saved as the
     * current word level, so a locked set shown during browsing is not remembered.
     */
    private void showWordSet(int index) {

        int curIndex = index % 6;
        String fileName = "level" + curIndex;

        int resId = getResources().getIdentifier(fileName, "drawable", getPackageName());

        selectImage.setBackgroundResource(resId);

        if (unlockFlags[curIndex] == 1) {
            levelUnlocked = true;
            GamePrefs.setWordLevel(curIndex);
            dictionaryText.setTextColor(Color.WHITE);
        } else {
            levelUnlocked = false;
            // Alpha 0x66 makes the title semi-transparent white to mark the set as locked.
            int lockColor = 0x66ffffff;
            dictionaryText.setTextColor(lockColor);
        }

        dictionaryText.setText(dicTitles[wordSetIndex]);
    }

    /**
     * Sets the progress title, the current word set and its stage label from the stored
     * preferences.
     */
    private void refreshCounters() {

        int usedWord = GamePrefs.getUsedWordNumber();
        int tempProgress = progressSum + usedWord;
        // Whole tiers of 21176 pick the level name, capped at index 9. For example, a total of
        // 50000 gives 2 and 300000 gives 9.
        tempProgress = tempProgress / 21176;
        if (tempProgress > 9) tempProgress = 9;

        explainText.setText(levelNames[tempProgress]);

        // One stage number per word set, indexed below by wordSetIndex.
        int[] numOfWords = DataFileUtils.parseCodeValues(GamePrefs.getStageNum());

        wordSetIndex = GamePrefs.getWordLevel() % 6;
        showWordSet(wordSetIndex);

        dictionaryText.setText(dicTitles[wordSetIndex]);

        int stage = numOfWords[wordSetIndex];
        TextView stageTextView = (TextView) findViewById(R.id.ib_main_stage);
        String s = "STAGE " + stage;
        stageTextView.setText(s);

    }

    /**
     * Finds views, wires the listeners and loads the saved settings. startLayout and
     * backgroundLayout must be assigned before applyBackground runs.
     */
    private void bindViews() {
        effectContainer = (RelativeLayout) findViewById(R.id.effect_container);
        backgroundLayout = (LinearLayout) findViewById(R.id.tb_settings_start_background);
        AppContext.getContext();

        ImageButton settingsButton = findViewById(R.id.ib_main_setting);
        ImageButton searchButton = findViewById(R.id.ib_main_exit);

        Button playPuzzleButton = findViewById(R.id.ib_main_puzzle);
        Button puzzleImageButton = findViewById(R.id.tb_settings_anagram);
        Button studyButton = (Button) findViewById(R.id.tb_settings_study);
        languageButton = (Button) findViewById(R.id.icn_language);
        soundButton = (ImageButton) findViewById(R.id.g_dic_sound);
        Button buyCoinButton = (Button) findViewById(R.id.g_dic_buycoin);
        coinButton = (Button) findViewById(R.id.coin_point);
        explainText = (TextView) findViewById(R.id.explain_words);
        dictionaryText = (TextView) findViewById(R.id.ib_main_dictionary);

        leftButton = (ImageButton) findViewById(R.id.btn_left);
        rightButton = (ImageButton) findViewById(R.id.btn_right);

        selectImage = (ImageView) findViewById(R.id.select_image);
        selectImageBack = (ImageView) findViewById(R.id.select_image_back);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        startLayout = (RelativeLayout) findViewById(R.id.start_main);

        backgroundIndex = GamePrefs.getBackColor() % ImageResourceIds.iconIds.length;

        applyBackground();

        puzzleImageButton.setOnClickListener(menuClickListener);
        studyButton.setOnClickListener(menuClickListener);
        settingsButton.setOnClickListener(menuClickListener);
        searchButton.setOnClickListener(menuClickListener);
        playPuzzleButton.setOnClickListener(menuClickListener);
        selectImage.setOnClickListener(menuClickListener);
        languageButton.setOnClickListener(menuClickListener);
        soundButton.setOnClickListener(menuClickListener);
        titleLayout.setOnClickListener(menuClickListener);
        buyCoinButton.setOnClickListener(buyCoinClickListener);
        dicTitles = getResources().getStringArray(R.array.dic_title);
        languageNames = getResources().getStringArray(R.array.language_list);
        languageIndex = GamePrefs.getPuzzleCommentTypes();
        // The saved index is used as is, so it must be smaller than the number of language names.
        languageButton.setText(languageNames[languageIndex]);

        int wordSet = 0;
        progressSum = 0;

        // Adds one value per word set, 0 to 5, into the base used by refreshCounters.
        while (wordSet < 6) {
            progressSum += DataFileUtils.continueAddress(0, wordSet, 0);
            wordSet++;
        }


        coinCount = UserPrefs.getPuzzlePoint();

        if (UserPrefs.isPremiumUser() == true) {
            languageCount = 5;
        }
        coinButton.setText(String.valueOf(coinCount));

        soundOn = GamePrefs.isUseSound();
        if (soundOn == false) {
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        } else {
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
        }

        // Called after explainText, dictionaryText and dicTitles are set, because it writes to or
        // reads each of them.
        refreshCounters();

        levelNames = getResources().getStringArray(R.array.level_list);

    }

    /**
     * The index is taken mod the icon count again, so a stale stored value still maps to a valid
     * image.
     */
    private void applyBackground() {
        int index = backgroundIndex % ImageResourceIds.iconIds.length;

        int res = ImageResourceIds.iconIds[index];
        startLayout.setBackgroundResource(res);

        // colorIds is read at the same index as iconIds, so it needs at least as many entries.
        res = ImageResourceIds.colorIds[index];
        backgroundLayout.setBackgroundResource(res);

        GamePrefs.setBackColor(index);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(R.style.Theme_MainA);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_activity);

        // Unlock flags must be loaded before bindViews, because bindViews reaches showWordSet,
        // which reads them.
        loadUnlockState(0);
        bindViews();

        slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
        slideOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
        slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right);
        slideOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disrightm);
        // Steps back one set. At index 0 it only shows a toast.
        leftButton.setOnClickListener((view) -> {
            if (wordSetIndex < 1) {
                wordSetIndex = 0;
                DataFileUtils.makeToast("First WordSet", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The back view gets the outgoing set's image before the index changes, so the
                // animation slides the old picture out while the new one slides in.
                setLevelBackground(wordSetIndex);
            }

            selectImageBack.setVisibility(View.VISIBLE);
            selectImageBack.startAnimation(slideOutRight);

            --wordSetIndex;

            showWordSet(wordSetIndex);
            selectImageBack.setVisibility(View.VISIBLE);
            selectImage.startAnimation(slideInRight);
            selectImageBack.setVisibility(View.INVISIBLE);
            applyBackground();
        });
        // Steps forward one set. At index 5 it only shows a toast.
        rightButton.setOnClickListener((view) -> {
            if (wordSetIndex > 4) {
                DataFileUtils.makeToast("Last WordSet", Toast.LENGTH_SHORT).show();
                return;
            } else {
                setLevelBackground(wordSetIndex);
            }

            selectImageBack.setVisibility(View.VISIBLE);
            selectImageBack.startAnimation(slideOutRight);

            ++wordSetIndex;
            if (wordSetIndex > 5) {
                DataFileUtils.makeToast("Last WordSet", Toast.LENGTH_SHORT).show();
                wordSetIndex = 5;
            }
            showWordSet(wordSetIndex);
            selectImageBack.startAnimation(slideOutLeft);
            selectImage.startAnimation(slideInLeft);

            selectImageBack.setVisibility(View.INVISIBLE);
            applyBackground();
        });

        // Registered during onCreate, since the launcher has to be registered before the activity
        // starts. The tag stored in GamePrefs decides which branch below runs.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // result 는 액티비티 결과를 의미합니다. 결과 코드와 데이터를 가지고 있습니다.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // 여기에서 결과 코드가 OK(확인) 인지 확인합니다.
                        // OK 라면 원하는 동작을 실행합니다.

                        int activityResult = GamePrefs.getActivityResult();
                        switch (activityResult) {
                            case 2345:
                                // The buy screen can return OK without a purchase. The flag is
                                // cleared after use so a later return does not repeat the refresh.
                                if (GamePrefs.isBuyCoin()) {
                                    Animation btnAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.point_ani);
                                    coinButton.startAnimation(btnAnimation);

                                    GamePrefs.setBuyCoin(false);

                                    coinCount = UserPrefs.getPuzzlePoint();
                                    coinButton.setText(String.valueOf(coinCount));
                                    // Unlock flags are read again after a purchase, but
                                    // showWordSet is not called here, so the lock state on screen
                                    // changes only on the next refresh or swipe.
                                    loadUnlockState(0);
                                }
                                break;
                            case 3333:
                                // The settings screen may have changed the stored background, so
                                // it is read again and applied.
                                backgroundIndex = GamePrefs.getBackColor() % ImageResourceIds.iconIds.length;
                                applyBackground();
                                break;
                            case 1024:
                                coinCount = UserPrefs.getPuzzlePoint();
                                coinButton.setText(String.valueOf(coinCount));
                                break;
                        }

                        // 2345 has animated above, and only if coins were bought.
                        if (activityResult != 2345) {
                            Animation btnAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_ani);
                            coinButton.startAnimation(btnAnimation);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (effectContainer != null) {
            // Drops the reference to the effect container when the activity is destroyed.
            effectContainer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including from screens opened with startActivity,
        // which the result callback does not cover.
        coinCount = UserPrefs.getPuzzlePoint();
        coinButton.setText(String.valueOf(coinCount));

        refreshCounters();
        super.onResume();
    }

    /**
     * Treats a horizontal drag of 25 pixels or more as a swipe and runs the same steps as the
     * arrow buttons.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getX();
            float upY = event.getY();

            float deltaX = Math.abs(touchDownX - upX);
            float deltaY = Math.abs(touchDownY - upY);

            if (25 > deltaX) { // 가로 이동이 짧으면 스와이프로 보지 않음
                return false;
            }

            // Horizontal movement must be larger than vertical. For example, a drag from (100,200)
            // to (180,230) gives deltaX 80 and deltaY 30, and because it moves right it selects
            // the previous set.
            if (deltaX > deltaY) {

                if (upX > touchDownX) {
                    if (wordSetIndex < 1) {
                        wordSetIndex = 0;
                        DataFileUtils.makeToast("First WordSet", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        setLevelBackground(wordSetIndex);
                    }

                    selectImageBack.setVisibility(View.VISIBLE);
                    selectImageBack.startAnimation(slideOutRight);

                    --wordSetIndex;

                    showWordSet(wordSetIndex);
                    selectImageBack.setVisibility(View.VISIBLE);
                    selectImage.startAnimation(slideInRight);
                    selectImageBack.setVisibility(View.INVISIBLE);
                    applyBackground();
                } else {
                    // A leftward swipe moves to the next set. Past index 4 it only shows a toast.
                    if (wordSetIndex > 4) {
                        DataFileUtils.makeToast("Last WordSet", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        setLevelBackground(wordSetIndex);
                    }

                    selectImageBack.setVisibility(View.VISIBLE);
                    selectImageBack.startAnimation(slideOutRight);

                    ++wordSetIndex;
                    if (wordSetIndex > 5) {
                        DataFileUtils.makeToast("Last WordSet", Toast.LENGTH_SHORT).show();
                        wordSetIndex = 5;
                    }
                    showWordSet(wordSetIndex);

                    selectImageBack.startAnimation(slideOutLeft);
                    selectImage.startAnimation(slideInLeft);

                    selectImageBack.setVisibility(View.INVISIBLE);

                    applyBackground();
                }
            }
        }
        // Always false, so the touch is never marked as handled here.
        return false;
    }
}
