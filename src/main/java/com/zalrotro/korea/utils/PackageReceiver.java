/*
 * Reacts to a package-added broadcast by reading the package name from the intent's data URI, and
 * asks the application to start TTS when that package is the Google TTS engine.
 */
package com.zalrotro.korea.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrotro.korea.ZalrotroApplication;

/**
 * Registered for PACKAGE_ADDED while the TTS engine is being installed. When that engine's
 * package is added, TTS is started.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// For a package: URI the scheme-specific part is the package name; an intent without data
		// is ignored.
		if (data != null && "com.google.android.tts".equals(data.getSchemeSpecificPart())) {
			((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
		}
	}
}
