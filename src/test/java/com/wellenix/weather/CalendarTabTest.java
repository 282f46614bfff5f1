/*
 * Checks the calendar tab of MainActivity under Robolectric with a fixed clock, reading the month
 * grid through a Canvas subclass that records drawn text instead of pixels. The one test swipes
 * the main slider to the second tab, then checks grid contents, cell resizing, a real touch swipe,
 * paging to both ends of the range, the today button, the week-start preference after a settings
 * result, and the today mark following a time change after pause and resume. The helpers pair
 * recorded strings into day cells and turn the month pager by scrolling it.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellenix.lib.widget.GridPanel;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.weather.ui.ToolbarController;
import com.wellenix.weather.ui.WeatherPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    /** Records what the painters draw: each day cell as "day" + "lunar text", "*" before today's. */
    static final class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        String mark = "";

        @Override
        public void drawText(String s, float x, float y, Paint p) {
            texts.add(mark + s);
            // Cleared after one use, so only the text right after a rectangle gets the star.
            mark = "";
        }

        @Override
        public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
            mark = "*";
        }
    }

    static List<String> drawn(View v) {
        Recorder c = new Recorder();
        v.draw(c);
        return c.texts;
    }

    /**
     * Pairs strings in drawing order and assumes each cell draws exactly two texts; an odd last
     * string is dropped. ["*15", "初七", "16", "初八"] gives ["*15初七", "16初八"].
     */
    static List<String> cells(View v) {
        List<String> t = drawn(v), r = new ArrayList<>();
        for (int i = 0; i + 1 < t.size(); i += 2)
            r.add(t.get(i) + t.get(i + 1));
        return r;
    }

    static void idle(int ms) {
        // Advances the paused main looper by ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Turns pages as the slider's scroller ends a swipe; returns how many turned. */
    static int turn(PageSlider s, int dir, int max) {
        int n = 0;
        for (int p = s.getCurrentPage(); n < max; n++, p = s.getCurrentPage()) {
            s.scrollTo(0, dir * s.getHeight());
            if (s.getCurrentPage() == p)
                break;
        }
        return n;
    }

    @Test
    public void monthGridSwipesTodayButtonAndWeekStart() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-15T12:00:00Z").toEpochMilli());
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        idle(1000);
        PageSlider tabs = a.findViewById(R.id.slider);
        // Scrolling one slider width moves from the first tab to the calendar tab.
        tabs.scrollTo(tabs.getWidth(), 0);
        idle(1000);
        assertEquals("日历", Host.text(a.findViewById(R.id.title)));
        View label = a.findViewById(R.id.labmonth), weekdays = a.findViewById(R.id.labWeekdays);
        PageSlider months = ((ViewGroup) label.getParent()).findViewById(R.id.slider);
        assertEquals("2026年12月 [丙午.马]", Host.text(label));
        assertEquals("周一", drawn(weekdays).get(0));
        List<String> dec = cells(months);
        // Six rows of seven days.
        assertEquals(42, dec.size());
        // Monday first: Nov 30; 冬月 starts on the 9th; 冬至 on the 22nd shows its marker 一九
        assertEquals("30廿二", dec.get(0));
        assertTrue(dec.toString(), dec.containsAll(List.of("7大雪", "9冬月", "*15初七", "22一九", "25圣诞节", "5小寒")));
        // the grid given another size works its cells out again
        GridPanel grid = (GridPanel) Host.page(months, 0);
        for (int rows : new int[] { 5, 6 }) {
            grid.setGridSize(rows, 7);
            idle(20);
            // Expected height is the grid height minus bottom padding, divided by rows as an
            // integer.
            assertEquals((grid.getHeight() - grid.getPaddingBottom()) / rows, Host.field(grid, "cellHeight"));
        }

        // a real upward swipe shows the next month
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 20 ms apart, with y going 300, 230, 160 and 90: a 210-pixel drag
        // upward.
        int[] act = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++)
            months.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, act[i], 160, 300 - 70 * i, 0));
        // Idles and draws repeatedly, so the scroll animation, which advances as the views draw,
        // runs to its end.
        for (int i = 0; i < 30; i++) {
            idle(20);
            drawn((View) months.getParent());
        }
        assertEquals("2027年1月 [丙午.马]", Host.text(label));

        assertEquals(11, turn(months, -1, 11));
        assertEquals("2026年2月 [乙巳.蛇]", Host.text(label));
        assertTrue(cells(months).containsAll(List.of("16除夕", "17春节", "3元宵")));
        turn(months, -1, 7);
        assertEquals("2025年7月 [乙巳.蛇]", Host.text(label));
        assertTrue(cells(months).containsAll(List.of("24三十", "25闰六月", "20初伏")));
        turn(months, 1, 1);
        assertTrue(cells(months).containsAll(List.of("22廿九", "23七月", "29七夕")));

        // the library's range stops the pager: January 1902 and December 2037
        assertEquals(1483, turn(months, -1, 2000));
        assertEquals("1902年1月 [辛丑.牛]", Host.text(label));
        // The calendar button jumps straight back to today's month from anywhere in the range.
        a.findViewById(ToolbarController.CALENDAR_BUTTON).performClick();
        assertEquals("2026年12月 [丙午.马]", Host.text(label));
        assertTrue(cells(months).contains("*15初七"));
        // From today's month to the last month of the range is 11 years of 12 months, or 132
        // turns.
        assertEquals(132, turn(months, 1, 2000));
        assertEquals("2037年12月 [丁巳.蛇]", Host.text(label));

        // back from settings (opened on the weather tab) with the week starting on Sunday
        tabs.scrollTo(-tabs.getWidth(), 0);
        ac.pause();
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putString(a.getString(R.string.pref_ws_key), "6").commit();
        // Delivered while paused, just as when the settings activity closes, so the resume that
        // follows applies the new week start.
        shadowOf(a).callOnActivityResult(R.id.action_preference, MainActivity.RESULT_OK, null);
        ac.resume();
        tabs.scrollTo(tabs.getWidth(), 0);
        idle(1000);
        assertEquals("2026年12月 [丙午.马]", Host.text(label));
        assertEquals("周日", drawn(weekdays).get(0));
        assertEquals("29廿一", cells(months).get(0));
        // paused and resumed, the tab still follows the date: the next day change moves the mark
        WeatherPage cal = ((WeatherPage[]) Host.field(Host.field(a, "mainController"), "pages"))[1];
        cal.onPause();
        cal.onResume();
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-22T12:00:00Z").toEpochMilli());
        // Moves the clock forward one week before the broadcast, so the mark has to move from the
        // 15th cell to the 22nd.
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(1000);
        assertTrue(cells(months).containsAll(List.of("15初七", "*22一九")));
        ac.pause().stop().destroy();
        // Clears Host's shared state so later tests start fresh.
        Host.reset();
    }
}
