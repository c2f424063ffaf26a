/*
 * Shows a dictionary lookup screen driven by an on-screen letter keyboard, with a finger-drawing
 * canvas above it. In mode 0, Enter runs prepareSearch. It turns the typed word into a seed with
 * DataFileUtils.wordToIndex and follows index entries in steps of 13 while the index reports more,
 * collecting exact matches that showEntry and showPhonetics then render one at a time. Modes 1 to
 * 3 instead scan the vocabulary records for a prefix, suffix or substring match inside a
 * BackgroundTask and fill a ListView. Key presses also re-read a sorted file of 22-byte records to
 * show three neighbouring words, and that read sets the ready flag that both search paths require
 * before doing anything.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.word.WordAdapter;
import com.zalrotro.korea.word.WordEntry;
import com.zalrotro.korea.utils.BackgroundTask;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.SpeechUtils;
import com.zalrotro.korea.utils.ViewUtils;
import com.zalrotro.korea.utils.WordRecordParser;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * State lives in instance fields shared by the click listeners, the background search and the
 * nested StrokeView. Methods pass data through input, entryNumber, resultIndices and matchIds
 * rather than through parameters and return values.
 */
public class Search_Activity extends Activity {
	private ImageButton prevButton, nextButton, moreButton;
	private Button modeButton;

	/**
	 * The first 26 ids are the letter keys in alphabet order, so position k is turned into
	 * character code k + 97 by the key listener. The last three entries are listed but never
	 * checked by that loop.
	 */
	private int[] keyIds = {
			R.id.g_ib_keyboard_key_a, R.id.g_ib_keyboard_key_b,
			R.id.g_ib_keyboard_key_c, R.id.g_ib_keyboard_key_d,
			R.id.g_ib_keyboard_key_e, R.id.g_ib_keyboard_key_f,
			R.id.g_ib_keyboard_key_g, R.id.g_ib_keyboard_key_h,
			R.id.g_ib_keyboard_key_i, R.id.g_ib_keyboard_key_j,
			R.id.g_ib_keyboard_key_k, R.id.g_ib_keyboard_key_l,
			R.id.g_ib_keyboard_key_m, R.id.g_ib_keyboard_key_n,
			R.id.g_ib_keyboard_key_o, R.id.g_ib_keyboard_key_p,
			R.id.g_ib_keyboard_key_q, R.id.g_ib_keyboard_key_r,
			R.id.g_ib_keyboard_key_s, R.id.g_ib_keyboard_key_t,
			R.id.g_ib_keyboard_key_u, R.id.g_ib_keyboard_key_v,
			R.id.g_ib_keyboard_key_w, R.id.g_ib_keyboard_key_x,
			R.id.g_ib_keyboard_key_y, R.id.g_ib_keyboard_key_z,
			R.id.g_ib_keyboard_key_bar, R.id.g_ib_keyboard_key_space,
			R.id.g_ib_keyboard_key_clear
	};
	private ListView resultList;
    /**
     * Upper clamp for loadPrevWords until seekPrevWords replaces it with the record count derived
     * from the word file's length.
     */
    private int wordCount = 18750;
	private String pronunciation = null, currentWord = null, currentExample = null;
	/**
	 * Filled from index 1 upward by prepareSearch, with resultCount as the last filled slot; index
	 * 0 is not used, and the more button cycles resultIndex through 1..resultCount.
	 */
	private int[] resultIndices = new int[5];
	/**
	 * Index position handed to DataFileUtils.readVocaIndex; prepareSearch advances it by 13 for
	 * each further probe.
	 */
	private int seed;

	/**
	 * entryNumber is the vocabulary record currently read or shown; moreFlag comes from the index
	 * read in runStep(1), and a value of 1 makes prepareSearch probe another index slot.
	 */
	private int entryNumber = 2, moreFlag = 0;
	/**
	 * submittedQuery keeps the untrimmed text of the last search, so pressing Enter again on
	 * unchanged text in list mode starts no new scan.
	 */
	private String input, submittedQuery = "";
	private TextView inputView;
	/**
	 * Slot 0 shows the opening frame, slots 1..length show one image per pronunciation character,
	 * and the slot after the last character shows the closing frame.
	 */
	private ImageView[] phoneticViews = new ImageView[26];
	/**
	 * Filled by bindKeys in its own order (letters, back, enter, bar, space, clear); the listener
	 * dispatches on view id, so this order only decides which buttons get the listener.
	 */
	private ImageButton[] keyButtons = new ImageButton[31];
	private TextView[] infoViews = new TextView[5], prevWordViews = new TextView[3];
	private ImageView wordImage;
	/**
	 * Touch points recorded by StrokeView; cleared on the clear key, on a mode change and each
	 * time a pronunciation is shown.
	 */
	private ArrayList<StrokePoint> strokes;
	private String[] prevWords = new String[3];
	/**
	 * Set only after loadPrevWords or seekPrevWords has read the word file without an exception;
	 * submitInput and trimAndSearch do nothing until then.
	 */
	private boolean ready = false;
	/**
	 * pageStart is the first record of the three-word strip; resultIndex and resultCount track the
	 * exact-match results from prepareSearch.
	 */
	private int pageStart = 0, resultIndex, resultCount;
	private RelativeLayout infoLayout;
	private FrameLayout canvasLayout;
	private LinearLayout listLayout;
	private Paint strokePaint;
	private ProgressDialog loadingDialog;
	/**
	 * Chosen from GamePrefs.getDeviceLanguage(); it selects which dictionary column readDictWord
	 * returns and which record field fills the fourth info line.
	 */
	private int displayMode = 1;
	private String[] modeLabels = new String[4];
	/**
	 * 0 is the single-entry view with the canvas; 1, 2 and 3 are prefix, suffix and substring list
	 * searches, matching the cases in findMatches.
	 */
	private int searchMode = 0;
	// One slot for each entry 3..55772 that findMatches scans, so every entry can match.
	private int[] matchIds = new int[55770];
	/**
	 * Index of the last filled slot in matchIds, or -1 when the scan found nothing or never ran.
	 */
	private int lastMatchIndex = 0;
	private ArrayList<WordEntry> resultItems = null;
	private WordAdapter resultAdapter = null;
	private Button pointButton;

