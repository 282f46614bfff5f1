package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.ResultListener;
import com.wellenix.weather.data.weather.WeatherFiles;
import com.wellenix.weather.data.weather.WeatherIndex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoadingTest {

    final List<String> heard = new ArrayList<>();
    final ResultListener listener = (cmd, status, msg, data) -> heard.add(cmd + ":" + status + ":" + data + (msg == null ? "" : ":" + msg));

    void load(int cmd, WeatherIndex... cities) throws Exception {
        heard.clear();
        DataManager.loadWeather(cmd, false, listener, cities);
        Host.settle();
    }

    static JSONObject saved(String code) throws Exception {
        return new JSONObject(ThisApplication.readFile("weather/" + code + ".dat"));
    }

    /** The day entry that carries the current conditions (the one dated like them). */
    static JSONObject current(String code) throws Exception {
        JSONArray w = saved(code).getJSONArray("w");
        for (int i = 0; i < w.length(); i++)
            if (w.getJSONObject(i).has("a"))
                return w.getJSONObject(i);
        throw new AssertionError("no air quality in " + code);
    }

    @Test
    public void loadsSavesAndReportsEachCity() throws Exception {
        Host.clockToNow();
        Host.startStub();
        // 上海's own air feed is two days old (station fallback); 钓鱼岛's forecast has no position (geocoding)
        WeatherTabTest.choose("01 北京 0101 北京 010101 北京", "02 上海 0201 上海 020101 上海", "35 钓鱼岛 3501 钓鱼岛 350101 钓鱼岛");
        WeatherIndex[] cities = WeatherFiles.loadIndexes();
        DataManager.setWeatherListener(listener);

        load(1, cities);
        assertEquals(List.of("1:4:010101", "1:6:010101", "1:4:020101", "1:6:020101", "1:4:350101", "1:6:350101"), heard);
        JSONObject beijing = saved("010101");
        assertEquals("北京", beijing.getString("n"));
        assertTrue(beijing.getJSONArray("w").length() >= 7);
        JSONObject now = current("010101");
        assertTrue(now.toString(), now.getInt("p") > 0 && now.getInt("p") <= 100 && now.getString("u").startsWith("紫外线"));
        assertTrue(now.toString(), now.getString("a").matches("空气.+ AQI \\d+"));
        assertTrue(current("020101").getString("a").matches("空气.+ AQI \\d+"));

        JSONArray geo = new JSONArray(ThisApplication.readFile("geo.dat"));
        assertEquals("{\"c\":\"010101\",\"a\":\"101010100\",\"x\":116.391,\"y\":39.904}", round(geo.getJSONObject(0)));
        assertEquals("{\"c\":\"020101\",\"a\":\"101020100\",\"s\":\"58367\",\"x\":121.473,\"y\":31.231}", round(geo.getJSONObject(1)));
        assertEquals("{\"c\":\"350101\",\"a\":\"101350101\",\"x\":123.475,\"y\":25.746}", round(geo.getJSONObject(2)));

        // the same city twice in one command: loaded once, reported as done (7)
        load(2, cities[0], cities[0]);
        assertEquals(List.of("2:4:010101", "2:7:010101"), heard);

        // no server: a failure (8) with the app's message, and the saved weather stays
        String before = ThisApplication.readFile("weather/010101.dat");
        Host.stopStub();
        load(3, cities[0]);
        assertEquals(List.of("3:4:010101", "3:8:010101:更新北京天气时出错 (网络连接失败)"), heard);
        assertEquals(before, ThisApplication.readFile("weather/010101.dat"));
        Host.reset();
    }

    static String round(JSONObject o) throws Exception {
        o.put("x", Math.round(o.getDouble("x") * 1000) / 1000.0).put("y", Math.round(o.getDouble("y") * 1000) / 1000.0);
        return o.toString();
    }
}
