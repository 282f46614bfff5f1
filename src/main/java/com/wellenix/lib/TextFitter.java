package com.wellenix.lib;

import android.graphics.Paint;

public final class TextFitter {

	public static final int DEFAULT_STEP_LIMIT	= 5;

	/**
	 * Grows in steps of 2 and stops once the size passes factor times the given size. With size 10 and factor
	 * 3 the limit is 30, so the size can reach 32.
	 */
	public static float fitTextSize(final String text, final Paint paint, float size, float maxWidth,
			float maxHeight, float factor) {
		return fitTextSizeWithinLimit(text, paint, size, maxWidth, maxHeight, 2, factor * size);
	}

	/**
	 * Leaves the paint set to the returned size. Growth stops when the width reaches maxWidth - 2,
	 * the height reaches maxHeight, or the size passes limit.
	 */
	public static float fitTextSizeWithinLimit(final String text, final Paint paint, float size, float maxWidth,
			final float maxHeight, final float step, final float limit) {
		paint.setTextSize(size);

		float width = paint.measureText(text);
		float height = paint.descent() - paint.ascent();

		while (width<maxWidth-2 && size>0 && size<=limit) {
			size += step;
			paint.setTextSize(size);

			width = paint.measureText(text);
			height = paint.descent() - paint.ascent();

			if (height>=maxHeight)
				break;
		}

		// Shrinking stops at or below 2.5, so the returned size can still be wider than maxWidth.
		while (width>maxWidth && size>2.5f) {
			size -= step;

			paint.setTextSize(size);
			width = paint.measureText(text);
		}

		return size;
	}

}
