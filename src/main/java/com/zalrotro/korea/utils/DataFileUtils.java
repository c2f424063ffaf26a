/*
 * Reads and writes fixed-width records in files under the app's Zalrotro directory, decoding
 * slices of them as KSC5601 or UTF-8 text and parsing numbers from them, and also plays sounds,
 * builds toasts and ranking tables and checks connectivity. Word, voca and dictionary records are
 * 1-based, so record n sits at byte (n - 1) times the record width, and bytesToKsc turns a slice
 * of record bytes into trimmed text for most readers. Images and sounds are rebuilt by copying a
 * run of blocks from a .sum file into a fresh output file, with the run's bounds taken from two
 * neighbouring 8-byte entries of the matching .idx file. Methods that touch files, resources or
 * services get their context from AppContext, and most file errors are caught and turned into
 * default results rather than thrown.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.phone.puzzlei.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Static helpers over the fixed-width record files under the app's files directory at Zalrotro, plus
 * sound, toast and network checks.
 */
public class DataFileUtils {    
	
	public static char intToChar(int c) { 
		return ((char)c); 
	}
	
	public static int charToInt(char c) { 
		return ((int)c);  
	}
	
	/**
	 * Returns the raw densityDpi rather than the scale factor, so callers divide by 160
	 * themselves, as dpToPx does.
	 */
	public static float getDensityDpi() {
		Resources resources = AppContext.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = (float) metrics.densityDpi;
		return density;
	}
	
	/**
	 * Scales by densityDpi / 160, the Android baseline density, and truncates toward zero; for
	 * example 10 dp at 320 dpi gives 10 * 2.0 = 20 px.
	 */
	public static int dpToPx(float dp) {
		return (int) (dp * (getDensityDpi() / 160.0f));
	}
	
	// Reads (mode 0) or writes (mode 1) the 6-byte continue address at the given index
	public static int continueAddress(int mode, int index, int address) {
		// The file holds six-byte slots of decimal text, and each address is stored plus 100000,
		// so address 42 is stored as "100042" and addresses from 0 to 899999 fill exactly six
		// digits.
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/continueaddr.idx";
		byte[] bytes = new byte[6];
		
		switch(mode) {
		case 0:
			try {
				RandomAccessFile raf = new RandomAccessFile(filePath, "rw");	
				// Slot n starts at byte n*6, and all six bytes are parsed. A slot never written
				// reads blank and gives address 0.
				raf.seek((index) * 6);			
				raf.read(bytes, 0, 6);				
				String addressText = bytesToKsc(bytes, 0, 5);
				address = addressText.length() < 1 ? 0 : Integer.parseInt(addressText) - 100000;			
				try {
					raf.close();
				} catch(IOException error) {
					error.printStackTrace();
				}
			} catch(IOException error) {
				error.printStackTrace();
				// I/O errors also fall back to 0.
				address = 0;
			}
			return address;
			
		case 1:
			// Writing returns the given address unchanged; the text is only ASCII digits, so
			// getBytes gives one byte per digit and a slot receives six bytes while the address
			// stays below 900000.
			String addressText = String.valueOf(address + 100000);
			
			try {
				RandomAccessFile raf = new RandomAccessFile(filePath, "rw");	
				raf.seek((index) * 6);	
				raf.write(addressText.getBytes());
				raf.close();
			} catch(Exception error) {
				error.printStackTrace();
			}
			return address;
			
		// Any mode other than 0 or 1 touches no file and returns 0.
		default: 
			return 0;
		}
	}
	
