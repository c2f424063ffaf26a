package com.zalrotro.korea.utils;

import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ZalrotroApplication;

import java.util.Locale;

/**
 * Wraps the shared TextToSpeech instance held by ZalrotroApplication.
 */
public class SpeechUtils {    

	/**
	 * Speaks the given text using TextToSpeech.
	 *
	 * @param text The text to be spoken
	 * @param speechRate The speech rate to be used
	 * @param mode Nothing is spoken for 1, 2 and 3
	 */
	public static void speak(String text, float speechRate, int mode) {
		TextToSpeech tts = ZalrotroApplication.getTts();
		boolean shouldSpeak = false;
		// Any mode other than 1, 2 and 3 speaks, provided the engine exists.
		if(mode == 0) {
			shouldSpeak = tts != null;
		} else if(mode != 1 && mode != 2 && mode != 3) {
			shouldSpeak = tts != null;
		}
		
		if (shouldSpeak) {
			tts.setLanguage(Locale.US);
			// Set before speak, so this text is spoken at the given rate.
			tts.setSpeechRate(speechRate);
			// QUEUE_FLUSH drops anything still queued or speaking.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	/**
	 * Checks if the Google TTS package is installed on the device.
	 * @return true if the Google TTS package is installed, false otherwise
	 */
	public static boolean isTtsInstalled() {
	    boolean installed = false;
	    try {
	        // Only checks that the package is present, not that it is the default engine.
	        AppContext.getContext().getPackageManager()
	                .getPackageInfo("com.google.android.tts", PackageManager.GET_META_DATA);
	        installed = true;
	    } catch(PackageManager.NameNotFoundException e) {
	        installed = false;
	    }
	    return installed;
	}

	/**
	 * Shuts down the TextToSpeech engine.
	 */
	public static void shutdown() {
		TextToSpeech tts = ZalrotroApplication.getTts();
		if(tts != null) {
			tts.stop(); 
			tts.shutdown();
		}
	}
}
