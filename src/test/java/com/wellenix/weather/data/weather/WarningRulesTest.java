/*
 * Covers two warning paths. detailsGiveTitlesAndLevelColours serves a list of eight detail links
 * and their bodies on port 80 and loads the alarms of the one stored city through
 * AlarmFetcher.getAlarms. It then checks titles, content and MapConfig.getAlarmColor.
 * seenWarningIsRememberedFor18Hours posts one warning through NotifierActivity.postNotification
 * and opens the activity from it. It then counts notifications with post for scheduled and user
 * loads, clearing DataManager's cache so the seen list is read back from alarms.dat, including
 * with backdated times.
 */
package com.wellenix.weather.data.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.wellenix.weather.Host;
import com.wellenix.weather.NotifierActivity;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class WarningRulesTest {

    /**
     * Builds a detail body in the form the app parses. ALERTID is just type plus level, and an
     * empty city leaves only PROVINCE for the title.
     */
    private static String detail(String city, String type, String level, String time) {
        return "var alarmDZ={\"ALERTID\":\"" + type + level + "\",\"PROVINCE\":\"北京市\",\"CITY\":\"" + city + "\",\"STATIONNAME\":\"北京市气象台\",\"SIGNALTYPE\":\""
                + type + "\",\"SIGNALLEVEL\":\"" + level + "\",\"ISSUECONTENT\":\"" + type + level + "预警\",\"ISSUETIME\":\"" + time + "\"}";
    }

    /** Title "[CITY or PROVINCE] {type}{level}预警信号", level → colour; an unmatched detail is skipped, a malformed one ends the list. */
    @Test
    public void detailsGiveTitlesAndLevelColours() throws Exception {
        // this test serves its own list and details on port 80 in place of the stand-in
        Host.stopStub();
        final String t = "2024-07-12 10:30:00";
        // The list ends at the non-JSON entry 5, so only entries 0 to 4 come back as alarms. Entry
        // 6, with its unparsable issue time, and entry 7 are not among them.
        final String[] bodies = { detail("", "暴雨", "红色", t), detail("海淀", "大风", "蓝色", t), detail("", "高温", "黄色", t), detail("", "雷电", "橙色", t),
                detail("", "大雾", "白色", t), "none", detail("", "冰雹", "红色", "今天上午"), detail("", "霜冻", "蓝色", t) };
        final StringBuilder list = new StringBuilder("var alarminfo={\"count\":\"8\",\"data\":[");
        for (int k = 0; k < bodies.length; k++)
            list.append(k > 0 ? "," : "").append("[\"a\",\"").append(k).append(".html\"]");
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", ex -> {
            final String p = ex.getRequestURI().getPath();
            // "/data/alarm/" is 12 characters, so the digit after it picks the body:
            // /data/alarm/3.html gets bodies[3]. Any other path gets the list, closed here with
            // "]}".
            final byte[] b = (p.startsWith("/data/alarm/") ? bodies[p.charAt(12) - '0'] : list + "]}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        server.start();
        try {
            // A one-city index plus its geo row makes loadIndexes()[0] the city with area id
            // 101010100.
            ThisApplication.writeFile("[{\"c\":\"010101\",\"n\":\"北京\",\"p\":\"北京\"}]", "cities.idx");
            ThisApplication.writeFile("[{\"c\":\"010101\",\"a\":\"101010100\",\"x\":116.4,\"y\":39.9}]", "geo.dat");
            final WeatherAlarm[] a = AlarmFetcher.getAlarms(WeatherFiles.loadIndexes()[0], "ua");
            assertEquals(5, a.length);
            assertEquals("[北京市] 暴雨红色预警信号", a[0].title);
            assertEquals("[海淀] 大风蓝色预警信号", a[1].title);
            assertEquals("暴雨红色预警", a[0].content);
            // Red, blue, yellow, orange and white, in title order; the white level maps to a dark
            // grey.
            final int[] colours = { 0xFFCC3333, 0xFF3333FF, 0xFFFFFF66, 0xFFFF9933, 0xFF505050 };
            for (int k = 0; k < 5; k++)
                assertEquals(a[k].title, colours[k], MapConfig.getAlarmColor(a[k].level));
        } finally {
            server.stop(0);
        }
    }

    private static int post(NotificationManager nm, boolean scheduled) {
        NotifierActivity.postNotification(0xFFFFFF66, "050703", "[大兴安岭] 寒潮黄色预警信号", "寒潮", scheduled);
        // Counts what is shown, then clears everything so each call starts with no notifications.
        final int n = shadowOf(nm).size();
        nm.cancelAll();
        return n;
    }

    /** A seen warning is skipped by scheduled loads for 18 hours, also across alarms.dat; a load the user asks for posts it anyway. */
    @Test
    public void seenWarningIsRememberedFor18Hours() throws Exception {
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        NotifierActivity.postNotification(0xFFFFFF66, "050703", "[大兴安岭] 寒潮黄色预警信号", "寒潮", true);
        // Picks, among the first two active notifications, the one whose id is not 0.
        final int k = shadowOf(nm).getActiveNotifications()[0].getId() != 0 ? 0 : 1;
        // Opening NotifierActivity from that notification's content intent is what marks the
        // warning seen.
        Robolectric.buildActivity(NotifierActivity.class, shadowOf(nm.getActiveNotifications()[k].getNotification().contentIntent).getSavedIntent())
                .setup().destroy();
        nm.cancelAll();
        assertEquals(0, post(nm, true));
        assertEquals(2, post(nm, false));
        // the service's cleaner saves alarms.dat; the next check reads it back
        DataManager.clearCache();
        assertEquals(0, post(nm, true));
        DataManager.clearCache();
        final JSONObject seen = new JSONArray(ThisApplication.readFile("alarms.dat")).getJSONObject(0);
        // One minute under 18 hours, then exactly 18 hours: the first age is still skipped, while
        // the second posts again, so the limit is exclusive.
        for (long age : new long[] { 18 * 3600_000 - 60_000, 18 * 3600_000 }) {
            // Backdates the time t of the same seen entry and stores it as the only one.
            ThisApplication.writeFile(new JSONArray().put(seen.put("t", System.currentTimeMillis() - age)).toString(), "alarms.dat");
            assertEquals(age < 18 * 3600_000 ? 0 : 2, post(nm, true));
            DataManager.clearCache();
        }
    }
}