	// Reads a 22-byte word record (1-based) and decodes it
	public static String readVocaWord(int recordno, int locale) {
		// Record n begins at byte (n - 1) * 22, so record 1 is at offset 0; the 22 bytes are
		// decoded as KSC5601 and then passed through shiftChars.
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/vocaword.dat";		
		byte[] bytes = new byte[22];
		byte[] emptyBytes = new byte[22];
		 
		try {		
			RandomAccessFile raf = new RandomAccessFile(filePath, "r"); 
			raf.seek((recordno * 22) - 22);
			raf.read(bytes, 0, 22);
			try {
				raf.close();
			} catch (Exception error) {
				error.printStackTrace();
			}
		} catch (Exception error) {
			error.printStackTrace();
			// On a read failure the zero-filled buffer is decoded instead, so the method still
			// returns a string rather than throwing.
			bytes = emptyBytes;
		}
		String vocaWord = shiftChars(bytesToKsc(bytes, 0, 21));
		
		// Only locale 0 lowercases, and it uses English rules so the result does not depend on the
		// device locale.
		if(locale == 0) {
			vocaWord = vocaWord.toLowerCase(Locale.ENGLISH);
		} 
		
		return vocaWord.trim();
	}
	
	/**
	 * Mode 0 returns the first seven bytes of image.dat as trimmed text, while mode 1 writes
	 * imageCode at offset 0 and returns the default "1000000"; a null imageCode is replaced by
	 * that default before writing, and mode 0 also returns the default when the read fails.
	 */
	public static String accessImageCode(int swit, String imageCode) {
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/image.dat";			
		byte[] bytes = new byte[7];
		String storedCode = "1000000";
		if(imageCode == null) imageCode = "1000000";
		
		switch(swit) {
		case 0:
			try {
				RandomAccessFile raf = new RandomAccessFile(filePath, "rw");				
				raf.seek(0);
				raf.read(bytes, 0, 7);				
				storedCode = bytesToKsc(bytes, 0, 6).trim();
				raf.close();
			} catch(IOException error) {
				error.printStackTrace();
			}
			break;
			
		case 1:
			try {
				RandomAccessFile raf = new RandomAccessFile(filePath, "rw");	
				raf.seek(0);	
				raf.write(imageCode.getBytes());
				raf.close();
			} catch (Exception error) {
				error.printStackTrace();
			}
			break;
			
		default:
			break;
		}		
		return storedCode;
	}
	
	// Shifts each character back by one; from the tenth character on the text is kept as is
	public static String shiftChars(String content) {
		String shifted = "";
		int length = 0;
		// Null or empty input returns "" at once.
		if(TextUtils.isEmpty(content)) return shifted;

		length = content.length();
		// For example "bqqmf" becomes "apple"; in the longer branch only indices 0 to 8 are
		// shifted, after which the rest is appended unchanged and the loop stops.
		if(length < 9) {
			for(int i=0; i<length; i++) {
				char c = content.substring(i, i+1).charAt(0);
				int k = charToInt(c) - 1;
				shifted += Character.toString(intToChar(k));
			}
		} else {
			shifted = "";
			for(int i=0; i<length; i++) {
				char c = content.substring(i, i+1).charAt(0);
				int k = charToInt(c) - 1;
				shifted += Character.toString(intToChar(k));
				if(i == 8) {
					shifted += content.substring(9, length);
					break;
				}
			}
		}
		return shifted;
	}
	
