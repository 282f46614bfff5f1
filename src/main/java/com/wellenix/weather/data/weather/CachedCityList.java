/*
 * Keeps a list of CityEntry records, one per city code, that is read from and written to a JSON
 * array. upsert builds an entry from a WeatherIndex. It starts a new list or replaces the entry
 * with the same code in place, and appends the entry when no code matches. findEntry looks an
 * entry up by a CityInfo's code.
 */
package com.wellenix.weather.data.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CachedCityList {
    /**
     * ArrayList.indexOf calls the argument's equals. Both CityEntry and CityInfo compare their
     * code with the element's toString, so either one finds the entry with the same code.
     */
    ArrayList entries;

    private CachedCityList(CityEntry entry) {
        entries = new ArrayList(1);
        entries.add(entry);
    }
    CachedCityList(JSONArray json) throws JSONException {
        // A null array yields an empty list instead of an exception.
        final int n = null == json ? 0 : json.length();
        ArrayList list = new ArrayList(n);
        if (null != json) {
            for (int i = 0; i < n; i++) {
                list.add(new CityEntry(json.getJSONObject(i)));
            }
        }
        entries = list;
    }
    private CachedCityList addOrReplace(CityEntry entry) {
        final ArrayList a = this.entries;
        final int i = a.indexOf(entry);
        if (i >= 0) {
            a.set(i, entry);
        } else {
            a.add(entry);
        }
        return this;
    }
    final CityEntry findEntry(CityInfo info) {
        final ArrayList a = this.entries;
        final int i = a.indexOf(info);
        return (i >= 0) ? (CityEntry)a.get(i) : null;
    }
    /**
     * Writes the keys that CityEntry(JSONObject) reads, so the array can be read back through the
     * JSON constructor.
     */
    final JSONArray toJsonArray() throws JSONException {
        final JSONArray json = new JSONArray();
        for (CityEntry entry : (ArrayList<CityEntry>) entries) {
            JSONObject obj = new JSONObject();
            obj.put("c", entry.code);
            WeatherInfo.putIfNotEmpty(obj, "a", entry.cityId);
            WeatherInfo.putIfNotEmpty(obj, "s", entry.stationCode);
            obj.put("x", entry.posX);
            obj.put("y", entry.posY);
            json.put(obj);
        }
        return json;
    }
    /**
     * A new list is created only when cities is null, so callers must keep the returned reference.
     */
    static CachedCityList upsert(CachedCityList cities, WeatherIndex index) {
        CityEntry entry = new CityEntry(index);
        if (null == cities) {
            cities = new CachedCityList(entry);
        } else {
            cities.addOrReplace(entry);
        }
        return cities;
    }
}
