/*
 * Walks a view tree depth first, detaching every background drawable's callback, and then empties
 * each group once all of its children have been visited.
 */
package com.zalrotro.korea.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Releases the drawables of a view tree when its screen is destroyed.
 */
public class ViewUtils {

	public static void unbindDrawables(View view) {
		if (view == null) return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited before removeAllViews runs, because after it the group has no
			// children left to walk.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
