/*
 * Shows a dimmed dialog-style screen offering to install the text-to-speech engine. OK first
 * registers the application's package receiver, then opens the engine's store listing and closes.
 * Cancel just closes.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.phone.puzzlei.R;

public class TTSInstall_Activity extends Activity {

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims the activity behind this window to half brightness.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttsinstall_activity);
		ImageButton cancelButton = findViewById(R.id.ib_cancel);
		ImageButton okButton = findViewById(R.id.ib_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((ZalrotroApplication) ZalrotroApplication.getInstance()).registerPackageReceiver();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// NEW_TASK lets the store open in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
					startActivity(intent);
				}
				
				// Runs after either address is opened, so this screen never stays behind the
				// store.
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
