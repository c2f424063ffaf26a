/*
 * Shows a settings screen where each option button steps an index forward, wraps it with a modulo,
 * shows the matching label from a string array loaded from resources, and writes the value to
 * GamePrefs at once, so leaving the screen needs no separate save step. onCreate inflates the
 * layout, and initViews finds the views, loads the label arrays, reads the stored values through
 * refreshViews and parses the dictionary unlock flags before any click listener is attached. The
 * back image button shows an overlay and sets promoShown, which makes the option and link buttons
 * ignore clicks until the overlay button is pressed or the screen resumes. The back key and the
 * title exit button both leave through exitWithResult.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.ImageResourceIds;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class Settings_Activity extends Activity
{
    private TextView colorText;
    private ImageButton colorButton;

    private TextView puzzleSizeText;
    private ImageButton puzzleSizeButton;

    private TextView startPointText;
    private ImageButton startPointButton;

    private ImageButton helpButton;

    private TextView wordText;
    private ImageButton wordButton;

    private TextView wordExplainText;
    private ImageButton wordExplainButton;

    private ImageButton backButton;
    private ImageView promoImage;
    private ImageView promoButton;

    private EditText nicknameInput;
    LinearLayout bottomLayout;
    RelativeLayout mainLayout;
    /**
     * These indices mirror stored preferences: refreshViews loads them and each button handler
     * advances one and writes it back.
     */
    private int startPointIndex;
    private int wordIndex;
    private int wordExplainIndex;
    private int puzzleSizeIndex;
    private int colorIndex;

    /**
     * While true, every option, help and link button returns at once; only the overlay button and
     * onResume clear it.
     */
    private boolean promoShown = false;
    /**
     * These sizes are placeholders, since initViews replaces every label array with the resource
     * array of the same role.
     */
    private String[] puzzleSizes = new String[3];
    private String[] puzzleColors = new String[6];
    private String[] startPositions = new String[3];
    private String[] dicTitles = new String[6];
    private String[] wordColors = new String[2];

    private Button inviteButton;
    private Button boardButton;
    private Button userButton;
    /**
     * One flag per dictionary, filled in initViews; a value below 1 marks a locked dictionary for
     * non-premium users, and slots that are never parsed stay 0.
     */
    private int[] wordUnlocks = new int[8];


    @Override
    public void onBackPressed()
    {
        // Stores the result, sets RESULT_OK and finishes before the default back handling runs.
        exitWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the layout is inflated.
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        // The cookie sync manager must be created here, because onResume calls getInstance, which
        // fails if createInstance never ran.
        CookieSyncManager.createInstance(this);

        setContentView(R.layout.settings_activity);

        initViews();
        // Example with six colors: index 5 becomes 6, the label is read at 6 % 6 = 0 and the
        // stored index is 0; the same index picks both backgrounds, so iconIds and colorIds need
        // an entry for every color.
        colorButton.setOnClickListener(v -> {
            if (promoShown) return;
            colorIndex++;
            colorText.setText(puzzleColors[colorIndex % puzzleColors.length]);
            colorIndex %= puzzleColors.length;
            mainLayout.setBackgroundResource(ImageResourceIds.iconIds[colorIndex]);
            bottomLayout.setBackgroundResource(ImageResourceIds.colorIds[colorIndex]);
            GamePrefs.setPuzzleCellColor(colorIndex);
            // Cell color and back color get the same value, and refreshViews reads the back color.
            GamePrefs.setBackColor(colorIndex);
        });

        puzzleSizeButton.setOnClickListener(v -> {
            if (promoShown) return;
            puzzleSizeIndex++;
            // Cycles 0, 1, 2, so puzzleSizes must hold at least three labels.
            puzzleSizeIndex %= 3;
            puzzleSizeText.setText(puzzleSizes[puzzleSizeIndex]);
            GamePrefs.setPuzzleSize(puzzleSizeIndex);
        });
        startPointButton.setOnClickListener(v -> {
            if (promoShown) return;
            startPointIndex++;
            // Same three-step cycle, so startPositions needs at least three labels.
            startPointIndex %= 3;
            startPointText.setText(startPositions[startPointIndex]);
            GamePrefs.setPuzzleType(startPointIndex);
        });
        helpButton.setOnClickListener(v -> {
            if (promoShown) return;
            Intent intent = new Intent(Settings_Activity.this, Guide_Activity.class);
            startActivity(intent);
        });
        wordButton.setOnClickListener(v -> {
            if (promoShown) return;
            int wl = 0;
            int tries = wordIndex+1;

            // Premium users cycle through all six dictionaries without checking unlocks.
            if (UserPrefs.isPremiumUser()) {wordIndex = (wordIndex + 1) % 6;}
            else {
                // Skip locked dictionaries; give up after one full cycle
                wl = 0; tries = (wordIndex+1) %6;
                while ((wordUnlocks[tries] < 1) && (wl < 6)) {wl++; tries++; tries %= 6;};
                // Example: index 1 with unlock flags 1,1,0,0,1,0 checks slots 2 and 3 (locked) and
                // stops at 4, giving wl = 2 and index 4; if only the current slot is open the
                // search wraps back to it after five steps, and if none is open wl reaches 6 and
                // the index is kept.
                if (wl < 6) { wordIndex = tries;};
            }
            wordText.setText(dicTitles[wordIndex]);
            GamePrefs.setWordLevel(wordIndex);
        });
        wordExplainButton.setOnClickListener(v -> {
            if (promoShown) return;
            wordExplainIndex++;
            // Alternates between 0 and 1, matching the two entries of wordColors.
            wordExplainIndex %= 2;
            wordExplainText.setText(wordColors[wordExplainIndex]);
            GamePrefs.setAlphabetColor(wordExplainIndex);
        });

        backButton.setOnClickListener(v -> {
            // This button only shows the overlay; it does not leave the screen.
            promoShown = true;
            promoImage.setVisibility(View.VISIBLE);
            promoButton.setVisibility(View.VISIBLE);
        });

        promoButton.setOnClickListener(v -> {
            try {
                // The store app link is tried first; if no app handles it, the web page for the
                // same listing opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalrotro.korea.phone.total.ia")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotro.korea.phone.total.ia")));
            }
            // The block is lifted here, but the overlay stays visible until onResume hides it on
            // return.
            promoShown = false;
        });
        inviteButton.setOnClickListener(v -> {
            if (promoShown) return;
            // Without a network a short message is shown and no share sheet opens.
            if (!DataFileUtils.isNetworkAvailable()) {
                DataFileUtils.makeToast(getResources().getString(R.string.network_off), Toast.LENGTH_SHORT).show(); return;}
            boolean installed = true;
            try {PackageManager pkgManager = this.getPackageManager();
                pkgManager.getPackageInfo( "com.kakao.talk", PackageManager.GET_ACTIVITIES);}
            catch( PackageManager.NameNotFoundException e){installed = false;}
            // The targeted share is used only when the device locale is exactly Korean (Korea) and
            // that messenger package is installed.
            boolean isKorea = Locale.getDefault().equals(Locale.KOREA);
            try{ Intent inviteIntent; if ((isKorea) && (installed)) {
                String subject = getResources().getString(R.string.invite_msg); String text = "https://play.google.com/store/apps/details?id=" + getPackageName();
                inviteIntent = new Intent(android.content.Intent.ACTION_SEND); inviteIntent.setPackage("com.kakao.talk");
                inviteIntent.putExtra(Intent.EXTRA_SUBJECT, subject); inviteIntent.putExtra(Intent.EXTRA_TEXT, text); inviteIntent.setType("text/plain");
                inviteIntent = Intent.createChooser(inviteIntent, "Invite");}
            else {
                String subject = getResources().getString(R.string.invite_msg);
                String text = "https://play.google.com/store/apps/details?id=" + getPackageName();
                // The fallback share is open to any app that accepts plain text, through a
                // chooser.
                inviteIntent = new Intent(android.content.Intent.ACTION_SEND); inviteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                inviteIntent.putExtra(Intent.EXTRA_SUBJECT, subject); inviteIntent.putExtra(Intent.EXTRA_TEXT, text); inviteIntent.setType("text/plain");
                inviteIntent = Intent.createChooser(inviteIntent, "Invite");}
                // Any failure while building or starting the share intent is caught and reported
                // with a retry message.
                startActivity(inviteIntent);}
            catch(Exception e){DataFileUtils.makeToast(getResources().getString(R.string.retry_msg), Toast.LENGTH_SHORT).show();}
        });
        boardButton.setOnClickListener(v -> { if (promoShown) return;
            // Each link button checks the network before opening its page in a browser.
            if (!DataFileUtils.isNetworkAvailable()) {DataFileUtils.makeToast("네트워크가 연결되어 있지 않습니다...", Toast.LENGTH_SHORT).show(); return;}
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/board/266")));
        });
        userButton.setOnClickListener(v -> {
            if (promoShown) return;
            if (!DataFileUtils.isNetworkAvailable()) {DataFileUtils.makeToast("네트워크가 연결되어 있지 않습니다...", Toast.LENGTH_SHORT).show(); return;}
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/members/14")));
        });
    }

    private void exitWithResult() {
        // The stored result code lets the calling screen see how this one closed, next to the
        // RESULT_OK result.
        GamePrefs.setActivityResult(3333);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cookie syncing is stopped here and restarted in onResume, so it runs only while the
        // screen is in front.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // Hides the overlay views on every return to the screen, and lifts their block.
        promoShown = false;
        promoImage.setVisibility(View.GONE);
        promoButton.setVisibility(View.GONE);
    }

    /**
     * Limits nickname input to ASCII letters and at most 12 characters in total.
     */
    private InputFilter nicknameFilter = new InputFilter()
    {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
            // An inserted chunk with any non-letter is dropped whole; a deletion has an empty
            // source, which fails the match too, but returning "" then leaves the deletion as it
            // is.
            if (!pattern.matcher(source).matches())
            {
                return "";
            }
            // The 12-character check uses the length after the edit, so replacing the whole text
            // (setText of a stored 12-letter nickname) is kept.
            if (dest.length() - (dend - dstart) + (end - start) > 12)
            {
                return "";
            }
            // Returning null accepts the source unchanged.
            return null;
        }
    };

    private void initViews()
    {

        mainLayout = (RelativeLayout) findViewById(R.id.setting_main);
        bottomLayout = (LinearLayout) findViewById(R.id.g_dic_bottom);
        colorText = (TextView) findViewById(R.id.main_color);
        colorButton = (ImageButton) findViewById(R.id.img_color);
        puzzleSizeText = (TextView) findViewById(R.id.main_puzzlesize);
        puzzleSizeButton = (ImageButton) findViewById(R.id.img_puzzlesize);
        startPointText = (TextView) findViewById(R.id.main_startpoint);
        startPointButton = (ImageButton) findViewById(R.id.img_startpoint);
        helpButton = (ImageButton) findViewById(R.id.img_help);
        wordText = (TextView) findViewById(R.id.main_word);
        wordButton = (ImageButton) findViewById(R.id.img_word);
        wordExplainText = (TextView) findViewById(R.id.main_wordexplain);
        wordExplainButton = (ImageButton) findViewById(R.id.img_wordexplain);
        backButton = (ImageButton) findViewById(R.id.img_back);
        nicknameInput = (EditText) findViewById(R.id.et_settings_input_nickname);
        ImageButton okBtn = (ImageButton) findViewById(R.id.ib_settings_nickname_ok);
        // The label arrays must be loaded before refreshViews indexes them.
        startPositions = getResources().getStringArray(R.array.start_position);
        dicTitles = getResources().getStringArray(R.array.dic_title);
        wordColors = getResources().getStringArray(R.array.word_color);
        puzzleSizes = getResources().getStringArray(R.array.puzzle_size);
        puzzleColors = getResources().getStringArray(R.array.puzzle_color);
        ImageButton titleExitButton = findViewById(R.id.g_ib_title_exit);
        // This first setText happens before the filter is attached, so the stored name goes in
        // unfiltered; refreshViews sets it again through the filter.
        nicknameInput.setText(GamePrefs.getNickName());
        nicknameInput.setPrivateImeOptions("defaultInputmode=english;");
        nicknameInput.setFilters(new InputFilter[]{nicknameFilter});
        nicknameInput.setOnKeyListener(enterKeyListener);
        okBtn.setOnClickListener(okClickListener);
        promoImage = (ImageView) findViewById(R.id.jmiropr_img);
        promoButton = (ImageView) findViewById(R.id.jmiropr_btn);
        titleExitButton.setOnClickListener(exitClickListener);
        // Runs before the link buttons are looked up and before the unlock flags are read, since
        // it uses neither.
        refreshViews();
        inviteButton = (Button) findViewById(R.id.bt_invite);
        boardButton = (Button) findViewById(R.id.bt_board);
        userButton = (Button) findViewById(R.id.bt_user);
        // Read the unlock flags, one digit per dictionary
        try { String iUnlocks = DataFileUtils.accessImageCode(0, ""); int i;
            for (i = 1; i < 8; i++) {wordUnlocks[i-1] = Integer.parseInt(iUnlocks.substring(i-1, i) );};
            } catch (Exception g)
        {g.printStackTrace(); Toast.makeText(getApplicationContext(), "714", Toast.LENGTH_SHORT).show();}
    }

    private void refreshViews()
    {
        nicknameInput.setText(GamePrefs.getNickName());
        // Puts the cursor after the last character of the name.
        nicknameInput.setSelection(nicknameInput.length());
        colorIndex = GamePrefs.getBackColor();
        // Only the color index is wrapped; the other stored indices are used as they are, so they
        // must already be within their arrays.
        colorIndex = colorIndex %puzzleColors.length;
        startPointIndex = GamePrefs.getPuzzleType();
        wordIndex = GamePrefs.getWordLevel();
        wordExplainIndex = GamePrefs.getAlphabetColor();
        puzzleSizeIndex = GamePrefs.getPuzzleSize();
        wordExplainText.setText(wordColors[wordExplainIndex]);
        colorText.setText(puzzleColors[colorIndex]);
        puzzleSizeText.setText(puzzleSizes[puzzleSizeIndex]);
        startPointText.setText(startPositions[startPointIndex]);
        wordText.setText(dicTitles[wordIndex]);
        mainLayout.setBackgroundResource(ImageResourceIds.iconIds[colorIndex]);
        bottomLayout.setBackgroundResource(ImageResourceIds.colorIds[colorIndex]);

    }

    /**
     * Saves the nickname and hides the keyboard on Enter; since the listener gets both the down
     * and the up event, the name is saved on each.
     */
    View.OnKeyListener enterKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            // Returning false lets the key continue to default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                GamePrefs.setNickName(nicknameInput.getText().toString());
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        nicknameInput.getWindowToken(), 0);
            }
            return false;
        }
    };
    /**
     * Same save and keyboard hide as Enter, for the OK button.
     */
    View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            GamePrefs.setNickName(nicknameInput.getText().toString());
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    nicknameInput.getWindowToken(), 0);
        }
    };
    /**
     * The title exit button leaves the same way as the back key.
     */
    View.OnClickListener exitClickListener = view -> exitWithResult();
}
