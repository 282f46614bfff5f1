/*
 * Robolectric test of the main window's tab pager. swipe feeds the slider a synthetic drag. frames
 * advances the paused main looper in 20 ms steps and draws the decor view at each step, so
 * animations driven by drawing progress. The test checks that the time bar shows today's day of
 * month. It then swipes three times, reading the tab title and the shown action-bar buttons after
 * each, and expects the tabs to cycle back to the first. A final drag ended by ACTION_CANCEL must
 * leave the pager at scroll 0.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /** A finger drawn right to left across the tab pager, then the pager's settle animation. */
    static void swipe(MainActivity a) {
        final View s = a.findViewById(R.id.slider);
        // The slider must be laid out; y is its vertical middle.
        final float w = s.getWidth(), y = s.getHeight() / 2f;
        final long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width. Ten moves 20 ms apart step 7% left each,
        // reaching 0.9 - 0.7 = 20% at k=10. The up at 220 ms lands where the last move ended.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int k = 1; k <= 10; k++)
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, w * (0.9f - 0.07f * k), y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        frames(a);
    }

    /** Half a second of the device clock, with the frames drawn that the host does not draw. */
    static void frames(MainActivity a) {
        final View root = a.getWindow().getDecorView();
        final Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 25 steps of 20 ms make up the half second; each step runs the looper tasks that are due
        // before drawing.
        for (int k = 0; k < 25; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(frame);
        }
    }

    /** The tab title and which of the refresh (1) and calendar (2) buttons are shown. */
    static String tab(MainActivity a) {
        final View bar = a.findViewById(R.id.actionbar);
        // Buttons 1 and 2 are looked up inside the action bar. isShown also requires every parent
        // to be visible.
        return Host.text(a.findViewById(R.id.title)) + (bar.findViewById(1).isShown() ? " refresh" : "")
                + (bar.findViewById(2).isShown() ? " today" : "");
    }

    @Test
    public void startsWithTimeBarAndSwipesThroughTheTabs() throws Exception {
        Host.clockToNow();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Host.settle();
        String time = Host.text(a.findViewById(R.id.timebar));
        // The expected day comes from the JVM's calendar, which clockToNow has matched to the
        // device clock.
        assertTrue(time, time.contains(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        assertTrue(a.findViewById(R.id.actionbar).findViewById(0).isShown());
        assertEquals("天气 refresh", tab(a));
        swipe(a);
        assertEquals("日历 today", tab(a));
        swipe(a);
        assertEquals("天气图 refresh", tab(a));
        swipe(a);
        assertEquals("天气 refresh", tab(a));
        // a drag the system cancels halfway still settles on a tab
        final View s = a.findViewById(R.id.slider);
        final long t = SystemClock.uptimeMillis();
        // k=0 is a down at x=300. k=1..3 move to 260, 220 and 180, and k=4 cancels at 140, each
        // 100 ms apart. This is a 160 px leftward drag that never gets an up.
        for (int k = 0; k <= 4; k++)
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, k == 0 ? MotionEvent.ACTION_DOWN
                    : k < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_CANCEL, 300 - 40 * k, 100, 0));
        frames(a);
        // The scroll must return to 0, where it stood before the drag.
        assertEquals(0, s.getScrollX());
        c.pause().stop().destroy();
        Host.reset();
    }
}
