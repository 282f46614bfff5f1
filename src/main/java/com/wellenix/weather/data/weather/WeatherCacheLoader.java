/*
 * Builds a multi-day WeatherCache for one city index from several HTTP text responses, and writes
 * the city id, station code and position back into that index. fetchWeather first resolves the
 * city id if the index lacks one. It then fetches a required forecast and a required real-time
 * document, plus an optional UV document and an optional AQI document whose failures only leave
 * those fields empty. Each optional source carries its own date, which is parsed by parseTime and
 * matched by isSameDate against a running forecast date that advances one day per forecast entry.
 * The describe and map methods turn the forecast's numeric codes into display text and icon
 * numbers.
 */
package com.wellenix.weather.data.weather;

import android.text.format.Time;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherCacheLoader {
	
	/**
	 * Captures from the first brace to the last brace after a prefix of letters, digits, '=', ':'
	 * and whitespace. Since '.' does not cross line breaks, JSON that spans lines does not match,
	 * and parseJson then parses the whole text.
	 */
	static final java.util.regex.Pattern jsonPattern = java.util.regex.Pattern
			.compile("^[a-zA-Z0-9=\\s\\t:]*(\\{.*\\})");
	
	/**
	 * Four digit runs split by non-digits give year, month, day and an optional hour. Text with no
	 * separators never matches, which sends parseTime to its fixed-width branch.
	 */
	static final java.util.regex.Pattern datePattern = java.util.regex.Pattern
			.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)\\D*(\\d*)");
	
	/**
	 * Alternating header names and values, passed as the last argument of HttpUtil.fetchText.
	 */
	static final String mobileHeaders[] = { "Accept-Encoding", "gzip",
		"Referer", "http://mobile.weather.com.cn/" };
	
	static final String wapHeaders[] = { "Accept-Encoding", "gzip",
		"Referer", "http://m.weather.com.cn/" };
	
	static final String nmcHeaders[] = { "Accept-Encoding", "gzip",
		"Referer", "http://www.nmc.cn/" };
	
	static String buildForecastUrl(String code) {
		return String.format(
				"http://mobile.weather.com.cn/data/forecast/%s.html", code);
	}
	
	static String buildRealUrl(String stationCode) {
		return String.format(
				"http://www.nmc.cn/service/data/real/%s.json", stationCode);
	}
	
	static String buildNmcAqiUrl(String stationCode) {
		return String.format(
				"http://www.nmc.cn/f/forecast/aqi?stationcode=%s", stationCode);
	}
	
	static String buildAtadUrl(String code) {
		return String.format("http://m.weather.com.cn/atad/%s.html", code);
	}
	
	static String buildAqiUrl(String code) {
		return String.format("http://d1.weather.com.cn/aqi_mobile/%s.html",
				code);
	}
	
	static WeatherCache fetchWeather(WeatherIndex idx, String ua)
			throws WeatherException {
		try {
			String cityId = idx.getCityId();
			// An empty id triggers the lookup. The result is saved into the index even when it is
			// empty, so later calls skip this request.
			if (android.text.TextUtils.isEmpty(cityId)) {
				String cityCode = idx.cityCode;
				if (cityCode != null) {
					String text = com.wellenix.lib.HttpUtil.fetchText(
							CityLoader.buildCityUrl(cityCode), ua, null);
					java.util.regex.Pattern pipe = java.util.regex.Pattern
							.compile("[|]");
					java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
							text, ",");
					if (tokenizer.hasMoreTokens()) {
						// Only the first comma-separated record is checked, and it is split at its
						// first pipe. A record "code|id" yields the id only when its code equals
						// the requested city code.
						String[] tokens = pipe.split(tokenizer.nextToken(), 2);
						if (tokens == null || tokens.length != 2
								|| !cityCode.equals(tokens[0])) {
							cityId = "";
						} else {
							cityId = tokens[1];
						}
					} else {
						cityId = "";
					}
				} else {
					cityId = "";
				}
				idx.setCityId(cityId);
			}
			String s = com.wellenix.lib.HttpUtil.fetchText(String.format(
					"http://mobile.weather.com.cn/data/forecast/%s.html",
					cityId), ua, mobileHeaders);
			JSONObject forecastObj = parseJson(s);
			// The "f0" date anchors all other dates: it is the lower bound for the other sources
			// and the day counter that the loop below advances.
			JSONObject wo = forecastObj.getJSONObject("f");
			Time time0 = parseTime(wo.getString("f0"), null);
			s = com.wellenix.lib.HttpUtil.fetchText(String.format(
					"http://www.nmc.cn/service/data/real/%s.json", cityId), ua,
					nmcHeaders);
			// Unlike the forecast and the optional sources, this response is parsed without prefix
			// stripping. A failure here or in the forecast aborts the whole update.
			JSONObject realObj = new JSONObject(s);
			Time timeReal = parseTime(realObj.optString("data_time"), time0);
			JSONObject o;
			JSONObject atadObj = null;
			Time timeAtad = null;
			// UV data is optional, so any failure here, including a missing key, leaves both the
			// object and its date null.
			try {
				s = com.wellenix.lib.HttpUtil.fetchText(String.format(
						"http://m.weather.com.cn/atad/%s.html", cityId), ua,
						wapHeaders);
				o = parseJson(s);
				atadObj = o.getJSONObject("weatherinfo");
				timeAtad = parseForecastDate(atadObj, time0);
			} catch (Exception ex) {
				atadObj = null;
				timeAtad = null;
			}
			JSONObject aqiObj = null;
			Time timeAqi = null;
			try {
				s = com.wellenix.lib.HttpUtil.fetchText(String.format(
						"http://d1.weather.com.cn/aqi_mobile/%s.html", cityId),
						ua, wapHeaders);
				o = parseJson(s);
				aqiObj = o.getJSONObject("p");
				timeAqi = parseAqiTime(aqiObj, time0);
				// A missing date, or one before the forecast date, is treated as failure and
				// routes to the station-code fallback.
				if (timeAqi == null) {
					throw new Exception();
				}
			} catch (Exception ex) {
				// Fall back to the NMC AQI service, keyed by station code.
				try {
					// The station code is kept in the index, so the lookup runs only while it is
					// empty.
					String stationCode = idx.getStationCode();
					if (android.text.TextUtils.isEmpty(stationCode)) {
						stationCode = WeatherCityCodes
								.lookupStationCode(cityId);
						idx.setStationCode(stationCode);
					}
					s = com.wellenix.lib.HttpUtil.fetchText(String.format(
							"http://www.nmc.cn/f/forecast/aqi?stationcode=%s",
							stationCode), ua, nmcHeaders);
					// The fallback's AQI value sits in the top-level object, which is why the AQI
					// step below also checks an "AQI" key.
					aqiObj = parseJson(s);
					timeAqi = parseAqiTime(aqiObj, time0);
				} catch (Exception ex2) {
					aqiObj = null;
					timeAqi = null;
				}
			}
			WeatherCache cache = new WeatherCache(idx.cityCode);
			o = forecastObj.getJSONObject("c");
			cache.setCityName(o.optString("c3"));
			String lat = o.optString("c14");
			String lon = o.optString("c13");
			// optString returns an empty string, not null, for a missing key. A missing coordinate
			// leaves the stored position, which the load task then geocodes if it is not valid.
			if (!android.text.TextUtils.isEmpty(lat) && !android.text.TextUtils.isEmpty(lon)) {
				// A coordinate that is not a number throws here, and the outer catch turns that
				// into a failed update.
				idx.setPosition(Float.parseFloat(lat), Float.parseFloat(lon));
			}
			int i = 0;
			JSONArray days = wo.getJSONArray("f1");
			// optJSONObject returns null past the end of the array, which ends the loop. Because i
			// is incremented before the body runs, i equals 1 during the first entry.
			while (null != (o = days.optJSONObject(i++))) {
				WeatherInfo info = new WeatherInfo();
				// Integer.MAX_VALUE marks a missing field; the describe methods turn it into an
				// empty string and mapWeatherIcon into icon 0.
				int dayWeatherCode = o.optInt("fa", Integer.MAX_VALUE);
				int nightWeatherCode = o.optInt("fb", Integer.MAX_VALUE);
				int dayTemp = o.optInt("fc", Integer.MAX_VALUE);
				int nightTemp = o.optInt("fd", Integer.MAX_VALUE);
				int dayWindDir = o.optInt("fe", Integer.MAX_VALUE);
				int nightWindDir = o.optInt("ff", Integer.MAX_VALUE);
				int dayWindPower = o.optInt("fg", Integer.MAX_VALUE);
				int nightWindPower = o.optInt("fh", Integer.MAX_VALUE);
				info.dayWeather = describeWeather(dayWeatherCode);
				info.nightWeather = describeWeather(nightWeatherCode);
				info.dayIcon = mapWeatherIcon(dayWeatherCode);
				info.nightIcon = mapWeatherIcon(nightWeatherCode);
				info.tempDay = dayTemp;
				info.tempNight = nightTemp;
				info.windText = new StringBuilder().append(describeWind(dayWindDir))
						.append(describeWindPower(dayWindPower)).toString();
				// Direction and power are packed into one number to compare both at once. A day
				// direction of 2 with power 1 gives 21, and the same night values also give 21, so
				// no night text is appended.
				if (dayWindDir * 10 + dayWindPower != nightWindDir * 10 + nightWindPower) {
					String t = new StringBuilder().append(describeWind(nightWindDir))
							.append(describeWindPower(nightWindPower)).toString();
					if (t.length() > 0) {
						if (info.windText.length() > 0) {
							// The connector is added only when both the day text and the night
							// text are nonempty.
							info.windText += "转" + t;
						} else {
							info.windText += t;
						}
					}
				}
				// Current-condition fields start as sentinels or empty text, so days without
				// matching source data keep them.
				info.currentTemp = Integer.MAX_VALUE;
				info.humidity = Integer.MAX_VALUE;
				info.riseTime = Integer.MAX_VALUE;
				info.setTime = Integer.MAX_VALUE;
				info.currentWindDirection = "";
				info.currentWindPower = "";
				info.uvIndex = "";
				info.airQuality = "";
				info.windDirection = "";
				// When a source date is null, isSameDate returns this flag, so undated data is
				// applied to the first day only.
				boolean firstDay = i == 1;
				if (isSameDate(timeReal, time0, firstDay)) {
					o = realObj.optJSONObject("weather");
					if (o != null) {
						info.currentTemp = parseIntValue(o
								.optString("temperature"));
						info.humidity = parseIntValue(o
								.optString("humidity"));
					}
					o = realObj.optJSONObject("wind");
					if (o != null) {
						info.currentWindDirection = o.optString("direct");
						info.currentWindPower = o.optString("power");
					}
				}
				if (isSameDate(timeAtad, time0, firstDay)) {
					String uvText = "";
					if (atadObj != null) {
						s = atadObj.optString("index_uv");
						if (!android.text.TextUtils.isEmpty(s)) {
							uvText = String.format("紫外线%s", s);
						}
					}
					info.uvIndex = uvText;
				}
				if (isSameDate(timeAqi, time0, firstDay)) {
					String aqiText = "";
					if (aqiObj != null) {
						int aqi = aqiObj.optInt("p2", Integer.MAX_VALUE);
						if (aqi == Integer.MAX_VALUE) {
							aqi = aqiObj.optInt("AQI", Integer.MAX_VALUE);
						}
						if (aqi != Integer.MAX_VALUE) {
							// Values above 50 and up to 100 get the second band's text, so an AQI
							// of 75 falls there. Values at or below 0 share the text used for
							// values above 300.
							String text = aqi <= 0 ? "空气严重污染"
									: aqi <= 50 ? "空气质量优" : aqi <= 100 ? "空气质量良"
											: aqi <= 150 ? "空气轻度污染"
													: aqi <= 200 ? "空气中度污染"
															: aqi <= 300 ? "空气重度污染"
																	: "空气严重污染";
									aqiText = String.format("%s AQI %d", text, aqi);
						}
					}
					info.airQuality = aqiText;
				}
				// The day stamp is taken before time0 advances. Adding 24 hours and normalizing
				// rolls the month and year over, and the result is the date the next entry is
				// matched against.
				info.day = com.wellenix.weather.data.TimeManager.toDateInt(time0);
				time0.hour += 24;
				time0.normalize(true);
				cache.addItem(info);
			}
			return cache;
		} catch (Exception ex) {
			throw new WeatherException(String.format("更新%s天气时出错",
					idx.cityName), ex);
		}
	}
	
	/**
	 * Unparsable text yields the Integer.MAX_VALUE sentinel used for missing values.
	 */
	private static int parseIntValue(String s) {
		return com.wellenix.lib.MiscUtil.parseIntOrDefault(s, Integer.MAX_VALUE);
	}
	
	// Strips any leading assignment prefix before the JSON object.
	private static JSONObject parseJson(String s) throws JSONException {
		java.util.regex.Matcher matcher = jsonPattern.matcher(s);
		String json;
		if (matcher.find()) {
			json = matcher.group(1);
		} else {
			// Without a match the whole text is parsed, so a plain JSON body also works.
			json = s;
		}
		return new JSONObject(json);
	}
	
	/**
	 * Returns an empty string for a null object or an empty "index_uv" value.
	 */
	private static String parseUvIndex(JSONObject obj) {
		String value = "";
		if (obj != null) {
			String s = obj.optString("index_uv");
			if (!android.text.TextUtils.isEmpty(s)) {
				value = String.format("紫外线%s", s);
			}
		}
		return value;
	}
	
	/**
	 * Tries "p2" first and then "AQI", returning an empty string when neither holds an integer.
	 */
	private static String formatAqi(JSONObject obj) {
		String value = "";
		if (obj != null) {
			int aqi = obj.optInt("p2", Integer.MAX_VALUE);
			if (aqi == Integer.MAX_VALUE) {
				aqi = obj.optInt("AQI", Integer.MAX_VALUE);
			}
			if (aqi != Integer.MAX_VALUE) {
				String text = aqi <= 0 ? "空气严重污染"
						: aqi <= 50 ? "空气质量优" : aqi <= 100 ? "空气质量良"
								: aqi <= 150 ? "空气轻度污染" : aqi <= 200 ? "空气中度污染"
										: aqi <= 300 ? "空气重度污染" : "空气严重污染";
				value = String.format("%s AQI %d", text, aqi);
			}
		}
		return value;
	}
	
	/**
	 * Has no lower bound, so it returns null only for a date string shorter than 8 characters, and
	 * throws when the keys are missing.
	 */
	private static Time parseFirstDate(JSONObject obj) throws JSONException {
		String s = obj.getJSONObject("f").getString("f0");
		return parseTime(s, null);
	}
	
	/**
	 * Sets only the city name on the new cache and may update the index position; it adds no days.
	 */
	private static WeatherCache parseWeatherCache(WeatherIndex idx, JSONObject obj)
			throws JSONException {
		WeatherCache cache = new WeatherCache(idx.cityCode);
		JSONObject o = obj.getJSONObject("c");
		String cityName = o.optString("c3");
		cache.setCityName(cityName);
		String lat = o.optString("c14");
		String lon = o.optString("c13");
		if (!android.text.TextUtils.isEmpty(lat) && !android.text.TextUtils.isEmpty(lon)) {
			idx.setPosition(Float.parseFloat(lat), Float.parseFloat(lon));
		}
		return cache;
	}
	
	/**
	 * Returns an empty string when the code is null or the first record does not start with that
	 * code.
	 */
	private static String lookupCityId(String cityCode, String ua) {
		if (cityCode != null) {
			String text = com.wellenix.lib.HttpUtil.fetchText(
					CityLoader.buildCityUrl(cityCode), ua, null);
			java.util.regex.Pattern pipe = java.util.regex.Pattern
					.compile("[|]");
			java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
					text, ",");
			if (tokenizer.hasMoreTokens()) {
				String[] tokens = pipe.split(tokenizer.nextToken(), 2);
				if (tokens != null && tokens.length == 2
						&& cityCode.equals(tokens[0])) {
					return tokens[1];
				}
			}
		}
		return "";
	}
	
	private static Time parseAqiTime(JSONObject obj, Time notBefore) {
		Time time = null;
		if (obj != null) {
			String dateStr = obj.optString("p9");
			time = parseTime(dateStr, notBefore);
		}
		return time;
	}
	
	/**
	 * Compares only the calendar date and ignores the hour; if either time is null, the caller's
	 * default decides.
	 */
	private static boolean isSameDate(Time t0, Time t1, boolean defaultValue) {
		if (t0 == null || t1 == null) {
			return defaultValue;
		}
		return t0.year == t1.year && t0.month == t1.month
				&& t0.monthDay == t1.monthDay;
	}
	
	/**
	 * Prefers "date" and falls back to "date_y" when that is empty.
	 */
	private static Time parseForecastDate(JSONObject obj, Time notBefore) {
		Time time = null;
		if (obj != null) {
			String dateStr = obj.optString("date");
			if (android.text.TextUtils.isEmpty(dateStr)) {
				dateStr = obj.optString("date_y");
			}
			time = parseTime(dateStr, notBefore);
		}
		return time;
	}
	
	private static Time parseObjectTime(JSONObject obj, Time notBefore) {
		Time time = null;
		if (obj != null) {
			String dateStr = obj.optString("data_time");
			time = parseTime(dateStr, notBefore);
		}
		return time;
	}
	
	/**
	 * Returns null for strings under 8 characters, or for dates on a calendar day before
	 * notBefore.
	 */
	private static Time parseTime(String dateStr, Time notBefore) {
		if (dateStr == null || dateStr.length() < 8) {
			return null;
		}
		// Fields are interpreted in a fixed GMT+8 zone, so day comparisons do not depend on the
		// device's zone.
		Time time = new Time("GMT+8");
		java.util.regex.Matcher matcher = datePattern.matcher(dateStr);
		if (matcher.find()) {
			time.year = com.wellenix.lib.MiscUtil
					.parseIntOrDefault(matcher.group(1), 0);
			time.month = com.wellenix.lib.MiscUtil.parseIntOrDefault(
					matcher.group(2), 0) - 1;
			time.monthDay = com.wellenix.lib.MiscUtil.parseIntOrDefault(
					matcher.group(3), 0);
			time.hour = com.wellenix.lib.MiscUtil.parseIntOrDefault(
					matcher.group(4), 0);
		} else {
			if (dateStr.length() < 8) {
				return null;
			}
			// Fixed-width digits: characters 0 to 3 hold the year, 4 to 5 the month, 6 to 7 the
			// day, and 8 to 9 the hour when present.
			time.year = com.wellenix.lib.MiscUtil.parseIntOrDefault(dateStr
					.substring(0, 4), 0);
			time.month = com.wellenix.lib.MiscUtil.parseIntOrDefault(dateStr
					.substring(4, 6), 0) - 1;
			time.monthDay = com.wellenix.lib.MiscUtil.parseIntOrDefault(dateStr
					.substring(6, 8), 0);
			if (dateStr.length() >= 10) {
				time.hour = com.wellenix.lib.MiscUtil.parseIntOrDefault(dateStr
						.substring(8, 10), 0);
			}
		}
		// normalize(true) recomputes yearDay, which the check below needs, and rolls out-of-range
		// fields over.
		time.normalize(true);
		// Compares the year and then the day of the year, so a later hour on the same day passes
		// while any earlier day gives null.
		return notBefore == null || time.year > notBefore.year
				|| time.year == notBefore.year
				&& time.yearDay >= notBefore.yearDay ? time : null;
	}
	
	/**
	 * Codes not listed here, including the MAX_VALUE sentinel, map to icon 0, and several codes
	 * share one icon.
	 */
	static int mapWeatherIcon(int input) {
		int icon;
		switch (input) {
		case 0:
			icon = 1;
			break;
		case 1:
			icon = 2;
			break;
		case 2:
			icon = 3;
			break;
		case 53:
		case 20:
		case 31:
		case 30:
		case 29:
			icon = 5;
			break;
		case 19:
			icon = 10;
			break;
		case 3:
			icon = 6;
			break;
		case 18:
			icon = 4;
			break;
		case 4:
			icon = 8;
			break;
		case 5:
			icon = 15;
			break;
		case 6:
			icon = 14;
			break;
		case 7:
			icon = 7;
			break;
		case 8:
		case 21:
			icon = 9;
			break;
		case 9:
		case 22:
			icon = 11;
			break;
		case 10:
		case 23:
		case 24:
			icon = 12;
			break;
		case 25:
		case 12:
		case 11:
			icon = 12;
			break;
		case 13:
			icon = 13;
			break;
		case 14:
			icon = 16;
			break;
		case 15:
		case 26:
			icon = 17;
			break;
		case 16:
		case 27:
			icon = 18;
			break;
		case 28:
		case 17:
			icon = 18;
			break;
		default:
			icon = 0;
			break;
		}
		return icon;
	}
	
	/**
	 * Codes outside the table return an empty string, so a missing code adds no text.
	 */
	static String describeWeather(int code) {
		String text;
		switch (code) {
		case 0:
			text = "晴";
			break;
		case 1:
			text = "多云";
			break;
		case 2:
			text = "阴";
			break;
		case 3:
			text = "阵雨";
			break;
		case 4:
			text = "雷阵雨";
			break;
		case 5:
			text = "雷阵雨伴有冰雹";
			break;
		case 6:
			text = "雨夹雪";
			break;
		case 7:
			text = "小雨";
			break;
		case 8:
			text = "中雨";
			break;
		case 9:
			text = "大雨";
			break;
		case 10:
			text = "暴雨";
			break;
		case 11:
			text = "大暴雨";
			break;
		case 12:
			text = "特大暴雨";
			break;
		case 13:
			text = "阵雪";
			break;
		case 14:
			text = "小雪";
			break;
		case 15:
			text = "中雪";
			break;
		case 16:
			text = "大雪";
			break;
		case 17:
			text = "暴雪";
			break;
		case 18:
			text = "雾";
			break;
		case 19:
			text = "冻雨";
			break;
		case 20:
			text = "沙尘暴";
			break;
		case 21:
			text = "小到中雨";
			break;
		case 22:
			text = "中到大雨";
			break;
		case 23:
			text = "大雨到暴雨";
			break;
		case 24:
			text = "暴雨到大暴雨";
			break;
		case 25:
			text = "大到特大暴雨";
			break;
		case 26:
			text = "小到中雪";
			break;
		case 27:
			text = "中到大雪";
			break;
		case 28:
			text = "大雪到暴雪";
			break;
		case 29:
			text = "浮尘";
			break;
		case 30:
			text = "扬沙";
			break;
		case 31:
			text = "强沙尘暴";
			break;
		case 53:
			text = "霾";
			break;

		default:
			text = "";
			break;
		}
		return text;
	}
	
	/**
	 * Unknown direction codes return an empty string, which lets fetchWeather skip an empty night
	 * wind text.
	 */
	static String describeWind(int code) {
		String text;
		switch (code) {
		case 0:
			text = "无持续风向";
			break;
		case 1:
			text = "东北风";
			break;
		case 2:
			text = "东风";
			break;
		case 3:
			text = "东南风";
			break;
		case 4:
			text = "南风";
			break;
		case 5:
			text = "西南风";
			break;
		case 6:
			text = "西风";
			break;
		case 7:
			text = "西北风";
			break;
		case 8:
			text = "北风";
			break;
		case 9:
			text = "旋转风";
			break;

		default:
			text = "";
			break;
		}
		return text;
	}
	
	/**
	 * Unknown power codes return an empty string, so wind text is built only from the parts that
	 * are known.
	 */
	static String describeWindPower(int code) {
		String text;
		switch (code) {
		case 0:
			text = "微风";
			break;
		case 1:
			text = "3-4级";
			break;
		case 2:
			text = "4-5级";
			break;
		case 3:
			text = "5-6级";
			break;
		case 4:
			text = "6-7级";
			break;
		case 5:
			text = "7-8级";
			break;
		case 6:
			text = "8-9级";
			break;
		case 7:
			text = "9-10级";
			break;
		case 8:
			text = "10-11级";
			break;
		case 9:
			text = "11-12级";
			break;

		default:
			text = "";
			break;
		}
		return text;
	}
}
