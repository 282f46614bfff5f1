/*
 * Maps a city id to a station code by scanning a flat array of id and code pairs from the start.
 */
package com.wellenix.weather.data.weather;

/**
 * Station codes for the NMC air-quality fallback, keyed by the 9-digit city id. Cities outside
 * the table get "", which the fallback request does not find.
 */
final class WeatherCityCodes {

	private static final String[] CODES = {
		"101010100", "54511", // 北京
		"101020100", "58367", // 上海
		"101030100", "54527", // 天津
		"101040100", "57516", // 重庆
		"101050101", "50953", // 哈尔滨
		"101060101", "54161", // 长春
		"101070101", "54342", // 沈阳
		"101280101", "59287", // 广州
		"101280601", "59493", // 深圳
	};

	static String lookupStationCode(String cityId) {
		// Stepping by two keeps i on ids. The array must hold an even number of entries, or
		// CODES[i + 1] would run past the end.
		for (int i = 0; i < CODES.length; i += 2) {
			// equals is called on the table entry, so a null cityId matches nothing and gets "".
			if (CODES[i].equals(cityId))
				return CODES[i + 1];
		}
		return "";
	}
}
