package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellenix.lib.widget.PageSlider;
import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.data.weather.CityCache;
import com.wellenix.weather.ui.ToolbarController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    /** Chooses districts as the city manager saves them; a row is "region name city name district name" codes and names. */
    static void choose(String... rows) {
        CityCache root = new CityCache(0, "", "");
        for (String row : rows) {
            String[] f = row.split(" ");
            CityCache r = new CityCache(1, f[0], f[1]), c = new CityCache(2, f[2], f[3]), d = new CityCache(3, f[4], f[5]);
            root.addChild(r);
            r.addChild(c);
            c.addChild(d);
            d.recordHit(true);
        }
        DataManager.setCityCache(root);
    }

    static PageSlider tab(MainActivity a) {
        return (PageSlider) ((ViewGroup) ((PageSlider) a.findViewById(R.id.slider)).getChildAt(0)).getChildAt(0);
    }

    /** The city page in the tab's visible holder. */
    static View page(MainActivity a) {
        PageSlider tab = tab(a);
        for (int i = 0; i < tab.getChildCount(); i++) {
            ViewGroup holder = (ViewGroup) tab.getChildAt(i);
            if (holder.getGlobalVisibleRect(new android.graphics.Rect()) && holder.getChildCount() > 0)
                return holder.getChildAt(0);
        }
        throw new AssertionError("no city page shown");
    }

    static String text(View page, int id) {
        return Host.text(page.findViewById(id));
    }

    static int minutes(String label) {
        String hm = label.substring(label.length() - 5);
        return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
    }

    /** Right for the place: solar noon is 12:00 UTC+8 shifted 4 min per degree from 120°E, give or take the equation of time. */
    static void assertSunFor(View page, double lon) {
        int rise = minutes(text(page, R.id.sunrise)), set = minutes(text(page, R.id.sunset));
        assertEquals(text(page, R.id.sunrise), 720 + (120 - lon) * 4, (rise + set) / 2.0, 17);
        assertTrue(text(page, R.id.sunset), set - rise > 540 && set - rise < 900);
    }

    /** A finger drags the tab up; the frames that follow finish the slide (drawing runs computeScroll). */
    static void swipeUp(View slider) {
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        for (int y = 280; y >= 60; y -= 20)
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, 160, 60, 0));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            slider.computeScroll();
        }
    }

    static long savedAt(String code) throws Exception {
        return new org.json.JSONObject(ThisApplication.readFile("weather/" + code + ".dat")).getLong("t");
    }

    @Test
    public void showsLoadsAndReloadsEachCitysWeather() throws Exception {
        Host.clockToNow();
        ActivityController<MainActivity> none = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        none.get().findViewById(R.id.action_manage_cities).performClick();
        assertEquals(CityManageActivity.class.getName(), shadowOf(none.get()).getNextStartedActivity().getComponent().getClassName());
        none.pause().stop().destroy();

        Host.startStub();
        choose("01 北京 0101 北京 010101 北京", "35 钓鱼岛 3501 钓鱼岛 350101 钓鱼岛");
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        Host.settle();
        View page = page(a);
        assertEquals("北京", text(page, R.id.name));
        assertTrue(text(page, R.id.temp), text(page, R.id.temp).matches("(-?\\d+℃/)?-?\\d+℃"));
        assertFalse(text(page, R.id.wind).isEmpty());
        assertEquals("刚刚更新", text(page, R.id.stamp));
        assertSunFor(page, 116.391);

        swipeUp(tab(a));
        Host.settle();
        page = page(a);
        assertEquals("钓鱼岛", text(page, R.id.name));
        assertSunFor(page, 123.475); // its forecast has no position: geocoded

        long beijing = savedAt("010101"), diaoyu = savedAt("350101");
        a.findViewById(ToolbarController.REFRESH_BUTTON).performClick();
        Host.settle();
        assertNotEquals(beijing, savedAt("010101"));
        assertNotEquals(diaoyu, savedAt("350101"));

        Host.stopStub();
        String temp = text(page, R.id.temp);
        page.findViewById(R.id.stamp).performClick();
        Host.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("更新钓鱼岛天气时出错 (网络连接失败)", ShadowToast.getTextOfLatestToast());
        assertEquals(temp, text(page(a), R.id.temp));
        ac.pause().stop().destroy();
        Host.reset();

        // the next start shows the saved weather at once
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(page(next.get()), R.id.name));
        assertTrue(text(page(next.get()), R.id.temp).endsWith("℃"));
        next.pause().stop().destroy();
        Host.reset();
    }

    @Test
    public void boardPlotsAndLabelsTemperaturesBelowZero() throws Exception {
        Host.clockToNow();
        choose("05 黑龙江 0501 哈尔滨 050101 哈尔滨");
        Time day = new Time("GMT+8");
        day.setToNow();
        day.monthDay -= TimeManager.isEarlyMorning(day) ? 1 : 0;
        int[] highs = { Integer.MAX_VALUE, 2, -3, 0, -8, 5 }, lows = { -6, -12, -15, -9, -20, -4 };
        StringBuilder w = new StringBuilder();
        for (int i = 0; i < 6; i++, day.monthDay++) {
            day.normalize(true);
            w.append(String.format("%s{\"d\":%d,\"tw\":%d,\"td\":%d,\"tn\":%d,\"sd\":1,\"sn\":1,\"r\":708,\"s\":1550,\"p\":%3$d}",
                    i > 0 ? "," : "", TimeManager.toDateInt(day), Integer.MAX_VALUE, highs[i], lows[i]));
        }
        ThisApplication.writeFile("{\"c\":\"050101\",\"t\":" + System.currentTimeMillis() + ",\"z\":8,\"w\":[" + w + "]}", "weather/050101.dat");
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        View board = page(ac.get()).findViewById(R.id.board);
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);

        // labels in drawing order: night, then day and night of the next days (today's day half is missing)
        java.util.List<String> labels = new java.util.ArrayList<>();
        java.util.List<Float> ys = new java.util.ArrayList<>();
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            if (e.text.endsWith("°")) {
                labels.add(e.text);
                ys.add(e.y);
                assertTrue(e.text + " at " + e.y, e.y > 0 && e.y < board.getHeight());
            }
        }
        assertEquals(java.util.Arrays.asList("-6°", "2°", "-12°", "-3°", "-15°", "0°", "-9°", "-8°", "-20°", "5°", "-4°"), labels);
        for (int i = 0; i < labels.size(); i++)
            for (int j = i % 2; j < labels.size(); j += 2) // the warmer of two day (or night) labels stands higher
                if (Integer.parseInt(labels.get(i).replace("°", "")) > Integer.parseInt(labels.get(j).replace("°", "")))
                    assertTrue(labels.get(i) + " above " + labels.get(j), ys.get(i) < ys.get(j));
        ac.pause().stop().destroy();
        Host.reset();
    }
}