	/**
	 * Handles the non-letter controls. The mode button and the prev/next strip buttons change
	 * layout or paging state, while the word and example views read text aloud.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.g_tv_keyboard_input: // 입력창 클릭시 초기화
				input = "";
				inputView.setText(input);
				break;

			case R.id.g_tv_info_word_en:
				SpeechUtils.speak(currentWord, 0.9f, 1);
				playSentenceAnimation(1);
				break;

			case R.id.g_ib_keyboard_more:
				// Steps through the collected matches and wraps around. With resultCount 3, the
				// index goes 1, 2, 3, then back to 1.
				resultIndex++;
				if (resultIndex > resultCount)
					// 발음에서 가능한 단어선택 숫자가 넘어오면 1부터 다시 시작
					resultIndex = 1;
				// resultIndices는 단어선택 숫자에 대한 단어 id 배열
				entryNumber = resultIndices[resultIndex];
				runStep(2);

				break;

			case R.id.g_tv_info_example_4:
				SpeechUtils.speak(currentExample, 0.9f, 1);
				playSentenceAnimation(4);
				break;

			case R.id.g_tv_prev: // 이전 단어 목록으로 이동
				// Pages move by two while three words are shown, so neighbouring pages share one
				// word. loadPrevWords clamps the start, so going below the first record just
				// reloads the first page.
				pageStart -= 2;
				loadPrevWords(pageStart);
				break;

			case R.id.g_tv_next: // 다음 단어 목록으로 이동
				pageStart += 2;
				loadPrevWords(pageStart);
				break;

			case R.id.g_tv_prev_word_0: // 목록의 단어 선택
				input = prevWords[0];
				submitInput();
				// Runs after submitInput because submitInput resets all three strip colours to
				// gray; this order leaves only the chosen word marked.
				prevWordViews[0].setTextColor(Color.DKGRAY);

				break;

			case R.id.g_tv_prev_word_1: // 목록의 단어 선택
				input = prevWords[1];
				submitInput();
				prevWordViews[1].setTextColor(Color.DKGRAY);

				break;

			case R.id.g_tv_prev_word_2: // 목록의 단어 선택
				input = prevWords[2];
				submitInput();
				prevWordViews[2].setTextColor(Color.DKGRAY);
				break;

			case R.id.g_ib_dictionary:
				submittedQuery = "";
				// Cycles 0, 1, 2, 3, 0. Clearing submittedQuery first lets the next Enter start a
				// fresh search even if the typed text is unchanged.
				searchMode = (searchMode + 1) % 4;
				modeButton.setText(modeLabels[searchMode]);
				strokes.clear();
				// The adapter is rebuilt by setupResultList on the next list-mode Enter, before
				// startSearch fills it.
				resultAdapter = null;

				// Mode 0 shows the canvas, info panel and word strip; the list modes hide them and
				// show only the result list, hiding the more button too.
				if (searchMode == 0) {
					canvasLayout.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					prevButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					prevWordViews[0].setVisibility(View.VISIBLE);
					prevWordViews[1].setVisibility(View.VISIBLE);
					prevWordViews[2].setVisibility(View.VISIBLE);
				} else {
					canvasLayout.setVisibility(View.GONE);
					infoLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.INVISIBLE);
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					prevWordViews[0].setVisibility(View.GONE);
					prevWordViews[1].setVisibility(View.GONE);
					prevWordViews[2].setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
				}

				break;

			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The list position indexes resultItems directly, because appendMatches adds one item
			// per match in order and the adapter is built over that same list.
			int index = position;
			SpeechUtils.speak(resultItems.get(index).getWord(), 1.0f, 1);
		}
	};

	/**
	 * Shows the loading dialog, runs trimAndSearch through the BackgroundTask, then reports the
	 * outcome when it completes.
	 */
	private void startSearch() {
		new BackgroundTask<Integer, Integer>() {
			@Override
			protected Integer compute(Integer param) {
				trimAndSearch();
				return null;
			}

			@Override
			protected void onPreExecute() {
				loadingDialog.show();
			}

			@Override
			protected void onComplete(Integer v) {

				if (Search_Activity.this.loadingDialog != null) {
					Search_Activity.this.loadingDialog.cancel();
				}
				// The Enter handler sets lastMatchIndex to -1 before starting, so this branch also
				// covers a search that trimAndSearch skipped because the word file was not ready
				// or the input was blank.
				if (lastMatchIndex == -1) {
					DataFileUtils.playSound(39, 1, 1.0f);
					DataFileUtils.makeToast(
							getResources().getString(R.string.not_found), Toast.LENGTH_SHORT)
							.show();
				} else {
					appendMatches();
				}
			}
		}.execute(0);
	}

