/*
 * Reads one attribute from the context's theme as a float or a color, falling back to the given
 * default when the theme doesn't set it; each method recycles its TypedArray in finally, even if
 * the read throws.
 */
package com.renvozo.library.uxkit.widget.mbp.morph;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeAttrs {


	public static float getStyleFloat(int attr, float defaultFloat, Context context) {
		TypedArray array = context.obtainStyledAttributes(new int[] {attr});
		try {
			return array.getFloat(0, defaultFloat);
		} finally {
			array.recycle();
		}
	}

	public static int getStyleColor(int attr, int defaultColor, Context context) {
		TypedArray array = context.obtainStyledAttributes(new int[] {attr});
		try {
			return array.getColor(0, defaultColor);
		} finally {
			array.recycle();
		}
	}
}
