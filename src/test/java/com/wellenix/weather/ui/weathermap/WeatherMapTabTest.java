/*
 * Drives MainActivity under Robolectric with the start page set to "2", the tab titled 天气图, after
 * Host.startStub. The first test finds the five map rows as CanvasPanel views with id image and
 * reloads them by stamp and by refresh button. It opens the PageSlider popup to swipe, pinch and
 * close it, reloads after Host.stopStub, and restarts from the stored maps. The second test checks
 * drags and a mid-drag pinch in that popup. All gestures go through touch, whose static clock
 * keeps event times rising across calls.
 */
package com.wellenix.weather.ui.weathermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellenix.lib.widget.CanvasPanel;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.lib.widget.ZoomImageView;
import com.wellenix.weather.Host;
import com.wellenix.weather.MainActivity;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherMapTabTest {

    @Test
    public void mapTabLoadsStoresShowsAndZoomsTheMaps() throws Exception {
        Host.clockToNow();
        Host.startStub();
        ThisApplication.setStartPage("2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        settle();

        // the tab lists the five maps, each with its picture and age
        assertEquals("天气图", Host.text(a.findViewById(R.id.title)));
        // Collected in view-tree order, which is the order of the titles checked below.
        List<CanvasPanel> rows = images(a.getWindow().getDecorView(), new ArrayList<CanvasPanel>());
        String titles = "";
        // Holds each row's Bitmap object so that later reloads can be told apart by identity.
        Bitmap[] first = new Bitmap[5];
        for (int i = 0; i < rows.size(); i++) {
            View row = (View) rows.get(i).getParent();
            titles += Host.text(row.findViewById(R.id.title)) + " ";
            assertEquals("刚刚更新", Host.text(row.findViewById(R.id.stamp)));
            assertNotNull(first[i] = picture(rows.get(i)));
        }
        assertEquals("卫星云图 降水量 空气质量 最高气温 最低气温 ", titles);
        Rect seen = new Rect();
        // The first row is fully on screen: its visible rect is as tall as the view.
        assertTrue(rows.get(0).getGlobalVisibleRect(seen) && seen.height() == rows.get(0).getHeight());
        assertEquals(0, ShadowToast.shownToastCount());

        // tapping a stamp reloads that map; the refresh button reloads those not loading
        stamp(rows.get(0)).performClick();
        settle();
        Bitmap reloaded = picture(rows.get(0));
        // A reload gives row 0 a new Bitmap object while row 1 keeps its own.
        assertNotSame(first[0], reloaded);
        assertSame(first[1], picture(rows.get(1)));
        // The refresh button is the action bar child with id 1.
        a.findViewById(R.id.actionbar).findViewById(1).performClick();
        settle();
        for (int i = 0; i < 5; i++)
            assertNotSame(i == 0 ? reloaded : first[i], first[i] = picture(rows.get(i)));

        // tapping a picture opens the full-window pager on it; it swipes, zooms and closes with back
        rows.get(1).performClick();
        // Runs queued main-thread work so the popup is showing before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View root = a.findViewById(R.id.myroot);
        // The popup is exactly the size of myroot.
        assertEquals(root.getWidth() + "x" + root.getHeight(), popup.getWidth() + "x" + popup.getHeight());
        PageSlider slider = (PageSlider) popup.getContentView();
        assertEquals(1, slider.getCurrentPage());
        // A leftward swipe goes to the next page; the two rightward ones then go back from page 2
        // to page 0.
        swipe(slider, -slider.getWidth());
        assertEquals(2, slider.getCurrentPage());
        swipe(slider, slider.getWidth());
        swipe(slider, slider.getWidth());
        assertEquals(0, slider.getCurrentPage());
        ZoomImageView zoom = (ZoomImageView) Host.page(slider, 0);
        // The viewer holds row 0's Bitmap object itself, not another bitmap.
        assertSame(first[0], Host.field(zoom, "bitmap"));
        float fit = scale(zoom);
        pinch(slider);
        assertEquals(2 * fit, scale(zoom), 0.01f);
        View decor = popup.getContentView().getRootView();
        // The back key is sent as a down and then an up to the popup's root view.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());

        // a map the servers can't give shows the failure and keeps the old picture
        Host.stopStub();
        stamp(rows.get(0)).performClick();
        settle();
        assertEquals("没有查询到最新的卫星云图，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertSame(first[0], picture(rows.get(0)));
        c.pause().stop().destroy();
        Host.reset();

        // a second start shows the stored maps (made three hours older) and their age, servers gone
        File[] stored = new File(a.getFilesDir(), "maps").listFiles((d, n) -> n.endsWith(".idx"));
        assertEquals(5, stored.length);
        for (File f : stored) {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            // Moves each saved time s back by 3 hours and 1 minute; the stamps on the second start
            // then read 3 hours.
            Files.write(f.toPath(), o.put("s", o.getLong("s") - 3 * 3600 * 1000L - 60000).toString().getBytes("UTF-8"));
        }
        // Resets the toast count so the check below covers only the second start.
        ShadowToast.reset();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        rows = images(c.get().getWindow().getDecorView(), new ArrayList<CanvasPanel>());
        for (CanvasPanel p : rows) {
            assertNotNull(picture(p));
            assertEquals("3小时前更新", Host.text(stamp(p)));
        }
        assertEquals(5, rows.size());
        assertEquals(0, ShadowToast.shownToastCount());
        c.pause().stop().destroy();
        Host.reset();
    }

    @Test
    public void mapViewerKeepsSideDragsToThePagerAndZoomsMidDrag() throws Exception {
        Host.clockToNow();
        Host.startStub();
        ThisApplication.setStartPage("2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        images(c.get().getWindow().getDecorView(), new ArrayList<CanvasPanel>()).get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PageSlider slider = (PageSlider) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ZoomImageView zoom = (ZoomImageView) Host.page(slider, 0);
        // The fitted matrix as text, compared after the short drag.
        String fitted = Host.field(zoom, "matrix").toString();
        float fit = scale(zoom), x = slider.getWidth() / 2f;
        // a short sideways drag of the fitted map, short of paging, leaves it in place
        touch(slider, MotionEvent.ACTION_DOWN, x, 0);
        touch(slider, MotionEvent.ACTION_MOVE, x + 24, 0);
        touch(slider, MotionEvent.ACTION_UP, x + 24, 0);
        assertEquals(fitted, Host.field(zoom, "matrix").toString());
        // once zoomed, a second finger during a one-finger drag zooms further
        pinch(slider);
        // The pointer index sits in the action bits, so POINTER_DOWN | second is the second finger
        // going down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(slider, MotionEvent.ACTION_DOWN, x, 0);
        touch(slider, MotionEvent.ACTION_MOVE, x + 24, 0);
        // The fingers start 100 pixels apart (x+24 and x+124) and end 200 apart (x-34 and x+166).
        // That doubles the 2×fit scale to 4×fit.
        touch(slider, MotionEvent.ACTION_POINTER_DOWN | second, x + 24, x + 124);
        touch(slider, MotionEvent.ACTION_MOVE, x - 34, x + 166);
        touch(slider, MotionEvent.ACTION_POINTER_UP | second, x - 34, x + 166);
        touch(slider, MotionEvent.ACTION_UP, x - 34, 0);
        assertEquals(4 * fit, scale(zoom), 0.01f);
        c.pause().stop().destroy();
        Host.reset();
        Host.stopStub();
    }

    private static List<CanvasPanel> images(View v, List<CanvasPanel> r) {
        // Only CanvasPanel views with id image count as map pictures.
        if (v instanceof CanvasPanel && v.getId() == R.id.image)
            r.add((CanvasPanel) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                images(((ViewGroup) v).getChildAt(i), r);
        return r;
    }

    private static View stamp(CanvasPanel image) {
        return ((View) image.getParent()).findViewById(R.id.stamp);
    }

    private static Bitmap picture(CanvasPanel p) throws Exception {
        // Reads the renderer's private bitmap field; a panel with no renderer counts as having no
        // picture.
        return p.getRenderer() == null ? null : (Bitmap) Host.field(p.getRenderer(), "bitmap");
    }

    private static float scale(ZoomImageView v) throws Exception {
        float[] m = new float[9];
        ((Matrix) Host.field(v, "matrix")).getValues(m);
        // Horizontal scale of the zoom view's matrix; fit is this value right after the popup
        // opens.
        return m[Matrix.MSCALE_X];
    }

    private static void settle() throws Exception {
        Host.settle(3000, 60000);
    }

    /** A finger drags across the slider by dx (past the touch slop first), holds, then lifts. */
    private static void swipe(View v, int dx) {
        // Starts at the edge the drag moves away from and first goes 100 pixels to pass the slop.
        // For dx = -W the moves go to W-101, then to -101 twice.
        float x = dx < 0 ? v.getWidth() - 1 : 1, s = Math.signum(dx) * 100;
        touch(v, MotionEvent.ACTION_DOWN, x, 0);
        for (float to : new float[] { x + s, x + s + dx, x + s + dx })
            touch(v, MotionEvent.ACTION_MOVE, to, 0);
        touch(v, MotionEvent.ACTION_UP, x + s + dx, 0);
        // Runs queued main-thread work after the lift, before the page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Two fingers spread from 100 to 200 pixels apart about the middle. */
    private static void pinch(View v) {
        float c = v.getWidth() / 2f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, c - 50, 0);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, c - 50, c + 50);
        touch(v, MotionEvent.ACTION_MOVE, c - 100, c + 100);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, c - 100, c + 100);
        touch(v, MotionEvent.ACTION_UP, c - 100, 0);
    }

    /**
     * Shared by all gestures. down is the time of the last ACTION_DOWN, used as the downTime of
     * every event until the next one; time is the last event time.
     */
    private static long down, time;

    /** One finger at x1 or, with x2 > 0, a second at x2; 100 ms after the last event. */
    private static void touch(View v, int action, float x1, float x2) {
        int n = x2 > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] xy = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (p[i] = new MotionEvent.PointerProperties()).id = i;
            (xy[i] = new MotionEvent.PointerCoords()).x = i == 0 ? x1 : x2;
            // Every finger sits on the vertical middle of the view.
            xy[i].y = v.getHeight() / 2f;
        }
        // Each event comes at least 100 ms after the previous one and never before the current
        // uptime.
        time = Math.max(time + 100, SystemClock.uptimeMillis());
        if (action == MotionEvent.ACTION_DOWN)
            down = time;
        // The trailing arguments are meta and button state 0, x and y precision 1, and device id,
        // edge flags, source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(down, time, action, n, p, xy, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
