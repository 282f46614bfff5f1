/*
 * Holds a city's code, name and province, parsed from JSON objects with keys c, n and p. It also
 * writes CityCache nodes in that same layout, so its output parses back into CityInfo. Equality
 * depends on the code alone.
 */
package com.wellenix.weather.data.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityInfo {
    final private String code;
    final private String name;
    final private String province;
    private CityInfo(JSONObject json) throws JSONException {
        code = json.getString("c");
        name = json.getString("n");
        province = json.getString("p");
    }
    /**
     * Returns null, not an empty list, for a null or empty array. An object missing c, n or p
     * throws JSONException.
     */
    static ArrayList parseList(final JSONArray array) throws JSONException {
        if (null != array && array.length() > 0) {
            final int count = array.length();
            final ArrayList list = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                list.add(new CityInfo(array.getJSONObject(i)));
            }
            return list;
        }
        return null;
    }
    /**
     * Stores pathNames(true) under p, so the province field of the parsed result holds that path
     * text.
     */
    static JSONObject toJson(CityCache city) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("c", city.getCode());
        object.put("n", city.getName());
        object.put("p", city.pathNames(true));
        return object;
    }
    /**
     * Writes only the children whose hasCount() is true, each in the same layout as toJson.
     */
    static JSONArray toJsonArray(CityCache parent) throws JSONException {
        final JSONArray childArray = new JSONArray();
        for (int k = 0, n = parent.childCount(); k < n; k++) {
            final CityCache child = parent.getChild(k);
            if (child.hasCount()) {
                JSONObject object = new JSONObject();
                object.put("c", child.getCode());
                object.put("n", child.getName());
                object.put("p", child.pathNames(true));
                childArray.put(object);
            }
        }
        return childArray;
    }
    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    public final String getProvince() {
        return province;
    }
    /**
     * Compares the code with the other object's toString, so a CityEntry or String with the same
     * code counts as equal. CachedCityList.findEntry depends on this through ArrayList.indexOf.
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
