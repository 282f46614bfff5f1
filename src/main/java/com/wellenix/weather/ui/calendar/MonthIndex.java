/*
 * Stores the current date and encodes a month as one int, year*MONTHS_PER_YEAR+month, so a slider
 * offset becomes a plain sum with the current month's index.
 */
package com.wellenix.weather.ui.calendar;

import android.text.format.Time;

import com.wellenix.weather.data.calendar.LunarMonth;

final class MonthIndex {
	private int day;
	private int month;
	private int year;
	private int monthIndex;

	static int toIndex(int y, int m) {
		return y * LunarMonth.MONTHS_PER_YEAR + m;
	}

	static int yearOf(int i) {
		// yearOf and monthOf invert toIndex for non-negative indexes.
		return (i / LunarMonth.MONTHS_PER_YEAR);
	}

	static int monthOf(int i) {
		return (i % LunarMonth.MONTHS_PER_YEAR);
	}

	final int toRelative(int position) {
		return position - monthIndex;
	}

	final int toAbsolute(int pos) {
		return monthIndex + pos;
	}

	final int indexOfDay(int y, int m) {
		return (month == m && year == y) ? day : -1;
	}

	// returns true when an already set date has changed
	final boolean setTime(Time t) {
		final int y = t.year;
		final int m = t.month;
		final int d = t.monthDay;
		// A stored year below 2000, such as the initial 0, means no date yet, so the first call
		// returns false.
		final boolean v = year >= 2000 && (day != d || month != m || year != y);

		day = d;
		month = m;
		year = y;
		monthIndex = year * LunarMonth.MONTHS_PER_YEAR + month;

		return v;
	}

}
