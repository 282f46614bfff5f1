/*
 * Tests the weather tab of MainActivity: a page per chosen city, sunrise and sunset checked
 * against the city's longitude, reloads, a pause during a reload, a swipe to the next city, the
 * error toast, saved weather shown at the next start, and the labels of the temperature board.
 * choose builds a CityCache tree and hands it to DataManager before the activity starts. tab and
 * page find the pager and the city page on screen, and swipeUp feeds touch events and then
 * animation frames. end() clears the stub, Host and DataManager after each test.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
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
import com.wellenix.weather.ui.WeatherPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    /** Chooses districts as the city manager saves them; a row is "code name" of region, city and district. */
    static void choose(String... rows) {
        // The root is level 0 with an empty code and name.
        CityCache root = new CityCache(0, "", "");
        for (String row : rows) {
            String[] f = row.split(" ");
            CityCache p = root;
            for (int level = 1; level <= 3; level++)
                p.addChild(p = new CityCache(level, f[level * 2 - 2], f[level * 2 - 1]));
            // The district's hit marks it as chosen, as the city manager would.
            p.recordHit(true);
        }
        DataManager.setCityCache(root);
    }

    /** The weather tab's city pager, in whichever of the tab pager's two holders shows page 0. */
    static PageSlider tab(MainActivity a) {
        // Host.page returns whichever of the tab pager's holders shows page 0.
        return (PageSlider) Host.page(a.findViewById(R.id.slider), 0);
    }

    static View page(MainActivity a) {
        PageSlider tab = tab(a);
        for (int i = 0; i < tab.getChildCount(); i++) {
            ViewGroup holder = (ViewGroup) tab.getChildAt(i);
            // The city page is the child of the holder that is on screen and not empty.
            if (holder.getGlobalVisibleRect(new android.graphics.Rect()) && holder.getChildCount() > 0)
                return holder.getChildAt(0);
        }
        throw new AssertionError("no city page shown");
    }

    static String text(View page, int id) {
        return Host.text(page.findViewById(id));
    }

    static int minutes(View page, int id) {
        String t = text(page, id);
        // The last five characters are "hh:mm"; for example, "07:32" gives 7*60+32 = 452.
        return Integer.parseInt(t.substring(t.length() - 5, t.length() - 3)) * 60 + Integer.parseInt(t.substring(t.length() - 2));
    }

    /** Right for the place: solar noon is 12:00 UTC+8 shifted 4 min per degree from 120°E, give or take the equation of time. */
    static void assertSunFor(View page, double lon) {
        int rise = minutes(page, R.id.sunrise), set = minutes(page, R.id.sunset);
        // The midpoint of rise and set must lie within 17 minutes of 720+(120-lon)*4. For Beijing
        // at 116.391 that is 720+14.4 = 734.4.
        assertEquals(text(page, R.id.sunrise), 720 + (120 - lon) * 4, (rise + set) / 2.0, 17);
        // The day length must lie between 9 and 15 hours.
        assertTrue(text(page, R.id.sunset), set - rise > 540 && set - rise < 900);
    }

    /** A finger drags the tab up; the frames that follow finish the slide. */
    static void swipeUp(View slider) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300, moves to 280 and then 60, and lifts at 60, 100 ms apart
        // at x 160: a 240-pixel drag upward.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }, ys = { 300, 280, 60, 60 };
        for (int i = 0; i < 4; i++)
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, actions[i], 160, ys[i], 0));
        // Thirty 16 ms frames, about 480 ms, give the scroller time to finish the slide.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            slider.computeScroll();
        }
    }

    static long savedAt(String code) throws Exception {
        // "t" is the time the file was saved, so a changed value shows it was written again.
        return new org.json.JSONObject(ThisApplication.readFile("weather/" + code + ".dat")).getLong("t");
    }

    @Test
    public void showsLoadsAndReloadsEachCitysWeather() throws Exception {
        Host.clockToNow();
        Host.startStub();
        choose("01 北京 0101 北京 010101 北京", "35 钓鱼岛 3501 钓鱼岛 350101 钓鱼岛");
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        Host.settle();
        View page = page(a);
        assertEquals("北京", text(page, R.id.name));
        assertTrue(text(page, R.id.temp), text(page, R.id.temp).matches("(-?\\d+℃/)?-?\\d+℃"));
        assertEquals("刚刚更新", text(page, R.id.stamp));
        assertSunFor(page, 116.391);

        // paused with a reload under way, then resumed: the late results are dropped, the pages come back
        WeatherPage wt = ((WeatherPage[]) Host.field(Host.field(a, "mainController"), "pages"))[0];
        a.findViewById(ToolbarController.REFRESH_BUTTON).performClick();
        // The page is paused while the refresh is still loading, so its results arrive while it is
        // paused.
        wt.onPause();
        Host.settle();
        wt.onResume();
        Host.settle();
        assertEquals("北京", text(page(a), R.id.name));
        assertTrue(text(page(a), R.id.temp).endsWith("℃"));

        swipeUp(tab(a));
        Host.settle();
        page = page(a);
        assertEquals("钓鱼岛", text(page, R.id.name));
        assertSunFor(page, 123.475); // its forecast has no position: geocoded

        // Both save times change after one refresh, so the toolbar button reloads every city and
        // not only the one shown.
        long beijing = savedAt("010101"), diaoyu = savedAt("350101");
        a.findViewById(ToolbarController.REFRESH_BUTTON).performClick();
        Host.settle();
        assertNotEquals(beijing, savedAt("010101"));
        assertNotEquals(diaoyu, savedAt("350101"));

        Host.stopStub();
        String temp = text(page, R.id.temp);
        // With no server, tapping the stamp reloads the shown city; it shows the error toast and
        // keeps the old temperature.
        page.findViewById(R.id.stamp).performClick();
        Host.settle();
        assertEquals("更新钓鱼岛天气时出错 (网络连接失败)", ShadowToast.getTextOfLatestToast());
        assertEquals(temp, text(page(a), R.id.temp));
        ac.pause().stop().destroy();
        Host.reset();

        // the next start shows the saved weather at once
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // Only an idle is run and no server is up, so the temperature must come from the saved
        // file.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(page(next.get()), R.id.temp).endsWith("℃"));
        next.pause().stop().destroy();
    }

    @Test
    public void boardPlotsAndLabelsTemperaturesBelowZero() throws Exception {
        Host.clockToNow();
        choose("05 黑龙江 0501 哈尔滨 050101 哈尔滨");
        // Integer.MAX_VALUE is written as the first day's high to mark it missing; -1 is a real
        // value.
        for (int first : new int[] { Integer.MAX_VALUE, -1 }) {
            Time day = new Time("Asia/Shanghai");
            day.setToNow();
            // In the early morning the previous day still counts, so the first entry matches the
            // forecast day being shown.
            day.monthDay -= TimeManager.isEarlyMorning(day) ? 1 : 0;
            int[] highs = { first, 2, -3, 0, -8, 5 }, lows = { -6, -12, -15, -9, -20, -4 };
            StringBuilder w = new StringBuilder();
            for (int i = 0; i < 6; i++, day.monthDay++) {
                // normalize rolls monthDay over the month's end after each increment.
                day.normalize(true);
                w.append(String.format("%s{\"d\":%d,\"tw\":0,\"td\":%d,\"tn\":%d,\"sd\":1,\"sn\":1,\"r\":708,\"s\":1550,\"p\":0}",
                        i > 0 ? "," : "", TimeManager.toDateInt(day), highs[i], lows[i]));
            }
            // The file is written with "t" set to now, and no server runs in this test, so the
            // board draws this data as it stands.
            ThisApplication.writeFile("{\"c\":\"050101\",\"t\":" + System.currentTimeMillis() + ",\"z\":8,\"w\":[" + w + "]}", "weather/050101.dat");
            ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
            Host.settle();
            View board = page(ac.get()).findViewById(R.id.board);
            Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
            board.draw(canvas);

            // labels in drawing order: day (unless missing) and night of each day; -1° is a value, not the missing mark
            List<ShadowCanvas.TextHistoryEvent> labels = new ArrayList<>();
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
                if (shadowOf(canvas).getDrawnTextEvent(i).text.endsWith("°"))
                    labels.add(shadowOf(canvas).getDrawnTextEvent(i));
            // With the missing mark there is no day label for the first day, so the list starts at
            // the first night, "-6°".
            assertEquals((first < 0 ? "[-1°, " : "[") + "-6°, 2°, -12°, -3°, -15°, 0°, -9°, -8°, -20°, 5°, -4°]", labels.stream().map(e -> e.text).toList().toString());
            for (ShadowCanvas.TextHistoryEvent e : labels) {
                assertTrue(e.text + " at " + e.y, e.y > 0 && e.y < board.getHeight());
                // j starts at e's parity, so day labels are compared only with day labels and
                // night labels with night labels, whichever kind comes first.
                for (int j = labels.indexOf(e) % 2; j < labels.size(); j += 2) // a warmer day (night) label stands higher
                    if (Integer.parseInt(e.text.replace("°", "")) > Integer.parseInt(labels.get(j).text.replace("°", "")))
                        assertTrue(e.text + " above " + labels.get(j).text, e.y < labels.get(j).y);
            }
            ac.pause().stop().destroy();
        }
    }

    @After
    public void end() throws Exception {
        Host.stopStub();
        Host.reset();
        DataManager.reset();
        DataManager.stop();
    }
}
