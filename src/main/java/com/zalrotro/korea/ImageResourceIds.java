/*
 * Two public five-entry tables of color and drawable resource ids; their elements stay writable,
 * so a change reaches every reader.
 */
package com.zalrotro.korea;

import com.zalrotro.korea.phone.puzzlei.R;

public class ImageResourceIds {
    public static final int[] colorIds = {R.color.color_100, R.color.color_26ff, R.color.color_100, R.color.color_ff00, R.color.color_66ff};
    public static final int[] iconIds = {R.drawable.puzzle_1, R.drawable.carrot_en, R.drawable.carrot_kr, R.drawable.puzzle_7, R.drawable.puzzle_8};
}
