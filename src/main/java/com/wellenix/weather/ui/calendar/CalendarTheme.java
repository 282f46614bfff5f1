/*
 * Reads the calendar look once from the theme_calendar typed array into final fields shared by
 * DayPainter and WeekdayPainter. Entries are read by fixed index (0-9 colors, 10-14 pixel sizes,
 * 15-18 floats, 19-22 strings), so the array resource must keep that order. Missing colors, sizes
 * and floats fall back to white, 20 px and 1.0.
 */
package com.wellenix.weather.ui.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.wellenix.weather.R;

final class CalendarTheme {

	/**
	 * Corner radius of the rectangle behind the marked day.
	 */
	final int cornerRadius;

	final int colorLunarText;
	final int colorWeekend;
	final int colorSpecial;
	final int colorDate;
	final int colorWeekday;
	final int colorOtherMonth;
	final int colorToday;
	final int colorSelected;
	final int colorLunarFirstDay;
	final int colorSelectedBackground;

	final int lunarTextSize;
	final int dateTextSize;
	final int weekdaySize;
	/**
	 * Gap between the date line and the lunar line in a day cell.
	 */
	final int lineSpacing;

	/**
	 * Horizontal and vertical scales multiply the cell width and height given to TextFitter; the
	 * other two are passed as its last argument.
	 */
	final float weekdayScale;
	final float textScale;
	final float horizontalScale;
	final float verticalScale;

	final String headerFont;
	/**
	 * Sample strings that TextFitter measures to pick the text sizes.
	 */
	final String lunarSample;
	final String weekdaySample;
	final String dateSample;

	CalendarTheme(Context context) {
		final Resources res = context.getResources();
		final TypedArray t = res.obtainTypedArray(R.array.theme_calendar);

		colorWeekday = t.getColor(0, Color.WHITE);
		colorWeekend = t.getColor(1, Color.WHITE);
		colorDate = t.getColor(2, Color.WHITE);
		colorLunarText = t.getColor(3, Color.WHITE);
		colorLunarFirstDay = t.getColor(4, Color.WHITE);
		colorSpecial = t.getColor(5, Color.WHITE);
		colorSelected = t.getColor(6, Color.WHITE);
		colorSelectedBackground = t.getColor(7, Color.WHITE);
		colorToday = t.getColor(8, Color.WHITE);
		colorOtherMonth = t.getColor(9, Color.WHITE);

		weekdaySize = t.getDimensionPixelSize(10, 20);
		dateTextSize = t.getDimensionPixelSize(11, 20);
		lunarTextSize = t.getDimensionPixelSize(12, 20);
		lineSpacing = t.getDimensionPixelSize(13, 20);
		cornerRadius = t.getDimensionPixelSize(14, 20);

		horizontalScale = t.getFloat(15, 1.0f);
		verticalScale = t.getFloat(16, 1.0f);
		weekdayScale = t.getFloat(17, 1.0f);
		textScale = t.getFloat(18, 1.0f);

		headerFont = t.getString(19);
		weekdaySample = t.getString(20);
		dateSample = t.getString(21);
		lunarSample = t.getString(22);

		// Must follow the last read, since the array can't be used after recycle.
		t.recycle();
	}
}
