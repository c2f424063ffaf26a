/*
 * Application that, in onCreate, stores itself in the static instance and passes its application
 * context to AppContext.init. It also holds one shared TextToSpeech on the com.google.android.tts
 * engine, with itself as the init listener. initTts hands the engine AppContext.getContext(), so
 * it belongs after onCreate. onInit logs whether initialisation succeeded and whether US English
 * and Korean are available. onTerminate drops the package-added receiver, if one is set, and shuts
 * down SpeechUtils.
 */
package com.zalrotro.korea;

import android.app.Application;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.zalrotro.korea.utils.PackageReceiver;
import com.zalrotro.korea.utils.SpeechUtils;

import java.util.Locale;

public class ZalrotroApplication extends Application implements TextToSpeech.OnInitListener {
	/**
	 * Stays null until initTts runs, so getTts returns null before then.
	 */
	private static TextToSpeech tts = null;

	private PackageReceiver packageReceiver;
	public static Application instance = null;

	public static Application getInstance() {
		return instance;
	}

	public static TextToSpeech getTts() {
		return tts;
	}

	public void registerPackageReceiver() {
		this.packageReceiver = new PackageReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package: data URI, and a filter without this scheme would not
		// match them.
		intentFilter.addDataScheme("package");
		registerReceiver(this.packageReceiver, intentFilter);
	}

	public void initTts() {
		tts = new TextToSpeech(AppContext.getContext(), this, "com.google.android.tts");
	}

	public void unregisterPackageReceiver() {
		unregisterReceiver(this.packageReceiver);
	}

	@Override // android.app.Application
	public void onCreate() {
		super.onCreate();
		// Set after super.onCreate; getInstance returns null until then.
		instance = this;
		AppContext.init(getApplicationContext());
	}

	@Override // android.speech.tts.TextToSpeech.OnInitListener
	public void onInit(int result) {
		String message;
		String tag = ZalrotroApplication.class.getSimpleName();
		// Missing languages are only logged.
		if (result == TextToSpeech.SUCCESS) {
			Log.d(tag, "TTS initialize success !!!!!");
			int englishAvailability = tts.isLanguageAvailable(Locale.US);
			int koreanAvailability = tts.isLanguageAvailable(Locale.KOREA);
			if (englishAvailability == TextToSpeech.LANG_MISSING_DATA
					|| englishAvailability == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.d(tag, "English is not available !!!!!");
			}
			if (koreanAvailability == TextToSpeech.LANG_MISSING_DATA
					|| koreanAvailability == TextToSpeech.LANG_NOT_SUPPORTED) {
				message = "Korean is not available !!!!!";
			} else {
				// Korean is available, so nothing more is logged.
				return;
			}
		} else {
			message = "Could not initialize TextToSpeech !!!!!";
		}
		Log.d(tag, message);
	}

	@Override // android.app.Application
	public void onTerminate() {
		// Only TTSInstall_Activity registers the receiver, and unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (this.packageReceiver != null) {
			unregisterReceiver(this.packageReceiver);
		}
		SpeechUtils.shutdown();
		super.onTerminate();
	}
}
