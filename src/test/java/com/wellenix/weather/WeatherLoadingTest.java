/*
 * Calls DataManager.loadWeather directly and records each listener callback as "cmd:status:code"
 * with ":msg" when a message comes. The tests check the status sequence per city, the saved
 * weather and geo files, that a city repeated in one command is loaded once, and a failure with no
 * server. The same listener is registered with setWeatherListener and also passed to the call.
 * end() stops the stub and resets Host and DataManager after each test, so tests don't share
 * loaded state.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.ResultListener;
import com.wellenix.weather.data.weather.WeatherFiles;
import com.wellenix.weather.data.weather.WeatherIndex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoadingTest {

    final List<String> heard = new ArrayList<>();

    void load(int cmd, WeatherIndex... cities) throws Exception {
        heard.clear();
        // The message is appended only when it is non-null, so a success reads like "1:4:010101".
        ResultListener l = (c, status, msg, data) -> heard.add(c + ":" + status + ":" + data + (msg == null ? "" : ":" + msg));
        DataManager.setWeatherListener(l);
        DataManager.loadWeather(cmd, false, l, cities);
        // Settling lets the load finish, so heard is complete when load returns.
        Host.settle();
    }

    @Test
    public void loadsSavesAndReportsEachCity() throws Exception {
        Host.clockToNow();
        Host.startStub();
        // 上海's own air feed is two days old (station fallback); 钓鱼岛's forecast has no position (geocoding)
        WeatherTabTest.choose("01 北京 0101 北京 010101 北京", "02 上海 0201 上海 020101 上海", "35 钓鱼岛 3501 钓鱼岛 350101 钓鱼岛");
        WeatherIndex[] cities = WeatherFiles.loadIndexes();
        load(1, cities);
        // Each city reports 4 and then 6, in index order.
        assertEquals(List.of("1:4:010101", "1:6:010101", "1:4:020101", "1:6:020101", "1:4:350101", "1:6:350101"), heard);
        for (String code : new String[] { "010101", "020101" }) {
            String saved = ThisApplication.readFile("weather/" + code + ".dat");
            // Each saved file holds seven days under "w".
            assertEquals(7, new JSONObject(saved).getJSONArray("w").length());
            // the day the current conditions are dated: humidity, UV and air quality
            assertTrue(saved, saved.matches("(?s).*\"p\":\\d\\d?,[^}]*\"u\":\"紫外线[^}]*\"a\":\"空气[^\"]+ AQI \\d+\".*"));
        }
        JSONArray geo = new JSONArray(ThisApplication.readFile("geo.dat"));
        // ids joins code, "a" and "s" per entry, and optString turns absent keys into "". So only
        // 上海 shows a station (58367), and 钓鱼岛 has an empty "a" as well.
        assertEquals("010101/101010100/;020101/101020100/58367;350101/101350101/;", ids(geo));

        // the same city twice in one command: loaded once, reported as done (7)
        load(2, cities[0], cities[0]);
        // The repeated city gives one 4 and then 7 in place of 6.
        assertEquals(List.of("2:4:010101", "2:7:010101"), heard);

        // no server: a failure (8) with the app's message, and the saved weather stays
        String before = ThisApplication.readFile("weather/010101.dat");
        Host.stopStub();
        load(3, cities[0]);
        // With no server the city gets 4 and then 8, with the app's error message appended.
        assertEquals(List.of("3:4:010101", "3:8:010101:更新北京天气时出错 (网络连接失败)"), heard);
        assertEquals(before, ThisApplication.readFile("weather/010101.dat"));
    }

    /**
     * Builds entries like "020101/101020100/58367;" in array order.
     */
    static String ids(JSONArray geo) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < geo.length(); i++)
            s.append(geo.getJSONObject(i).getString("c") + "/" + geo.getJSONObject(i).optString("a") + "/" + geo.getJSONObject(i).optString("s") + ";");
        return s.toString();
    }

    @After
    public void end() throws Exception {
        Host.stopStub();
        Host.reset();
        DataManager.reset();
        DataManager.stop();
    }
}
