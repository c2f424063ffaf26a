/*
 * Image view that takes its width from the parent and sets its height to keep the drawable's
 * aspect ratio.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizeImageView extends AppCompatImageView { 
	public ResizeImageView(Context context) {
		super(context);
	} 
	
	public ResizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	} 
	
	public ResizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} 
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		try {
			if (d != null) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// For example, width 300 with a 200 by 100 drawable gives 300 * 100 / 200 = 150;
				// the integer division drops any fraction.
				int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
				setMeasuredDimension(width, height);
			} else {
				setMeasuredDimension(0, 0);
			}
		} catch (Exception e) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	} 
}
