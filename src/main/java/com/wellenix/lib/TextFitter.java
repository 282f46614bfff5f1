package com.wellenix.lib;

import android.graphics.Paint;

public final class TextFitter {

	public static final int DEFAULT_STEP_LIMIT	= 5;

	/**
	 * Grows in steps of 2 and stops once the size passes factor * lower. With lower 10 and factor
	 * 3 the limit is 30, so the size can reach 32.
	 */
	public static float fitTextSize(final String text, final Paint paint, float lower, float upper,
			float high, float factor) {
		return fitTextSizeWithinLimit(text, paint, lower, upper, high, 2, factor * lower);
	}

	/**
	 * Leaves the paint set to the returned size. Growth stops when the width reaches upper - 2,
	 * the height reaches high, or the size passes limit.
	 */
	public static float fitTextSizeWithinLimit(final String text, final Paint paint, float lower, float upper,
			final float high, final float step, final float limit) {
		paint.setTextSize(lower);

		float width = paint.measureText(text);
		float height = paint.descent() - paint.ascent();

		while (width<upper-2 && lower>0 && lower<=limit) {
			lower += step;
			paint.setTextSize(lower);

			width = paint.measureText(text);
			height = paint.descent() - paint.ascent();

			if (height>=high)
				break;
		}

		// Shrinking stops at or below 2.5, so the returned size can still be wider than upper.
		while (width>upper && lower>2.5f) {
			lower -= step;

			paint.setTextSize(lower);
			width = paint.measureText(text);
		}

		return lower;
	}

}
