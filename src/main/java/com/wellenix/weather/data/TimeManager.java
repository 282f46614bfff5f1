/*
 * Tracks the device clock and time zone, and turns minute ticks, clock changes and zone changes
 * into listener callbacks. start registers for the three system time broadcasts and at once sends
 * a forced change. After that, ticks become idle callbacks unless the day of year has changed.
 * Static helpers pack dates into a decimal integer, unpack it for calendar and sunrise lookups,
 * and test for night hours. getTimeInZone relies on the static instance, which the constructor
 * sets and reset clears.
 */
package com.wellenix.weather.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;

import com.wellenix.lib.GEO;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.calendar.LunarDate;
import com.wellenix.weather.data.calendar.LunarText;

import java.util.ArrayList;
import java.util.TimeZone;

public final class TimeManager extends BroadcastReceiver {

	/**
	 * The night window runs 18:00 to 05:59 and wraps past midnight.
	 */
	public final static int NIGHT_START_HOUR = 18;
	public final static int NIGHT_END_HOUR = 6;

	public final static int ONE_MINUTE_MS = 60000;
	public final static int ONE_HOUR_MS = 3600000;
	public final static int ONE_DAY_SECONDS = 86400;
	public final static long ONE_DAY_MS = ONE_DAY_SECONDS * 1000L;

	private static TimeManager instance = null;

	public static Time getTimeInZone(int offsetHours) {
		// Requires a TimeManager that has been constructed and not yet reset, since this reads the
		// static instance.
		return instance.getZonedTime(offsetHours);
	}

	public static Time getNow() {
		Time t = new Time();
		t.setToNow();
		return t;
	}

	public static Time getGmtTime() {
		final Time t = new Time("GMT");
		t.setToNow();
		return t;
	}

	public static boolean isEarlyMorning(Time t) {
		// Hours 0 to 5 qualify; a null time gives false.
		return t != null && t.hour < NIGHT_END_HOUR;
	}

	public static boolean isNightAt(int zoneOffsetHours) {
		return isNight(getTimeInZone(zoneOffsetHours));
	}

	public static boolean isNight(Time t) {
		// The or-condition covers the wrap past midnight: hour 23 and hour 3 are night, hour 12 is
		// not.
		return t != null && (t.hour >= NIGHT_START_HOUR || t.hour < NIGHT_END_HOUR);
	}

	public static Time parseDateInt(int date) {
		Time t = null;
		// Values at or below 10000000, which includes a year field of 0, return null.
		if (date > 10000000) {
			t = new Time();
			// Reverses toDateInt: 50314073 gives year offset 5, month field 3 stored as index 2,
			// and day 14. The day-of-year digits are ignored and normalize recomputes them.
			t.year = date / 10000000 % 100 + 2000;
			t.month = (date / 100000 % 100) - 1;
			t.monthDay = date / 1000 % 100;
			t.normalize(true);
		}
		return t;
	}

	// Packs year - 2000, month, day of month and day of year into decimal fields
	public static int toDateInt(Time t) {
		// Year offset 5, month index 2, monthDay 14 and yearDay 72 give 50000000 + 300000 + 14000
		// + 73 = 50314073; the last three digits hold the 1-based day of year.
		int d = (t.year - 2000) * 10000000;
		d += (t.month + 1) * 100000;
		d += t.monthDay * 1000;
		d += t.yearDay + 1;
		return d;
	}

	public static String[] getDayParts(int date) {
		// Passes the 1-based month straight from the packed value, unlike parseDateInt, which
		// subtracts one.
		return LunarText.getDayParts(date / 10000000 % 100 + 2000, date
				/ 100000 % 100, date / 1000 % 100);
	}

	public static int[] getSunTimes(int date, float lat, float lon, int offset) {
		int[] tm = GEO.sunriset(date / 10000000 % 100 + 2000, date / 100000
				% 100, date / 1000 % 100, lon, lat, offset);

		// A null result from GEO.sunriset is returned unchanged.
		if (tm != null) {
			int h = tm[0];
			int m = tm[1];
			// Each entry is read as minutes and repacked as hhmm, so 390 becomes 630.
			tm[0] = h / 60 * 100 + (h % 60);
			tm[1] = m / 60 * 100 + (m % 60);
		}
		return tm;
	}

	public static String formatSunTime(boolean sunrise, int hhmm) {

		// 360 yields no text
		if (hhmm != 360)
			return LunarText.getSunEvent(sunrise, hhmm);

		return null;
	}