	public static String extractImage(String imageCode, int locale) {
		String imagePath = "";
		// Digits are chars 48 to 57, so a code starting with a digit passes, while a first
		// character above 60, such as any letter, returns "-1" before any file is touched.
		if(imageCode.charAt(0) > (char)60) return "-1";
		
		int imageNumber = Integer.parseInt(imageCode);
		String filesPath = AppContext.getContext().getFilesDir().getPath();
		File path = new File(filesPath, "/Zalrotro/sound/");
		String outPath = path + "/";
		String sumFile = outPath + "totalimg.sum";
		String idxFile = outPath + "totalimg.idx";
		
		try {
			imagePath = filesPath + "/Zalrotro/wordDir/image.png";
			File delFile = new File(imagePath);
			// The previous image is deleted first so that bytes left over from a longer earlier
			// image cannot remain at the end of the output.
			delFile.delete();
			
			byte[] lineByte = new byte[8];
			RandomAccessFile rafile = new RandomAccessFile(idxFile, "r");					
			// Entry n - 1 of the 8-byte index holds the end block and entry n - 2 the start block;
			// for image 3 with entries 100 and 120 at positions 1 and 2, blocks 100 to 119 (bytes
			// 10000 to 11999) of totalimg.sum are copied to bytes 0 to 1999. Image number 1 makes
			// the second seek offset negative, which RandomAccessFile rejects, so the result is
			// "-1".
			rafile.seek((imageNumber - 1) * 8);		
			rafile.read(lineByte, 0, 8);					
			int endRecord = Integer.parseInt(bytesToKsc(lineByte, 0, 7));
			rafile.seek((imageNumber - 2) * 8);		
			rafile.read(lineByte, 0, 8);					
			int startRecord = Integer.parseInt(bytesToKsc(lineByte, 0, 7));
			rafile.close();
			
			byte[] block = new byte[100];
			RandomAccessFile imageSum = null;			
			RandomAccessFile image = null;
			imageSum = new RandomAccessFile(sumFile, "r");					
			image = new RandomAccessFile(imagePath, "rw");
			
			// A run shorter than two blocks counts as no image; the output file has already been
			// created, empty, by the open above.
			if(endRecord - startRecord < 2) {					
				imagePath = "-1";
			} else {
				for(int i = startRecord; i < endRecord; i++) {
					imageSum.seek(i * 100);		
					imageSum.read(block, 0, 100);
					image.seek((i - startRecord) * 100);					
					image.write(block);
				}						
			}						
			imageSum.close();
			image.close();		

		} catch (FileNotFoundException error) {			
			// A missing index or sum file, like any other error, yields "-1".
			imagePath = "-1";
		} catch (Exception error) {
			error.printStackTrace();
			imagePath = "-1";
		}		
		
		return imagePath;
	}

	/**
	 * Copies raw[from..to] with both ends inclusive, so 0 to 59 takes 60 bytes, decodes them as
	 * UTF-8 and trims; a bad range or any other exception yields "".
	 */
	public static String bytesToUtf8(byte[] raw, int from, int to) {
		String text = "";
		byte[] bytes = null;
		try {
			bytes = new byte[(to - from) + 1];
			for (int i = from; i <= to; i++) {
				bytes[i - from] = raw[i];
			}
			text = new String(bytes, "UTF-8");
		} catch (Exception error) {
			return "";
		}
		return text.trim();
	}
	
	/**
	 * Language code 0 plays nothing; otherwise the clip's blocks are copied from sound.sum into
	 * sound.mp3 and that file is played.
	 */
	public static void playSound(int soundNumber, int languageCode, float volume) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if(languageCode == 0) {
			mediaPlayer.release();
			return;
		}

		String outPath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/sound/";
		String sumFile = outPath + "sound.sum";
		String idxFile = outPath + "sound.idx";	
		String soundFile = outPath + "sound.mp3";		
		File delFile = new File(soundFile);
		// Deleting first keeps a shorter clip from ending with the tail of the previous one.
		delFile.delete();
		
