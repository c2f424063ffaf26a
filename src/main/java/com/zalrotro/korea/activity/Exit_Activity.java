/*
 * Confirmation dialog whose OK button returns RESULT_OK and whose cancel button returns
 * RESULT_CANCELED; both finish with the slide animations. A back press finishes with the same
 * animations and the default RESULT_CANCELED. onDestroy unbinds drawables from the decor view and
 * requests garbage collection.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.ViewUtils;

public class Exit_Activity extends Activity {
	@Override // android.app.Activity
	public void finish() {
		super.finish();
	}

	@Override // android.app.Activity
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed has finished the activity, so it replaces the closing
		// transition.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	/**
	 * Wires both buttons and fills in the icon and message. Each button calls
	 * overridePendingTransition after finish, so the closing transition uses the slide animations.
	 */
	private void setupViews(int active) {
		((ImageButton) findViewById(R.id.ib_cancel)).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		});
		((ImageButton) findViewById(R.id.ib_ok)).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		});
		ImageView imageView = findViewById(R.id.iv_exit_icon);
		TextView textView = findViewById(R.id.tv_exit_msg);
		String string = getString(R.string.dialog_exit_msg);
		imageView.setBackgroundResource(R.drawable.img_popup_puzzle_icn);
		textView.setText(string);
	}

	@Override // android.app.Activity
	protected void onCreate(Bundle bundle) {
		// Window setup must come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.exit_activity);
		// Applies the same slide animations to the opening transition.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		setupViews(GamePrefs.getActivityResult());
	}

	@Override // android.app.Activity
	protected void onDestroy() {
		// Runs before super.onDestroy, while the window's decor view can still be walked.
		ViewUtils.unbindDrawables(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override // android.app.Activity
	protected void onPause() {
		super.onPause();
	}

	@Override // android.app.Activity
	protected void onResume() {
		super.onResume();
	}
}
