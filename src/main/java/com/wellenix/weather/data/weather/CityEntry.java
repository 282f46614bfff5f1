/*
 * Holds the code, id, station code and coordinates of a cached city. It is built from a
 * WeatherIndex or from a JSON object with keys c, a, s, x and y.
 */
package com.wellenix.weather.data.weather;

import org.json.JSONException;
import org.json.JSONObject;

final class CityEntry {
    final String code;
    final String cityId;
    final String stationCode;
    final float posX;
    final float posY;
    CityEntry(WeatherIndex index) {
        code = index.cityCode;
        cityId = index.getCityId();
        stationCode = index.getStationCode();
        // posX takes the longitude and posY the latitude.
        posX = index.getLongitude();
        posY = index.getLatitude();
    }
    CityEntry(JSONObject json) throws JSONException {
        code = json.getString("c");
        cityId = json.optString("a");
        stationCode = json.optString("s");
        // Missing coordinates read back as 360, which is outside any longitude or latitude range.
        // A missing a or s reads as an empty string.
        posX = (float)json.optDouble("x", 360.0);
        posY = (float)json.optDouble("y", 360.0);
    }
    final JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("c", code);
        WeatherInfo.putIfNotEmpty(obj, "a", cityId);
        WeatherInfo.putIfNotEmpty(obj, "s", stationCode);
        obj.put("x", posX);
        obj.put("y", posY);
        return obj;
    }
    /**
     * Matches any object whose toString equals the code, so a lookup with a CityInfo or a String
     * of that code finds this entry.
     */
    @Override
    public final boolean equals(Object o) {
        return null != o && code.equals(o.toString());
    }
    @Override
    public final String toString() {
        return code;
    }
}