		try {
			byte[] lineByte = new byte[8];
			RandomAccessFile rafile = new RandomAccessFile(idxFile, "r");					
			// Same index scheme as extractImage but with 10000-byte blocks: entry n - 1 gives the
			// end block and n - 2 the start, so start 4 and end 6 copy bytes 40000 to 59999 of
			// sound.sum into bytes 0 to 19999 of sound.mp3.
			rafile.seek((soundNumber - 1) * 8);		
			rafile.read(lineByte, 0, 8);					
			int endRecord = Integer.parseInt(bytesToKsc(lineByte, 0, 7));
			rafile.seek((soundNumber - 2) * 8);		
			rafile.read(lineByte, 0, 8);					
			int startRecord = Integer.parseInt(bytesToKsc(lineByte, 0, 7));
			rafile.close();
			
			byte[] soundBytes = new byte[10000];
			RandomAccessFile mp3 = null;			
			RandomAccessFile sound = null;
			mp3 = new RandomAccessFile(sumFile, "r");					
			sound = new RandomAccessFile(soundFile, "rw");
			
			for(int i = startRecord; i < endRecord; i++) {
				mp3.seek(i * 10000);		
				mp3.read(soundBytes, 0, 10000); 
				sound.seek((i - startRecord) * 10000);					
				sound.write(soundBytes);
			}						
			mp3.close();
			sound.close();			

		} catch(Exception error) {
			error.printStackTrace();
		}
		
