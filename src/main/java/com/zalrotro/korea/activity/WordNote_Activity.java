/*
 * Shows the word list for the current word level and lets the user switch between all words and
 * only used ones, toggle hints on every row, and uncheck words. onCreate builds the views, fills
 * usedFlags from the used-flag file, then calls refreshList, which sets filterMode from showAll
 * and starts loadWords. loadWords reads the level's index table off the UI thread, looks up both
 * texts for each word, and builds the WordEntry rows and a compacted wordIndexes. wordIndexes,
 * listSize, correctCount and checkedCount are shared by the loader, the click handlers and the
 * counter text, so every reload resets them first. A banner ad is added only for non-premium
 * users.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ImageResourceIds;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.BackgroundTask;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.SpeechUtils;
import com.zalrotro.korea.utils.ViewUtils;
import com.zalrotro.korea.word.WordAdapter;
import com.zalrotro.korea.word.WordEntry;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class WordNote_Activity extends Activity {
    private TextView numberText;
    private Button totalButton;
    private Button checkButton;
    private ImageButton clearButton;
    private ListView wordListView;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Replaced by readTotalIndex on each load; after loading, slot n-1 holds the word index of the
     * row numbered n.
     */
    private int[] wordIndexes = new int[15000];
    /**
     * Always one more than the number of rows built, so it also serves as the number given to the
     * next row.
     */
    private int listSize = 1;
    private int checkedCount = 0;
    /**
     * Count of words flagged as used during the latest load; copied into checkedCount when the
     * load completes.
     */
    private int correctCount = 0;
    private int filterMode = 0;
    private int category;
    private boolean showAll;
    private boolean previousShowAll;
    /**
     * Hint count given to every row: 1 normally, 0 after the clear button is pressed.
     */
    private int clearState = 1;
    private int ttsEnabled = 0;
    /**
     * One byte per word index, read from puzzleused.idx; a byte equal to 8 marks that word as
     * used.
     */
    private byte[] usedFlags = new byte[55773];
    private int endIndex = 0;
    private int startIndex = 0;
    private int languageCode = 1;
    private ProgressDialog loadingDialog;

    private ArrayList<WordEntry> wordItems = null;
    private WordAdapter wordAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wordnote_activity);

        initViews();

        if (!UserPrefs.isPremiumUser()) {
            initAd();
        }

        loadUsedFlagsViaFile();

        listSize = 1;
        wordItems = null;
        wordAdapter = null;
        refreshList();

        // 펜떼기 기능
        clearButton.setOnClickListener(v -> {
            // Each press flips clearState between 1 and 0 and swaps the button image to match.
            if (clearState == 1) {
                clearState = 0;
                clearButton.setBackgroundResource(R.drawable.n_btn_search_pen_clear_press);
            } else {
                clearState = 1;
                clearButton.setBackgroundResource(R.drawable.n_btn_search_pen_clear_normal);
            }

            // listSize - 1 is the row count, so this touches every built row.
            for (int i = 0; i < listSize - 1; i++) {
                wordItems.get(i).setHintCount(clearState);
            }
            wordAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onDestroy() {
        // Drawables are unbound and the dialog and ad released before super.onDestroy, while the
        // views still exist.
        ViewUtils.unbindDrawables(getWindow().getDecorView());

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (adView != null) {
            adView.destroy();
        }

        wordAdapter = null;

        System.gc();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a slide-out animation; the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            totalButton.setSelected(false);
            checkButton.setSelected(false);

            // Tag 0 selects all words and tag 1 used words only; any other tag leaves both buttons
            // unselected and showAll unchanged.
            int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                case 0:
                    totalButton.setSelected(true);
                    showAll = true;
                    break;
                case 1:
                    checkButton.setSelected(true);
                    showAll = false;
                    break;
            }

            // Pressing the filter that is already active returns here without a reload.
            if (previousShowAll == showAll) {
                return;
            }

            correctCount = 0;
            refreshList();
            previousShowAll = showAll;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WordEntry word = wordItems.get(position);
            String text = word.getWord();
            if (ttsEnabled == 1) {
                SpeechUtils.speak(text, 0.9f, 0);
            }

            int number = word.getNumber();
            // Row numbers start at 1, so number - 1 is this row's slot in the compacted
            // wordIndexes.
            int listIndex = number - 1;
            CheckBox checkBox = view.findViewById(R.id.word_check);
            // Only a checked row changes; clicking an unchecked row just speaks the word when
            // sound is on.
            if (checkBox.isChecked()) {
                wordItems.get(position).setChecked(false);
                wordItems.get(position).setHintCount(0);

                int wordNumber = wordIndexes[listIndex];
                DataFileUtils.markPuzzleUsed(0, wordNumber);

                // checkedCount starts at correctCount after each load and drops by one per
                // unchecked word before being passed to continueAddress.
                checkedCount--;
                DataFileUtils.continueAddress(1, category, checkedCount);
            }

            wordAdapter.notifyDataSetChanged();
        }
    };

    private void prepareWordIndexes() {
        int level = GamePrefs.getWordLevel();
        languageCode = GamePrefs.getPuzzleCommentTypes();

        wordIndexes = DataFileUtils.readTotalIndex(level);

        // Last valid position, used as the inclusive upper bound of the load loop.
        endIndex = wordIndexes.length - 1;
        loadUsedFlags();
    }

    private void loadWords() {
        new BackgroundTask<Integer, Integer>() {
            @Override
            protected Integer compute(Integer param) {
                // Runs on the background thread, so the index table and usedFlags are reread fresh
                // for every load.
                prepareWordIndexes();

                for (int i = startIndex; i <= endIndex; i++) {
                    String engWord = DataFileUtils.readVocaWord(wordIndexes[i], 1);

                    int korIndex = mapIndex(wordIndexes[i]);

                    String korWord = DataFileUtils.readDictWord(korIndex, languageCode);

                    // The flag byte goes through a string and back to an int; only the value 8
                    // counts as used.
                    String isDone = String.valueOf(usedFlags[wordIndexes[i]]).trim();

                    String wordIndex = String.valueOf(wordIndexes[i]).trim();

                    boolean used = Integer.parseInt(isDone) == 8;
                    if (used) {
                        correctCount++;
                    }

                    int indexVal = Integer.parseInt(wordIndex);
                    // Compacts indexes in place: with positions 0 and 2 used and 1 not in filter
                    // mode 1, position 1 writes slot 1 but is skipped without advancing listSize,
                    // then position 2 overwrites slot 1, so row 2 maps to position 2. listSize - 1
                    // never exceeds i, so no unread position is overwritten.
                    wordIndexes[listSize - 1] = indexVal;

                    if (filterMode == 0) {
                        wordItems.add(new WordEntry(clearState, listSize, engWord, korWord, used));
                    } else {
                        if (!used) {
                            // Skipped words do not advance listSize, so row numbers stay
                            // consecutive.
                            continue;
                        }

                        wordItems.add(new WordEntry(clearState, listSize, engWord, korWord, true));
                    }

                    listSize++;
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // The list is detached while compute appends to wordItems from the background
                // thread.
                wordListView.setAdapter(null);
                loadingDialog.show();
            }

            @Override
            protected void onComplete(Integer param) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }

                wordListView.setAdapter(wordAdapter);
                wordAdapter.notifyDataSetChanged();

                // In mode 0 the counter shows how many of all words are used; in mode 1 it shows
                // the row count, which is also the used count.
                if (filterMode == 0) {
                    numberText.setText(String.valueOf(correctCount));
                } else {
                    numberText.setText(String.valueOf(listSize - 1));
                }

                checkedCount = correctCount;
            }
        }.execute(0);
    }

    /*
     인덱스에 14175 를 더한 뒤 50000 으로 나눈 나머지를 가져와서
     0~49999 범위 안에서 순환하도록 옮긴다.
    */
    private int mapIndex(int originIndex) {
        // For example, 40000 + 14175 = 54175, giving 4175; inputs 0 to 35824 land on 14175 to
        // 49999 without wrapping.
        return (originIndex + 14175) % 50000;
    }

    private void initAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");

        adView.setAdUnitId(getResources().getString(R.string.banner_ad));

        // Clears the container first so that only one ad view is ever inside it.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = buildAdSize();

        adView.setAdSize(adSize);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        AdRequest adRequest = requestBuilder.build();
        adView.loadAd(adRequest);
    }

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // Before layout the container width is 0, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp: a 1080-pixel width at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    private void initViews() {
        String[] levels = getResources().getStringArray(R.array.dic_title);

        wordListView = findViewById(R.id.lv_word);
        wordListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        TextView levelText = findViewById(R.id.list_wordtext);
        numberText = findViewById(R.id.number_word);
        totalButton = findViewById(R.id.tb_settings_wordlist_total);
        checkButton = findViewById(R.id.tb_settings_wordlist_check);
        totalButton.setOnClickListener(filterClickListener);
        checkButton.setOnClickListener(filterClickListener);
        clearButton = findViewById(R.id.g_ib_clear);

        // The list opens on all words, and previousShowAll starts equal so that the first press of
        // the total button does not reload.
        showAll = true;
        totalButton.setSelected(true);
        previousShowAll = showAll;

        initList();

        // Wraps the level into 0 to 5 when picking its title.
        levelText.setText(levels[GamePrefs.getWordLevel() % 6]);

        category = GamePrefs.getWordLevel();

        if (GamePrefs.isUseSound()) {
            ttsEnabled = 1;
        } else {
            ttsEnabled = 0;
        }

        // Created here so that loadWords' onPreExecute can show it.
        loadingDialog = new ProgressDialog(this, 1);

        applyTheme();
    }

    private void loadUsedFlagsViaFile() {
        String basePath = AppContext.getContext().getFilesDir().getPath();
        // Resolves to files/Zalrotro/wordDir/puzzleused.idx. Mode "rw" creates the file if it is
        // absent; read fills at most usedFlags.length bytes, leaves any tail as it was, and on an
        // exception the error is only logged.
        String fileName = new File(basePath, "/Zalrotro/wordDir/").getPath() + "/puzzleused.idx";
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            raf.seek(0);
            raf.read(usedFlags);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUsedFlags() {
        String path = AppContext.getContext().getFilesDir().getPath();
        // Same file as loadUsedFlagsViaFile, built by string concatenation and read again from the
        // loader thread.
        String fileName = path + "/Zalrotro/wordDir/puzzleused.idx";
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            raf.seek(0);
            raf.read(usedFlags);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initList() {
        wordItems = new ArrayList<>();
        // The adapter wraps the new wordItems list, so rows added later appear after
        // notifyDataSetChanged.
        wordAdapter = new WordAdapter(this, R.layout.search_list, wordItems);
        wordListView.setAdapter(wordAdapter);
        wordListView.setOnItemClickListener(itemClickListener);
    }

    private void applyTheme() {
        int themeIndex = GamePrefs.getBackColor();

        // Keeps the stored color index inside iconIds; the same index also picks the colorIds
        // entry.
        themeIndex = themeIndex % ImageResourceIds.iconIds.length;
        themeIndex = themeIndex % ImageResourceIds.iconIds.length;

        int resId = ImageResourceIds.iconIds[themeIndex];
        int layoutId = ImageResourceIds.colorIds[themeIndex];
        RelativeLayout mainLayout = findViewById(R.id.start_main);
        RelativeLayout listLayout = findViewById(R.id.list_bottom);
        RelativeLayout topLayout = findViewById(R.id.list_top_button);

        mainLayout.setBackgroundResource(resId);
        listLayout.setBackgroundResource(layoutId);
        topLayout.setBackgroundResource(layoutId);
    }

    private void refreshList() {
        boolean currentState = showAll;
        // showAll true gives filterMode 0 (all words); false gives 1 (used words only).
        int targetState = !currentState ? 1 : 0;

        totalButton.setSelected(false);
        checkButton.setSelected(false);

        if (targetState == 0) {
            totalButton.setSelected(true);
            filterMode = 0;
        } else {
            checkButton.setSelected(true);
            filterMode = 1;
        }

        // Counters and the list are reset before loading, because loadWords only appends and
        // counts upward.
        correctCount = 0;
        listSize = 1;
        wordItems = null;
        wordAdapter = null;
        initList();
        loadWords();
    }
}
