/*
 * Image view measured as a square: the normal pass sets the width, then the height is forced to
 * match it.
 */
package com.zalrotro.korea.utils;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {  
	public SquareImageView(Context context) {
		super(context);		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
	
}
