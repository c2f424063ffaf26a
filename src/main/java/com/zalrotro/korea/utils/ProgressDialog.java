/*
 * Shows a non-cancelable, dimmed, untitled dialog whose title and message are picked by the mode
 * given at construction.
 */
package com.zalrotro.korea.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrotro.korea.phone.puzzlei.R;

public class ProgressDialog extends Dialog {
	private int mode = 0;
	public ProgressDialog(Context context, int mode) {
		super(context, android.R.style.Theme_Translucent);
		this.mode = mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView below; Android rejects window feature requests once
    	// content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	
    	lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	// Dims whatever is behind the dialog to half brightness.
    	lp.dimAmount = (float) 0.5;
	
    	getWindow().setAttributes(lp);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.file_copy_dialog);
    	// The back key no longer closes it, so its owner has to dismiss it.
    	setCancelable(false);
	
    	
    	TextView title = (TextView)findViewById(R.id.progress_title);
    	TextView msg = (TextView)findViewById(R.id.progress_msg);
    	
    	// Modes 1 and 2 share a title and differ only in message; any other mode leaves the
    	// layout's own texts.
    	switch(mode) {
    	case 0:					// 설치할 때...
    		title.setText(R.string.dialog_install_title);
    		msg.setText(R.string.dialog_install_msg);
    		break;
    	case 1:					// 단어 사용 데이터 옮길 때...
    		title.setText(R.string.dialog_worddata_title);
    		msg.setText(R.string.dialog_worddata_msg);
    		break;
    	case 2:					// 단어를 찾을 때...
    		title.setText(R.string.dialog_worddata_title);
    		msg.setText(R.string.dialog_worddata_search_msg);
    		break;
    	}
	}
}
