package com.wellenix.weather.data.weather;

import android.os.Parcel;

import com.wellenix.weather.data.TimeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily weather record for one day. status is never parcelled or stored as JSON; it stays 0 until
 * WeatherSession.updateCurrent sets it.
 */
public final class WeatherInfo {

	int day;

	int tempDay;

	int tempNight;

	int status;

	int weatherCode;

	int lowTemp;

	int highTemp;

	int riseTime;

	int setTime;

	int pollution;

	String cityId;

	String cityCode;

	String dayText;

	String nightText;

	String cityName;

	String districtName;

	String uvIndex;

	String alert;

	String windDirection;

	WeatherInfo() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later field.
	 */
	WeatherInfo(Parcel p) {
		this.day = p.readInt();
		this.weatherCode = p.readInt();
		this.tempDay = p.readInt();
		this.tempNight = p.readInt();
		this.lowTemp = p.readInt();
		this.highTemp = p.readInt();
		this.riseTime = p.readInt();
		this.setTime = p.readInt();
		this.pollution = p.readInt();
		this.cityId = p.readString();
		this.cityCode = p.readString();
		this.dayText = p.readString();
		this.nightText = p.readString();
		this.cityName = p.readString();
		this.districtName = p.readString();
		this.uvIndex = p.readString();
		this.alert = p.readString();
		this.windDirection = p.readString();
	}

	/**
	 * Keys must match toJson. The nine int keys are required and getInt throws JSONException when
	 * one is missing; string keys are optional and optString gives "" for them.
	 */
	WeatherInfo(JSONObject jo) throws JSONException {
		this.day = jo.getInt("d");
		this.weatherCode = jo.getInt("tw");
		this.tempDay = jo.getInt("td");
		this.tempNight = jo.getInt("tn");
		this.lowTemp = jo.getInt("sd");
		this.highTemp = jo.getInt("sn");
		this.riseTime = jo.getInt("r");
		this.setTime = jo.getInt("s");
		this.pollution = jo.getInt("p");
		this.cityId = jo.optString("id");
		this.cityCode = jo.optString("in");
		this.dayText = jo.optString("ww");
		this.nightText = jo.optString("lw");
		this.cityName = jo.optString("w");
		this.districtName = jo.optString("l");
		this.uvIndex = jo.optString("u");
		this.alert = jo.optString("a");
		this.windDirection = jo.optString("m");
	}

	/**
	 * Appends the district unless the city name already ends with it, e.g. "AB" with "B" stays
	 * "AB" and "AB" with "C" becomes "ABC". Null when the city name is null.
	 */
	public final String getFullCityName() {
		String r = cityName;
		String d = districtName;

		if (r != null) {
			if ((d != null) && (!r.endsWith(d))) {
				r += d;
			}
		}

		return r;
	}

	public final String getLocationLabel(boolean cityOnly) {
		return WeatherStrings.formatTip(cityOnly ? null : cityId, cityCode);
	}

	public final int getStatus() {
		return status;
	}

	public final int getTemp(boolean d) {
		return d ? highTemp : lowTemp;
	}

	/**
	 * For night the day side is Integer.MAX_VALUE, the same marker mergeFrom treats as an unset
	 * temperature.
	 */
	public final String getTempRange(boolean night) {
		return night ? WeatherStrings.formatTempRange(
				Integer.MAX_VALUE, tempNight) : WeatherStrings.formatTempRange(
				tempDay, tempNight);
	}

	/**
	 * status is set by WeatherSession.updateCurrent: 0 later day, 1 today by day, 2 earlier day, 3
	 * today by night.
	 */
	public final boolean isPast() {
		return status == 2;
	}

	public final boolean isCurrent() {
		return status == 3;
	}

	/**
	 * 0 counts as missing: low 0, high 5 gives 5; low -3, high 0 gives -3; low 4, high 7 gives 7.
	 */
	public final int getMaxTemp() {
		int l = lowTemp;
		int h = highTemp;

		if (l == 0) {
			l = h;
		} else if (h != 0) {
			l = l > h ? l : h;
		}

		return l;
	}

	public final int getDay() {
		return day;
	}

	public final int getTempDay() {
		return tempDay;
	}

	public final int getTempNight() {
		return tempNight;
	}

	public final String getDateTitle() {
		String c = getFullCityName();
		String t = getTempRange(false);

		// Either part alone when the other is null; both joined by one space otherwise.
		return c == null ? t : t == null ? c : (c + " " + t);
	}

