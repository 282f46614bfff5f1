/*
 * Holds one day's forecast and turns it into display text through WeatherStrings and TimeManager.
 * The same fields are read from and written to both a Parcel and a short-keyed JSON object, and
 * each pair of reader and writer must keep the same order or keys. mergeFrom fills gaps from
 * another entry for the same day. status is never stored: WeatherSession.updateCurrent sets it
 * after loading.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;

import com.wellenix.weather.data.TimeManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherInfo {

	int day;

	int tempDay;

	int tempNight;

	/**
	 * Set only by WeatherSession.updateCurrent: 0 future day, 1 today by day, 2 past day, 3 today
	 * at night. It is not parcelled or put in JSON, so a rebuilt object starts at 0.
	 */
	int status;

	int currentTemp;

	int dayIcon;

	int nightIcon;

	int riseTime;

	int setTime;

	int humidity;

	String dayWeather;

	String nightWeather;

	String currentWindDirection;

	String currentWindPower;

	String windText;

	String districtName;

	String uvIndex;

	String airQuality;

	String windDirection;

	WeatherInfo() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes, nine ints then nine strings; any reordering
	 * on one side shifts every later field.
	 */
	WeatherInfo(Parcel p) {
		this.day = p.readInt();
		this.currentTemp = p.readInt();
		this.tempDay = p.readInt();
		this.tempNight = p.readInt();
		this.dayIcon = p.readInt();
		this.nightIcon = p.readInt();
		this.riseTime = p.readInt();
		this.setTime = p.readInt();
		this.humidity = p.readInt();
		this.dayWeather = p.readString();
		this.nightWeather = p.readString();
		this.currentWindDirection = p.readString();
		this.currentWindPower = p.readString();
		this.windText = p.readString();
		this.districtName = p.readString();
		this.uvIndex = p.readString();
		this.airQuality = p.readString();
		this.windDirection = p.readString();
	}

	/**
	 * getInt throws JSONException when a numeric key is missing, so every number is required;
	 * optString gives "" for a missing string key, so string fields are never null after this
	 * constructor.
	 */
	WeatherInfo(JSONObject jo) throws JSONException {
		this.day = jo.getInt("d");
		this.currentTemp = jo.getInt("tw");
		this.tempDay = jo.getInt("td");
		this.tempNight = jo.getInt("tn");
		this.dayIcon = jo.getInt("sd");
		this.nightIcon = jo.getInt("sn");
		this.riseTime = jo.getInt("r");
		this.setTime = jo.getInt("s");
		this.humidity = jo.getInt("p");
		this.dayWeather = jo.optString("id");
		this.nightWeather = jo.optString("in");
		this.currentWindDirection = jo.optString("ww");
		this.currentWindPower = jo.optString("lw");
		this.windText = jo.optString("w");
		this.districtName = jo.optString("l");
		this.uvIndex = jo.optString("u");
		this.airQuality = jo.optString("a");
		this.windDirection = jo.optString("m");
	}

	/**
	 * Appends districtName unless the wind text already ends with it, e.g. "AB" with "B" stays
	 * "AB" and "AB" with "C" becomes "ABC". Null when the wind text is null.
	 */
	public final String getWindText() {
		String r = windText;
		String d = districtName;

		if (r != null) {
			if ((d != null) && (!r.endsWith(d))) {
				r += d;
			}
		}

		return r;
	}

	/**
	 * At night the day text is passed as null, so only the night text feeds the tip.
	 */
	public final String getWeatherText(boolean night) {
		return WeatherStrings.formatTip(night ? null : dayWeather, nightWeather);
	}

	public final int getStatus() {
		return status;
	}

	public final int getIcon(boolean night) {
		return night ? nightIcon : dayIcon;
	}

	/**
	 * At night Integer.MAX_VALUE takes the place of the day temperature, the same value mergeFrom
	 * treats as unset.
	 */
	public final String getTempRange(boolean night) {
		return night ? WeatherStrings.formatTempRange(
				Integer.MAX_VALUE, tempNight) : WeatherStrings.formatTempRange(
				tempDay, tempNight);
	}

	public final boolean isPast() {
		return status == 2;
	}

	public final boolean isCurrent() {
		return status == 3;
	}

	/**
	 * 0 counts as missing: day 0, night 5 gives 5; day -3, night 0 gives -3; day 4, night 7 gives 7.
	 */
	public final int getMaxTemp() {
		int l = dayIcon;
		int h = nightIcon;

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
		String c = getWindText();
		String t = getTempRange(false);

		// Joins the two with a space when both exist; when one is null the other is returned
		// alone, and null when both are.
		return c == null ? t : t == null ? c : (c + " " + t);
	}

	public static String formatTemp(int temp) {
		return WeatherStrings.formatTempSingle(temp);
	}

	public static String formatShortTemp(int temp) {
		return WeatherStrings.formatShortTemp(temp);
	}

	public final String getHumidityText() {
		return WeatherStrings.formatHumidity(humidity, uvIndex);
	}

	public final String getAirQuality() {
		return airQuality;
	}

	public final String[] getDayLabels() {
		return TimeManager.getDayParts(day);
	}

	public final String getRiseText() {
		return TimeManager.formatSunTime(true, riseTime);
	}

	public final String getSetText() {
		return TimeManager.formatSunTime(false, setTime);
	}

	/**
	 * If TimeManager gives no result the stored rise and set times are kept; otherwise element 0
	 * becomes the rise time and element 1 the set time.
	 */
	final void updateSunTimes(int tz, float lat, float lon) {
		int[] ss = TimeManager.getSunTimes(day, lat, lon, tz);

		if (null != ss) {
			riseTime = ss[0];
			setTime = ss[1];
		}
	}

	/**
	 * Order must match the Parcel constructor; status is left out.
	 */
	final void writeToParcel(Parcel p) {
		p.writeInt(day);
		p.writeInt(currentTemp);
		p.writeInt(tempDay);
		p.writeInt(tempNight);
		p.writeInt(dayIcon);
		p.writeInt(nightIcon);
		p.writeInt(riseTime);
		p.writeInt(setTime);
		p.writeInt(humidity);
		p.writeString(dayWeather);
		p.writeString(nightWeather);
		p.writeString(currentWindDirection);
		p.writeString(currentWindPower);
		p.writeString(windText);
		p.writeString(districtName);
		p.writeString(uvIndex);
		p.writeString(airQuality);
		p.writeString(windDirection);
	}

	/**
	 * Empty or null strings are skipped, so after a round trip through the JSON constructor they
	 * come back as "" rather than null.
	 */
	final JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("d", this.day);
		jo.put("tw", this.currentTemp);
		jo.put("td", this.tempDay);
		jo.put("tn", this.tempNight);
		jo.put("sd", this.dayIcon);
		jo.put("sn", this.nightIcon);
		jo.put("r", this.riseTime);
		jo.put("s", this.setTime);
		jo.put("p", this.humidity);
		putIfNotEmpty(jo, "id", this.dayWeather);
		putIfNotEmpty(jo, "in", this.nightWeather);
		putIfNotEmpty(jo, "ww", this.currentWindDirection);
		putIfNotEmpty(jo, "lw", this.currentWindPower);
		putIfNotEmpty(jo, "w", this.windText);
		putIfNotEmpty(jo, "l", this.districtName);
		putIfNotEmpty(jo, "u", this.uvIndex);
		putIfNotEmpty(jo, "a", this.airQuality);
		putIfNotEmpty(jo, "m", this.windDirection);

		return jo;
	}

	/**
	 * Fills only fields unset here from an entry for the same day; null or another day is ignored.
	 * Unset means Integer.MAX_VALUE for tempDay, tempNight, riseTime and setTime, 0 for dayIcon
	 * and nightIcon, null or "" for strings. day, currentTemp, humidity, the current wind texts
	 * and uvIndex are never merged.
	 */
	final void mergeFrom(WeatherInfo wi) {
		if ((null == wi) || (wi.day != this.day))
			return;

		if (Integer.MAX_VALUE == tempDay)
			tempDay = wi.tempDay;

		if (Integer.MAX_VALUE == tempNight)
			tempNight = wi.tempNight;

		if (0 == dayIcon)
			dayIcon = wi.dayIcon;

		if (0 == nightIcon)
			nightIcon = wi.nightIcon;

		if (Integer.MAX_VALUE == riseTime)
			riseTime = wi.riseTime;

		if (Integer.MAX_VALUE == setTime)
			setTime = wi.setTime;

		if (null == dayWeather || "".equals(dayWeather))
			dayWeather = wi.dayWeather;

		if (null == nightWeather || "".equals(nightWeather))
			nightWeather = wi.nightWeather;

		if (null == windText || "".equals(windText))
			windText = wi.windText;

		if (null == districtName || "".equals(districtName))
			districtName = wi.districtName;

		if (null == airQuality || "".equals(airQuality))
			airQuality = wi.airQuality;

		if (null == windDirection || "".equals(windDirection))
			windDirection = wi.windDirection;

	}

	/**
	 * Skips both null and "", so the key is absent rather than empty.
	 */
	static void putIfNotEmpty(JSONObject jo, String k, String v)
			throws JSONException {

		if (v != null && v.length() > 0) {
			jo.put(k, v);
		}
	}

}
