/*
 * Holds one city's daily weather entries, the time the set was created and a zone offset in hours,
 * and converts them to and from JSON and a Parcel. mergeFrom folds an older cache into this one:
 * it fills unset fields of the first day and prepends up to three earlier consecutive days.
 * applyLocation fills each day's sunrise and sunset from a position.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.wellenix.weather.data.TimeManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherCache implements Parcelable {

	public final static Parcelable.Creator CREATOR = new WeatherCacheCreator();

	private final String cityCode;
	private final long time;
	private final int zoneOffsetHours;
	private ArrayList<WeatherInfo> entries;
	private String cityName;

	/**
	 * Reads the layout writeToParcel writes. cityName is not part of the parcel, so getCityName
	 * returns an empty string afterwards. Each WeatherInfo(in) must read its nine ints and nine
	 * strings in the written order.
	 */
	WeatherCache(Parcel in) {
		this.cityCode = in.readString();
		this.time = in.readLong();
		this.zoneOffsetHours = in.readInt();

		final int n = in.readInt();
		final ArrayList<WeatherInfo> array = new ArrayList<WeatherInfo>(n);
		for (int i = 0; i < n; i++)
			array.add(new WeatherInfo(in));

		this.entries = array;
	}

	/**
	 * Keys c, t and z are required; a missing w array gives an empty entry list.
	 */
	WeatherCache(JSONObject jo) throws JSONException {
		this.cityCode = jo.getString("c");
		this.time = jo.getLong("t");
		this.zoneOffsetHours = jo.getInt("z");
		this.cityName = jo.optString("n");

		final JSONArray jsonArray = jo.optJSONArray("w");
		final int n = (null == jsonArray) ? 0 : jsonArray.length();

		final ArrayList<WeatherInfo> array = new ArrayList<WeatherInfo>(n);

		if (null != jsonArray) {
			for (int i = 0; i < n; i++) {
				array.add(new WeatherInfo(jsonArray.getJSONObject(i)));
			}
		}

		this.entries = array;
	}

	/**
	 * A new cache starts empty, stamped with the current time and a fixed offset of 8 hours.
	 */
	WeatherCache(String cityCode) {
		this.entries = new ArrayList<WeatherInfo>();
		this.time = TimeManager.currentMillis();
		this.zoneOffsetHours = 8;
		this.cityCode = cityCode;
	}

	public final WeatherInfo getItem(int i) {
		return this.entries.get(i);
	}

	final String getCityCode() {
		return this.cityCode;
	}

	/**
	 * getSunTimes gives sunrise at index 0 and sunset at index 1; when it returns null, that day's
	 * times are left unchanged.
	 */
	final void applyLocation(float lat, float lon) {
		for (final WeatherInfo w : this.entries) {
			final int[] res = TimeManager.getSunTimes(w.day, lat, lon, this.zoneOffsetHours);
			if (null != res) {
				w.riseTime = res[0];
				w.setTime = res[1];
			}
		}
	}

	/**
	 * Does nothing when either entry list is missing or when the date of the first day parses to
	 * null.
	 */
	final void mergeFrom(WeatherCache cache) {
		final ArrayList<WeatherInfo> entries = this.entries;

		if (null == entries || null == cache)
			return;

		final ArrayList<WeatherInfo> rhs = cache.entries;
		final int size = (null == rhs) ? 0 : rhs.size();

		final WeatherInfo firstInfo = entries.isEmpty() ? null : entries.get(0);
		final Time firstTime = TimeManager.parseDateInt((null == firstInfo) ? 0
				: firstInfo.day);
		if (null == firstTime)
			return;

		// count limits how many earlier days are prepended; firstTime is the date the next
		// accepted older entry must have.
		int count = 3;
		boolean merged = false;
		// walk the older entries backwards, one day at a time
		for (int index = 1; index <= size; index++) {
			final WeatherInfo rhsInfo = rhs.get(size - index);
			if (null == rhsInfo)
				break;

			final Time rhsTime = TimeManager.parseDateInt(rhsInfo.day);
			if (null == rhsTime)
				continue;

			// A later entry is skipped without moving the expected date, and an earlier one means
			// a gap, so the walk stops. E.g. if this cache starts at day D and the older one holds
			// D-3 to D+1: D+1 is skipped, D fills gaps, then D-1, D-2 and D-3 are prepended and
			// count reaches 0.
			final int c = Time.compare(rhsTime, firstTime);
			if (c > 0)
				continue;

			if (c < 0)
				break;

			// The first matching entry is the same day as this cache's first entry, so only its
			// unset fields are copied, and it is never prepended.
			if (!merged) {
				if (rhsInfo.day == firstInfo.day) {
					// Integer.MAX_VALUE marks temperatures and times, and 0 icons, that are not set yet.
					if (Integer.MAX_VALUE == firstInfo.tempDay)
						firstInfo.tempDay = rhsInfo.tempDay;

					if (Integer.MAX_VALUE == firstInfo.tempNight)
						firstInfo.tempNight = rhsInfo.tempNight;

					if (0 == firstInfo.dayIcon)
						firstInfo.dayIcon = rhsInfo.dayIcon;

					if (0 == firstInfo.nightIcon)
						firstInfo.nightIcon = rhsInfo.nightIcon;

					if (Integer.MAX_VALUE == firstInfo.riseTime)
						firstInfo.riseTime = rhsInfo.riseTime;

					if (Integer.MAX_VALUE == firstInfo.setTime)
						firstInfo.setTime = rhsInfo.setTime;

					if (null == firstInfo.dayWeather || "".equals(firstInfo.dayWeather))
						firstInfo.dayWeather = rhsInfo.dayWeather;

					if (null == firstInfo.nightWeather || "".equals(firstInfo.nightWeather))
						firstInfo.nightWeather = rhsInfo.nightWeather;

					if (null == firstInfo.windText || "".equals(firstInfo.windText))
						firstInfo.windText = rhsInfo.windText;

					if (null == firstInfo.districtName
							|| "".equals(firstInfo.districtName))
						firstInfo.districtName = rhsInfo.districtName;

					if (null == firstInfo.airQuality || "".equals(firstInfo.airQuality))
						firstInfo.airQuality = rhsInfo.airQuality;

					if (null == firstInfo.windDirection
							|| "".equals(firstInfo.windDirection))
						firstInfo.windDirection = rhsInfo.windDirection;
				}
				merged = true;
			} else {
				entries.add(0, rhsInfo);

				if ((--count) <= 0)
					break;
			}

			// Each accepted entry moves the expected date back one day; normalize carries the
			// change across month and year boundaries.
			--firstTime.monthDay;
			firstTime.normalize(true);
		}
	}

	final void addItem(WeatherInfo e) {
		this.entries.add(e);
	}

	final void setCityName(String name) {
		this.cityName = name;
	}

	final String getCityName() {
		return (null == this.cityName) ? "" : this.cityName;
	}

	final void removeFirst() {
		this.entries.remove(0);
	}

	public final long getTime() {
		return this.time;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final int getZoneOffsetHours() {
		return this.zoneOffsetHours;
	}

	/**
	 * Matches any object whose toString gives the same city code, such as another WeatherCache, a
	 * WeatherIndex or a String.
	 */
	@Override
	public final boolean equals(Object o) {
		if (null != o)
			return this.cityCode.equals(o.toString());

		return false;
	}

	public final boolean isEmpty() {
		return this.entries.size() == 0;
	}

	public final int getItemCount() {
		return this.entries.size();
	}

	/**
	 * The top-level keys match those the JSON constructor reads, and n is left out when the name
	 * is empty. Each entry becomes an object of numeric fields, plus string fields passed to
	 * WeatherInfo.putIfNotEmpty.
	 */
	final JSONObject toJson() throws JSONException {
		final JSONObject jo = new JSONObject();

		jo.put("c", this.cityCode);
		jo.put("t", this.time);
		jo.put("z", this.zoneOffsetHours);

		if (null != this.cityName && this.cityName.length() > 0) {
			jo.put("n", this.cityName);
		}

		final JSONArray list = new JSONArray();

		for (final WeatherInfo c : this.entries) {
			final JSONObject v = new JSONObject();
			v.put("d", c.day);
			v.put("tw", c.currentTemp);
			v.put("td", c.tempDay);
			v.put("tn", c.tempNight);
			v.put("sd", c.dayIcon);
			v.put("sn", c.nightIcon);
			v.put("r", c.riseTime);
			v.put("s", c.setTime);
			v.put("p", c.humidity);
			WeatherInfo.putIfNotEmpty(v, "id", c.dayWeather);
			WeatherInfo.putIfNotEmpty(v, "in", c.nightWeather);
			WeatherInfo.putIfNotEmpty(v, "ww", c.currentWindDirection);
			WeatherInfo.putIfNotEmpty(v, "lw", c.currentWindPower);
			WeatherInfo.putIfNotEmpty(v, "w", c.windText);
			WeatherInfo.putIfNotEmpty(v, "l", c.districtName);
			WeatherInfo.putIfNotEmpty(v, "u", c.uvIndex);
			WeatherInfo.putIfNotEmpty(v, "a", c.airQuality);
			WeatherInfo.putIfNotEmpty(v, "m", c.windDirection);
			list.put(v);
		}

		jo.put("w", list);
		return jo;
	}

	final void clearItems() {
		this.entries.clear();
	}

	@Override
	public final String toString() {
		return this.cityCode;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(this.cityCode);
		out.writeLong(this.time);
		out.writeInt(this.zoneOffsetHours);

		final ArrayList<WeatherInfo> val = this.entries;
		out.writeInt(val.size());

		for (WeatherInfo c : val) {
			out.writeInt(c.day);
			out.writeInt(c.currentTemp);
			out.writeInt(c.tempDay);
			out.writeInt(c.tempNight);
			out.writeInt(c.dayIcon);
			out.writeInt(c.nightIcon);
			out.writeInt(c.riseTime);
			out.writeInt(c.setTime);
			out.writeInt(c.humidity);

			out.writeString(c.dayWeather);
			out.writeString(c.nightWeather);
			out.writeString(c.currentWindDirection);
			out.writeString(c.currentWindPower);
			out.writeString(c.windText);
			out.writeString(c.districtName);
			out.writeString(c.uvIndex);
			out.writeString(c.airQuality);
			out.writeString(c.windDirection);
		}
	}

}