		// This runs even when extraction failed, and the resulting errors are only logged. The
		// player is released when it fails to start or when the sound ends.
		try {				
			mediaPlayer.setDataSource(soundFile);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(MediaPlayer::release);
			mediaPlayer.start(); 
			mediaPlayer.setVolume(volume, volume);				
		} catch (IllegalArgumentException error) {
			error.printStackTrace();
			mediaPlayer.release();
		} catch (SecurityException error) {
			error.printStackTrace();
			mediaPlayer.release();
		} catch (IllegalStateException error) {
			error.printStackTrace();
			mediaPlayer.release();
		} catch (IOException error) {
			error.printStackTrace();
			mediaPlayer.release();
		}
	}
	
	// The pool of the last effect. The next effect releases it, which cuts it short if it still
	// plays.
	private static SoundPool lastPool;
	
	/**
	 * Plays one of three raw effects, and only when soundOn is 1. Unknown states are silent.
	 * Each call builds a new SoundPool and plays the clip once it has loaded, and rate 2.0 plays
	 * the clip at double speed.
	 */
	public static void playEffect(int gameState, int soundOn, Context context) {		
		if(soundOn == 1) {
			SoundPool sndPool;
			switch(gameState) {
			case 0:  // ding sound
				sndPool = newEffectPool();
				sndPool.load(context, R.raw.ding, 1);
				sndPool.stop(5);
				break;
				
			case 1:  // bomb sound
				sndPool = newEffectPool();
				sndPool.load(context, R.raw.bomb, 1);
				sndPool.stop(5);
				break;
				
			case 2:  // click sound
				sndPool = newEffectPool();
				sndPool.load(context, R.raw.click, 1);
				sndPool.stop(5);
				break;
			}
		}
	}
	
	private static SoundPool newEffectPool() {
		// Releasing the previous pool before building the next keeps at most one pool from this
		// method alive at a time.
		if(lastPool != null) lastPool.release();
		lastPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// SoundPool.load works asynchronously, so playback starts from the load listener, at
		// volume 0.5 on both channels with no loop; calling play right after load would find no
		// loaded sample.
		lastPool.setOnLoadCompleteListener((pool, sampleId, status) -> pool.play(sampleId, 0.5f, 0.5f, 0, 0, 2.0f));
		return lastPool;
	}
	
	/**
	 * Wi-Fi is checked before mobile, and a connecting state counts as available; a null
	 * NetworkInfo for Wi-Fi raises NullPointerException and returns false before mobile is looked
	 * at.
	 */
	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) 
					AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				return true;
			}
			
			NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
				return true;
			}
		} catch(NullPointerException error) {
			return false;
		}
		
		return false;
	}
	
    /**
     * Same slicing as bytesToUtf8 but decoded with the KSC5601 Korean character set; an
     * unsupported charset or bad range returns "".
     */
    public static String bytesToKsc(byte[] raw, int from, int to) {
    	String text = "";
    	byte[] buffer = null;
    	try {
    		buffer = new byte[to - from + 1];
    		for(int i = from; i <= to; i++) { 
    			buffer[i - from] = raw[i]; 
    		}
    		text = new String(buffer, "KSC5601");
    	} catch(Exception error) {
    		return "";
    	}
    	return text.trim();
    }
    
    // Reads a 217-byte voca record (1-based)
    public static byte[] readVocaRecord(int recordno) {
		// Record n begins at (n - 1) * 217; if the file cannot be opened or read, the zero-filled
		// array is returned, and a short read near the end of the file leaves the unread tail as
		// zeros.
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/voca.dat";
		byte[] dbBytes = new byte[217];
		byte[] bytes = new byte[217]; 	
		 
		try {		
			RandomAccessFile raf = new RandomAccessFile(filePath, "r"); 
			raf.seek((recordno * 217) - 217);
			raf.read(bytes, 0, 217);
			dbBytes = bytes;
			try {
				raf.close();
			} catch (Exception error) {
				error.printStackTrace();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		return dbBytes;
	}
	
	// Reads the record number (bytes 0-5) and word id (byte 6) of an entry in voca.idx
	public static int[] readVocaIndex(int recno) {
		// Entry n occupies seven bytes at (n - 1) * 7. Blank fields fall back to record 3 and id
		// 0, and an error keeps whatever was parsed before it, so an unreadable file returns {3,
		// 0}.
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/voca.idx";
		byte[] bytes = new byte[7];
		int[] rData = {3, 0};
		
		try {
			RandomAccessFile raf = new RandomAccessFile(filePath, "r");
			raf.seek((recno * 7) - 7);
			raf.read(bytes, 0, 7);
			raf.close();
			String recordNumber = DataFileUtils.bytesToKsc(bytes, 0, 5).trim();

			if(recordNumber.length() < 1) {
				rData[0] = 3;
			} else {
				rData[0] = Integer.parseInt(recordNumber);
			}

			String wordId = DataFileUtils.bytesToKsc(bytes, 6, 6).trim();
			if(wordId.length() < 1) {
				rData[1] = 0;
			} else {
				rData[1] = Integer.parseInt(wordId);
			}

		} catch(Exception error) {
			error.printStackTrace();
		}
		
		return rData;
	}
	
	// Splits an 18-character code into six 3-digit values, each offset by 100
	public static int[] parseCodeValues(String msg) {
		// For example "101102103104105106" yields {1, 2, 3, 4, 5, 6}; a string shorter than 18
		// characters or a non-numeric group stops parsing at that group.
		String[] codeParts = new String[6];
		int[] rData  = new int[6];
	
		try {
			codeParts[0] = msg.substring(0, 3);
			rData[0] = Integer.parseInt(codeParts[0]) - 100;
			codeParts[1] = msg.substring(3, 6);
			rData[1] = Integer.parseInt(codeParts[1]) - 100;
			codeParts[2] = msg.substring(6, 9);
			rData[2] = Integer.parseInt(codeParts[2]) - 100;
			codeParts[3] = msg.substring(9, 12);
			rData[3] = Integer.parseInt(codeParts[3]) - 100;
			codeParts[4] = msg.substring(12, 15);
			rData[4] = Integer.parseInt(codeParts[4]) - 100;
			codeParts[5] = msg.substring(15, 18);
			rData[5] = Integer.parseInt(codeParts[5]) - 100;
		} catch(Exception error) {		
			error.printStackTrace();
			for(int i = 0; i < 4; i++) {
				rData[i] = 0;
			}
		}
		return rData;
	}
	
	// Builds the five-entry ranking table and inserts the new score at its place
	public static String[][] buildRanking(String msg, String recordName, int gameScore) {
		// The text is a "--"-separated list of name and score pairs, of which at most five are
		// read; a message shorter than 15 characters is replaced by the built-in five-entry table.
		String data = msg;
		if(data.length() < 15) {
			data = "EAGLE--1000--MARINO--800--LION--600--TIGER--400--BEAR--200";
		}
		String[] rankingList = data.split("--");
		String[][] table = new String[5][2];
		int[] numberList = new int[5];
		int recordNumber = 0;
		
		try {
			for(int i = 0, k = 0; i < rankingList.length; i += 2) {
				table[k][0] = rankingList[i];
				table[k][1] = rankingList[i + 1];
				numberList[k] = Integer.parseInt(rankingList[i + 1]);
				k++;
				if(k > 4) break;
			} 
		} catch(Exception error) {
			error.printStackTrace();
			// With the score set to 0 and all stored scores non-negative, recordNumber reaches 5
			// and nothing is inserted; rows never parsed keep score 0 and null names.
			gameScore = 0;
		}
		// recordNumber counts entries scoring at least gameScore, so a tie ranks below the
		// existing entry; with the built-in table a score of 700 counts 1000 and 800, giving row
		// 2, and the last entry drops off as rows 2 and 3 move down.
		for(int i = 0; i < 5; i++) {
			if(gameScore <= numberList[i]) {
				recordNumber++;
			}
		}
		if(recordNumber < 5) {
			for(int j = 4; j > recordNumber; j--) {
				table[j][0] = table[j - 1][0];
				table[j][1] = table[j - 1][1];
			}
			table[recordNumber][0] = recordName;
			table[recordNumber][1] = String.valueOf(gameScore);
		} 
		return table;
	}
	
	// Writes the puzzle completion flag (0 or 8) at the puzzle's offset
	public static void markPuzzleUsed(int mode, int puzzleNumber) {
		byte[] bytes = new byte[1];
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/puzzleused.idx";
		
		if(mode == 0) {
			bytes[0] = (byte)0;
		} else {
			bytes[0] = (byte)8;
		}
		
		try {
			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
			// Each puzzle owns one byte at offset puzzleNumber, so puzzle 0 is the first byte;
			// writing past the end lengthens the file.
			raf.seek(puzzleNumber);
			raf.write(bytes);
			raf.close();
		} catch (Exception error) {
			error.printStackTrace();
		}	
	}
	
	/**
	 * Codes 0 to 3 select the English, Korean, Chinese and Japanese files; any other code leaves
	 * the path empty, the open fails, and "" is returned.
	 */
	public static String readDictWord(int recordno, int languageCode) {
		String filePath = AppContext.getContext().getFilesDir().getPath();
		String dbFile = "";
		// Records below 2 return "" at once, so record 1 at offset 0 is never read here.
		if(recordno < 2) return "";
		
		switch(languageCode) {
		case 0:
			dbFile = filePath + "/Zalrotro/wordDir/english.dat";
			break;
			
		case 1:
			dbFile = filePath + "/Zalrotro/wordDir/korea.dat";
			break;
			
		case 2:
			dbFile = filePath + "/Zalrotro/wordDir/china.dat";
			break;
			
		case 3:
			dbFile = filePath + "/Zalrotro/wordDir/japan.dat";
			break;
		}
		
		byte[] dbBytes = new byte[60];
		String dataWord = "";
		 
		try {		
			RandomAccessFile raf = new RandomAccessFile(dbFile, "r"); 
			raf.seek((recordno * 60) - 60);
			raf.read(dbBytes, 0, 60);
			
			// Each record is 60 bytes at (n - 1) * 60; codes 0 and 1 are decoded as KSC5601, codes
			// 2 and 3 as UTF-8.
			if(languageCode < 2) {
				dataWord = bytesToKsc(dbBytes, 0, 59);
			} else {
				dataWord = bytesToUtf8(dbBytes, 0, 59);		
			}
			raf.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
		
		// Only English entries pass through shiftChars.
		if(languageCode == 0) {
			dataWord = shiftChars(dataWord.trim());
		}
		 
		return dataWord.trim();
	}
	
	// Returns the locale value of the current language
	public static int getLanguageIndex() {
		// Uses exact equality, so only ko_KR, zh_CN and ja_JP map to 1, 2 and 3; any other default
		// locale, including Korean with no country, gives 0.
		int localeCode = 0;
		if(Locale.getDefault().equals(Locale.KOREA)) localeCode = 1;
		if(Locale.getDefault().equals(Locale.CHINA)) localeCode = 2;
		if(Locale.getDefault().equals(Locale.JAPAN)) localeCode = 3;
		 
		return localeCode;
	}
	
	// Hashes a word into an index range chosen by its length
	public static int wordToIndex(String gameWord) {
        // Callers must pass 1 to 22 characters after trimming, the lengths the tables cover.
        // Letters a to z score 1 to 26 and anything else 0, each weighted by its position's
        // multiplier, and a word of length n lands in [rangeStarts[n-1], rangeStarts[n]); for "ab"
        // the sum is 1*1 + 2*26 = 53, giving 200 + 53 % 799 = 253.
        int[] multiplier = {1, 26, 673, 3799, 6207, 7357, 13477, 17771, 3579, 4337, 5999, 
        		7997, 10999, 13999, 15999, 17249, 17249, 17249, 17249, 17249, 17249, 17249};
        int[] rangeStarts = {1, 200, 999, 19999, 59997, 99997, 139997, 179997, 219997, 259997, 299997, 329997, 
        		359997, 379997, 399997, 419997, 439997, 449997, 459997, 469997, 479997, 489997, 499997};

		gameWord = gameWord.trim().toLowerCase(Locale.getDefault());
        int len = gameWord.length();
        int wordSum = 0;
        
        for(int i=0; i<len; i++) {
            int letterValue = charToInt(gameWord.charAt(i)) - 96;
            if(letterValue < 0 || letterValue > 26) { 
                letterValue = 0;     
            }
            wordSum += letterValue * multiplier[i];
        }
        int index = rangeStarts[len - 1] + ((wordSum) % (rangeStarts[len] - rangeStarts[len - 1]));
        if(index > 499999) index -= 100000;  
		return index;
    }
	
	/**
	 * Inflates toast_layout with no parent, sets the text, and places the toast horizontally
	 * centred with a 175-pixel vertical offset; the caller must call show, as showHighScore does.
	 */
	public static Toast makeToast(String text, int duration) {
		View view = ((LayoutInflater) AppContext.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.zalrotro_toast)).setText(text);
		Toast toast = new Toast(AppContext.getContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 175);
		toast.setDuration(duration);
		toast.setView(view);
		return toast;
	}
	
	public static void showHighScore() {
		makeToast(AppContext.getContext().getString(R.string.mynewrecord), Toast.LENGTH_LONG).show();
	}
	
	// Reads all 6-byte entries of total<fileNo>.idx
	public static int[] readTotalIndex(int fileNo) {
		// The file is opened twice, first to size the array from its length and then to parse each
		// six-byte entry, so an 18-byte file yields three entries. A missing file gives an empty
		// array, and a bad entry stops parsing and leaves the later entries 0.
		byte[] bytes = new byte[6];
		String filePath = AppContext.getContext().getFilesDir().getPath() + 
				"/Zalrotro/wordDir/total" + String.valueOf(fileNo).trim() + 
				".idx";	
		
		int indexCount = 0;
		try {		
			RandomAccessFile raf = new RandomAccessFile(filePath, "r");
			indexCount = (int)raf.length() / 6;
			raf.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
		
		int[] index = new int[indexCount];
		try {		
			RandomAccessFile raf = new RandomAccessFile(filePath, "r"); 
			int entryCount = (int)raf.length() / 6;
			for(int i = 0; i < entryCount; i++) {
				raf.seek(i * 6);				
				raf.read(bytes, 0, 6);
				index[i] = Integer.parseInt(bytesToKsc(bytes, 0, 5).trim());
			}
			raf.close();
		} catch (Exception error) {
			error.printStackTrace();
		}		
		return index;
	}
}
