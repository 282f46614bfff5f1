/*
 * Runs WeatherCacheLoader.fetchWeather for one city against a loopback server on port 80 that
 * answers each request URI from the bodies map. It then reads the first two days back through
 * shown. The city is loaded three times, with the forecast body changed in place between loads:
 * first the full feeds, then a forecast without c13 and c14, then one with no f part, which must
 * throw. DataManager is set up first and reset in finally.
 */
package com.wellenix.weather.data.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.wellenix.weather.Host;
import com.wellenix.weather.data.DataManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The parsers' rules, fed by a server that answers each path with a body written here. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFeedsTest {

    /**
     * Keyed by path plus query, as ex.getRequestURI().toString() gives them, e.g.
     * /f/forecast/aqi?stationcode=54511.
     */
    final Map<String, String> bodies = new HashMap<>();

    @Test
    public void readsPrefixedPartialAndOtherDayFeeds() throws Exception {
        DataManager.init(RuntimeEnvironment.getApplication());
        Host.stopStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", ex -> {
            String body = bodies.get(ex.getRequestURI().toString());
            // A missing body becomes the text null, so the 404 still declares the length of what
            // is written.
            byte[] b = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            // Maps city code 010101 to area id 101010100, which names every later feed.
            bodies.put("/data5/city010101.xml", "010101|101010100");
            // evening issue: today's day half is empty
            bodies.put("/data/forecast/101010100.html", "var forecast = {\"c\":{\"c3\":\"北京\",\"c13\":\"116.391\",\"c14\":\"39.904\"},"
                    + "\"f\":{\"f0\":\"202407121800\",\"f1\":[{\"fa\":\"\",\"fb\":\"01\",\"fc\":\"\",\"fd\":\"-3\",\"fe\":\"\",\"ff\":\"2\",\"fg\":\"\",\"fh\":\"0\"}"
                    + ",{\"fa\":\"07\",\"fb\":\"01\",\"fc\":\"5\",\"fd\":\"-2\",\"fe\":\"4\",\"ff\":\"4\",\"fg\":\"1\",\"fh\":\"1\"}".repeat(6) + "]}}");
            // conditions of the next morning
            bodies.put("/service/data/real/101010100.json", "{\"data_time\":\"2024-07-13 07:00\",\"weather\":{\"temperature\":-1.5,\"humidity\":65}}");
            bodies.put("/atad/101010100.html", "var atad = {\"weatherinfo\":{\"date_y\":\"2024年7月12日\",\"index_uv\":\"强\"}}");
            // the city's own air feed is two days old: the station service answers instead
            bodies.put("/aqi_mobile/101010100.html", "var aqi = {\"p\":{\"p2\":\"55\",\"p9\":\"2024071010\"}}");
            bodies.put("/f/forecast/aqi?stationcode=54511", "{\"AQI\":160,\"p9\":\"2024071307\"}");

            WeatherIndex city = new WeatherIndex((CityInfo) CityInfo.parseList(new JSONArray("[{\"c\":\"010101\",\"n\":\"北京\",\"p\":\"\"}]")).get(0), null);
            WeatherCache w = WeatherCacheLoader.fetchWeather(city, "ua");
            // After the load the index holds station code 54511, the code the station request is
            // keyed on.
            assertEquals("北京 7 54511", w.getCityName() + " " + w.getItemCount() + " " + city.getStationCode());
            // Day 0 shows only its low, -3, because the evening issue left fc empty. Its last
            // field is empty, which String.join keeps as a trailing space.
            assertEquals("240712194 -3℃ 多云 东风微风 紫外线强 ", shown(w.getItem(0)));
            // Day 1 takes humidity 65% from the next morning's conditions and AQI 160 from the
            // station reply, not from the two-day-old city feed.
            assertEquals("240713195 5℃/-2℃ 小雨转多云 南风3-4级 湿度65% 空气中度污染 AQI 160", shown(w.getItem(1)));

            // a forecast without a position still loads: the stored one stays for the load task to check
            String f = "/data/forecast/101010100.html";
            // Drops the c13 and c14 values from the c part.
            bodies.put(f, bodies.get(f).replaceAll(",\"c1[34]\":\"[\\d.]+\"", ""));
            assertEquals(7, WeatherCacheLoader.fetchWeather(city, "ua").getItemCount());

            // a forecast without its "f" part fails the whole load, with the app's message
            bodies.put("/data/forecast/101010100.html", "var forecast = {\"c\":{\"c3\":\"北京\",\"c13\":\"116.391\",\"c14\":\"39.904\"}}");
            try {
                WeatherCacheLoader.fetchWeather(city, "ua");
                fail();
            } catch (WeatherException e) {
                assertEquals("更新北京天气时出错 (数据格式错误)", WeatherLoader.errorMessage(e));
            }
        } finally {
            server.stop(0);
            DataManager.reset();
        }
    }

    /**
     * Joins six display texts with spaces; an empty text still adds its space.
     */
    static String shown(WeatherInfo i) {
        return String.join(" ", "" + i.getDay(), i.getTempRange(false), i.getWeatherText(false), i.getWindText(), i.getHumidityText(), i.getAirQuality());
    }
}
