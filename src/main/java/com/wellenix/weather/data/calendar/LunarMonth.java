/*
 * Builds a six-week grid of LunarDate cells for one Gregorian month, with the first day placed in
 * the column that LunarDate.toWeekIndex gives, so the layout follows the current week start. Cells
 * are indexed week * 7 + day, and markDay flags days of the shown month by their day number.
 */
package com.wellenix.weather.data.calendar;

import android.text.format.Time;

public final class LunarMonth {

	public static final int MONTHS_PER_YEAR = 12;

	public static final int DAYS_PER_WEEK = 7;

	public static final int LAST_WEEKDAY = DAYS_PER_WEEK - 1;

	/**
	 * Mutates the caller's Time: it moves to the first of the month and then back by
	 * firstWeekOffset days so that cell 0 is the grid's top-left; with offset 3 the grid opens
	 * three days before the first.
	 */
	LunarMonth(Time time) {

		time.monthDay = 1;
		time.normalize(true);

		this.firstWeekOffset = LunarDate.toWeekIndex(time.weekDay);
		time.monthDay = 1 - this.firstWeekOffset;
		time.normalize(true);

		// 7 * 6 = 42 cells hold any month, since 31 days plus an offset of at most 6 is 37.
		final LunarDate[] ds = new LunarDate[DAYS_PER_WEEK * LAST_WEEKDAY];

		for (int i = 0; i < ds.length; ++i) {
			ds[i] = new LunarDate(time);
			++time.monthDay;
			// normalize rolls the day over month and year ends as the grid advances.
			time.normalize(true);
		}

		this.dates = ds;
	}

	public static String getMonthTitle(int year, int month) {
		Time time = new Time();
		time.year = year;
		time.month = month;
		time.monthDay = 1;

		time.normalize(true);

		return LunarText.getDateHeader(new LunarDate(time));
	}

	/**
	 * month is 0-based as in Time.
	 */
	public static LunarMonth ofMonth(int year, int month) {

		if (year < LunarDate.getStartYear() || year > LunarDate.getEndYear())
			return null;

		Time time = new Time();
		time.year = year;
		time.month = month;
		return new LunarMonth(time);
	}

	// The first day of the second row always belongs to the displayed month.
	public final String getTitle() {
		return LunarText.getDateHeader(this.dates[DAYS_PER_WEEK]);
	}

	public final int getMonth() {
		return this.dates[DAYS_PER_WEEK] == null ? -1
				: this.dates[DAYS_PER_WEEK].getMonth();
	}

	final LunarDate getDate(int x) {
		return x < 0 || x >= this.dates.length ? null : this.dates[x];
	}

	public final LunarDate getDateAt(int week, int day) {
		return this.dates[week * DAYS_PER_WEEK + day];
	}

	/**
	 * day is a 1-based day of the month; day <= 0 is ignored. Example: offset 3 and day 1 mark cell 3.
	 */
	public final void markDay(int day) {
		if (day > 0)
			this.dates[this.firstWeekOffset + day - 1].mark();
	}

	private final LunarDate[] dates;
	private int firstWeekOffset;
}
