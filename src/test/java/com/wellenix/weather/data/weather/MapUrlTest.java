/*
 * Checks which image URLs WeatherImages.fetchLatestMap requests, and in what order, for each map
 * id at a fixed device clock. A loopback HttpServer on port 80 answers the map-time page with
 * mapTime and every other path with one 40×30 PNG. Only the image request that brings served to
 * zero gets 200. assertTries resets asked and served, runs one fetch, and checks for success or
 * the 没有查询到最新的 failure. It then compares the paths shortened by shortly with the expected list.
 */
package com.wellenix.weather.data.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.wellenix.weather.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Map URL times and step-back retries, against a recorder on the servers' port that answers the
 * map time and only the n-th image asked, at device time 2024-07-12 17:40 GMT (07-13 01:40 UTC+8).
 */
@RunWith(RobolectricTestRunner.class)
public class MapUrlTest {

    /**
     * Short forms of the requested image paths, in request order. Map-time requests are left out,
     * so the list holds only the tries.
     */
    private final List<String> asked = new ArrayList<>();
    private String mapTime;
    /**
     * Counts up on each .JPG request, which succeeds only when the pre-increment brings it to
     * exactly zero. With -2 the second try gets through; with -100 none of three tries does.
     */
    private int served;

    @Test
    public void urlTimesStepBackUpToThreeTries() throws Exception {
        SystemClock.setCurrentTimeMillis(1720806000000L);
        Host.stopStub();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // Makes ImageIO write the PNG in memory rather than through a temporary cache file.
        ImageIO.setUseCache(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            byte[] body = p.endsWith(".html") ? mapTime.getBytes() : png.toByteArray();
            // && binds before ||, so the map-time page always gets 200, while served is bumped
            // only for .JPG paths.
            boolean ok = p.endsWith(".html") || p.endsWith(".JPG") && ++served == 0;
            if (!p.endsWith(".html"))
                asked.add(shortly(p));
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
            if (ok)
                ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        try {
            // cloud: the server's last time (UTC+8) less 8 h, then half an hour back each try;
            // from 16:00 GMT the folder is the next (UTC+8) day
            mapTime = "var jsl={'jsl':[{'dt':'2024-07-13 01:00'},{'dt':'2024-07-13 01:30'}]}";
            assertTries(10, 0, "20240713 202407121730", "20240713 202407121700", "20240713 202407121630");
            // without a map time: the device's GMT less 30 min, rounded down to the half hour
            mapTime = "var jsl={}";
            assertTries(10, 0, "20240713 202407121700", "20240713 202407121630", "20240713 202407121600");
            // rain: issues at 12, 7 and 0 GMT, stepping back
            assertTries(20, 0, "20240712 2024071212", "20240712 2024071207", "20240712 2024071200");
            // air: the 20:00 (UTC+8) issue of the day before, then a day back each try
            assertTries(50, 0, "20240712 2024071220", "20240711 2024071120", "20240710 2024071020");
            // high/low temperature: issues at 20 and 8 (UTC+8), 24 h lead, the third try 48 h
            assertTries(30, 0, "20240712 M 2024071220 24", "20240712 M 2024071208 24", "20240711 M 2024071120 48");
            assertTries(40, 0, "20240712 N 2024071220 24", "20240712 N 2024071208 24", "20240711 N 2024071120 48");
            // a try that gets its picture ends the tries
            assertTries(50, 2, "20240712 2024071220", "20240711 2024071120");
        } finally {
            s.stop(0);
        }
    }

    private void assertTries(int id, int okAt, String... urls) throws Exception {
        asked.clear();
        served = okAt == 0 ? -100 : -okAt;
        WeatherMap m = new WeatherMap(id, "");
        try {
            // A fetch that returns must carry a picture and must have been expected to succeed. A
            // failure may only come when no try was let through.
            assertTrue(WeatherImages.fetchLatestMap(m, "ua").hasBitmap());
            assertTrue(okAt > 0);
        } catch (WeatherException e) {
            assertTrue(e.getMessage(), okAt == 0 && e.getMessage().startsWith("没有查询到最新的"));
        }
        assertEquals(Arrays.asList(urls), asked);
    }

    /** "folder-date [M|N] file-time [lead]" of an image URL. */
    private static String shortly(String path) {
        // For a temperature path, f looks like 20240712200002412.JPG. Its first 10 characters are
        // the issue time and characters 13-14 the 24 or 48 hour lead. A cloud path has a
        // 12-character time instead.
        String f = path.substring(path.lastIndexOf('_') + 1);
        boolean t = path.contains("RFFC");
        // Element 4 of the split path is the day folder, since paths start
        // /product/yyyy/yyyyMM/yyyyMMdd/.
        return path.split("/")[4] + (t ? " " + path.charAt(path.indexOf("_ET") + 3) : "") + " "
                + f.substring(0, path.contains("WXCL") ? 12 : 10) + (t ? " " + f.substring(13, 15) : "");
    }
}
