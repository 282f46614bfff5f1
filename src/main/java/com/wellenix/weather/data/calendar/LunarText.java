/*
 * Holds static string tables that loadStrings reads from Android resources, and uses them to
 * format calendar and update-time text: festival and solar-term names, ganzhi and zodiac labels,
 * lunar day numbers, constellations and relative stamps. Each table stays null until loadStrings
 * runs with a Context, so it has to be called first. Indexes passed in come from LunarDate's
 * native getters or from Gregorian fields. Most lookups reduce them by modulo or check their
 * bounds, so an out-of-range value wraps or yields an empty string.
 */
package com.wellenix.weather.data.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import com.wellenix.weather.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class LunarText {
	private static String stampDays;
	private static String stampDay;
	private static String stampHours;
	private static String stampHour;
	private static String stampMinutes;
	private static String stampNow;
	private static String stampUpdating;
	private static String stampUnknown;
	private static String stampDate;
	private static String stampDateShort;
	private static String sunriseFormat;
	private static String sunsetFormat;
	private static String[] timeUnitNames;
	private static String[] weekdayNames;
	private static String[] weekdayNamesFull;
	private static String[] weekdayNamesShort;

	private static String[] festivalNamesCn;
	private static String[] festivalCnShort;
	private static String[] festivalNames;
	private static String[] festivalShort;

	private static String[] solarTermNames;
	private static String[] tianganNames;
	private static String[] dizhiNames;
	private static String[] shengxiaoNames;

	private static String[] shilingNames;

	private static String[] numItemNames;
	private static String[] numBaseNames;

	private static String lunarLabel;

	private static String[] chineseMonthNames;
	private static String leapPrefix;

	private static String[] astroNames;

	public static String getLunarLabel() {
		return lunarLabel;
	}

	/**
	 * Encodes the date as month * 100 + day and binary-searches c, keeping c[l] <= k < c[h], then
	 * returns name h; values before 120 or from 1222 on use name 0. Example: 325 narrows l,h from
	 * 0,11 to 0,5, then 2,5, then 2,3, giving astroNames[3].
	 */
	public static String getConstellation(int month, int day) {
		int[] c = { 120, 219, 321, 421, 521, 622, 723, 823, 923, 1024, 1122,
				1222 };

		int k = month * 100 + day;
		int l = 0, h = c.length - 1, m;

		if (k < c[l] || k >= c[h])
			return astroNames[l % astroNames.length];

		while (l + 1 < h) {
			if (k < c[m = (h + l) / 2])
				h = m;
			else
				l = m;
		}

		return astroNames[h % astroNames.length];
	}

	/**
	 * A negative month gives an empty string, and a leap month gets leapPrefix before its name.
	 */
	public static String getMonthName(int month, boolean leap) {
		if (month < 0)
			return "";

		StringBuilder cb = new StringBuilder();
		if (leap)
			cb.append(leapPrefix);
		return cb.append(chineseMonthNames[month % chineseMonthNames.length])
				.toString();
	}

	/**
	 * The result has the Gregorian year and 1-based month with unit words, then the ganzhi pair
	 * and zodiac animal in brackets, both taken from one native ganzhi index; a negative index
	 * leaves both empty.
	 */
	public static String getDateHeader(LunarDate date) {

		if (date == null)
			return "";

		final int zodiacIndex = date.getGanZhiYear();

		return (new StringBuilder()).append(date.getYear()).append(timeUnitNames[0]).append(date.getMonth())
				.append(timeUnitNames[1]).append(" [")
				.append(getGanZhi(zodiacIndex)).append('.')
				.append(zodiacIndex < 0 ? "" : shengxiaoNames[zodiacIndex % shengxiaoNames.length])
				.append(']').toString();
	}

	/**
	 * hhmm packs hour * 100 + minute, e.g. 615 gives 6 and 15.
	 */
	public static String getSunEvent(boolean sunrise, int hhmm) {
		return String.format(sunrise ? sunriseFormat : sunsetFormat, hhmm / 100, hhmm % 100);
	}

	/**
	 * Fixed-date festivals test only the day, while floating ones test the weekday within a
	 * seven-day range. For example, a Sunday from day 8 to 14 in May is the second Sunday, and a
	 * Thursday from day 22 to 28 in November is the fourth. Unmatched input returns an empty
	 * string.
	 */
	public static String getSolarFestival(boolean abbr, int month, int day,
			int weekday) {

		final String[] names = abbr ? festivalShort : festivalNames;
		String text = "";

		switch (month) {
		case 1:
			if (day == 1)
				text = names[0];
			break;
		case 2:
			if (day == 14)
				text = names[1];
			break;
		case 4:
			if (day == 1)
				text = names[2];
			break;
		case 5:
			if (weekday == Time.SUNDAY && day > 7 && day <= 14)
				text = names[5];
			break;
		case 6:
			if (weekday == Time.SUNDAY && day > 14 && day <= 21)
				text = names[6];
			break;
		case 10:
			if (day == 31)
				text = names[3];
			break;
		case 11:
			if (weekday == Time.THURSDAY && day > 21 && day <= 28)
				text = names[7];
			break;
		case 12:
			if (day == 25)
				text = names[4];
			break;
		default:
			break;
		}

		return text;
	}

	public static String getLunarFestival(boolean abbr, boolean lastDayOfYear,
			int month, int day) {

		String text = "";

		final String[] names = abbr ? festivalCnShort : festivalNamesCn;

		// The last day of the lunar year takes precedence over any month and day match.
		if (lastDayOfYear) {
			text = names[9];
		} else {
			switch (month) {
			case 1:
				if (day == 1)
					text = names[0];
				else if (day == 2)
					text = names[1];
				else if (day == 3)
					text = names[2];
				else if (day == 15)
					text = names[3];
				break;

			case 5:
				if (day == 5)
					text = names[4];
				break;
			case 7:
				if (day == 7)
					text = names[5];
				break;
			case 8:
				if (day == 15)
					text = names[6];
				break;
			case 9:
				if (day == 9)
					text = names[7];
				break;
			case 12:
				if (day == 8)
					text = names[8];
				break;
			default:
				break;
			}
		}

		return text;
	}

	/**
	 * Checks run in order: updating, missing data, a stamp in the future, then bands of elapsed
	 * seconds. Example: 5400 s is past 3600 but under 7200, so it gives stampHour; 9000 s gives
	 * stampHours with 2 by integer division. From 31622400 s (366 days) on, the absolute date in
	 * the default time zone is shown.
	 */
	public static String getTimeStamp(long now, long stamp, boolean hasData,
			boolean updating) {
		if (updating)
			return stampUpdating;

		if (!hasData)
			return stampUnknown;

		long dt = (now - stamp) / 1000L;

		if (dt < 0L)
			return stampUnknown;

		if (dt <= 60L)
			return stampNow;

		if (dt < 3600L)
			return String.format(stampMinutes, dt / 60L);

		if (dt < 7200L)
			return stampHour;

		if (dt < 86400L)
			return String.format(stampHours, dt / 3600L);

		if (dt < 172800L)
			return stampDay;

		if (dt < 31622400L)
			return String.format(stampDays, dt / 86400L);

		TimeZone zone = TimeZone.getDefault();
		GregorianCalendar c = new GregorianCalendar(zone);
		c.setTimeInMillis(stamp);
		return String.format(stampDate, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	// The date packs a two-digit year, month and day as decimal digits.
	public static String[] getDateParts(int date) {
		// Digit pairs from the thousands place up are read as date / 10^7 mod 100 for the year
		// after 2000, date / 10^5 mod 100 for the 1-based month made 0-based for Calendar, and
		// date / 1000 mod 100 for the day; the lowest three digits are ignored.
		GregorianCalendar c = new GregorianCalendar((date / 10000000) % 100 + 2000, 
				(date / 100000) % 100 - 1, (date / 1000) % 100);

		// DAY_OF_WEEK minus SUNDAY gives 0 for Sunday through 6 for Saturday.
		int week = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new String[] {
				String.format(stampDateShort, month, day),
				weekdayNames[week % weekdayNames.length]};
	}

	public static String[] getDayParts(int year, int month, int date) {
		// GregorianCalendar is lenient by default, so an overflowing day rolls into the next month
		// before formatting.
		GregorianCalendar c = new GregorianCalendar(year, month - 1, date);

		int week = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int m = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new String[] {
				String.format(stampDateShort, m, day),
				weekdayNames[week % weekdayNames.length]};
	}

	/**
	 * Uses the same mapping as LunarDate.toWeekIndex with the week start passed in: Wednesday 3
	 * maps to 2, and with weekStart 6 that gives -4, wrapped to 3.
	 */
	public static int getWeekOffset(int weekday, int weekStart) {
		final int w[] = { 6, 0, 1, 2, 3, 4, 5 };
		int k = (weekday >= 0 && weekday < w.length ? w[weekday] : 0) - weekStart;
			if (k < 0) k += LunarMonth.DAYS_PER_WEEK;
		return k;
	}

	public static String getZodiac(int i) {
		return i < 0 ? "" : shengxiaoNames[i % shengxiaoNames.length];
	}

	public static String formatDate(int year, int month, int day) {
		return year + timeUnitNames[0] + month + timeUnitNames[1] + day + timeUnitNames[3];
	}

	public static String getGanZhiYearLabel(int i) {
		return (new StringBuilder()).append(getGanZhi(i)).append(timeUnitNames[0]).toString();
	}

	public static String getWeekdayShort(int i, int weekStart) {
		int len = weekdayNamesShort.length;
		// i is a display column rotated by weekStart; with seven names and weekStart 6, column 0
		// shows name 6.
		return (i < 0 || i >= len) ? "?" : weekdayNamesShort[(weekStart + i) % len];
	}

	public static String getYearUnitLabel(int i) {
		return (new StringBuilder()).append(getGanZhi(i)).append(timeUnitNames[3]).toString();
	}

	/**
	 * 10, 20 and 30 are built from fixed pairs. Other values take the first character of the tens
	 * word, then the units word when units are non-zero. Example: 21 gives the first character of
	 * numBaseNames[2] plus numItemNames[1], and 5 uses numBaseNames[0]. A tens value outside
	 * numBaseNames yields an empty string.
	 */
	public static String getNumberText(int i) {

		StringBuilder cb = new StringBuilder();
		if (i == 10)
			cb.append(numBaseNames[0]).append(numBaseNames[1]);
		else if (i == 20)
			cb.append(numItemNames[2]).append(numBaseNames[1]);
		else if (i == 30)
			cb.append(numItemNames[3]).append(numBaseNames[1]);
		else {
			int tens = i / 10;
			if (tens >= 0 && tens < numBaseNames.length) {
				cb.append(numBaseNames[tens].charAt(0));
				i = i % 10;
				if (i > 0) {
					cb.append(numItemNames[i]);
				}
			}
		}

		return cb.toString();
	}

	public static String getSolarTermName(int solarTermIndex) {
		// Native indexes are 1-based, and 0 or a value past the table means no term, so 1 selects
		// solarTermNames[0].
		--solarTermIndex;
		return solarTermIndex < 0 || solarTermIndex >= solarTermNames.length ? ""
				: solarTermNames[solarTermIndex];
	}

	public static String getShilingName(int shilingIndex) {
		// Uses the same 1-based convention as solar terms.
		--shilingIndex;
		return shilingIndex < 0 || shilingIndex >= shilingNames.length ? ""
				: shilingNames[shilingIndex];
	}

	public static String getWeekdayName(int i) {
		return i < 0 || i >= weekdayNamesFull.length ? "" : weekdayNamesFull[i];
	}

	/**
	 * One index selects from both arrays, each reduced by its own length; a negative index yields
	 * an empty string.
	 */
	private static String getGanZhi(int i) {
		return i < 0 ? "" : (new StringBuilder())
				.append(tianganNames[i % tianganNames.length])
				.append(dizhiNames[i % dizhiNames.length]).toString();
	}

	public static void loadStrings(Context context) {
		Resources r = context.getResources();

		stampDays = r.getString(R.string.fmt_stamp_days);
		stampDay = r.getString(R.string.fmt_stamp_day);
		stampHours = r.getString(R.string.fmt_stamp_hours);
		stampHour = r.getString(R.string.fmt_stamp_hour);
		stampMinutes = r.getString(R.string.fmt_stamp_minutes);
		stampNow = r.getString(R.string.fmt_stamp_now);
		stampUpdating = r.getString(R.string.fmt_stamp_updating);
		stampUnknown = r.getString(R.string.fmt_stamp_unknown);
		stampDate = r.getString(R.string.fmt_stamp_date);
		stampDateShort = r.getString(R.string.fmt_stamp_date_s);
		sunriseFormat = r.getString(R.string.fmt_stamp_sunrise);
		sunsetFormat = r.getString(R.string.fmt_stamp_sunset);

		weekdayNames = r.getStringArray(R.array.calendar_weekday);
		tianganNames = r.getStringArray(R.array.calendar_tiangan);
		dizhiNames = r.getStringArray(R.array.calendar_dizhi);
		shengxiaoNames = r.getStringArray(R.array.calendar_shengxiao);
		numItemNames = r.getStringArray(R.array.calendar_num_item);
		numBaseNames = r.getStringArray(R.array.calendar_num_base);
		chineseMonthNames = r.getStringArray(R.array.calendar_chinese_month);

		solarTermNames = r.getStringArray(R.array.calendar_jieqi);
		shilingNames = r.getStringArray(R.array.calendar_shiling);


		// weekdayNames and weekdayNamesFull both load calendar_weekday, so getDateParts and
		// getWeekdayName draw on the same list.
		weekdayNamesFull = r.getStringArray(R.array.calendar_weekday);
		weekdayNamesShort = r.getStringArray(R.array.calendar_weekday_s);
		festivalNamesCn = r.getStringArray(R.array.calendar_festival_cn);
		festivalNames = r.getStringArray(R.array.calendar_festival);
		festivalCnShort = r.getStringArray(R.array.calendar_festival_cn_s);
		festivalShort = r.getStringArray(R.array.calendar_festival_s);

		astroNames = r.getStringArray(R.array.calendar_astro);

		lunarLabel = r.getString(R.string.calendar_lunar);
		leapPrefix = r.getString(R.string.calendar_leap);
		timeUnitNames = r.getStringArray(R.array.calendar_timeunit);
	}

}
