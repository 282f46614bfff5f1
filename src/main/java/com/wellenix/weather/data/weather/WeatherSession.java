/*
 * Tracks one city's forecast: a WeatherIndex for the city, the current WeatherCache, and a
 * short-lived refreshing mark. updateCurrent works out today's date in the cache's time zone,
 * counting early morning as the day before, tags each cached day as past, today or future, and
 * trims history down to the configured number of days. getCurrentWeather and the display helpers
 * read the index it leaves behind, so setCache or updateCurrent must run first.
 */
package com.wellenix.weather.data.weather;

import android.os.SystemClock;
import android.text.format.Time;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeManager;

public final class WeatherSession {
	/**
	 * Built from the city plus its entry in the cached list, if one is given.
	 */
	private final WeatherIndex index;

	private WeatherCache cache;

	private long refreshStamp;

	private Object tag;

	private Time nowTime;

	private int currentWeatherIndex;

	private int todayDate;

	/**
	 * Static, so one value is shared by every session; it stays 0 until loadHistoryCount reads the
	 * preference.
	 */
	private static int historyCount;

	public WeatherSession(CityInfo city, CachedCityList cached) {
		index = new WeatherIndex(city, (null == cached) ? null : cached
				.findEntry(city));
	}

	public static void loadHistoryCount() {
		historyCount = ThisApplication.getIntPref(R.string.pref_history_count_key, 0);
	}

	public final WeatherIndex getIndex() {
		return index;
	}

	/**
	 * A cache must be set first; offset goes straight to the cache.
	 */
	public final WeatherInfo weatherAt(int offset) {
		return cache.getItem(offset);
	}

	/**
	 * The old cache's items are cleared too, not just dropped, and the refreshing mark is reset
	 * before the new cache is classified.
	 */
	public final void setCache(WeatherCache c) {
		clearCache();

		cache = c;
		updateCurrent(true);
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final void updateCurrent(boolean applyNight) {
		WeatherCache c = cache;

		if (null == c)
			return;

		long rst = refreshStamp;

		// the refreshing mark expires after 15 seconds
		if (0 != rst) {
			long delta = SystemClock.elapsedRealtime() - rst;
			if (delta > 15 * 1000 || delta < 0) {
				refreshStamp = 0;
			}
		}

		if (!applyNight)
			return;

		// Passed to TimeManager so that "now" is taken in the forecast's zone, not the device's.
		int zoneId = c.getZoneOffsetHours();

		if (null == nowTime) {
			nowTime = TimeManager.getTimeInZone(zoneId);
		} else {
			nowTime.setToNow();
		}

		// Early morning still counts as the previous day: taking 24 hours off and normalizing
		// rolls the 5th back to the 4th, across month or year ends as well.
		if (TimeManager.isEarlyMorning(nowTime)) {
			Time yesterday = new Time(nowTime);

			yesterday.hour -= 24;
			yesterday.normalize(true);
			todayDate = TimeManager.toDateInt(yesterday);
		} else {
			todayDate = TimeManager.toDateInt(nowTime);
		}

		int today = todayDate;
		int todayIndex = -1;

		// Walks from last to first, so todayIndex ends at the lowest index whose day equals today.
		for (int n = c.getItemCount(); n > 0;) {
			n--;

			WeatherInfo wi = c.getItem(n);
			int day = wi.day;

			if (day > today) {
				wi.status = 0;
				continue;
			}

			if (day < today) {
				wi.status = 2;
				continue;
			}

			wi.status = TimeManager.isNight(nowTime) ? 3 : 1;
			todayIndex = n;
		}

		currentWeatherIndex = todayIndex;

		// keep at most historyCount days before today
		if (todayIndex >= 0) {
			todayIndex -= historyCount;
			while (todayIndex > 0) {
				c.removeFirst();

				--todayIndex;
				--currentWeatherIndex;
			}
		} else {
			c.clearItems();
		}
	}

	/**
	 * Same date rule as updateCurrent, sharing its nowTime and todayDate, but it classifies no
	 * items.
	 */
	final int computeTodayDate(int zoneId) {
		if (null == nowTime) {
			nowTime = TimeManager.getTimeInZone(zoneId);
		} else {
			nowTime.setToNow();
		}

		if (TimeManager.isEarlyMorning(nowTime)) {
			Time yesterday = new Time(nowTime);

			yesterday.hour -= 24;
			yesterday.normalize(true);
			todayDate = TimeManager.toDateInt(yesterday);
		} else {
			todayDate = TimeManager.toDateInt(nowTime);
		}

		return todayDate;
	}

	public final Object getTag() {
		return tag;
	}

	/**
	 * A nonzero stamp makes isRefreshing true until updateCurrent sees it older than 15 seconds.
	 */
	public final void markRefreshed(boolean feedback) {
		refreshStamp = feedback ? SystemClock.elapsedRealtime() : 0;
	}

	public final int getCount() {
		WeatherCache c = cache;

		return null == c ? 0 : c.getItemCount();
	}

	public final boolean isEmpty() {
		WeatherCache c = cache;

		return null == c || c.isEmpty();
	}

	public final String getCityName() {
		return index.cityName;
	}

	@Override
	public final boolean equals(Object obj) {
		return index.equals(obj);
	}

	public final String getProvince() {
		return index.province;
	}

	public final WeatherInfo getCurrentWeather() {
		WeatherCache c = cache;
		if (null == c)
			return null;

		int n = currentWeatherIndex;

		// The index can be -1 or stale after items change, so it is range-checked against the live
		// count.
		return (n < 0 || n >= c.getItemCount()) ? null : c.getItem(n);
	}
	
	public final boolean isRefreshing() {
		return (0 != refreshStamp);
	}
	
	public final boolean isNight() {
		return TimeManager.isNight(nowTime);
	}
	
	public final String getUpdateText() {
		WeatherCache c = this.cache;
		
		if (null == c) {
			return TimeManager.formatTimestamp(0, false, isRefreshing());
		}
	
		return TimeManager.formatTimestamp(c.getTime(), !c.isEmpty(),
				isRefreshing());
	}

	public final void clearCache() {
		WeatherCache c = cache;

		if (c != null) {
			c.clearItems();
			cache = null;
		}

		refreshStamp = 0;
	}

	@Override
	public final String toString() {
		return index.toString();
	}

}