	/**
	 * Colours the first case-insensitive occurrence of searchText inside found; when there is no
	 * occurrence, the text is set with no span.
	 */
	private void highlightMatch(TextView view, String found, String searchText) {
		int start;
		view.setText(found, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) view.getText();
		// Both strings are lowercased and trimmed only for locating the start; the span length
		// uses the original searchText length.
		start = found.toLowerCase().trim().indexOf(searchText.toLowerCase().trim());
		if (start > -1) {
			spannable.setSpan(new ForegroundColorSpan(0xFFFF7011), start,
					start + searchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Fills the five info views and the picture for record entryNumber. The word comes from the
	 * vocabulary file, the part and meanings come from the dictionary file at
	 * shiftIndex(entryNumber), and the remaining lines come from the parsed raw record.
	 */
	private void showEntry(byte[] rawEntry) {
		int imageNumber;
		String word, part, meanings;
		String[] fields;
		fields = WordRecordParser.parseRecord(rawEntry);
		word = DataFileUtils.readVocaWord(entryNumber, 1);
		currentWord = word;
		// displayMode 1 reads dictionary column 0; any other mode reads the column numbered by the
		// mode itself.
		if (displayMode == 1) {
			part = DataFileUtils.readDictWord(shiftIndex(entryNumber), 0);
		} else {
			part = DataFileUtils.readDictWord(shiftIndex(entryNumber),
					displayMode);
		}

		meanings = DataFileUtils.readDictWord(shiftIndex(entryNumber), 1);

		// A second note longer than three characters is merged into the first. For example,
		// fields[4] "abcd" and fields[5] "efgh" give "abcd\nefgh", while fields[4] "ab" is simply
		// replaced by "efgh".
		if (fields[5].length() > 3) {
			if (fields[4].length() > 3) {
				fields[4] = fields[4] + "\n" + fields[5];
			} else {
				fields[4] = fields[5];
			}
		}

		infoViews[0].setText(word);
		pronunciation = fields[2].trim();
		infoViews[1].setText(part);
		infoViews[2].setText(meanings);
		// Only mode 0 shows the merged fields[4]; other modes show fields[9].
		if(displayMode != 0){
			infoViews[3].setText(fields[9]);
		}else{
			infoViews[3].setText(fields[4]);
		}

		currentExample = fields[7];
		infoViews[4].setText(fields[7]);

		highlightMatch(infoViews[4], fields[7], word); // 예문에 대하여 검색단어를 강조함.

		// fields[6] must parse as an integer greater than 1 to mean there is a picture; a parse
		// failure, or any other exception here, hides the image view.
		try {
			imageNumber = Integer.parseInt(fields[6].trim());
			if (imageNumber > 1) { // 이미지 있음
				Bitmap bitmap;
				String imgPath = "-1";

				wordImage.setVisibility(View.VISIBLE);
				imgPath = DataFileUtils.extractImage(fields[6], 0);
				// DataFileUtils.extractImage returns "-1" when no image path is available, which
				// hides the view.
				if (!imgPath.equals("-1")) {
					bitmap = BitmapFactory.decodeFile(imgPath);
					wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// Clearing the bitmap first detaches the previous picture before the new one
					// is set.
					wordImage.setImageBitmap(null);
					wordImage.setImageBitmap(bitmap);

				} else {
					wordImage.setVisibility(View.INVISIBLE);
				}
			} else { // 이미지 없음..
				wordImage.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			wordImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps a vocabulary record number to its dictionary index for numbers up to 50000 by adding
	 * 14175 modulo 50000, with 0 mapped to 50000. For example, 2 gives 14177, 40000 gives 4175,
	 * and 35825 gives 50000. Numbers above 50000 are returned unchanged.
	 */
	private int shiftIndex(int i) { // 발음에 대한 사전의 색인을 구함.
		if (i <= 50000) {
			i += 14175;
			i = i % 50000;
			if (i == 0)
				i = 50000;
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws, so the window
		// setup comes before the layout is inflated.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		displayMode = GamePrefs.getDeviceLanguage();

		bindViews();
		bindKeys();
		resetPrevColors();

		// Added at child index 0 so the drawing surface sits behind the canvas layout's other
		// children.
		StrokeView strokeView = new StrokeView(getApplicationContext());
		canvasLayout.addView(strokeView, 0);

		strokes = new ArrayList<StrokePoint>();

		input = "";

		// One listener serves all 31 keys. After most keys it redraws the input and refreshes the
		// neighbouring-word strip.
		for (int i = 0; i < 31; ++i) {
			keyButtons[i].setOnClickListener(view -> {
                switch (view.getId()) {
                    case R.id.g_ib_keyboard_key_clear:
                        strokes.clear(); // 필기 다시 시작
                        input = "";
                        moreFlag = 0;
                        break;

                    case R.id.g_ib_keyboard_key_bar:
                        input += "-";
                        break;

                    case R.id.g_ib_keyboard_key_space:
                        input += " ";
                        break;

                    // Mode 0 looks up the word directly; list modes run the full scan only when
                    // the text differs from the last submitted query.
                    case R.id.g_ib_keyboard_key_enter:
                        if (searchMode == 0) {
                            if (!input.equalsIgnoreCase(submittedQuery))
                                moreFlag = 0;
                            submitInput();
                            break;
                        }

                        if (!input.equalsIgnoreCase(submittedQuery)) {
                            // List searches need at least two non-blank characters, which keeps a
                            // one-letter scan from matching most of the vocabulary.
                            if (input.trim().length() < 2) {
                                DataFileUtils.makeToast(
                                        getResources().getString(R.string.too_short),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Set before the search starts so a skipped search reports "not found"
                            // instead of reusing the previous results.
                            lastMatchIndex = -1;
                            setupResultList();
                            startSearch();
                        }
                        break;
                    case R.id.g_ib_keyboard_key_back:
                        if (input.length() > 0)
                            input = input.substring(0, input.length() - 1);
                        else
                            DataFileUtils.playEffect(0, 1, getBaseContext());
                        break;

                    default:
                        // Input is capped at 22 characters. Returning here also skips the display
                        // refresh and the word-strip seek below.
                        if (input.length() >= 22) {
                            return;
                        }
                        // Only the 26 letter ids are checked. Key b sits at position 1 and is
                        // passed to intToChar as 98.
                        for (int k = 0; k < 26; k++) {
                            if (view.getId() == keyIds[k])
                                input = input + String.valueOf(
                                        DataFileUtils.intToChar(k + 97));
                        }
                        break;
                }

                inputView.setText(input);

                //입력단어에 대한 이전 단어 스크롤
                seekPrevWords(input);
            });
		}

	}

    @Override
    protected void onDestroy() {
        // Detaches drawables, closes a still-visible dialog and drops the large arrays before the
        // activity goes away.
        ViewUtils.unbindDrawables(getWindow().getDecorView());

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        strokes.clear();

        keyButtons = null;
        phoneticViews = null;
        resultAdapter = null;
        System.gc();

        super.onDestroy();
    }

    //--------Animation-----------Animation-----------Animation
    private void playSentenceAnimation(int n) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.sentence_ani);
        // Any value other than 1 animates the example sentence view.
        TextView currentView = (n == 1) ? infoViews[0] : infoViews[4];
        currentView.startAnimation(animation);
    }

    private void exitApp() {
        // Records result 1024 in GamePrefs before finishing with RESULT_OK.
        GamePrefs.setActivityResult(1024);
        setResult(RESULT_OK);
        finish();
    }

    //각단어별 리소스를 얻기 위한 영역
    private void showPhonetics() {
        // Builds the pronunciation strip: an opening frame, one drawable per character named "g"
        // plus the character's code point, then a closing frame.
        String drawName; // 각 발음에 대한프레임 리소스
        int resourceId;
        strokes.clear(); // 필기데이터 지움
        // Views 0..24 are hidden first so frames left over from a longer previous pronunciation do
        // not stay visible.
        for (int i = 0; i < 25; i++)
            phoneticViews[i].setVisibility(View.GONE);

        // A pronunciation of one character or none leaves every frame hidden.
        if (pronunciation.length() > 1) { // 발음이 두 글자 이상인 경우
            phoneticViews[0] = (ImageView) findViewById(R.id.g_iv_info_phonetic_00);
            phoneticViews[0].setImageResource(R.drawable.g91);
            phoneticViews[0].setVisibility(View.VISIBLE);

            for (int num = 0; num < pronunciation.length(); num++) {
                // A character whose code point is 4352 looks up drawable "g4352". If the name has
                // no drawable, getIdentifier returns 0.
                drawName = "g"
                        + String.valueOf(pronunciation.substring(num, num + 1)
                        .codePointAt(0)).trim();
                phoneticViews[num + 1].setVisibility(View.VISIBLE);

                if (drawName.length() > 0) { // 이름에 대응되는 id를 얻어냄
                    resourceId = getResources().getIdentifier(drawName,
                            "drawable", getPackageName());
                    phoneticViews[num + 1].setImageResource(resourceId);
                }
            }
            // For a 3-character pronunciation, the closing frame goes into view 4, after views 1
            // to 3.
            phoneticViews[pronunciation.length() + 1].setImageResource(R.drawable.g93);
            phoneticViews[pronunciation.length() + 1].setVisibility(View.VISIBLE);

        }
    }

    /**
     * Looks up the views and attaches clickListener. It must run after setContentView, and it
     * builds the first empty result list.
     */
    private void bindViews() {
        phoneticViews[0] = (ImageView) findViewById(R.id.g_iv_info_phonetic_00);
        phoneticViews[1] = (ImageView) findViewById(R.id.g_iv_info_phonetic_01);
        phoneticViews[2] = (ImageView) findViewById(R.id.g_iv_info_phonetic_02);
        phoneticViews[3] = (ImageView) findViewById(R.id.g_iv_info_phonetic_03);
        phoneticViews[4] = (ImageView) findViewById(R.id.g_iv_info_phonetic_04);
        phoneticViews[5] = (ImageView) findViewById(R.id.g_iv_info_phonetic_05);
        phoneticViews[6] = (ImageView) findViewById(R.id.g_iv_info_phonetic_06);
        phoneticViews[7] = (ImageView) findViewById(R.id.g_iv_info_phonetic_07);
        phoneticViews[8] = (ImageView) findViewById(R.id.g_iv_info_phonetic_08);
        phoneticViews[9] = (ImageView) findViewById(R.id.g_iv_info_phonetic_09);
        phoneticViews[10] = (ImageView) findViewById(R.id.g_iv_info_phonetic_10);
        phoneticViews[11] = (ImageView) findViewById(R.id.g_iv_info_phonetic_11);
        phoneticViews[12] = (ImageView) findViewById(R.id.g_iv_info_phonetic_12);
        phoneticViews[13] = (ImageView) findViewById(R.id.g_iv_info_phonetic_13);
        phoneticViews[14] = (ImageView) findViewById(R.id.g_iv_info_phonetic_14);
        phoneticViews[15] = (ImageView) findViewById(R.id.g_iv_info_phonetic_15);
        phoneticViews[16] = (ImageView) findViewById(R.id.g_iv_info_phonetic_16);
        phoneticViews[17] = (ImageView) findViewById(R.id.g_iv_info_phonetic_17);
        phoneticViews[18] = (ImageView) findViewById(R.id.g_iv_info_phonetic_18);
        phoneticViews[19] = (ImageView) findViewById(R.id.g_iv_info_phonetic_19);
        phoneticViews[20] = (ImageView) findViewById(R.id.g_iv_info_phonetic_20);
        phoneticViews[21] = (ImageView) findViewById(R.id.g_iv_info_phonetic_21);
        phoneticViews[22] = (ImageView) findViewById(R.id.g_iv_info_phonetic_22);
        phoneticViews[23] = (ImageView) findViewById(R.id.g_iv_info_phonetic_23);
        phoneticViews[24] = (ImageView) findViewById(R.id.g_iv_info_phonetic_24);
        phoneticViews[25] = (ImageView) findViewById(R.id.g_iv_info_phonetic_25);

        infoViews[0] = (TextView) findViewById(R.id.g_tv_info_word_en);
        infoViews[1] = (TextView) findViewById(R.id.g_tv_info_word_kor);
        infoViews[2] = (TextView) findViewById(R.id.g_tv_info_idiom);
        infoViews[3] = (TextView) findViewById(R.id.g_tv_info_example_1);
        infoViews[4] = (TextView) findViewById(R.id.g_tv_info_example_4);
        wordImage = (ImageView) findViewById(R.id.g_iv_info_wordImg);
        prevWordViews[0] = (TextView) findViewById(R.id.g_tv_prev_word_0);
        prevWordViews[1] = (TextView) findViewById(R.id.g_tv_prev_word_1);
        prevWordViews[2] = (TextView) findViewById(R.id.g_tv_prev_word_2);
        inputView = (TextView) findViewById(R.id.g_tv_keyboard_input);

        //----------------------------키패드 입력창에서 클릭--------------------------
        inputView = (TextView) findViewById(R.id.g_tv_keyboard_input);
        prevButton = (ImageButton) findViewById(R.id.g_tv_prev);
        nextButton = (ImageButton) findViewById(R.id.g_tv_next);
        moreButton = (ImageButton) findViewById(R.id.g_ib_keyboard_more);
        canvasLayout = (FrameLayout) findViewById(R.id.g_fl_drawing_canvas);
        infoLayout = (RelativeLayout) findViewById(R.id.g_rl_info);
        pointButton = (Button) findViewById(R.id.coin_point);
        // The coin button shows the stored puzzle points once, at creation.
        int point = UserPrefs.getPuzzlePoint();
        pointButton.setText(String.valueOf(point));
        loadingDialog = new ProgressDialog(Search_Activity.this, 2);
        listLayout = (LinearLayout) findViewById(R.id.g_list_layout);
        modeLabels = getResources().getStringArray(R.array.search_list);
        modeButton = (Button) findViewById(R.id.g_ib_dictionary);
        modeButton.setText(modeLabels[searchMode]);
        resultList = (ListView) findViewById(R.id.g_lv_search);
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        moreButton.setOnClickListener(clickListener);

        modeButton.setOnClickListener(clickListener);

        prevButton.setOnClickListener(clickListener);

        nextButton.setOnClickListener(clickListener);

        inputView.setOnClickListener(clickListener);

        infoViews[0].setOnClickListener(clickListener);

        infoViews[4].setOnClickListener(clickListener);

        prevWordViews[0].setOnClickListener(clickListener);
        prevWordViews[1].setOnClickListener(clickListener);
        prevWordViews[2].setOnClickListener(clickListener);

        setupResultList();

    }

    /**
     * Step 0 reads the word for entryNumber, step 1 reads the index at seed into entryNumber and
     * moreFlag, and step 2 renders entryNumber. prepareSearch uses step 1 and then step 0 for each
     * probe.
     */
    private void runStep(int step) {

        int[] combo;

        switch (step) {
            // 단어에 대한 파라미터들을 가져온다.
            case 0:
                currentWord = DataFileUtils.readVocaWord(entryNumber, 1);

                break;
            case 1:
                // combo[0] is the candidate record and combo[1] tells whether another index slot
                // should be probed.
                combo = DataFileUtils.readVocaIndex(seed);
                entryNumber = combo[0];
                moreFlag = combo[1];
                break;
            case 2:
                showEntry(DataFileUtils.readVocaRecord(entryNumber));
                showPhonetics();
                break;
        }
    }

    /**
     * The 31 buttons must all exist in the layout; the listener loop in onCreate dereferences
     * every slot.
     */
    private void bindKeys() {
        keyButtons[0] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_a);
        keyButtons[1] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_b);
        keyButtons[2] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_c);
        keyButtons[3] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_d);
        keyButtons[4] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_e);
        keyButtons[5] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_f);
        keyButtons[6] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_g);
        keyButtons[7] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_h);
        keyButtons[8] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_i);
        keyButtons[9] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_j);
        keyButtons[10] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_k);
        keyButtons[11] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_l);
        keyButtons[12] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_m);
        keyButtons[13] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_n);
        keyButtons[14] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_o);
        keyButtons[15] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_p);
        keyButtons[16] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_q);
        keyButtons[17] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_r);
        keyButtons[18] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_s);
        keyButtons[19] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_t);
        keyButtons[20] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_u);
        keyButtons[21] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_v);
        keyButtons[22] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_w);
        keyButtons[23] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_x);
        keyButtons[24] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_y);
        keyButtons[25] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_z);
        keyButtons[26] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_back);
        keyButtons[27] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_enter);
        keyButtons[28] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_bar);
        keyButtons[29] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_space);
        keyButtons[30] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_clear);
    }

    /**
     * Gray marks an unselected strip word; the strip click handlers switch the chosen one to dark
     * gray.
     */
    private void resetPrevColors() {
        for(int k = 0; k < 3; k++) {
            prevWordViews[k].setTextColor(Color.GRAY);
        }
    }

    /**
     * Turns matchIds[0..lastMatchIndex] into list items numbered from 1, reading each word and its
     * dictionary part, then tells the adapter to redraw.
     */
    private void appendMatches() {
        int k;
        int n;
        String word, part;
        WordEntry item;
        for (k = 0; k < lastMatchIndex + 1; k++) {

            n = k + 1;
            word = DataFileUtils.readVocaWord(matchIds[k], 1);
            part = DataFileUtils.readDictWord(
                    shiftIndex(matchIds[k]), displayMode);
            item = new WordEntry(1, n, word, part, false);
            resultItems.add(item);
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the exact-match lookup for the typed word and shows the first result. With more than
     * one match, it reveals the more button and plays sound 36.
     */
    private void submitInput() {
        if (!ready)
            return;

        input = input.trim();
        inputView.setText(input);
        int color = Color.GRAY;

        // Resets all strip colours so a new lookup clears the previous selection mark.
        for (int i = 0; i < 3; i++)
            prevWordViews[i].setTextColor(color);

        if (input.length() < 1)
            return;
        prepareSearch();

		moreButton.setVisibility(View.INVISIBLE);
		// resultCount is 0 when no probed index entry led to a record whose word equals the input,
		// ignoring case.
		if (resultCount == 0) {
			DataFileUtils.playSound(39, 1, 1.0f);
			DataFileUtils.makeToast(
					getResources().getString(R.string.not_found), Toast.LENGTH_SHORT).show();
			return;
		} else if (resultCount == 1) {
			entryNumber = resultIndices[resultIndex];
			runStep(2);

		} else {
			entryNumber = resultIndices[resultIndex];
			runStep(2);
			moreButton.setVisibility(View.VISIBLE);
			DataFileUtils.playSound(36, 1, 1.0f);
		}
	}

	/**
	 * Guard and trimming step for the background scan. submittedQuery is saved before trimming, so
	 * the Enter comparison uses the raw text.
	 */
	private void trimAndSearch() {
		if (!ready)
			return;

		submittedQuery = input;
		input = input.trim();

		if (input.length() < 1)
			return;

		findMatches();
	}

	/**
	 * Creates a fresh list and adapter each time, so a new scan never appends to old results.
	 */
	private void setupResultList() {
		resultItems = new ArrayList<WordEntry>();
		// Set the list adapter for the ListView
		resultAdapter = new WordAdapter(Search_Activity.this,
				R.layout.search_list, resultItems);

		// Set the adapter for the ListView
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Collects the records whose word equals the input, ignoring case. It starts from the index
	 * slot at wordToIndex(input) and moves the seed by 13 while the index keeps setting moreFlag
	 * to 1. currentWord is overwritten by each probed word.
	 */
	private void prepareSearch() {
		submittedQuery = input;
		input = input.trim();
		currentWord = input;

		// word is the variable for each word read from the vocabulary
		resultIndex = 1;
		resultCount = 0;

		seed = DataFileUtils.wordToIndex(currentWord);
		runStep(1);

		// Candidates at record 55772 or above are not collected. The first one is checked here,
		// and later ones are checked inside the loop.
		if (entryNumber < 55772) {
			runStep(0);
			if (input.equalsIgnoreCase(currentWord)) {
				resultCount++;
				resultIndices[resultCount] = entryNumber;
			}
			// The loop ends only when runStep(1) reads a moreFlag other than 1. For seed s, the
			// slots probed are s, s + 13, s + 26 and so on.
			while (moreFlag == 1) {
				seed += 13;
				runStep(1);
				runStep(0);

				if (input.equalsIgnoreCase(currentWord)) {
					if (entryNumber < 55772) {
						resultCount++;
						resultIndices[resultCount] = entryNumber;
					}
				}
			}
		}
	}

	/**
	 * Scans vocabulary records 3 through 55772 and stores every match for the current searchMode
	 * in matchIds. Mode 0 has no case, so it stores nothing.
	 */
	private void findMatches() {
		int limit = 55773;
		int k, n, z, p;
		String compare;

		n = input.length();
		lastMatchIndex = -1;
		for (k = 3; k < limit; k++) {
			currentWord = DataFileUtils.readVocaWord(k, 1);
			z = currentWord.length();
			switch (searchMode) {
			case 1: // begins with
				// A word shorter than the input can never match, so substring is only called when
				// n <= z.
				if (n <= z) {
					compare = currentWord.substring(0, n);
					if (input.equalsIgnoreCase(compare)) {
						lastMatchIndex++;
						matchIds[lastMatchIndex] = k;
					}
				}
				break;

			case 2: // ends with
				if (n <= z) {
					// Suffix check: input "ab" against "crab" gives z 4 and p 2, so "ab" is
					// compared ignoring case and matches.
					p = z - n;
					compare = currentWord.substring(p, z);
					if (input.equalsIgnoreCase(compare)) {
						lastMatchIndex++;
						matchIds[lastMatchIndex] = k;
					}
				}
				break;

			case 3: // contains
				// Unlike the prefix and suffix cases, String.contains is case-sensitive.
				if ((n <= z) && (currentWord.contains(input))) {
					lastMatchIndex++;
					matchIds[lastMatchIndex] = k;
				}
				break;
			}
		}
	}

	/**
	 * Shows three consecutive records from the sorted word file, starting at record n. Records are
	 * numbered from 1, and record r starts at byte (r - 1) * 22.
	 */
	public void loadPrevWords(int n) {
		final int RECORD_LENGTH = 22;
		byte[] rawBytes = new byte[RECORD_LENGTH];
		int actual;
		int cursor;

		actual = n;
		if (actual < 3)
			actual = 3;
		// The start is clamped into 3..wordCount-2 so all three reads stay inside the file. With
		// the default 18750, the highest start is 18748, whose page ends at record 18750.
		if (actual > wordCount - 2)
			actual = wordCount - 2;
		String fullPath = AppContext.getContext().getFilesDir().getPath();
		String filePath = (new StringBuilder(String.valueOf(fullPath)))
				.append("/Zalrotro/wordDir/vocssort.dat").toString();
		RandomAccessFile f;
		try {
			f = new RandomAccessFile(filePath, "r");
			// For actual 3, the reads start at offsets 44, 66 and 88.
			f.seek((actual * RECORD_LENGTH) - RECORD_LENGTH);
			f.read(rawBytes, 0, RECORD_LENGTH);
			String word = DataFileUtils.bytesToKsc(rawBytes, 0, 21);
			((TextView) findViewById(R.id.g_tv_prev_word_0)).setText(word);
			prevWords[0] = word;
			pageStart = actual;

			cursor = actual + 1;
			f.seek((cursor * RECORD_LENGTH) - RECORD_LENGTH);
			f.read(rawBytes, 0, RECORD_LENGTH);
			word = DataFileUtils.bytesToKsc(rawBytes, 0, 21);
			((TextView) findViewById(R.id.g_tv_prev_word_1)).setText(word);
			prevWords[1] = word;

			cursor = actual + 2;
			f.seek(cursor * RECORD_LENGTH - RECORD_LENGTH);
			f.read(rawBytes, 0, RECORD_LENGTH);
			word = DataFileUtils.bytesToKsc(rawBytes, 0, 21);
			((TextView) findViewById(R.id.g_tv_prev_word_2)).setText(word);
			prevWords[2] = word;
			f.close();
			// Only reached if all three reads succeed; any failure leaves ready unchanged.
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions the word strip at the first sorted record not less than keys. A per-letter table
	 * gives the starting record, then the code scans forward one 22-byte record at a time.
	 */
	public void seekPrevWords(String keys) { // 입력단어에 대한 이전 단어 목록
		final int RECORD_LENGTH = 22;
		int actual;
		int firstRecord;
		String word;
		byte[] rawBytes = new byte[RECORD_LENGTH];
		if (keys.length() < 1)
			return;
		String c = keys.substring(0, 1);
		int firstLetter, cursor = 0;
		// Code 97 is subtracted, so a leading 'a' gives 0. Anything outside 0..25, such as a bar
		// or space, starts the scan at record 3.
		firstLetter = c.charAt(0) - 97;
		int[] map = { 3, 1400, 2400, 4200, 5350, 6250, 7100, 7650, 8260, 9300,
				9430, 9530, 10070, 10900, 11000, 11500, 13300, 13400, 14400,
				16400, 17300, 17700, 18000, 18200, 18500, 18600, 18704 };
		if (firstLetter > -1 && firstLetter < 26)
			cursor = map[firstLetter];
		else
			cursor = 3;
		String fullPath = AppContext.getContext().getFilesDir().getPath();
		String filePath = (new StringBuilder(String.valueOf(fullPath)))
				.append("/Zalrotro/wordDir/vocssort.dat").toString();
		RandomAccessFile f;
		try {
			f = new RandomAccessFile(filePath, "r");
			// The record count comes from the actual file length and also feeds the clamp in
			// loadPrevWords.
			this.wordCount = (int) f.length() / 22;
			word = "a";
			// The comparison uses compareTo and starts from "a". Keys "a" never enter the loop, so
			// slot 1 shows the literal "a". Keys "b" read record 1400 first and stop as soon as a
			// record is not less than "b".
			while ((keys.compareTo(word) > 0) && (cursor < this.wordCount)) {
				f.seek((cursor * RECORD_LENGTH) - RECORD_LENGTH);
				f.read(rawBytes, 0, RECORD_LENGTH);
				word = DataFileUtils.bytesToKsc(rawBytes, 0, RECORD_LENGTH - 1);
				cursor++;
			}
			((TextView) findViewById(R.id.g_tv_prev_word_1)).setText(word);
			prevWords[1] = word;

			// Slot 2 reads record cursor, and slot 0 reads cursor-2 (clamped to 3). Both count
			// from the post-loop cursor, which is already one past the matched record.
			f.seek((cursor * RECORD_LENGTH) - RECORD_LENGTH);
			f.read(rawBytes, 0, RECORD_LENGTH);
			word = DataFileUtils.bytesToKsc(rawBytes, 0, RECORD_LENGTH - 1);
			((TextView) findViewById(R.id.g_tv_prev_word_2)).setText(word);
			prevWords[2] = word;

			// For keys "a" the cursor stays 3, so both slot 2 and slot 0 read record 3 after the
			// clamp.
			firstRecord = (cursor - 2);
			if (firstRecord < 3)
				firstRecord = 3;
			f.seek((firstRecord * RECORD_LENGTH) - RECORD_LENGTH);
			f.read(rawBytes, 0, RECORD_LENGTH);
			word = DataFileUtils.bytesToKsc(rawBytes, 0, RECORD_LENGTH - 1);
			((TextView) findViewById(R.id.g_tv_prev_word_0)).setText(word);
			prevWords[0] = word;
			pageStart = firstRecord;

			f.close();
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back goes through exitApp to set the result, and the event is then still passed to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drawing surface for the canvas. It records touch positions into the outer strokes list and
	 * draws them in red.
	 */
	protected class StrokeView extends View {

		private StrokeView(Context context) {
			super(context);
			// Initialises the outer activity's strokePaint, so the paint exists once this view is
			// built in onCreate.
			strokePaint = new Paint();
			strokePaint.setColor(Color.RED);
			strokePaint.setStrokeWidth(DataFileUtils.dpToPx(2.0f));
			strokePaint.setAntiAlias(true);
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			int action;
			action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A down event starts a new stroke, so the point is not joined to the previous
				// one.
				strokes.add(new StrokePoint(event.getX(), event.getY(), false));
				break;

			case MotionEvent.ACTION_MOVE:
				strokes.add(new StrokePoint(event.getX(), event.getY(), true));
				break;
			}

			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Requesting another draw from inside onDraw keeps the view redrawing continuously.
			invalidate();
			canvas.drawColor(Color.TRANSPARENT);
			// Point 0 is only used as the start of a segment to point 1. From index 1 on, each
			// point joins its predecessor with a line when it is connected, and is drawn as a dot
			// otherwise.
			for (int i = 1; i < strokes.size(); i++) {
				if (strokes.get(i).connected) {
					canvas.drawLine(strokes.get(i - 1).x,
							strokes.get(i - 1).y, strokes.get(i).x,
							strokes.get(i).y, strokePaint);

				} else {
					canvas.drawPoint(strokes.get(i).x, strokes.get(i).y,
							strokePaint);
				}
			}
		}
	}

	private static class StrokePoint {
		float x, y;
		/**
		 * True when the point continues a stroke from the previous point in the list.
		 */
		boolean connected;

		private StrokePoint(float x, float y, boolean connected) {
			this.x = x;
			this.y = y;
			this.connected = connected;
		}
	}

}
