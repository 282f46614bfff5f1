/*
 * Wraps one Gregorian day taken from an android.text.format.Time and pairs it with lunar-calendar
 * facts from native methods, which nativeAttach binds to a year and day of year. Gregorian fields
 * are kept in Java, and the native getters are queried each time they are needed. LunarText turns
 * both kinds of value into display strings, and getLunarDisplay picks the single label for a
 * calendar cell. The static weekStart, set by loadWeekStart, shifts every weekday-to-column
 * mapping the month grid uses.
 */
package com.wellenix.weather.data.calendar;

import android.text.format.Time;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

public final class LunarDate {

	private native void nativeAttach(int year, int yearday);

	private native int nativeGetGZYear();

	private native int nativeGetGZDay();

	private native int nativeGetLunarMonth();

	private native int nativeGetLunarDayOfMonth();

	private native boolean nativeIsFullMoon();

	private native boolean nativeIsLastDayOfLunarYear();

	private native boolean nativeIsLeapMonth();

	private native int nativegetJieqi();

	private native int nativegetShiling();

	private static native int nativeGetStartYear();

	private static native int nativeGetEndYear();

	/**
	 * The supported year range comes from the native side, and LunarMonth.ofMonth returns null
	 * outside it.
	 */
	public static int getStartYear() {
		return nativeGetStartYear();
	}

	public static int getEndYear() {
		return nativeGetEndYear();
	}

	public static String getLunarLabel() {
		return LunarText.getLunarLabel();
	}

	/**
	 * Month and yearDay are stored 1-based although Time gives them 0-based, but nativeAttach
	 * receives the 0-based yearDay unchanged; for the first of January the field holds 1 while 0
	 * is passed.
	 */
	public LunarDate(Time time) {
		year = time.year;
		month = time.month + 1;
		day = time.monthDay;
		weekday = time.weekDay;
		yearDay = time.yearDay + 1;
		nativeAttach(year, time.yearDay);
	}

	public final String getDayString() {
		return String.valueOf(day);
	}

	/**
	 * Picks one label in priority order: on the first day of any lunar month except the first, the
	 * lunar month name. Otherwise it takes the first non-empty of lunar festival, shiling, solar
	 * term, solar festival and lunar day number. special turns true only when a shiling or solar
	 * term wins.
	 */
	public final String getLunarDisplay() {

		String text;

		if (this.nativeGetLunarDayOfMonth() == 1
				&& this.nativeGetLunarMonth() != 1) {
			text = this.getLunarMonthText();
		} else {
			text = this.getLunarText(true);
			if (text == null || text.length() <= 0) {
				text = LunarText.getShilingName(nativegetShiling());
				if (text == null || text.length() <= 0) {
					text = LunarText.getSolarTermName(nativegetJieqi());
					if (text == null || text.length() <= 0) {
						text = this.getSolarText(true);
						if (text == null || text.length() <= 0) {
							text = this.getLunarDayText();
						}
					} else {
						special = true;
					}
				} else {
					special = true;
				}
			}
		}

		return text;
	}

	/**
	 * Leap months yield an empty string, so no lunar festival is reported for them.
	 */
	public final String getLunarText(boolean abbr) {

		if (this.nativeIsLeapMonth())
			return "";

		return LunarText.getLunarFestival(abbr,
				this.nativeIsLastDayOfLunarYear(),
				this.nativeGetLunarMonth(), this.nativeGetLunarDayOfMonth());
	}

	/**
	 * weekday is Sunday-based as in Time, which lets LunarText match festivals tied to the nth
	 * weekday of a month.
	 */
	public final String getSolarText(boolean abbr) {

		return LunarText.getSolarFestival(abbr, this.month,
				this.day, this.weekday);
	}
	

	public final String getDateText() {
		return LunarText.formatDate(this.year, this.month, this.day);
	}

	public final String getWeekText() {
		return LunarText.getWeekdayName(this.weekday);
	}

	public final String getGanZhiYearText() {
		return LunarText.getGanZhiYearLabel(this.nativeGetGZYear());
	}

	public final String getZodiac() {
		return LunarText.getYearUnitLabel(this.nativeGetGZYear());
	}

	public final String getConstellation() {
		return LunarText.getConstellation(this.month, this.day);
	}

	public final String getLunarMonthText() {
		return LunarText.getMonthName(this.nativeGetLunarMonth(),
				this.nativeIsLeapMonth());
	}

	public final String getLunarDayText() {
		return LunarText.getNumberText(this.nativeGetLunarDayOfMonth());
	}

	public final String getSolarTermText() {
		return LunarText.getSolarTermName(this.nativegetJieqi());
	}

	public final String getShilingText() {
		return LunarText.getShilingName(this.nativegetShiling());
	}

	public final boolean isWeekend() {
		return this.weekday == Time.SUNDAY || this.weekday == Time.SATURDAY;
	}

	public final int getMonth() {
		return this.month;
	}

	public final boolean isFirstDay() {
		return this.nativeGetLunarDayOfMonth() == 1;
	}

	public final boolean isMarked() {
		return this.marked;
	}
	
	/**
	 * weekStart is 6 until this runs and then takes the stored preference, 0 when unset. Grids and
	 * week headers built before and after this call use different columns.
	 */
	public static void loadWeekStart() {
		weekStart = ThisApplication.getIntPref(R.string.pref_ws_key, 0);
	}
	
	public static final String getWeekName(int w) {
		return LunarText.getWeekdayShort(w, weekStart);
	}

	// Maps a Sunday-based weekday to a Monday-based index, shifted by the week start.
	static final int toWeekIndex(final int weekday) {
		// Example: Sunday 0 maps to 6, and with weekStart 6 that gives 0, so Sunday opens the
		// week; with weekStart 0, Monday 1 maps to 0.
		final int w[] = { 6, 0, 1, 2, 3, 4, 5 };
		int k = (weekday >= 0 && weekday < w.length ? w[weekday] : 0) - weekStart;
		if (k < 0) k += LunarMonth.DAYS_PER_WEEK;
		return k;
	}

	public static int getWeekendColumn(int index) {
		// Index 0 starts from 5 and any other from 6, then is shifted by weekStart and wrapped
		// once into range.
		int k = (index == 0 ? 5 : 6) - weekStart;
		if (k < 0) k += LunarMonth.DAYS_PER_WEEK;
		return k;
	}

	/**
	 * Uses the same arithmetic as getWeekendColumn but with the start offset passed in; year 0
	 * with startOffset 6 gives -1, wrapped to 6.
	 */
	static int getWeekOffset(int year, int startOffset) {
		int k = ((year == 0) ? 5 : 6) - startOffset;
		if (k < 0) k += LunarMonth.DAYS_PER_WEEK;
		return k;
	}

	final int getYear() {
		return this.year;
	}

	final int getGanZhiYear() {
		return this.nativeGetGZYear();
	}

	final int getDay() {
		return this.day;
	}

	final int getYearDay() {
		return this.yearDay;
	}

	final boolean isFullMoon() {
		return this.nativeIsFullMoon();
	}

	public final boolean isSpecial() {
		return this.special;
	}

	final void mark() {
		this.marked = true;
	}

	private boolean special;
	private boolean marked;

	private int nativeHandle;

	private int year;
	private int month;
	private int day;
	private int weekday;
	private int yearDay;

	/**
	 * Shared by all instances and the static week helpers.
	 */
	private static int weekStart = 6;

}
