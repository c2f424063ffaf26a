/*
 * Lets the player pick one of six word dictionaries from a list and saves the pick as the word
 * level in GamePrefs. Dictionary 0 is always open, and all are open for premium users. For other
 * users, flags 1 to 6 come from one digit each of the image code string. onCreate loads the flags,
 * marks the current level, creates the adapter and then builds the rows, in an order the later
 * steps rely on. A click on an open row moves the single check mark there and saves it at once,
 * while a click on a locked row shows a toast and closes with RESULT_OK.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.word.RecordAdapter;
import com.zalrotro.korea.word.WordEntry;

import java.util.ArrayList;

public class Select_Dictionary_Activity extends Activity implements AdapterView.OnItemClickListener {
    protected Context context;
    private ListView dictionaryList;
    /**
     * Row data for the adapter. buildItems appends to it, so it must be cleared before a rebuild.
     */
    private ArrayList<WordEntry> items = null;
    private RecordAdapter adapter = null;
    /**
     * Replaced in initSelection by the dic_title array, which must hold at least count entries.
     */
    private String[] titles = new String[6];
    /**
     * Maps a list row to a dictionary index. buildItems adds one row per dictionary in order, so
     * row i is dictionary i.
     */
    private int[] positions = new int[10];
    /**
     * 1 marks the single chosen dictionary and 0 marks the rest.
     */
    private byte[] checked = new byte[10];
    /**
     * 1 for an open dictionary and 0 for a locked one; it sets each row's type.
     */
    private int[] unlockState = new int[10];
    private int count = 6;
    private int[] unlockFlags = new int[7];

    private void loadUnlockFlags() {
        unlockFlags[0] = 1;
        if (UserPrefs.isPremiumUser()) {
            for (int i = 1; i < 7; i++) {
                unlockFlags[i] = 1;
            }
        } else {
            // Characters 1 to 6 must each be one digit. A string shorter than 7 characters, or a
            // non-digit, throws out of onCreate.
            String imageDat = DataFileUtils.accessImageCode(0, "");
            for (int k = 1; k < 7; k++) {
                String unlockFlag = imageDat.substring(k, k + 1);
                unlockFlags[k] = Integer.parseInt(unlockFlag);
            }
        }
    }

    private void buildItems() {
        int j = 0;
        for (int i = 0; i < count; i++) {
            // Row type 1 is a locked dictionary and 2 an open one.
            int rowType = unlockState[i] == 0 ? 1 : 2;
            positions[j++] = i;
            WordEntry item = new WordEntry(rowType, 0, titles[i], " ", checked[i] == 1);
            items.add(item);
        }
    }

    private void initSelection() {
        for (int i = 0; i < count; i++) checked[i] = 0;
        for (int i = 0; i < count; i++) {
            if (i > 0 && !UserPrefs.isPremiumUser()) {
                unlockState[i] = unlockFlags[i];
            } else unlockState[i] = 1;
        }
        // The stored level must be 0 to 9 to fit checked; a level above 5 marks no listed row.
        int gameIndex = GamePrefs.getWordLevel();
        checked[gameIndex] = 1;
        titles = getResources().getStringArray(R.array.dic_title);
    }

    private void setupOkButton() {
        ImageButton okImageButton = (ImageButton) findViewById(R.id.ib_ok);
        okImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();

                // 종료 애니메이션 설정
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });
    }

    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new RecordAdapter(this, R.layout.word_dicsel_item, items);
        dictionaryList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_diction_activity);

        // 시작 애니메이션 설정
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

        context = this;
        loadUnlockFlags();
        dictionaryList = (ListView) this.findViewById(R.id.lv_dicionary);
        dictionaryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dictionaryList.setOnItemClickListener(this);
        initSelection();
        // setupAdapter must come before buildItems, which adds to the list setupAdapter creates.
        setupAdapter();
        buildItems();
        setupOkButton();
        // Scrolls so the current level's row is in view.
        dictionaryList.setSelection(GamePrefs.getWordLevel());

        // OK closes with RESULT_OK. The level is already saved by the last click.
        ImageButton okImageButton = (ImageButton) findViewById(R.id.ib_ok);
        okImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();

                // 종료 애니메이션 설정
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A locked dictionary only shows the toast and finishes; the word level is left as it was.
        int index = positions[position];
        if (!UserPrefs.isPremiumUser() && index > 0 && unlockFlags[index] == 0) {
            DataFileUtils.makeToast(getString(R.string.unlimited), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            return;
        }
        // Single choice: every mark is cleared before the clicked one is set. The rows are then
        // rebuilt from the cleared list, so none are duplicated.
        for (int i = 0; i < count; i++) checked[i] = 0;
        checked[index] = 1;
        dictionaryList = null;
        items.clear();
        adapter.notifyDataSetChanged();
        buildItems();

        // Saved immediately, so the choice holds even if the screen then closes by the back key.
        GamePrefs.setWordLevel(index);

        // The clicked row's check box is also set directly, and the adapter is notified again so
        // the rebuilt rows redraw.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.word_check);
        checkBox.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller gets RESULT_CANCELED, while a level
        // chosen earlier stays saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