	public static String describeWeather(int w) {
		return WeatherStrings.formatTempSingle(w);
	}

	public static String describeWind(int w) {
		return WeatherStrings.formatShortTemp(w);
	}

	public final String getPollution() {
		return WeatherStrings.formatHumidity(pollution, uvIndex);
	}

	public final String getAlert() {
		return alert;
	}

	public final String[] getHourlyTimes() {
		return TimeManager.getLunarInfo(day);
	}

	public final String getRiseText() {
		return TimeManager.formatLunar(true, riseTime);
	}

	public final String getSetText() {
		return TimeManager.formatLunar(false, setTime);
	}

	/**
	 * Keeps the previous rise and set times when getSunTimes returns null.
	 */
	final void updateSunTimes(int tz, float lat, float lon) {
		int[] ss = TimeManager.getSunTimes(day, lat, lon, tz);

		if (null != ss) {
			riseTime = ss[0];
			setTime = ss[1];
		}
	}

	/**
	 * Order must match the Parcel constructor.
	 */
	final void writeToParcel(Parcel p) {
		p.writeInt(day);
		p.writeInt(weatherCode);
		p.writeInt(tempDay);
		p.writeInt(tempNight);
		p.writeInt(lowTemp);
		p.writeInt(highTemp);
		p.writeInt(riseTime);
		p.writeInt(setTime);
		p.writeInt(pollution);
		p.writeString(cityId);
		p.writeString(cityCode);
		p.writeString(dayText);
		p.writeString(nightText);
		p.writeString(cityName);
		p.writeString(districtName);
		p.writeString(uvIndex);
		p.writeString(alert);
		p.writeString(windDirection);
	}

	/**
	 * Empty strings are left out; reading them back yields "" through optString.
	 */
	final JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("d", this.day);
		jo.put("tw", this.weatherCode);
		jo.put("td", this.tempDay);
		jo.put("tn", this.tempNight);
		jo.put("sd", this.lowTemp);
		jo.put("sn", this.highTemp);
		jo.put("r", this.riseTime);
		jo.put("s", this.setTime);
		jo.put("p", this.pollution);
		putIfNotEmpty(jo, "id", this.cityId);
		putIfNotEmpty(jo, "in", this.cityCode);
		putIfNotEmpty(jo, "ww", this.dayText);
		putIfNotEmpty(jo, "lw", this.nightText);
		putIfNotEmpty(jo, "w", this.cityName);
		putIfNotEmpty(jo, "l", this.districtName);
		putIfNotEmpty(jo, "u", this.uvIndex);
		putIfNotEmpty(jo, "a", this.alert);
		putIfNotEmpty(jo, "m", this.windDirection);

		return jo;
	}

	/**
	 * Fills only fields unset here from an entry for the same day; null or another day is ignored.
	 * Unset means Integer.MAX_VALUE for tempDay, tempNight, riseTime and setTime, 0 for lowTemp
	 * and highTemp, null or "" for strings. day, weatherCode, pollution, texts and uvIndex are
	 * never merged.
	 */
	final void mergeFrom(WeatherInfo wi) {
		if ((null == wi) || (wi.day != this.day))
			return;

		if (Integer.MAX_VALUE == tempDay)
			tempDay = wi.tempDay;

		if (Integer.MAX_VALUE == tempNight)
			tempNight = wi.tempNight;

		if (0 == lowTemp)
			lowTemp = wi.lowTemp;

		if (0 == highTemp)
			highTemp = wi.highTemp;

		if (Integer.MAX_VALUE == riseTime)
			riseTime = wi.riseTime;

		if (Integer.MAX_VALUE == setTime)
			setTime = wi.setTime;

		if (null == cityId || "".equals(cityId))
			cityId = wi.cityId;

		if (null == cityCode || "".equals(cityCode))
			cityCode = wi.cityCode;

		if (null == cityName || "".equals(cityName))
			cityName = wi.cityName;

		if (null == districtName || "".equals(districtName))
			districtName = wi.districtName;

		if (null == alert || "".equals(alert))
			alert = wi.alert;

		if (null == windDirection || "".equals(windDirection))
			windDirection = wi.windDirection;

	}

	static void putIfNotEmpty(JSONObject jo, String k, String v)
			throws JSONException {

		if (v != null && v.length() > 0) {
			jo.put(k, v);
		}
	}

}
