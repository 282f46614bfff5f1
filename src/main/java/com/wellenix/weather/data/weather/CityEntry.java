package com.wellenix.weather.data.weather;

import org.json.JSONException;
import org.json.JSONObject;

final class CityEntry {
    final String code;
    final String alias;
    final String subtitle;
    final float posX;
    final float posY;
    CityEntry(WeatherIndex index) {
        code = index.name;
        alias = index.getValue();
        subtitle = index.getSummary();
        // posX takes the latitude and posY the longitude.
        posX = index.getLatitude();
        posY = index.getLongitude();
    }
    CityEntry(JSONObject json) throws JSONException {
        code = json.getString("c");
        // optString yields an empty string when the key is absent.
        alias = json.optString("a");
        subtitle = json.optString("s");
        // 360 lies outside any latitude or longitude range, so it marks a missing position.
        posX = (float)json.optDouble("x", 360.0);
        posY = (float)json.optDouble("y", 360.0);
    }
    final JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("c", code);
        WeatherInfo.putIfNotEmpty(obj, "a", alias);
        WeatherInfo.putIfNotEmpty(obj, "s", subtitle);
        obj.put("x", posX);
        obj.put("y", posY);
        return obj;
    }
    @Override
    public final boolean equals(Object o) {
        // Equal to anything whose toString() is the same code, including a CityInfo.
        return null != o && code.equals(o.toString());
    }
    @Override
    public final String toString() {
        return code;
    }
}
