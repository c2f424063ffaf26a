/*
 * Runs an anagram crossword game. A down word sits in the middle of a square board and one across
 * word crosses each of its letters, and the player rebuilds the selected word from shuffled letter
 * keys while its clue is shown. A PuzzleWorker thread runs generatePuzzle, which picks words from
 * the level's word list into build arrays (letterGrid, cellWordId, clueGrid, foundWords).
 * startGame then has centerBoard copy and centre those into the play arrays (tileLetters,
 * tileState, clueTable, answers) that TileAdapter draws, and it restarts the worker so the next
 * puzzle is built while this one is played. Keys feed typed, and once typed is as long as the
 * word, checkAnswer scores it, reveals rows and either moves to the next unsolved word or ends the
 * round. usedFlags is loaded from puzzleused.idx and kept in step through
 * DataFileUtils.markPuzzleUsed; it records which words were used or solved and steers which words
 * get picked.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.utils.SpeechUtils;
import com.zalrotro.korea.utils.WordRecordParser;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.ViewUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class Anagram_Activity extends Activity {
	/**
	 * Number of filled word slots, word 1 included. centerBoard sets it from foundCount, and it
	 * bounds the slot loops in checkAnswer and animateResult.
	 */
	private int wordCount = 0;
	/**
	 * Makes the first generatePuzzle call load the word list on the worker thread; later puzzles
	 * reuse dictWords and wordIds.
	 */
	private boolean firstLoad = true;

	/**
	 * Runs generatePuzzle on a fresh Thread built around this object, moving through init, ready,
	 * running and stop. Each method acts from one state only, so start and stop calls out of order
	 * are ignored. The object is handed to new Thread rather than started itself.
	 */
	class PuzzleWorker extends Thread implements Runnable {
		Thread worker = null;
		/**
		 * States are compared with equals, so currentState() can be matched against the same
		 * literals, as checkAnswer does with "running".
		 */
		String stateInit = "init", stateReady = "ready", stateRunning = "running", stateStop = "stop";
		String state = stateInit;

		public String currentState() {
			return state;
		}

		/**
		 * Returns to init so startWorker accepts another start; startGame and generatePuzzle call
		 * it after stopWorker.
		 */
		public void reset() {
			state = stateInit;
		}

		public void startWorker() {
			if (!state.equals(stateInit))
				return;
			// Ready is set before the start, or run could still see init and return.
			state = stateReady;
			worker = new Thread(this);
			worker.start();
		}

		/**
		 * Only a running worker is stopped: the state goes to stop, the thread is interrupted and
		 * the reference dropped. From any other state this does nothing, so reset must still
		 * follow before a restart.
		 */
		public void stopWorker() {
			if (!state.equals(stateRunning))
				return;
			state = stateStop;
			worker.interrupt();
			worker = null;
		}

		/**
		 * Refuses to run unless startWorker set ready, then stays in running for the whole of
		 * generatePuzzle; this is how checkAnswer tells that the next puzzle is still being built.
		 * An exception is printed and leaves the state where it was when it was thrown.
		 */
		@Override
		public void run() {
			try {
				if (!state.equals(stateReady))
					return;
				state = stateRunning;
				generatePuzzle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Count of words placed in the build arrays. Slot 1 holds word 1 and cross words take slots 2
	 * upward. It stays 0 while word 1 is chosen, which changes the rules in applyUsedFlagRule and
	 * pickPuzzleWord.
	 */
	private int foundCount = 0;

	/**
	 * Feeds the board GridView one square tile per cell, gridSize * gridSize in all, reading
	 * tileState, tileLetters and tileRevealed from the play arrays that centerBoard fills.
	 */
	public class TileAdapter extends BaseAdapter {
		private Context context;

		public TileAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return gridSize * gridSize;
		}

		@Override
		public Object getItem(int position) {
			return tileState[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A position maps to column pos % gridSize and row pos / gridSize; with gridSize 13,
		 * position 30 is column 4, row 2, read as tileLetters[4][2]. State 0 is an empty cell, 1 a
		 * cell of word 1 drawn blank in its own colour, and any other slot number a cross-word
		 * cell that shows its letter only once revealed.
		 */
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			SquareImageView tv = null;
			if (view == null) {
				tv = new SquareImageView(context);
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
				tv.setScaleType(ImageView.ScaleType.FIT_XY);
				tv.setPadding(0, 0, 0, 0);
			} else
				tv = (SquareImageView) view;

			switch (tileState[pos]) {
			case 0:
				tv.setBackgroundResource(tileImages[0]);
				break;
			case 1: {
				int col = pos % gridSize;
				int row = pos / gridSize;
				char c = tileLetters[col][row].charAt(0);
				tv.setBackgroundResource(tileImages[4]);
				startSizeAnimation(tv);
			}
				break;
			default: {

				int col = pos % gridSize;
				int row = pos / gridSize;
				char c = tileLetters[col][row].charAt(0);
				int index = c - 'a';
				// A revealed cross-word tile shows its letter, from set A in theme mode 0 and from
				// set C otherwise. It is also recorded in tileCorrect, so later highlight redraws
				// keep showing it.
				if (tileRevealed[pos] == 1) {
					tv.setBackgroundResource((themeMode == 0 ? cellImagesA
							: cellImagesC)[index]);
					tileCorrect[pos] = 1;
				} else
					tv.setBackgroundResource(tileImages[3]);
				tv.setImageResource(tileImages[2]);
			}
				break;
			}
			return tv;
		}
	}

	/**
	 * Returns 0 only for a word of 12 or more letters whose count of distinct letters exceeds 12
	 * or gridSize, and 1 otherwise. Each letter becomes 0 to 25 and is counted only when it is not
	 * already in seen. Example: with gridSize 11, a 12-letter word with all letters different
	 * gives 12 > 11 and returns 0, while a 12-letter word with 11 distinct letters returns 1.
	 */
	private int isValidWord(String word) {
		int newLetter;
		int isNew;
		int[] seen = new int[15];
		String[] chars = new String[15];

		int length = word.length();
		if (length < 12)
			return 1;
		for (int i = 0; i < length; i++) {
			chars[i] = word.substring(i, i + 1);
		}
		int charCount = 0;
		for (int k = 0; k < length; k++) {
			seen[k] = -1; // clear all
			newLetter = chars[k].charAt(0) - 97;
			isNew = 1;
			for (int j = 0; j < k; j++) {
				if (newLetter == (seen[j])) {
					isNew = 0;
				}
			}
			if (isNew == 1) {
				seen[charCount] = newLetter;
				charCount++;
			}
		}
		if (charCount > 12 || charCount > gridSize)
			return 0;
		else
			return 1;
	}

	/**
	 * The word's length chooses between two checks. A word of other than one letter is looked up
	 * in foundWords[1..foundCount], ignoring case. A single-letter word, such as the "x" callers
	 * pass, only asks whether slot index is still unsolved in wordSolved. Either way 1 means free
	 * and 0 means taken.
	 */
	private int isUnusedWord(String word, int index) {
		String foundWord;
		int result = 1;
		if (word.length() != 1) {
			for (int k = 1; k < foundCount + 1; k++) {
				foundWord = foundWords[k];
				if (foundWord.equalsIgnoreCase(word)) {
					return 0;
				}
			}
		} else {
			if (wordSolved[index] == 1)
				result = 0;
		}

		return result;
	}

	/**
	 * Paints board tiles for the word being typed, using keyCell to map the word's letter
	 * positions to grid cells. Mode 1 shows a typed letter at position innerIndex, mode 2 restores
	 * the tile at innerIndex after a backspace, and mode 3 restores every tile of the word after a
	 * wrong answer or a clear. Any other mode does nothing.
	 */
	private void markTile(String letterStr, int mode, int innerIndex) {
		switch (mode) {
		case 1:
			try {
				ImageView tile = (ImageView) tileGrid.getChildAt(keyCell[innerIndex]);
				int letterIndex = letterStr.charAt(0) - 97;
				tile.setBackgroundResource(cellImagesC[letterIndex]);
				tile.startAnimation(AnimationUtils.loadAnimation(
						AppContext.getContext(), R.anim.size_middle_ani));
				return;
			} catch (Exception e) {
				// A failed cast or lookup breaks out of the switch to the toast at the end instead
				// of returning.
				break;
			}
		case 2:
			try {
				ImageView tile = (ImageView) tileGrid.getChildAt(keyCell[innerIndex]);
				int newImg;
				// An unrevealed tile off word 1's column goes back to the hidden look with the
				// row-highlight foreground, and one on that column takes word 1's background. A
				// revealed tile shows the answer's letter at that position from set A.
				if (tileRevealed[keyCell[innerIndex]] != 1) {
					if (keyCell[innerIndex] % gridSize != wordStart[1] % gridSize) {
						tile.setBackgroundResource(tileImages[3]);
						tile.setImageResource(tileImages[1]);
						return;
					}
					newImg = tileImages[4];
				} else {
					String letter = innerIndex < 1 ? answers[currentWord].substring(0, 1)
							: answers[currentWord].substring(innerIndex, innerIndex + 1);
					newImg = cellImagesA[letter.charAt(0) - 97];
				}
				tile.setBackgroundResource(newImg);
				return;
			} catch (Exception e) {
				break;
			}
		case 3:
			try {
				// Applies the same per-tile rules as mode 2 to all wordLength tiles, except that
				// revealed tiles on word 1's column are skipped and keep what they show.
				for (int k = 0; k < wordLength; k++) {
					ImageView tile = (ImageView) tileGrid.getChildAt(keyCell[k]);
					if (tileRevealed[keyCell[k]] != 1) {
						if (keyCell[k] % gridSize != wordStart[1] % gridSize) {
							tile.setBackgroundResource(tileImages[3]);
							tile.setImageResource(tileImages[1]);
							continue;
						}
						tile.setBackgroundResource(tileImages[4]);
					} else {
						int letterIndex = answers[currentWord].substring(k, k + 1).charAt(0) - 97;
						if (keyCell[k] % gridSize == wordStart[1] % gridSize)
							continue;
						tile.setBackgroundResource(cellImagesA[letterIndex]);
					}
				}
				return;
			} catch (Exception e) {
				break;
			}
		default:
			return;
		}
		Toast.makeText(getApplicationContext(), "1117 line", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the right or wrong mark and builds a 500 ms timer in roundTimer that ticks every 250
	 * ms; checkAnswer starts it after this returns. The mark is shown and pulsed on each tick.
	 */
	private void animateResult() {
		if (lastAnswerOk) {
			resultImage.setBackgroundResource(R.drawable.word_true);
		} else {
			resultImage.setBackgroundResource(R.drawable.word_false);
		}

		// show delay
		roundTimer = new CountDownTimer(500, 250) {
			@Override
			public void onTick(long millisUntilFinished) {
				resultImage.setVisibility(View.VISIBLE);
				startSizeAnimation(resultImage);
			}

			// After the mark, the keyboard is laid out again for the current word. layoutWord
			// returns 0 when the word has no hidden tile or the round is over, so the loop steps
			// currentWord through slots 0 to wordCount, wrapping, for at most gridSize + 1 more
			// tries. With wordCount 5, the order after slot 3 is 4, 5, 0, 1. The clue then follows
			// whichever slot it stopped on.
			@Override
			public void onFinish() {
				int counter = 0;
				int columns;

				resultImage.setVisibility(View.GONE);

				columns = layoutWord(answers[currentWord],
						wordStart[currentWord], wordType[currentWord]);

				while (columns == 0 && counter <= gridSize) {
					counter++;
					currentWord = (currentWord + 1) % (wordCount + 1);

					columns = layoutWord(answers[currentWord],
							wordStart[currentWord], wordType[currentWord]);
				}
				showClue(clueTable[modeIndex][currentWord]);
			}
		};
	}

	/**
	 * Sets the board background to gradients[i], so i must be 0 to 4, and rewrites tile image
	 * slots 0, 1 and 4. Every branch assigns the same drawables, so only the gradient differs
	 * between themes.
	 */
	private void applyTheme(int i) {
		boardLayout.setBackgroundResource(gradients[i]);
		tileImages[0] = R.drawable.cell_basic10;
		switch (i) {
		case 0:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		case 1:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		case 2:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		case 3:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		case 4:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		default:
			tileImages[1] = R.drawable.n_img_cell_blue01;
			tileImages[4] = R.drawable.cell_pink;
			break;
		}
	}

	/**
	 * Ids of the 16 keyboard views in keyViews order: 12 letter keys, then back, clear, pass and
	 * hint. The click listener matches only the first 12 to find a letter key's index.
	 */
	private int[] keyIds = { R.id.g_ib_keyboard_key_1,
			R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5,
			R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7,
			R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9,
			R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
			R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_back, R.id.g_ib_keyboard_key_clear,
			R.id.g_ib_keyboard_key_pass, R.id.g_ib_keyboard_key_hint };
	/**
	 * Letter tile images indexed by letter minus 'a', 0 for a to 25 for z. Set A shows revealed
	 * cross-word letters.
	 */
	private int[] cellImagesA = { R.drawable.n_img_puzzle_cell01_a,
			R.drawable.n_img_puzzle_cell01_b, R.drawable.n_img_puzzle_cell01_c,
			R.drawable.n_img_puzzle_cell01_d, R.drawable.n_img_puzzle_cell01_e,
			R.drawable.n_img_puzzle_cell01_f, R.drawable.n_img_puzzle_cell01_g,
			R.drawable.n_img_puzzle_cell01_h, R.drawable.n_img_puzzle_cell01_i,
			R.drawable.n_img_puzzle_cell01_j, R.drawable.n_img_puzzle_cell01_k,
			R.drawable.n_img_puzzle_cell01_l, R.drawable.n_img_puzzle_cell01_m,
			R.drawable.n_img_puzzle_cell01_n, R.drawable.n_img_puzzle_cell01_o,
			R.drawable.n_img_puzzle_cell01_p, R.drawable.n_img_puzzle_cell01_q,
			R.drawable.n_img_puzzle_cell01_r, R.drawable.n_img_puzzle_cell01_s,
			R.drawable.n_img_puzzle_cell01_t, R.drawable.n_img_puzzle_cell01_u,
			R.drawable.n_img_puzzle_cell01_v, R.drawable.n_img_puzzle_cell01_w,
			R.drawable.n_img_puzzle_cell01_x, R.drawable.n_img_puzzle_cell01_y,
			R.drawable.n_img_puzzle_cell01_z };

	/**
	 * Alternative letter set that loadSettings copies over set C when the saved cell colour is 1.
	 */
	private int[] cellImagesB = { R.drawable.n_img_puzzle_cell02_a,
			R.drawable.n_img_puzzle_cell02_b, R.drawable.n_img_puzzle_cell02_c,
			R.drawable.n_img_puzzle_cell02_d, R.drawable.n_img_puzzle_cell02_e,
			R.drawable.n_img_puzzle_cell02_f, R.drawable.n_img_puzzle_cell02_g,
			R.drawable.n_img_puzzle_cell02_h, R.drawable.n_img_puzzle_cell02_i,
			R.drawable.n_img_puzzle_cell02_j, R.drawable.n_img_puzzle_cell02_k,
			R.drawable.n_img_puzzle_cell02_l, R.drawable.n_img_puzzle_cell02_m,
			R.drawable.n_img_puzzle_cell02_n, R.drawable.n_img_puzzle_cell02_o,
			R.drawable.n_img_puzzle_cell02_p, R.drawable.n_img_puzzle_cell02_q,
			R.drawable.n_img_puzzle_cell02_r, R.drawable.n_img_puzzle_cell02_s,
			R.drawable.n_img_puzzle_cell02_t, R.drawable.n_img_puzzle_cell02_u,
			R.drawable.n_img_puzzle_cell02_v, R.drawable.n_img_puzzle_cell02_w,
			R.drawable.n_img_puzzle_cell02_x, R.drawable.n_img_puzzle_cell02_y,
			R.drawable.n_img_puzzle_cell02_z };

	/**
	 * Letter set for typed letters and for word 1's revealed tiles; loadSettings may overwrite it
	 * with set B.
	 */
	private int[] cellImagesC = { R.drawable.n_img_puzzle_cell03_a,
			R.drawable.n_img_puzzle_cell03_b, R.drawable.n_img_puzzle_cell03_c,
			R.drawable.n_img_puzzle_cell03_d, R.drawable.n_img_puzzle_cell03_e,
			R.drawable.n_img_puzzle_cell03_f, R.drawable.n_img_puzzle_cell03_g,
			R.drawable.n_img_puzzle_cell03_h, R.drawable.n_img_puzzle_cell03_i,
			R.drawable.n_img_puzzle_cell03_j, R.drawable.n_img_puzzle_cell03_k,
			R.drawable.n_img_puzzle_cell03_l, R.drawable.n_img_puzzle_cell03_m,
			R.drawable.n_img_puzzle_cell03_n, R.drawable.n_img_puzzle_cell03_o,
			R.drawable.n_img_puzzle_cell03_p, R.drawable.n_img_puzzle_cell03_q,
			R.drawable.n_img_puzzle_cell03_r, R.drawable.n_img_puzzle_cell03_s,
			R.drawable.n_img_puzzle_cell03_t, R.drawable.n_img_puzzle_cell03_u,
			R.drawable.n_img_puzzle_cell03_v, R.drawable.n_img_puzzle_cell03_w,
			R.drawable.n_img_puzzle_cell03_x, R.drawable.n_img_puzzle_cell03_y,
			R.drawable.n_img_puzzle_cell03_z };

	/**
	 * Keyboard key faces indexed by letter minus 'a'; layoutWord picks one per shuffled letter.
	 */
	private int[] keyImages = { R.drawable.n_btn_keyboard_a,
			R.drawable.n_btn_keyboard_b, R.drawable.n_btn_keyboard_c,
			R.drawable.n_btn_keyboard_d, R.drawable.n_btn_keyboard_e,
			R.drawable.n_btn_keyboard_f, R.drawable.n_btn_keyboard_g,
			R.drawable.n_btn_keyboard_h, R.drawable.n_btn_keyboard_i,
			R.drawable.n_btn_keyboard_j, R.drawable.n_btn_keyboard_k,
			R.drawable.n_btn_keyboard_l, R.drawable.n_btn_keyboard_m,
			R.drawable.n_btn_keyboard_n, R.drawable.n_btn_keyboard_o,
			R.drawable.n_btn_keyboard_p, R.drawable.n_btn_keyboard_q,
			R.drawable.n_btn_keyboard_r, R.drawable.n_btn_keyboard_s,
			R.drawable.n_btn_keyboard_t, R.drawable.n_btn_keyboard_u,
			R.drawable.n_btn_keyboard_v, R.drawable.n_btn_keyboard_w,
			R.drawable.n_btn_keyboard_x, R.drawable.n_btn_keyboard_y,
			R.drawable.n_btn_keyboard_z };

	/**
	 * Tile image slots: 0 empty cell, 1 foreground marking the selected row, 2 normal foreground,
	 * 3 hidden cross-word cell, 4 cell on word 1's column. applyTheme rewrites slots 0, 1 and 4.
	 */
	private int[] tileImages = { R.drawable.n_img_puzzle_cell01, // basic
																	// 0
			R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_box00,
			R.drawable.n_img_puzzle_cell01, R.drawable.n_img_cell_blue01 };

	private int[] gradients = { R.drawable.gradient0,
			R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3,
			R.drawable.gradient4 };

	/**
	 * Life display indexed by wrongTries from 0 to 3; refreshLifeImage leaves the image alone for
	 * higher counts.
	 */
	private int[] lifeImages = { R.drawable.n_img_common_life_01,
			R.drawable.n_img_common_life_02, R.drawable.n_img_common_life_03,
			R.drawable.n_img_common_life_04 };

	/**
	 * Words of the loaded level list, each at the same index as its id in wordIds. loadWordList
	 * fills entries 0 to wordLimit, so a list can hold at most 10000 words.
	 */
	private String dictWords[] = new String[10000];

	/**
	 * Board side length. loadSettings sets it to sizeOption * 2 + 11, giving 11, 13 or 15 for
	 * options 0 to 2. The 15 by 15 and 225-cell arrays below cap it at 15.
	 */
	private int gridSize = 15;
	/**
	 * Play-grid letters indexed [column][row], copied from letterGrid by centerBoard with the
	 * centring shift.
	 */
	private String[][] tileLetters = new String[15][15];
	/**
	 * Play clues indexed [row][slot]. Row 0 is the English text, row 1 the translated text and row
	 * 2 the example sentence; modeIndex picks the row shown.
	 */
	private String[][] clueTable = new String[3][30];
	private boolean hintTaken = false;
	/**
	 * Per slot, the play-grid cell where the word starts. The row is wordStart / gridSize and the
	 * column is wordStart % gridSize, so wordStart[1] % gridSize is word 1's column.
	 */
	private int[] wordStart = new int[30];
	/**
	 * Per slot, the direction: 1 is across and anything else is down. Word 1 keeps 0 and so is
	 * laid out down.
	 */
	private int[] wordType = new int[30];
	private String[] answers = new String[30];
	/**
	 * Per slot, 1 once solved; revealAllTiles sets every slot to 1.
	 */
	private byte[] wordSolved = new byte[30];
	/**
	 * Per slot, the word id that usedFlags and markPuzzleUsed are indexed by.
	 */
	private int[] slotWordIds = new int[30];
	/**
	 * Word ids of the loaded list, replaced by loadWordList; wordIds[k] is the id of dictWords[k].
	 */
	private int[] wordIds = new int[10000];
	/**
	 * Per cell, the slot number of the first word placed there, or 0 when empty. Word 1 is placed
	 * first, so its cells, crossings included, hold 1.
	 */
	private int[] tileState = new int[225];
	/**
	 * Per cell, 1 once a solved row has revealed the letter. layoutWord treats a word with no
	 * unrevealed cell as done.
	 */
	private int[] tileRevealed = new int[225];
	/**
	 * Per cell, 1 when the tile should keep showing its letter while highlights are redrawn.
	 */
	private int[] tileCorrect = new int[225];

	/**
	 * Build-side counterpart of tileState, written by placeWord and read by centerBoard.
	 */
	private int[] cellWordId = new int[225];
	private int[] cellFlags = new int[225];

	/**
	 * For each typed position, the index of the key that gave the letter, so a backspace can give
	 * that key back.
	 */
	private int[] keyOrder = new int[15];
	/**
	 * Presses left per key. layoutWord sets each to 1, and a key is disabled when its count
	 * reaches 0.
	 */
	private int[] keyCounts = new int[15];
	/**
	 * Counts that the clear key restores.
	 */
	private int[] keyInitial = new int[15];
	/**
	 * Letter index 0 to 25 shown on each key after shuffling.
	 */
	private int[] keyLetterIdx = new int[15];

	/**
	 * Board cell for each letter position of the word being typed, filled by layoutWord and
	 * overwritten by revealRow.
	 */
	private int[] keyCell = new int[15];

	private String englishClue = null, translatedClue, exampleClue = null;

	/**
	 * Last valid index into wordIds and dictWords once loadWordList has run.
	 */
	private int wordLimit = 2;
	private int wordStartIdx = 0;
	/**
	 * Two thirds of the list length; saveProgress(1) clears the list's flags once usedCount passes
	 * it.
	 */
	private int usedLimit;
	private int letterCount;
	private int currentId = 3;
	private int wordLength;
	private int bestScore = 0;
	/**
	 * Becomes 1 at the first startGame and goes back to 0 on restart. Together with roundOver, it
	 * tells generatePuzzle whether to start the round itself.
	 */
	private int roundStarted = 0;
	private int usedCount = 0;
	private int solvedCount = 0;
	private int score = 0;
	private int stageCounter = 0;
	/**
	 * Bonus points collected during a round, which createRoundTimer's count-up adds to score.
	 */
	private int roundScore = 0;
	private int tickCount = 0;
	private int lastIndex;
	private int currentWord = 1;
	private int finished = 0;
	/**
	 * Saved puzzle type. A nonzero value keeps the list's used flags when loading, the value 1
	 * makes word 1 refuse solved words, and submitWord multiplies points by hardMode + 1.
	 */
	private int hardMode;
	/**
	 * Per word id: 0 free, 2 used as a cross word, 8 solved or used as word 1. It is loaded from
	 * puzzleused.idx, so every word id must be below its length.
	 */
	private byte usedFlags[] = new byte[46621];
	private int[] wordSource = new int[30];
	/**
	 * At 0 the back key leaves at once. The first letter key sets it to 1, after which back opens
	 * the exit dialog, and a restart sets 0 again.
	 */
	private int backMode = 0;
	private int cellColorMode;
	private int bestStage = 0;
	private int stage = 0;
	private int[] stageBest = new int[6];
	private int levelGroup;
	/**
	 * Build-grid anchors: centerCol is word 1's column, centerRow is the row the next cross word
	 * goes on, and a cross word must fit between columns minIndex and maxIndex.
	 */
	private int centerCol, centerRow, minIndex, maxIndex;
	/**
	 * Build-side start cell, score and direction per slot; centerBoard copies wordIndex and
	 * wordDirection into wordStart and wordType.
	 */
	private int[] wordIndex = new int[30];
	private int[] wordScore = new int[30];
	private int[] wordDirection = new int[30];

	/**
	 * At 0 the adapter shows revealed cross-word letters from set A; startGame resets it to 0 each
	 * round.
	 */
	private int themeMode = 0;

	/**
	 * Hint points stored in UserPrefs; each hint spends one.
	 */
	private int hintPoints = 0;
	private int themeIndex;
	private int sizeOption;
	private int clueType;
	/**
	 * Row of clueTable and clueGrid that is shown, chosen in loadSettings.
	 */
	private int modeIndex;

	/**
	 * Build-grid letters indexed [column][row], cleared by resetBoard and filled by placeWord.
	 */
	private String[][] letterGrid = new String[15][15];
	private String[][] clueGrid = new String[3][30];

	/**
	 * Build-side words by slot. Slot 0 stays empty and slot 1 is word 1.
	 */
	private String[] foundWords = new String[30];
	private int soundOn;
	/**
	 * Wrong answers and passes counted together; the game ends when this passes 2.
	 */
	private int wrongTries = 0;
	private int extraCount = 0;

	private File wordDataDir;

	/**
	 * Build-grid column on which the shared letter of the next cross word must land.
	 */
	private int anchorIndex;

	private ImageView[] keyViews = new ImageView[16];
	private ImageView resultImage;
	private ImageButton nextButton;

	private TextView clueText;
	private ImageView lifeImage;
	private RelativeLayout boardLayout;
	private RelativeLayout titleLayout;
	private ProgressBar progress;

	private TextView scoreText;
	private TextView dictionaryTitleText;

	private String[] titles = new String[6];
	private TextView roundPointsText;
	/**
	 * Letters typed so far; when the length reaches wordLength, submitWord runs.
	 */
	private String typed = "";
	/**
	 * True from the end of a round until startGame. While it is set, layoutWord refuses to lay out
	 * keys and generatePuzzle hands a finished puzzle straight to startGame.
	 */
	private boolean roundOver = false;
	/**
	 * Clue text as last shown in row 2, masked or not, for reading aloud when the clue is tapped.
	 */
	private String currentClue;

	private GridView tileGrid;

	/**
	 * Holds either the answer-mark timer from animateResult or the score count-up from
	 * createRoundTimer; each new one replaces the other.
	 */
	private CountDownTimer roundTimer;
	private Button hintButton;
	private int[] wordValue = new int[30];

	private PuzzleWorker worker;

	public Handler handler = new Handler();

	/**
	 * Set while a hint solves a word, so checkAnswer neither scores the word nor saves it as used.
	 */
	public boolean hintFlag = false;
	public boolean busy = false;
	/**
	 * True while generatePuzzle writes the build arrays; startGame and the back key check it.
	 */
	private boolean generating = false;

	/**
	 * The handler is created with the activity on the main thread, so startGame runs there even
	 * though the worker sends the message. A null worker, after onDestroy or a back press during a
	 * build, stops a late message from starting a game.
	 */
	private Handler puzzleReadyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && Anagram_Activity.this.worker != null) {
				Anagram_Activity.this.startGame();
			}
		}
	};
	/**
	 * saveProgress(0) sets it to the number of the list's words flagged as solved, checkAnswer
	 * raises it, and saveProgress(1) passes it to continueAddress.
	 */
	private int usedTotal = 0;
	private boolean lastAnswerOk = false;

	private TileAdapter tileAdapter;
	private boolean lastStageShown = false;

	// offsets word ids below 50000 before looking up their hint text
	private int dictRecordNumber(int wordId) {
		// Example: id 40000 gives (40000 + 14175) % 50000 = 4175, id 100 gives 14275, and an id of
		// 50000 or more is returned as it is.
		int recordOffset = 14175;
		if (wordId < 50000) {
			wordId = (wordId + recordOffset) % 50000;
		}
		return wordId;
	}

	/**
	 * Compares the typed text with every slot from 1 to wordCount and returns 1 if any matched or
	 * the puzzle is complete, otherwise 0. A match on word 1, or on the last unsolved cross word,
	 * ends the round. Any other match reveals that row, counts the word as solved and moves the
	 * selection to the first unsolved slot from 2 on.
	 */
	private int checkAnswer(String typedString) {
		int updateCounter;
		int index;

		index = 1;
		updateCounter = 0;

		lastAnswerOk = false;

		while (index < wordCount + 1) {

			if (typedString.equalsIgnoreCase(answers[index])
					&& wordStart[index] != 0) {

				lastAnswerOk = true;
				if (soundOn == 1) {
					SpeechUtils.speak(typedString, 0.9f, 0);
				}

				// solvedCount starts at 1 in startGame, so it reaches wordCount - 1 when one cross
				// word remains. Example: with wordCount 6, solving four cross words brings it to
				// 5, and the fifth match lands here.
				if (index == 1 || solvedCount >= wordCount - 1) {
					roundOver = true;

					if (hintFlag == false) {
						// Flag 8 marks a word as solved. In hard mode applyUsedFlagRule refuses such a
						// word as word 1.
						usedFlags[slotWordIds[index]] = 8;
						usedTotal++;
						DataFileUtils.markPuzzleUsed(8, slotWordIds[index]);
					}
					// Setting solvedCount to wordCount makes the completion check below end the
					// round. Word 1 earns 5 round points only when it was the selected word.
					usedCount += 1;
					solvedCount = wordCount;

					if (currentWord == 1) {
						roundScore += 5;
					}
				} else {
					revealRow(wordStart[index]);

					// Keeps a slot from being counted twice if its word is matched again.
					if (isUnusedWord("x", index) != 0) {
						wordSolved[index] = 1; // solved
						solvedCount++; // solved + 1
						usedCount++;
						usedFlags[slotWordIds[index]] = 8;

						for (int i = 0; i < typedString.length(); i++) {
							tileCorrect[wordStart[index] + i] = 1; // for showing correct tiles
						}
						if (hintFlag == false) {
							roundScore += 1;
							usedTotal++;
							DataFileUtils.markPuzzleUsed(8, slotWordIds[index]);
						}
					}
					// move on to the next unsolved word
					int nextWordIndex = 1;
					// Starts at slot 2 and stops at the first slot not yet solved; with slots 2
					// and 3 solved, it ends on 4. Once every slot is solved the body is skipped
					// and slot 1 is kept.
					for (int k = 0; k == 0 && solvedCount < wordCount; k = isUnusedWord("x", nextWordIndex)) {
						nextWordIndex++;
					}
					// Blanks the letter key faces before the next word's keys are laid out.
					for (int k = 0; k < 12; k++) {
						keyViews[k].setImageBitmap(null);
					}
					updateTileImages(wordStart[nextWordIndex], 1);
					lastIndex = wordStart[nextWordIndex];
					currentWord = nextWordIndex;
					showClue(clueTable[modeIndex][nextWordIndex]);
				}
				updateCounter = 1;
			}
			index++;
		}
		if (solvedCount >= wordCount) {
			if (hintFlag == false) {
				usedTotal++;
				DataFileUtils.markPuzzleUsed(8, slotWordIds[1]);
			}

			// While the worker is still building the next puzzle, only the progress circle shows.
			// When the build ends, generatePuzzle finds roundOver set and starts the round through
			// puzzleReadyHandler.
			if ("running".equals(worker.currentState())) {
				progress.setVisibility(View.VISIBLE);
				DataFileUtils.makeToast(
						getString(R.string.puzzle_toast_make_msg),
						Toast.LENGTH_LONG).show();
			} else {
				showNextPuzzle();
			}
			return 1;
		}
		// A partial or wrong answer shows the mark, and its timer's onFinish lays out the keys for
		// the current slot.
		animateResult();
		roundTimer.start();

		// Only the answer just checked is excused from scoring.
		hintFlag = false;

		return updateCounter;
	}

	/**
	 * Reveals the whole puzzle, counts the round's points into the score and swaps the keys for
	 * the next-puzzle button, whose click calls startGame.
	 */
	private void showNextPuzzle() {
		revealAllTiles();

		createRoundTimer();

		roundTimer.start();

		nextButton.setVisibility(View.VISIBLE);
		clueText.setText(getString(R.string.nextpuzzle));
		for (int k = 0; k < 12; k++) {
			keyViews[k].setVisibility(View.GONE);
		}
	}

	// counts the round's points into the score
	private void createRoundTimer() {
		tickCount = 0;
		progress.setVisibility(View.VISIBLE);
		roundPointsText.setVisibility(View.VISIBLE);

		// Ticks every 50 ms over roundScore * 50 ms, so the shown score climbs about one point per
		// tick. onFinish then sets the exact total, because the number of ticks can fall short.
		// Example: roundScore 6 runs for 300 ms and ends at score + 6.
		roundTimer = new CountDownTimer(roundScore * 50, 50) {
			@Override
			public void onTick(long millisUntilFinished) {
				tickCount++;
				scoreText.setText(String.valueOf(score + tickCount).trim());
				roundPointsText.setText(String.valueOf(tickCount).trim());
			}

			@Override
			public void onFinish() {
				score = score + roundScore;
				roundScore = 0;
				scoreText.setText(String.valueOf(score).trim());
				progress.setVisibility(View.GONE);
				roundPointsText.setVisibility(View.GONE);
				// Saves a new best score here without the 200-point bonus to total points that
				// finishGame gives.
				if (score > bestScore) {
					bestScore = score;
					GamePrefs.setBestScore(score);
				}
			}
		};
	}

	/**
	 * Places one across word through letter on column anchorIndex. A letter that no word of the
	 * list fits gets no cross word.
	 */
	private void placeCrossWord(String letter, int direction) {

		String longestWord;
		int pos;

		// Direction 1 anchors on word 1's column and direction 2 on the centre row.
		switch (direction) {
		case 1:
			anchorIndex = centerCol;
			break;
		case 2:
			anchorIndex = centerRow;
			break;
		}

		// A result under 2 characters, such as the "1" that pickCrossWord returns on failure,
		// leaves this letter without a cross word.
		longestWord = pickCrossWord(letter);
		if (longestWord.length() < 2)
			return;
		// pickCrossWord checked the fit using the first match of the letter, and indexOf gives
		// that same match, so the word starts at anchorIndex - pos. Example: anchorIndex 6 and
		// "cat" for the letter a start at column 5.
		pos = longestWord.indexOf(letter);
		placeWord(longestWord, anchorIndex - pos, direction);
	}

	/**
	 * Looks for a new word of 3 to 12 letters that has the letter somewhere after its first
	 * position. With that letter on column anchorIndex, the word must fit between minIndex and
	 * maxIndex. On success it stores the word in the next slot, flags it 2 so applyUsedFlagRule skips
	 * it for the rest of this puzzle, and loads its hints. The scan runs from a random start to the
	 * end and then from 0 up to that start, and returns "1" when no word fits.
	 */
	private String pickCrossWord(String letter) {
		int start = new Random().nextInt(wordLimit - wordStartIdx);
		int end = wordLimit;
		int pos = 0;
		int wrapped = 0;
		while (start < end) {
			// Passes after the first one scan from 0 up to the earlier start. Once that range is
			// empty the search ends without a fit.
			if (wrapped == 1) {
				end = start;
				start = 0;
			}
			int k = start;
			while (k < end) {
				if (applyUsedFlagRule(0, k) == 1) {
					String word = dictWords[k];
					int isNew = isNewWord(word);
					// Skips words already in the puzzle and words whose length falls outside 3 to
					// 12.
					if (word.length() > 2 && isNew == 1 && word.length() > 2 && word.length() < 13) {
						pos = word.indexOf(letter);
						// pos must be above 0, so the letter's first occurrence cannot be the
						// word's first letter. Example: gridSize 13, anchorIndex 6 and "banana"
						// for n give pos 2, first 4 and last 9, which fit inside 0 to 12.
						if (pos > 0) {
							int first = anchorIndex - pos;
							int last = anchorIndex + (word.length() - pos - 1);
							if ((word.length() > 12 || word.length() > gridSize) && isValidWord(word) == 0) {
								first = -1;
							}
							if (first > minIndex - 1 && last < maxIndex + 1) {
								// foundCount is raised before placeWord runs, so placeWord writes
								// the clues into this new slot.
								foundCount++;
								foundWords[foundCount] = word;
								usedFlags[wordIds[k]] = 2;
								wordSource[foundCount] = wordIds[k];
								currentId = wordIds[k];
								// The translated text is field 1 unless clueType 2 or 3 selects
								// that field instead. Field 0 is the English text, and the example
								// is the first line of parsed record entry 7.
								translatedClue = DataFileUtils.readDictWord(dictRecordNumber(currentId), 1);
								switch (clueType) {
								case 2:
									translatedClue = DataFileUtils.readDictWord(dictRecordNumber(currentId), 2);
									break;
								case 3:
									translatedClue = DataFileUtils.readDictWord(dictRecordNumber(currentId), 3);
									break;
								}
								englishClue = DataFileUtils.readDictWord(dictRecordNumber(currentId), 0);
								exampleClue = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(currentId))[7].split("\n")[0];
								return word;
							}
						}
					}
				}
				k++;
				wrapped = 1;
			}
		}
		return "1";
	}

	/**
	 * Writes a word into the build grid. letterGrid is indexed [column][row]. cellWordId[row *
	 * gridSize + column] keeps the slot of the first word to reach a cell, so a crossing cell
	 * stays with word 1. Type 1 fills row centerRow from column startIndex. Type 2 fills column
	 * centerCol from row startIndex. Type 3 puts word 1 down column centerCol and resets the word
	 * list to it.
	 */
	private void placeWord(String word, int startIndex, int type) {
		// Clues go to slot foundCount, so for word 1 they land in slot 0, and type 3 copies them
		// to slot 1.
		clueGrid[0][foundCount] = englishClue.trim();
		clueGrid[1][foundCount] = translatedClue.trim();
		clueGrid[2][foundCount] = exampleClue.trim();

		switch (type) {
		case 1: // across
			// Across: letter k goes to column k on row centerRow, whose cell index is row *
			// gridSize + column.
			for (int k = startIndex; k < word.length() + startIndex; k++) {
				letterGrid[k][centerRow] = word.substring(
						k - startIndex, k - startIndex + 1);
				if (cellWordId[(centerRow * gridSize) + k] == 0)
					cellWordId[(centerRow * gridSize) + k] = foundCount;
			}
			wordIndex[foundCount] = (centerRow * gridSize) + startIndex;
			wordDirection[foundCount] = 1;
			break;
		case 2: // down
			for (int k = startIndex; k < word.length() + startIndex; k++) {
				letterGrid[centerCol][k] = word.substring(
						k - startIndex, k - startIndex + 1);
				if (cellWordId[(k * gridSize) + centerCol] == 0)
					cellWordId[(k * gridSize) + centerCol] = foundCount;
			}
			wordIndex[foundCount] = startIndex * gridSize + centerCol;
			wordDirection[foundCount] = 2;
			break;
		case 3: // main word
			// Down the middle: with gridSize 13 and a 5-letter word the rows run from (13 - 5) / 2
			// = 4 up to 8, the loop ending before (13 + 5) / 2 = 9. startIndex is not read in this
			// case.
			for (int col = ((gridSize - word.length()) / 2); col < ((gridSize + word
					.length()) / 2); col++) {
				letterGrid[centerCol][col] = word.substring(
						col - (gridSize - word.length()) / 2,
						col - (gridSize - word.length()) / 2 + 1);
				// Word 1 cells are set to slot 1 without checking, since resetBoard has just
				// cleared the grid.
				cellWordId[(col * gridSize) + centerCol] = 1;
			}
			// pickPuzzleWord set centerRow to the word's top row, so this is word 1's first cell.
			wordIndex[1] = (centerRow * gridSize) + centerCol;
			clueGrid[0][1] = clueGrid[0][0];
			clueGrid[1][1] = clueGrid[1][0];
			clueGrid[2][1] = clueGrid[2][0];
			// Resetting the count makes cross words take slots from 2 upward.
			foundCount = 1;
			foundWords[foundCount] = word.trim();
			wordSource[foundCount] = currentId;
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 0 asks whether wordId may be picked and returns 0 to refuse. Mode 1 flags the word 8
	 * and records it in wordSource for the current slot. Mode 2 loads the saved flags and, when
	 * hardMode is 0, clears those of the list in memory and in the file. Every mode other than 0,
	 * including the 3 that finishGame passes, returns 1.
	 */
	private byte applyUsedFlagRule(int mode, int wordId) {
		byte cell = 0;

		switch (mode) {
		case 0:
			cell = usedFlags[wordId];
			// Word 1 is picked while foundCount is 0, so hard mode refuses solved words only for
			// word 1. Cross words refuse any word flagged 2.
			if (hardMode == 1 && foundCount == 0 && cell == 8) {
				return 0;
			}
			if (foundCount != 0 && cell == 2) {
				return 0;
			}
			break;
		case 1:
			usedFlags[wordId] = 8;
			wordSource[foundCount] = wordId;
			break;
		case 2:
			saveProgress(0);
			if (hardMode == 0) {
				for (int k = wordStartIdx; k < wordLimit; k++) {
					usedFlags[wordIds[k]] = 0;
					DataFileUtils.markPuzzleUsed(0, wordIds[k]);
				}
			}
			break;
		default:
			break;
		}
		return 1;
	}

	/**
	 * Reveals every non-empty cell on the row that contains localIndex. A word 1 cell keeps its
	 * background and gets its letter from set C as a foreground; other cells get their letter from
	 * set A as a background. Any failure is printed and shown as a short toast.
	 */
	private void revealRow(int localIndex) {
		int index = 0;
		ImageView tile;
		try {
			for (int k = 0; k < gridSize; k++) {
				if (tileState[(localIndex / gridSize) * gridSize + k] != 0) {
					index = (localIndex / gridSize) * gridSize + k;
					char c = tileLetters[k][localIndex / gridSize]
							.charAt(0);

					int letterIndex = c - 97; // 'a' == 97
					tile = (ImageView) tileGrid.getChildAt(index);
					if (tileState[index] == 1) {
						tile.setImageResource(cellImagesC[letterIndex]);
					} else {
						tile.setBackgroundResource(cellImagesA[letterIndex]);
						tile.setImageResource(tileImages[2]);
					}
					tileRevealed[index] = 1;
				}
				// keyCell ends up covering all gridSize cells of the row, not just those of the
				// word.
				keyCell[k] = (localIndex / gridSize) * gridSize + k;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "772", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Redraws the row that holds index: state 1 highlights it as selected and state 2 restores its
	 * normal look. Empty cells are skipped. In both states, a correct cell on word 1's column
	 * shows its letter from set C, and in state 2 an unrevealed one there takes the slot 4
	 * background.
	 */
	private void updateTileImages(int index, int state) {
		int row = index / gridSize;

		try {
			for (int col = 0; col < gridSize; col++) {
				ImageView tile = (ImageView) tileGrid.getChildAt(row * gridSize
						+ col);
				if (tileState[row * gridSize + col] == 0) {
					continue;
				}
				int letterIndex = tileLetters[col][row].charAt(0) - 97;
				switch (state) {
				case 1:
					// Correct tiles show their letter, and every cell except word 1's gets the
					// highlight foreground.
					if (tileCorrect[row * gridSize + col] != 0) {
						int image = col == wordStart[1] % gridSize ? cellImagesC[letterIndex]
								: cellImagesA[letterIndex];
						tile.setBackgroundResource(image);
					}
					if (tileState[row * gridSize + col] != 1) {
						tile.setImageResource(tileImages[1]);
					}
					break;
				case 2: // restore
					if (tileCorrect[row * gridSize + col] == 0) {
						if (col != wordStart[1] % gridSize) {
							tile.setBackgroundResource(tileImages[3]);
						} else {
							tile.setBackgroundResource(tileImages[4]);
							continue;
						}
					} else {

						if (col != wordStart[1] % gridSize) {
							tile.setBackgroundResource(cellImagesA[letterIndex]);
						} else {
							tile.setBackgroundResource(cellImagesC[letterIndex]);
							continue;
						}
					}
					tile.setImageResource(tileImages[2]);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "747", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Loads R.anim.size_ani afresh on each call and plays it on the view.
	 */
	private void startSizeAnimation(ImageView im) {
		Animation sizeAnim = AnimationUtils.loadAnimation(this,
				R.anim.size_ani);
		im.startAnimation(sizeAnim);
	}

	/**
	 * Colours the first match of highlight, ignoring case. Offsets come from the lower-cased copy, so
	 * this relies on lower-casing keeping the length. Locale.ENGLISH keeps lower-casing the same
	 * under every device locale.
	 */
	private void highlightMatch(TextView textView, String text, String highlight, int color) {
		textView.setText(text, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) textView.getText();
		if (highlight == null)
			highlight = "";
		String lowerText = text.toLowerCase(Locale.ENGLISH);
		String lowerHighlight = highlight.toLowerCase(Locale.ENGLISH);
		int i = lowerText.indexOf(lowerHighlight);
		if (i > -1)
			spannable.setSpan(new ForegroundColorSpan(color), i, i + lowerHighlight.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns 0 when the word already appears in foundWords[1..foundCount], matched exactly
	 * including case, so a cross word never repeats a word of the same puzzle.
	 */
	private int isNewWord(String word) {
		String foundWord;
		int result = 1;
		for (int k = 1; k < foundCount + 1; k++) {
			foundWord = foundWords[k];
			if (word.equals(foundWord)) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Sets up the keyboard for the word that starts at cell index: it maps each letter to its cell
	 * in keyCell, shuffles the letters onto keys and hides the keys the word does not need. It
	 * returns 0 without touching the keys when the round is over, 0 after hiding the letter keys
	 * when every cell is already revealed, and 1 otherwise.
	 */
	private int layoutWord(String word, int index, int type) { // for drawing

		int column = index % gridSize;
		int row = index / gridSize;
		int hasHidden;
		String[] letters = new String[15];
		int count;

		word = word.toLowerCase(Locale.ENGLISH).trim();

		if (word == null || roundOver)
			return 0;

		count = word.length();
		wordLength = count;

		// Each key can be pressed once, and keyInitial keeps that count for the clear key.
		for (int k = 0; k < 15; k++) {
			keyOrder[k] = 0;
			keyCounts[k] = 1;
			keyInitial[k] = 1;
		}

		for (int k = 0; k < count; k++) {
			letters[k] = word.substring(k, k + 1);
			// Example with gridSize 13 and index 20, which is column 7, row 1: across gives cells
			// 20, 21 and 22, and down gives 20, 33 and 46.
			if (type != 1) {
				keyCell[k] = (row + k) * gridSize + column; // DOWN
			} else {
				keyCell[k] = column + k + (row * gridSize); // ACROSS
			}
		}

		hasHidden = 0;
		for (int k = 0; k < count; k++) {
			if (tileRevealed[keyCell[k]] == 0)
				hasHidden = 1;
		}
		if (hasHidden == 0) {
			for (int k = 0; k < 12; k++) {
				keyViews[k].setVisibility(View.GONE);
			}
			return 0; // already complete
		}

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(letters[i]);
		}
		// Shuffling only reorders the key faces. keyCell stays in word order, so typed letters
		// fill the tiles left to right or top to bottom.
		Collections.shuffle(list);

		for (int i = 0; i < count; i++) {
			letters[i] = list.get(i);
		}

		for (int k = 0; k < count; k++) {
			keyLetterIdx[k] = -1; // reset
			int letterIndex = letters[k].charAt(0) - 97;
			keyLetterIdx[k] = letterIndex;
			keyInitial[k] = keyCounts[k];
			keyViews[k].setVisibility(View.VISIBLE);
			keyViews[k].setImageResource(keyImages[letterIndex]);
			keyViews[k].setEnabled(true);
		}
		// letterCount bounds the clear key's reset in adjustKeyCount. Below, 10 or fewer letters
		// hide the keys from count up to 11, 11 letters hide key 11 only, and 12 letters use every
		// key.
		letterCount = count;

		// hide other keys

		switch (letterCount) {
		case 11:
			keyViews[11].setVisibility(View.GONE);
			break;
		case 12:
			break;
		default:
			keyViews[10].setVisibility(View.GONE);

			keyViews[11].setVisibility(View.GONE);
			for (int k = count; k < 10; k++) {
				keyViews[k].setVisibility(View.GONE);
			}
			break;

		}

		return 1;
	}

	/**
	 * Direction 0 uses up one press of the key at index and disables the key when its count
	 * reaches 0. Direction 1 gives a press back and enables the key. Direction 2 restores every
	 * letter key to its count from layoutWord and clears keyOrder.
	 */
	private void adjustKeyCount(int index, int direction) {

		switch (direction) {
		case 0:
			if (keyCounts[index] < 1)
				return;
			keyCounts[index]--;

			if (keyCounts[index] < 1) {
				keyViews[index].setEnabled(false);
			}
			break;
		case 1:
			keyCounts[index]++;

			if (keyCounts[index] > 0) {
				keyViews[index].setEnabled(true);
			}
			break;
		case 2:
			for (int k = 0; k < letterCount; k++) {
				keyViews[k].setEnabled(true);
				keyOrder[k] = 0;
				keyCounts[k] = keyInitial[k];
			}
			break;
		}
	}

	/**
	 * Looks up every view the game touches. onCreate runs it before loadSettings, which writes to
	 * several of these views, and all 16 keys share keyClickListener.
	 */
	private void bindViews() {
		keyViews[0] = (ImageView) findViewById(R.id.g_ib_keyboard_key_1);
		keyViews[1] = (ImageView) findViewById(R.id.g_ib_keyboard_key_2);
		keyViews[2] = (ImageView) findViewById(R.id.g_ib_keyboard_key_3);
		keyViews[3] = (ImageView) findViewById(R.id.g_ib_keyboard_key_4);

		keyViews[4] = (ImageView) findViewById(R.id.g_ib_keyboard_key_5);
		keyViews[5] = (ImageView) findViewById(R.id.g_ib_keyboard_key_6);
		keyViews[6] = (ImageView) findViewById(R.id.g_ib_keyboard_key_7);
		keyViews[7] = (ImageView) findViewById(R.id.g_ib_keyboard_key_8);

		keyViews[8] = (ImageView) findViewById(R.id.g_ib_keyboard_key_9);
		keyViews[9] = (ImageView) findViewById(R.id.g_ib_keyboard_key_10);
		keyViews[10] = (ImageView) findViewById(R.id.g_ib_keyboard_key_11);
		keyViews[11] = (ImageView) findViewById(R.id.g_ib_keyboard_key_12);

		keyViews[12] = (ImageView) findViewById(R.id.g_ib_keyboard_key_back);
		keyViews[13] = (ImageView) findViewById(R.id.g_ib_keyboard_key_clear);
		keyViews[14] = (ImageView) findViewById(R.id.g_ib_keyboard_key_pass);
		keyViews[15] = (ImageView) findViewById(R.id.g_ib_keyboard_key_hint);

		clueText = (TextView) findViewById(R.id.g_tv_explain_word_clue);
		lifeImage = findViewById(R.id.iv_title_game_img);
		bestScore = GamePrefs.getBestScore();
		resultImage = (ImageView) findViewById(R.id.g_gv_isright);
		nextButton = (ImageButton) findViewById(R.id.g_ib_next_puzzle);
		tileGrid = findViewById(R.id.g_gv_puzzle);

		boardLayout = findViewById(R.id.board_main);
		titleLayout = findViewById(R.id.g_rl_title);
		progress = (ProgressBar) findViewById(R.id.progcircle);
		scoreText = (TextView) findViewById(R.id.g_tv_score);
		roundPointsText = findViewById(R.id.progcircle_point);
		dictionaryTitleText = findViewById(R.id.g_tv_bestScore);
		bestScore = GamePrefs.getBestScore();
		hintButton = (Button) findViewById(R.id.g_ib_hint);

		for (int k = 0; k < 16; k++) {
			keyViews[k].setOnClickListener(keyClickListener);
			keyViews[k].setEnabled(true);
		}
	}

	/**
	 * Loads the level's word ids and their fixed-size text records, with the level capped at 5. In
	 * normal mode it clears the in-memory used flags of the ids at list indexes 0 to wordLimit -
	 * 1.
	 */
	private void loadWordList(int level) {
		String idx = null;

		if (level > 5)
			level = 5;
		wordIds = DataFileUtils.readTotalIndex(level);
		// wordLimit is the last index, so the list has wordLimit + 1 entries.
		wordLimit = wordIds.length - 1;
		if (hardMode != 0) {
			currentId = wordIds[0];
		} else {
			currentId = wordIds[0];
			for (int k = 0; k < wordLimit; k++) {
				usedFlags[wordIds[k]] = 0;
			}

			usedCount = 0;

		}

		Context ctx = AppContext.getContext();
		String filepath = ctx.getFilesDir().getPath();
		idx = filepath
				+ "/Zalrotro/wordDir/"
				+ "total"
				+ String.valueOf(level).trim() + ".dat";

		RandomAccessFile f = null;
		byte[] n;
		String line;
		int address;

		n = new byte[22];
		try {
			f = new RandomAccessFile(idx, "r");
			// Records are 22 bytes each, and record k starts at byte k * 22, so record 3 starts at
			// 66. DataFileUtils.bytesToKsc turns each record into text, which is trimmed. A read
			// error stops the loop and leaves the later entries as they were.
			for (int k = 0; k < wordLimit + 1; k++) {
				address = k * 22;
				f.seek(address);
				f.read(n, 0, 22);
				line = DataFileUtils.bytesToKsc(n, 0, 21);
				dictWords[k] = line.trim();
			}

			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: 301 ids give wordLimit 300 and, with wordStartIdx 0, usedLimit (300 * 2) / 3 =
		// 200.
		usedLimit = ((wordLimit - wordStartIdx) * 2) / 3;
	}

	/**
	 * Reads saved preferences into fields and into views that bindViews found. It must run after
	 * bindViews and before generatePuzzle and tileGrid.setNumColumns, which rely on levelGroup and
	 * gridSize.
	 */
	private void loadSettings() {
		hintPoints = UserPrefs.getPuzzlePoint();
		// A balance under 3 hint points is raised to 3 and saved.
		if (hintPoints < 3) {
			hintPoints = 3;
			UserPrefs.setPuzzlePoint(hintPoints);
		}
		hintButton.setText(String.valueOf(hintPoints));
		titles = getResources().getStringArray(R.array.dic_title);
		// levelGroup, from 0 to 5, indexes the dictionary titles and the stage bests kept per
		// level.
		levelGroup = GamePrefs.getWordLevel() % 6;
		dictionaryTitleText.setText(titles[levelGroup]);
		refreshLifeImage();
		stageBest = DataFileUtils.parseCodeValues(GamePrefs.getStageNum());
		stage = stageBest[levelGroup]; // stage best
		bestStage = stage;
		updateStageLevel();

		if (GamePrefs.isUseSound()) {
			soundOn = 1;
		} else {
			soundOn = 0;
		}
		cellColorMode = GamePrefs.getPuzzleCellColor();
		// A saved cell colour of 1 copies set B into set C. The same setting also picks the theme
		// below, and tapping the title rewrites it.
		if (cellColorMode == 1) {
			for (int k = 0; k < 26; k++)
				cellImagesC[k] = cellImagesB[k];
		}

		themeIndex = GamePrefs.getPuzzleCellColor() % 5;
		int themeId = themeIndex;
		applyTheme(themeId);

		hardMode = GamePrefs.getPuzzleType();

		sizeOption = GamePrefs.getPuzzleSize();
		// Example: size option 1 gives a 13 by 13 board.
		gridSize = (sizeOption * 2) + 11;
		clueType = GamePrefs.getPuzzleCommentTypes();
		// Chooses the clueTable row: 0 for clue type 0, 1 for clue types 1 to 3, 2 for any
		// other.
		switch (clueType) {
		case 0:
			modeIndex = 0;
			break;
		case 1:
		case 2:
		case 3:
			modeIndex = 1;
			break;
		default:
			modeIndex = 2;
			break;
		}
	}

	/**
	 * Action 0 loads the flags from puzzleused.idx and counts the list's words flagged 8. Action 1
	 * clears all list flags once usedCount exceeds usedLimit. Action 2 clears the saved flags.
	 */
	private void saveProgress(int saveAction) {
		int index;
		String fname;

		// The file holds one used-flag byte per word id, in usedFlags order.
		fname = wordDataDir + "/puzzleused.idx";
		switch (saveAction) {
		case 0:
			try {
				// Mode rw creates the file when it is absent, in which case nothing is read and
				// the flags keep their values; a failure is printed.
				RandomAccessFile f = new RandomAccessFile(fname, "rw");
				f.seek(0L);
				f.read(usedFlags);
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			usedCount = 0;
			for (index = wordStartIdx; index < wordLimit; index++) {
				if (usedFlags[wordIds[index]] == 8)
					usedCount++;
			}
			usedTotal = usedCount;
			break;
		case 1:
			if (usedCount > usedLimit) {
				for (index = 0; index < wordLimit; index++) {
					usedFlags[wordIds[index]] = 0;
					DataFileUtils.markPuzzleUsed(0, wordIds[index]);
				}

				DataFileUtils.makeToast(
						getString(R.string.puzzle_level_up),
						Toast.LENGTH_LONG).show();
				usedCount = 0;
			}
			// The running total goes to DataFileUtils every time, whether or not the flags were
			// cleared.
			DataFileUtils.continueAddress(1, levelGroup, usedTotal);
			break;
		case 2:
			for (index = 0; index < wordLimit + 1; index++)
				DataFileUtils.markPuzzleUsed(0, wordIds[index]);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a clue with a slide animation. In row 2, the example sentence, the answer is replaced
	 * by "(_)" until the word is solved; after that the full text is shown with the answer in red.
	 * Other rows show plain text, and a solved word is also spoken.
	 */
	private void showClue(String text) {
		String maskedClue = null;
		int showMode;
		if (text != null && modeIndex != 2) {
			showMode = 0; // normal
			maskedClue = text;
		} else { // answer is hidden in the clue
			maskedClue = text.replaceFirst("(?i)" + answers[currentWord], "(_)");
			if (wordSolved[currentWord] == 1) {
				currentClue = text;
				maskedClue = text;
				showMode = 1;
			} else {
				currentClue = maskedClue;
				showMode = 0;
			}
		}
		Animation slideLeft = AnimationUtils.loadAnimation(
				AppContext.getContext(), R.anim.translate_left);
		clueText.startAnimation(slideLeft);

		if (showMode != 0) {
			highlightMatch(clueText, maskedClue, answers[currentWord], Color.RED);
		} else {
			clueText.setText(maskedClue);
		}
		if (wordSolved[currentWord] == 1) { // word clear
			SpeechUtils.speak(answers[currentWord], 0.9f, 0); // say answer
		}
	}

	/**
	 * Types 1 to 3 pick the buy-points, hint-over and max-pass texts, and any other type shows an
	 * empty toast. The toast is raised by a vertical margin of 0.2.
	 */
	private void showMessage(int type) {
		String text = "";

		new Toast(AppContext.getContext());

		switch (type) {
		case 1:
			text = getResources().getString(R.string.puzzle_buypoint);
			break;
		case 2:
			text = getResources().getString(R.string.puzzle_hintover);
			break;
		case 3:
			text = getResources().getString(R.string.maxpass);
			break;

		}

		Toast toast = DataFileUtils.makeToast(text, Toast.LENGTH_SHORT);
		toast.setMargin(0, 0.2f);

		toast.show();
	}

	/**
	 * Clears the build arrays before a new puzzle. The play arrays are left untouched until
	 * centerBoard runs, so a round in progress is not disturbed.
	 */
	private void resetBoard() {
		for (int k = 0; k < 225; k++) {
			cellWordId[k] = 0;
			cellFlags[k] = 0;
		}
		for (int k = 0; k < 30; k++) {
			wordSource[k] = 0;
			clueGrid[0][k] = "";
			clueGrid[1][k] = "";
			clueGrid[2][k] = "";
			foundWords[k] = "";
			wordScore[k] = 0;
			wordDirection[k] = 0;
			wordIndex[k] = 0;
			wordValue[k] = 0;
		}
		for (int k = 0; k < 15; k++) {
			for (int m = 0; m < 15; m++) {
				letterGrid[k][m] = "";
			}
		}
		// foundCount stays 0 while word 1 is picked, so pickPuzzleWord applies its 4 to 12 letter
		// limit and hard mode refuses solved words. placeWord then puts word 1 in slot 1.
		foundCount = 0;
		minIndex = 0;
		// Cross words may use any column of the board.
		maxIndex = gridSize - 1;
		centerCol = gridSize / 2;
		centerRow = gridSize / 2;
	}

	/**
	 * Ends the round and shows every letter, word 1 cells from set C and cross-word cells from set
	 * A, marking each one correct. Every slot is marked solved, so the clue shows in full.
	 */
	private void revealAllTiles() {
		roundOver = true;
		for (int slot = 0; slot < 30; slot++) {
			wordSolved[slot] = 1;
		}
		try {
			for (int k = 0; k < gridSize; k++) {
				for (int i = 0; i < gridSize; i++) {
					if (tileState[(i * gridSize) + k] != 0) {
						char c = tileLetters[k][i].charAt(0);
						int letterIndex = c - 97;
						ImageView tile = (ImageView) tileGrid.getChildAt((i * gridSize)
								+ k);
						int image = tileState[(i * gridSize) + k] == 1 ? cellImagesC[letterIndex]
								: cellImagesA[letterIndex];
						tile.setImageResource(image);
						tileCorrect[(i * gridSize) + k] = 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "699",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks the list from a random point, wrapping to 0 after wordLimit, until a word passes
	 * applyUsedFlagRule and the length rules. It then flags the word used and places it as word 1.
	 * A whole pass over the list that finds none clears the list's flags, as saveProgress(1)
	 * does, so that words repeat.
	 */
	private String pickPuzzleWord() {
		String longestWord = "";

		int length, solved;
		String[] substrings;

		// The index is advanced before use, so the first word tried is the one after the random
		// start.
		int index = new Random().nextInt(wordLimit - wordStartIdx);
		int searched = 0;

		do {
			// Counts the words tried. After wordLimit + 1 tries, one per entry, the next try
			// clears every flag of the list and starts counting again.
			if (searched++ == wordLimit + 1) {
				searched = 1;
				for (int k = 0; k < wordLimit + 1; k++) {
					usedFlags[wordIds[k]] = 0;
				}
			}
			solved = 0;
			longestWord = "";
			if (++index > wordLimit) {
				index = 0;
			}
			currentId = wordIds[index];
			longestWord = this.dictWords[index];

			substrings = WordRecordParser.parseRecord(DataFileUtils.readVocaRecord(currentId));
			// continue in a do-while jumps to its condition, so a refused word just moves the
			// search on.
			if (applyUsedFlagRule(0, currentId) != 1) {
				longestWord = "";
				continue;
			}

			try {
				translatedClue = DataFileUtils.readDictWord(
						dictRecordNumber(currentId), 1);
				switch (clueType) {
				case 2:
					translatedClue = DataFileUtils.readDictWord(
							dictRecordNumber(currentId), 2);
					break;
				case 3:
					translatedClue = DataFileUtils.readDictWord(
							dictRecordNumber(currentId), 3);
					break;
				}
				englishClue = DataFileUtils.readDictWord(
						dictRecordNumber(currentId), 0);
				exampleClue = substrings[7].split("\n")[0];

				length = longestWord.length();

				// Word 1 must have 4 to 12 letters and fit the board, and long words also go
				// through isValidWord.
				if (foundCount == 0
						&& (length < 4 || length > 12 || length > gridSize)) {
					length = 0;
				}
				if (foundCount == 1 && length < 5) {
					length = 0;
				}
				if (length > 10) {
					if (isValidWord(longestWord) == 0) {
						length = 0;
					}
				}
				// Acceptance needs more than 3 letters and fewer than gridSize, so with gridSize
				// 11 word 1 has at most 10 letters. The word is flagged 8 now, in memory only.
				if (length > 3 && length < gridSize) {
					solved = 1;
					applyUsedFlagRule(1, currentId);
				}
			} catch (Exception e1) {
				// A failed clue read leaves solved at 0, so the loop tries the next word.
				e1.printStackTrace();
			}
		} while (solved == 0);
		centerCol = gridSize / 2;
		// centerRow becomes the top row of word 1, centred vertically; generatePuzzle then moves
		// it down one row per letter.
		centerRow = (gridSize - longestWord.length()) / 2;

		placeWord(longestWord, (gridSize - longestWord.length()),
				3);

		return longestWord;
	}

	/**
	 * Builds one puzzle on the worker thread: word 1 down the centre column and one across word
	 * per letter. When it finishes, it either parks the worker, if a round is being played,
	 * leaving the puzzle for the next startGame, or asks puzzleReadyHandler to start the puzzle at
	 * once.
	 */
	private void generatePuzzle() {
		int length;
		String s;

		if (firstLoad) {
			firstLoad = false;
			loadWordList(levelGroup);
		}

		// generating must stay set for the whole build so that startGame does not copy a
		// half-filled board.
		generating = true;

		resetBoard();

		s = pickPuzzleWord();

		length = s.length();
		// Slot 1 takes word 1's clues from the variables that pickPuzzleWord left.
		clueGrid[0][1] = englishClue;
		clueGrid[1][1] = translatedClue;
		clueGrid[2][1] = exampleClue.trim();

		// Hangs one across word on each letter of word 1, one row further down per letter.
		// centerRow is the row being filled.
		for (int k = 0; k < length; k++) {
			placeCrossWord(s.substring(k, k + 1), 1);
			centerRow++;
		}

		generating = false;

		// Here the worker calls stopWorker on itself, and reset returns it to init so that
		// startGame can start it for the next puzzle.
		if (roundOver == false && roundStarted != 0) {
			if (worker != null) {
				worker.stopWorker();
				worker.reset();
			}
		} else {
			if (worker != null)
				puzzleReadyHandler.sendEmptyMessage(0); // generate
		}
	}

	/**
	 * Starts a round from the prepared build arrays. It resets round state, advances the stage
	 * counter, copies and centres the puzzle, lays out word 1's keys and clue, and restarts the
	 * worker so the following puzzle is built during play.
	 */
	private void startGame() {
		int index;

		// A puzzle still being built is not copied. After a pass roundOver is set, and a restart
		// clears roundStarted, so generatePuzzle starts the round itself once it is done.
		if (generating) {
			progress.setVisibility(View.VISIBLE);
			return;
		}

		hintTaken = false;
		hintFlag = false;
		themeMode = 0;

		DataFileUtils.playEffect(0, soundOn, getBaseContext());
		roundStarted = 1;
		roundOver = false;

		stageCounter++;
		updateStageLevel();
		// Enables keys 0 to 14 and leaves the hint key as it is.
		for (index = 0; index < 15; index++) {
			keyViews[index].setEnabled(true);
		}

		String buf = String.valueOf(score).trim();
		scoreText.setText(buf);
		typed = "";
		centerBoard();
		currentWord = 1;
		// Word 1 is counted in advance, so the last unsolved cross word meets the wordCount - 1
		// test in checkAnswer.
		solvedCount = 1;
		layoutWord(answers[1], wordStart[1], wordType[1]);
		showClue(clueTable[modeIndex][1]);

		progress.setVisibility(View.INVISIBLE);
		// Stopping and resetting first means startWorker, which acts only from init, always begins
		// a new build.
		if (worker != null) {
			worker.stopWorker();
			worker.reset();
			worker.startWorker();
		}
		LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(this, R.anim.grid_random_fade);

		tileGrid.setLayoutAnimation(controller);

		tileGrid.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Refreshes the tiles once the grid's fade-in has played.
				tileAdapter.notifyDataSetChanged(); // Update
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		tileGrid.setAdapter(tileAdapter);

	}

	// moves the generated words into the middle of the board
	private void centerBoard() {
		// Finds the bounding box of the filled build cells and shifts everything by half the free
		// space. Example with gridSize 13 and cells in columns 0 to 6: deltaCol = (13 - 6 - 0 - 1)
		// / 2 = 3, which moves them to columns 3 to 9. With no filled cell the shift is (-1) / 2,
		// which Java truncates to 0.
		int leftColumn = gridSize;
		int topRow = gridSize;
		int maxCol = 0;
		int maxRow = 0;
		int deltaCol;
		int deltaRow;
		int column;
		int newColumn, newRow;
		int intCellFlag;

		for (column = 0; column < gridSize; column++) {
			for (int k = 0; k < gridSize; k++) {
				intCellFlag = cellWordId[(k * gridSize) + column];
				if (intCellFlag != 0) {
					if (column < leftColumn) {
						leftColumn = column;
					}
					if (column > maxCol) {
						maxCol = column;
					}
					if (k < topRow) {
						topRow = k;
					}
					if (k > maxRow) {
						maxRow = k;
					}
				}
			}
		}
		deltaCol = ((gridSize - maxCol) - leftColumn - 1) / 2;
		deltaRow = ((gridSize - maxRow) - topRow - 1) / 2;

		// Clears a fixed 15 by 15 range of the play arrays, which covers every cell of any board
		// up to 15 wide.
		for (column = 0; column < 15; column++) {
			for (int k = 0; k < 15; k++) {
				tileState[(k * gridSize) + column] = 0;
				tileRevealed[(k * gridSize) + column] = 0; // 0:normal,1:revealed
				tileCorrect[(k * gridSize) + column] = 0;
				tileLetters[column][k] = "";
			}
		}

		for (int k = 0; k < 30; k++) {
			clueTable[0][k] = clueGrid[0][k];
			clueTable[1][k] = clueGrid[1][k];
			clueTable[2][k] = clueGrid[2][k];
			answers[k] = foundWords[k];
			slotWordIds[k] = wordSource[k];
			wordType[k] = wordDirection[k];
			wordSolved[k] = 0;
			// Each start cell moves by the same shift: deltaCol columns plus deltaRow rows of
			// gridSize cells.
			wordStart[k] = wordIndex[k] + deltaCol
					+ (deltaRow * gridSize);
		}

		for (column = 0; column < gridSize; column++) {
			for (int k = 0; k < gridSize; k++) {
				newColumn = column + deltaCol;
				newRow = k + deltaRow;

				intCellFlag = cellWordId[(k * gridSize) + column];
				if (intCellFlag != 0) {
					tileState[(newRow * gridSize) + newColumn] = cellWordId[(k * gridSize)
							+ column];
					tileLetters[newColumn][newRow] = letterGrid[column][k];
				}
			}
		}
		wordCount = foundCount;

		tileGrid.setAdapter(tileAdapter);
	}

	/**
	 * Asks to leave through the exit dialog; onActivityResult handles the result as request 3.
	 */
	private void showExitDialog() {
		Intent i = new Intent();
		i.setClass(AppContext.getContext(), Exit_Activity.class);
		i.putExtra("extras_dialog_type", 3);
		startActivityForResult(i, 3);
	}

	/**
	 * Checks the typed word. A miss restores the word's tiles, plays a sound and costs a life. A
	 * match adds length * 3 * (hardMode + 1), so 5 letters give 15 in normal mode and 30 with
	 * hardMode 1. Once wrongTries, which passes share, goes above 2 the game ends; otherwise the
	 * typed text is cleared.
	 */
	private void submitWord() {
		int resultCode = checkAnswer(typed);
		if (resultCode == 0) {
			markTile("", 3, resultCode);
			DataFileUtils.playSound(42, soundOn, 1.0f);
			wrongTries++;
			refreshLifeImage();
		} else {
			score += (typed.length() * 3) * (hardMode + 1);
			scoreText.setText(String.valueOf(score));
		}
		if (wrongTries > 2) { // GAME OVER
			finishGame();
		} else
			typed = "";
	}

	/**
	 * Every 51st startGame call raises the stage. The title image is picked by name: stage 7 gives
	 * img_tt_lv07, stage 12 gives img_tt_lv12, and above 50 it is img_tt_lv99, with a toast shown
	 * once. A new best is saved for all six levels as stageBest[k] + 100 each, so {3, 12, 0, 0, 0,
	 * 0} is saved as 103112100100100100.
	 */
	private void updateStageLevel() {
		String imageName;

		if (stageCounter == 51) {
			stage++;
			stageCounter = 0;
		}
		ImageView iv = (ImageView) findViewById(R.id.iv_title_level_img);
		imageName = "img_tt_lv0" + stage;
		if (stage > 9)
			imageName = "img_tt_lv" + stage;
		if (stage > 50) {
			if (lastStageShown == false) {
				DataFileUtils.makeToast(
						getString(R.string.laststage),
						Toast.LENGTH_LONG).show();
			}
			imageName = "img_tt_lv" + "99";
			lastStageShown = true;
		}

		if (stage > bestStage) {
			String buf = "";
			stageBest[levelGroup] = stage;
			for (int k = 0; k < 6; k++) {
				buf += String.valueOf(stageBest[k] + 100);
			}
			GamePrefs.setStageNum(buf);
			bestStage = stage;
		}
		// getIdentifier returns 0 for a name that has no drawable.
		iv.setBackgroundResource(getResources().getIdentifier(imageName,
				"drawable", getPackageName()));
	}

	/**
	 * Ends the game. It adds the score to the total points, plus 200 more and a saved best score
	 * when the score beats the best and exceeds 999. It then opens the ranking screen with the top
	 * five entries and saves the ranking as name and score pairs joined by "--".
	 */
	private void finishGame() {
		boolean newHighScore = false;

		int finalScore = score;

		String name = "";
		String[][] ranking = new String[5][2];

		name = GamePrefs.getNickName();
		int totalScore = GamePrefs.getTotalPoint();
		totalScore += score;
		if ((finalScore > bestScore) && (finalScore > 999)) {
			bestScore = finalScore;
			DataFileUtils.showHighScore();
			GamePrefs.setBestScore(score);
			totalScore += 200;
			newHighScore = true;
		}
		GamePrefs.setTotalPoint(totalScore);

		ranking = DataFileUtils.buildRanking(GamePrefs.getTotalScore(), name, finalScore);
		GamePrefs.setCurrentPoint(score);
		GamePrefs.setGameMode(1);

		Intent i = new Intent();
		i.setClass(AppContext.getContext(), Ranking_Activity.class);
		i.putExtra("extras_dialog_type", 5);
		i.putExtra("extras_game_myscore", String.valueOf(finalScore));
		i.putExtra("extras_dialog_ranking_mode", 0);
		i.putExtra("extras_game_result", 2);

		i.putExtra("rank_" + 0 + "_name", ranking[0][0]);
		i.putExtra("rank_" + 0 + "_score", ranking[0][1]);
		i.putExtra("rank_" + 1 + "_name", ranking[1][0]);
		i.putExtra("rank_" + 1 + "_score", ranking[1][1]);
		i.putExtra("rank_" + 2 + "_name", ranking[2][0]);
		i.putExtra("rank_" + 2 + "_score", ranking[2][1]);
		i.putExtra("rank_" + 3 + "_name", ranking[3][0]);
		i.putExtra("rank_" + 3 + "_score", ranking[3][1]);
		i.putExtra("rank_" + 4 + "_name", ranking[4][0]);
		i.putExtra("rank_" + 4 + "_score", ranking[4][1]);
		i.putExtra("high_score", newHighScore);
		startActivityForResult(i, 5);

		String rankingData = "";
		for (int k = 0; k < 4; k++) {
			rankingData += ranking[k][0] + "--" + ranking[k][1] + "--";
		}
		rankingData += ranking[4][0] + "--" + ranking[4][1];
		GamePrefs.setTotalScore(rankingData);

		applyUsedFlagRule(3, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK from the ranking screen, request 5, starts a new game in place. An OK from the
		// exit dialog, request 3, banks the score and then finishes. A cancelled ranking screen
		// finishes the activity, and a cancelled exit dialog keeps the game going.
		if (resultCode == RESULT_OK) {
			int totalScore;
			switch (requestCode) {
			case 5:
				backMode = 0; // no exit dialog
				finished = 0;
				roundStarted = 0;
				score = 0;
				stageCounter = 0;
				wrongTries = 0;
				typed = "";
				refreshLifeImage();
				startGame();
				return;
			case 3:
				totalScore = GamePrefs.getTotalPoint();
				totalScore += score;
				if (score > bestScore) {

					DataFileUtils.showHighScore();
					GamePrefs.setBestScore(score);
					totalScore += 200;
				}
				GamePrefs.setTotalPoint(totalScore);
				break;
			default:
				return;
			}
		} else {
			if (requestCode != 5)
				return;
			// Once finished is set, onKeyDown ignores keys while the activity closes.
			this.finished = 1;
		}
		finish();
	}

	/**
	 * wrongTries above 3 has no image, so the last one stays.
	 */
	private void refreshLifeImage() {
		if (wrongTries > 3) {
			return;
		}

		lifeImage.setImageBitmap(null);
		int index = wrongTries;
		lifeImage.setBackgroundResource(lifeImages[index]);

		return;
	}

	// handles the on-screen keyboard
	View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Handles the hint, clear, pass and back keys; any other key is looked up among the 12
			// letter keys. After every key, a typed text as long as the current word is submitted.
			int typedLength = typed.length();

			switch (v.getId()) {
			case R.id.g_ib_keyboard_key_hint:
				if (solvedCount != wordCount && !roundOver) {

					// Without points, the buy message shows once per round, since hintTaken keeps
					// it from repeating.
					if (hintPoints < 1) {
						if (!hintTaken) {
							showMessage(1);
						}
						hintTaken = true;

					} else {
						hintPoints--;
						Animation pointAnimation = AnimationUtils.loadAnimation(
								AppContext.getContext(),
								R.anim.point_disappear);
						DataFileUtils.makeToast(
								getString(R.string.usepoint),
								Toast.LENGTH_SHORT).show();
						hintButton.setText(String.valueOf(hintPoints));

						UserPrefs.setPuzzlePoint(hintPoints);
						hintButton.startAnimation(pointAnimation);

						hintFlag = true;
						// A hint on word 1 would end the round, and one on a solved word reveals
						// nothing, so it goes to the first unsolved word from word 2 on.
						if (currentWord == 1 || wordSolved[currentWord] == 1) {
							currentWord = 2;
							while (wordSolved[currentWord] == 1)
								currentWord++;
						}

						// Passing the answer to checkAnswer solves the word with hintFlag set, so
						// it neither scores nor is saved as used.
						checkAnswer(answers[currentWord]);
						typed = "";

					}
				}

				break;
			case R.id.g_ib_keyboard_key_clear:
				if (solvedCount != wordCount && !roundOver) {
					adjustKeyCount(0, 2); // clear keys
					typed = "";
					// markTile mode 3 restores every tile of the word, whatever index is passed.
					markTile("", 3, typedLength);
				}
				break;
			case R.id.g_ib_keyboard_key_pass:
				// A pass costs a life like a wrong answer, reveals the puzzle and moves on to the
				// next-puzzle button.
				if (solvedCount < wordCount) {

					if (!roundOver) {
						wrongTries++;
						if (wrongTries > 2) { // Game Over
							finishGame();
						} else {
							showNextPuzzle();
							refreshLifeImage();
							typed = "";
						}
					}
				}
				break;
			case R.id.g_ib_keyboard_key_back:
				if (solvedCount != wordCount && !roundOver) {
					if (typedLength > 0) {
						typed = typed.substring(0, typedLength - 1);
						// keyOrder tells which key gave the removed letter, so that key is given
						// back and its tile restored.
						adjustKeyCount(keyOrder[typedLength - 1], 1);

						markTile("", 2, typedLength - 1);
					}
				}

				break;
			default:
				Animation pressAnimation = AnimationUtils.loadAnimation(
						AppContext.getContext(), R.anim.size_middle_ani);
				v.startAnimation(pressAnimation);
				// From the first letter typed, the back key opens the exit dialog instead of
				// leaving.
				backMode = 1;

				for (int k = 0; k < 12; k++) {
					try {
						if (v.getId() == keyIds[k]) {

							typedLength = typed.length();
							// The key's shuffled letter index plus 97 gives its lowercase
							// character.
							String ch = String.valueOf(DataFileUtils.intToChar(keyLetterIdx[k] + 97));
							typed = typed + ch;
							keyOrder[typedLength] = k; // key index

							adjustKeyCount(k, 0);
							markTile(ch, 1, typedLength);

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "315",
								Toast.LENGTH_SHORT).show();
						break;
					}

				}
			}

			if (typed.length() == wordLength)
				submitWord();

		}
	};

	/**
	 * Sets the theme before super.onCreate, then binds views, reads settings, loads the used
	 * flags, sizes the grid and starts the worker on the first puzzle. The listeners make the
	 * title cycle themes, the next button start a round, the clue read aloud and a tile select its
	 * word.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_TypeA);

		Context ctx = AppContext.getContext();
		String filepath = ctx.getFilesDir().getPath();
		wordDataDir = new File(filepath, "/Zalrotro/wordDir/");

		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.puzzle_activity);

		bindViews();

		loadSettings();

		// Loads puzzleused.idx into usedFlags through saveProgress(0).
		applyUsedFlagRule(2, 3); // load the used-word flags
		tileGrid.setNumColumns(gridSize);

		tileAdapter = new TileAdapter(getApplicationContext());

		for (int k = 0; k < 225; k++) {
			tileRevealed[k] = 0;
		}

		tileGrid.setAdapter(tileAdapter);

		progress.setVisibility(View.VISIBLE);
		// The first puzzle is generated on the worker; puzzleReadyHandler then calls startGame.
		worker = new PuzzleWorker();
		worker.reset();
		worker.startWorker();

		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the theme from 0 to 4 and saves it as the cell colour, which loadSettings
				// also reads to choose letter set B on the next start.
				themeIndex = (themeIndex + 1) % 5;
				applyTheme(themeIndex);
				GamePrefs.setPuzzleCellColor(themeIndex);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				nextButton.setVisibility(View.GONE);

				startGame();
			}
		});

		clueText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundOn == 1) {
					SpeechUtils.speak(
							modeIndex == 2 ? currentClue
									: clueTable[modeIndex][currentWord],
							0.9f, clueType);
				}
			}
		});

		tileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				// A crossing cell belongs to word 1, since tileState keeps the first word placed
				// there, and an empty cell also selects word 1.
				currentWord = tileState[pos];

				if (currentWord == 0) {
					currentWord = 1;
				}

				// Removes the highlight from the last selected row before highlighting the tapped
				// row.
				updateTileImages(lastIndex, 2);
				updateTileImages(pos, 1);

				showClue(clueTable[modeIndex][currentWord]);
				lastIndex = pos;

				typed = "";

				if (currentWord != 0) {

					layoutWord(answers[currentWord],
							wordStart[currentWord], wordType[currentWord]);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A null worker also stops puzzleReadyHandler from starting a game if a build ends after
		// this.
		if (worker != null) {
			worker.stopWorker();
			worker = null;
		}
		// A pending answer timer would lay out keys after they are gone.
		if (roundTimer != null)
			roundTimer.cancel();
		resultImage = null;
		keyViews = null;

		// The adapter is detached before ViewUtils.unbindDrawables walks the window's views.
		tileGrid.setAdapter(null);
		ViewUtils.unbindDrawables(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (finished == 1)
			return false;

		// backMode 0 leaves straight away, stopping a build in progress; backMode 1 opens the exit
		// dialog and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (backMode) {
			case 0:
				if (generating) {
					// With worker null, puzzleReadyHandler ignores a message that arrives later.
					worker.stopWorker();
					worker = null;
				}
				finish();
				this.overridePendingTransition(R.anim.normal_activity,
						R.anim.leftout_activity);
				break;
			case 1:
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