	public static String formatTimestamp(long lastUpdate, boolean hasData,
			boolean isForecast) {
		// Passes the current wall-clock millis so the text is relative to now.
		return LunarText.getTimeStamp(currentMillis(), lastUpdate, hasData,
				isForecast);
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	private ArrayList listeners = new ArrayList();

	/**
	 * currentYearDay comes from the latest updateTimeZone. lastYearDay is the value dayChanged
	 * last acknowledged, and it is set to -1 so the next check reports a change.
	 */
	private int currentYearDay;
	private int lastYearDay;

	private TimeZone timeZone;
	private Time zoneTime;
	private int timeZoneOffsetHours;

	public TimeManager() {
		instance = this;
	}

	/**
	 * Drops the zone, the listener list and the static instance, so getTimeInZone has nothing to
	 * read afterwards.
	 */
	public final void reset() {
		timeZone = null;
		zoneTime = null;
		listeners.clear();
		listeners = null;
		instance = null;
	}

	public final void addListener(TimeListener listener) {
		if (listener != null) {
			// Duplicates are ignored, so a listener is called once per notification.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public final void removeListener(TimeListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public final void start() {
		setReceiverEnabled(true);
	}

	public final void stop() {
		setReceiverEnabled(false);
	}

	public final String getLunarDateText() {
		Time t = getCurrentTime();
		LunarDate ln = new LunarDate(t);

		StringBuilder sb = new StringBuilder();

		sb.append(ln.getDateText()).append(" ").append(ln.getWeekText())
				.append(LunarDate.getLunarLabel())
				.append(ln.getGanZhiYearText()).append(ln.getLunarMonthText())
				.append(ln.getLunarDayText()).append(" ");

		String slt = ln.getSolarTermText();
		// Falls back to the shiling text when there is no solar term.
		if (slt.length() <= 0)
			slt = ln.getShilingText();

		if (slt.length() > 0) {
			sb.append(slt).append(" ");
		}

		// The extra text, and then the bracketed constellation, are added only while the preceding
		// piece is shorter than five characters.
		if (slt.length() < 5) {
			String fy = ln.getLunarText(false);
			if (fy.length() <= 0) {
				fy = ln.getSolarText(false);
			}

			if (fy.length() > 0) {
				sb.append(fy);
			}

			if (fy.length() < 5) {
				sb.append(" [").append(ln.getConstellation()).append("]");
			}
		}

		return sb.toString();
	}

	public final Time getCurrentTime() {
		if (timeZone == null)
			updateTimeZone(true);

		// Uses the zone captured by the last updateTimeZone, not a fresh read of the default.
		final Time t = new Time(timeZone.getID());
		t.setToNow();
		return t;
	}

	public final boolean dayChanged() {
		// Acknowledges the change, so a second call without a new updateTimeZone returns false.
		if (lastYearDay != currentYearDay) {
			lastYearDay = currentYearDay;
			return true;
		}
		return false;
	}

	public final boolean isZoneOffset(int timeZoneOffsetHours) {
		if (timeZone == null)
			updateTimeZone(true);

		// Compares whole-hour raw offsets, so daylight saving is ignored and half-hour zones are
		// truncated.
		return this.timeZoneOffsetHours == timeZoneOffsetHours;
	}

	private void setReceiverEnabled(boolean enabled) {

		if (enabled) {
			final IntentFilter f = new IntentFilter();
			f.addAction(Intent.ACTION_TIME_TICK);
			f.addAction(Intent.ACTION_TIME_CHANGED);
			f.addAction(Intent.ACTION_TIMEZONE_CHANGED);

			ThisApplication.setReceiverRegistered(true, this, f);

			// A forced notification right after registering gives listeners a full refresh without
			// waiting for the first tick.
			notifyListeners(true);
		} else {
			ThisApplication.setReceiverRegistered(false, this, null);
		}
	}

	private void notifyListeners(boolean forceUpdate) {
		updateTimeZone(forceUpdate);

		// Only unforced ticks consult dayChanged. A forced update leaves lastYearDay at -1, so the
		// next tick also reports a change.
		if (!forceUpdate) {
			forceUpdate |= dayChanged();
		}

		for (Object listener : listeners) {
			TimeListener tl = (TimeListener) listener;
			if (forceUpdate)
				tl.onTimeChanged(this);
			else
				tl.onTimeIdle(this);
		}
	}

	public final void updateTimeZone(boolean force) {
		if (timeZone == null || force) {
			timeZone = TimeZone.getDefault();
			// Integer division truncates: a raw offset of 19800000 ms, which is 5.5 hours, yields
			// 5.
			timeZoneOffsetHours = timeZone.getRawOffset() / ONE_HOUR_MS;
			zoneTime = new Time(timeZone.getID());
			lastYearDay = -1;
		}
		// Runs on every call, forced or not, so currentYearDay reflects the latest call.
		zoneTime.setToNow();
		currentYearDay = zoneTime.yearDay;

		zoneTime.normalize(true);
	}

	private Time getZonedTime(int zoneOffsetHours) {
		if (timeZone == null)
			updateTimeZone(false);

		// Picks the first zone ID that shares the raw offset, falling back to the device zone when
		// there is none.
		String[] ids = TimeZone.getAvailableIDs(zoneOffsetHours * ONE_HOUR_MS);

		String id = ids != null && ids.length > 0 ? ids[0] : timeZone.getID();
		Time t = new Time(id);
		t.setToNow();
		return t;
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			// Minute ticks lead to idle callbacks unless the day has changed; clock or zone
			// changes force onTimeChanged.
			notifyListeners(!action.equals(Intent.ACTION_TIME_TICK));
		}
	}
}
