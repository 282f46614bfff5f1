/*
 * Drives city management the way a user would: opens CityManageActivity from the main menu or the
 * empty weather page, taps map regions, clicks rows in popup lists, drags rows by their handle and
 * leaves with the back key. After leaving, the tests check what cities.idx holds and which cities
 * the weather tab pages through. Activity lifecycles are stepped by hand in the order the system
 * uses, and most assertions read the popup window's visible texts. Two tests seed weather files
 * and a last clean-up time to check that the weekly clean-up deletes only files of cities no
 * longer chosen, and only when it is due.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewAnimator;

import com.wellenix.lib.widget.PageProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** City management and the weekly clean-up. */
@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    /**
     * Built once per test on the first open, then reused.
     */
    private ActivityController<MainActivity> main;
    /**
     * Non-null only while the manager is open, which is how end() knows whether to close it.
     */
    private ActivityController<CityManageActivity> cm;
    /**
     * The captured start intent, passed back to receiveResult when leaving.
     */
    private Intent request;

    @After
    public void end() throws Exception {
        // as the system ends them: the manager goes, the main window comes back, then goes
        if (cm != null) {
            cm.pause();
            // The main window comes back before the manager stops, matching the system's order.
            main.restart().start().resume();
            cm.stop().destroy();
            Host.settle();
        }
        if (main != null)
            main.pause().stop().destroy();
        Host.reset();
        Host.stopStub();
    }

    /** Opens the manager as a person does: the main menu, or the weather tab's empty page. */
    private CityManageActivity open(boolean menu) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            Host.settle();
        }
        if (menu) {
            // Clicks the actionbar view with id 0, then the manage-cities entry in the popup that
            // appears.
            main.get().findViewById(R.id.actionbar).findViewById(0).performClick();
            popup().getContentView().findViewById(R.id.action_manage_cities).performClick();
        } else {
            // This button exists only on the weather tab's empty page, which shows when there are
            // no cities.
            main.get().findViewById(R.id.action_manage_cities).performClick();
        }
        request = shadowOf(main.get()).getNextStartedActivity();
        // The main window is paused and stopped before the manager is built, as happens when one
        // activity covers another.
        main.pause().stop();
        cm = Robolectric.buildActivity(CityManageActivity.class, request).setup();
        step();
        return cm.get();
    }

    /** Back key on the manager, then the main window gets the result and resumes. */
    private void leave() throws Exception {
        final Activity a = cm.get();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        cm.pause();
        // A cancel result is delivered, yet the later asserts show the choices are saved anyway.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        cm.stop().destroy();
        // Set to null so end() does not close the manager a second time.
        cm = null;
        Host.settle();
    }

    /** Runs until quiet; keeps ViewAnimator's index (which Robolectric's shadow leaves) in step. */
    private static void step() throws Exception {
        Host.settle();
        PopupWindow p = popup();
        View s = p == null ? null : p.getContentView().findViewById(R.id.content);
        if (s instanceof ViewAnimator) {
            // Writes the displayed child into mWhichChild by reflection, so later navigation
            // starts from the child actually shown.
            Field f = ViewAnimator.class.getDeclaredField("mWhichChild");
            f.setAccessible(true);
            f.setInt(s, ((ViewAnimator) s).getDisplayedChild());
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View root, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps region id (1..39) on the map stand-in's 6 x 7 grid. */
    private static void tapRegion(Activity a, int id) throws Exception {
        View map = ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
        View root = a.getWindow().getDecorView();
        // Region 5 gives column 4 and row 0, so x is width times 4.5 / 6 and y is height times 0.5
        // / 7. Region 39 falls in column 2 of row 6.
        float x = map.getWidth() * ((id - 1) % 6 + 0.5f) / 6, y = map.getHeight() * ((id - 1) / 6 + 0.5f) / 7;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_UP, x, y);
        step();
    }

    /** The "+N" the map shows for region id. */
    private static String mapExtra(Activity a, int id) throws Exception {
        Object theme = Host.field(((ViewGroup) a.findViewById(R.id.content)).getChildAt(0), "theme");
        // Indexed from 0 by region id minus 1. A region with no picks gives null, as the region 1
        // asserts show.
        return ((String[]) Host.field(theme, "extras"))[id - 1];
    }

    private static ListView list() {
        View c = popup().getContentView().findViewById(R.id.content);
        // When drilled down, the list is the animator's current child; otherwise the content view
        // is the list itself.
        return (ListView) (c instanceof ViewAnimator ? ((ViewAnimator) c).getCurrentView() : c);
    }

    private static List<String> shown() {
        return Host.texts(popup().getContentView());
    }

    private static View row(String name) {
        ListView lv = list();
        // Searches only rows that are laid out and takes the first row with that name.
        int i = column(R.id.title).indexOf(name);
        if (i >= 0)
            return lv.getChildAt(i);
        throw new AssertionError(name + " not in " + shown());
    }

    private static void click(String name) throws Exception {
        View v = row(name);
        // Passes the row's adapter position so the list's item listener sees the same click a tap
        // would make.
        list().performItemClick(v, list().getPositionForView(v), 0);
        step();
    }

    private static void back() throws Exception {
        popup().getContentView().findViewById(R.id.action_back).performClick();
        step();
    }

    private static int backLevel() {
        // Level 0 at the top of the list, 1 one level down, as
        // drillDownLevelsCountSelectionsAndGoBack asserts.
        return ((ImageView) popup().getContentView().findViewById(R.id.action_back)).getDrawable().getLevel();
    }

    /** Drags the row named from by its handle onto the row named to. */
    private static void drag(String from, String to) throws Exception {
        View root = popup().getContentView().getRootView(), a = row(from), b = row(to);
        int[] la = new int[2], lb = new int[2];
        a.getLocationInWindow(la);
        b.getLocationInWindow(lb);
        // Grabs 5 pixels in from the row's left edge, where the handle is, and moves between the
        // vertical centres of the two rows.
        float x = la[0] + 5, y = la[1] + a.getHeight() / 2f, y2 = lb[1] + b.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        for (int k = 1; k <= 8; k++) {
            touch(root, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * k / 8);
            // Idles after each of the eight moves so the list can respond before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(root, MotionEvent.ACTION_UP, x, y2);
        step();
    }

    /** The cities the weather tab pages through, up to where its pages wrap round. */
    private List<String> weatherCities() {
        PageProvider tab = WeatherTabTest.tab(main.get()).getAdapter();
        List<String> r = new ArrayList<>();
        // getPageView wraps past the last city, so the loop stops at the first repeat. Two cities
        // A and B give A, B, then A again, which returns [A, B]; one city returns null at position
        // 1.
        for (int i = 0; i < 5; i++) {
            View p = tab.getPageView(i, 0, null);
            String name = p == null ? null : Host.text(p.findViewById(R.id.name));
            if (p == null || r.contains(name))
                break;
            r.add(name);
        }
        return r;
    }

    @Test
    public void picksReordersRemovesSavesAndReopens() throws Exception {
        Host.clockToNow();
        Host.startStub();
        CityManageActivity a = open(true);

        tapRegion(a, 5);
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals(Arrays.asList("黑龙江", "哈尔滨", "齐齐哈尔", "大兴安岭"), shown());
        click("哈尔滨");
        // The first entry is the list's heading, followed by the cities under it.
        assertEquals(Arrays.asList("哈尔滨", "哈尔滨", "双城"), shown());
        // The same name clicked again now picks the city itself, where the first click drilled
        // into it.
        click("哈尔滨");
        click("双城");
        back();
        click("大兴安岭");
        click("漠河");
        back();
        back();
        assertFalse(popup().isShowing());
        // Region 5 counts all three picks.
        assertEquals("+3", mapExtra(a, 5));

        a.findViewById(R.id.action_list_cities).performClick();
        step();
        assertEquals(Arrays.asList("哈尔滨", "双城", "漠河"), column(R.id.title));
        drag("漠河", "哈尔滨");
        assertEquals(Arrays.asList("漠河", "哈尔滨", "双城"), column(R.id.title));
        // A click in the chosen list unchecks a city, and back drops it, so two remain.
        click("哈尔滨");
        back();
        assertEquals("+2", mapExtra(a, 5));
        leave();

        // The file keeps the dragged order, minus the removed city.
        assertEquals("[{\"c\":\"050703\",\"n\":\"漠河\",\"p\":\"黑龙江,大兴安岭\"},{\"c\":\"050102\",\"n\":\"双城\",\"p\":\"黑龙江,哈尔滨\"}]",
                ThisApplication.readFile("cities.idx").trim());
        assertEquals(Arrays.asList("漠河", "双城"), weatherCities());

        // Reopening reads the saved choice, so the count and the list match what was left.
        a = open(true);
        assertEquals("+2", mapExtra(a, 5));
        a.findViewById(R.id.action_list_cities).performClick();
        step();
        assertEquals(Arrays.asList("漠河", "双城"), column(R.id.title));
    }

    @Test
    public void drillDownLevelsCountSelectionsAndGoBack() throws Exception {
        Host.clockToNow();
        Host.startStub();
        CityManageActivity a = open(true);
        tapRegion(a, 5);
        assertEquals(0, backLevel());
        click("哈尔滨");
        assertEquals(1, backLevel());
        assertEquals("哈尔滨", shown().get(0));
        click("双城");
        // the popup's back key steps up too; a city shows the count of its picks
        popup().getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step();
        assertEquals(0, backLevel());
        assertEquals("+1", Host.text(row("哈尔滨").findViewById(R.id.select_count)));
        click("大兴安岭");
        click("漠河");
        back();
        assertEquals("+1", Host.text(row("大兴安岭").findViewById(R.id.select_count)));
        // A city with no picks shows an empty count.
        assertEquals("", Host.text(row("齐齐哈尔").findViewById(R.id.select_count)));
        back();
        assertFalse(popup().isShowing());
        assertEquals("+2", mapExtra(a, 5));
        tapRegion(a, 1);
        assertEquals(Arrays.asList("北京", "北京"), shown());
        assertNull(mapExtra(a, 1));
    }

    @Test
    public void reorderAndRemoveRules() throws Exception {
        Host.clockToNow();
        Host.startStub();
        CityManageActivity a = open(false);
        tapRegion(a, 1);
        click("北京");
        click("北京");
        click("海淀");
        click("朝阳");
        back();
        back();
        a.findViewById(R.id.action_list_cities).performClick();
        step();
        assertEquals(Arrays.asList("北京", "海淀", "朝阳"), column(R.id.title));
        drag("北京", "朝阳");
        assertEquals(Arrays.asList("海淀", "朝阳", "北京"), column(R.id.title));
        click("海淀");
        click("海淀");
        click("朝阳");
        // Unchecked rows show level 1 and checked rows level 2. 海淀 was clicked twice and is
        // checked again, 朝阳 once and is unchecked, and 北京 was not clicked.
        assertEquals(Arrays.asList(2, 1, 2), column(R.id.checkbox));
        back();
        assertEquals("+2", mapExtra(a, 1));
        leave();
        assertEquals(Arrays.asList("海淀", "北京"), weatherCities());

        a = open(true);
        a.findViewById(R.id.action_list_cities).performClick();
        step();
        click("海淀");
        click("北京");
        back();
        assertNull(mapExtra(a, 1));
        leave();
        // Removing every city saves an empty array, and the empty weather page's manage button
        // shows again.
        assertEquals("[]", ThisApplication.readFile("cities.idx").trim());
        assertTrue(main.get().findViewById(R.id.action_manage_cities).isShown());
    }

    @Test
    public void loadFailureShowsTheAppsErrorText() throws Exception {
        Host.clockToNow();
        CityManageActivity a = open(false);
        tapRegion(a, 5);
        // Host.startStub has not run yet, so the load fails with the app's error text and no popup
        // opens. The same tap works once it has run.
        assertEquals("更新城市信息时出错 (网络连接失败)", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(popup());
        Host.startStub();
        tapRegion(a, 5);
        assertEquals("黑龙江", shown().get(0));
    }

    @Test
    public void closingWithTheChosenListOpenClosesIt() throws Exception {
        Host.clockToNow();
        open(true).findViewById(R.id.action_list_cities).performClick();
        step();
        PopupWindow list = popup();
        assertTrue(list.isShowing());
        // Destroying the manager while its list popup is open must close the popup.
        cm.pause().stop().destroy();
        cm = null;
        main.restart().start().resume();
        assertFalse(list.isShowing());
        list.dismiss(); // as the system closes a window left open
    }

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    /** A saved choice of 漠河 only, and weather files of 漠河 and of the since removed 北京. */
    private static void weatherFilesAndLastCleanup(long ago) throws Exception {
        ThisApplication.writeFile("[{\"c\":\"050703\",\"n\":\"漠河\",\"p\":\"黑龙江,大兴安岭\"}]", "cities.idx");
        ThisApplication.writeFile("{}", "weather/050703.dat");
        ThisApplication.writeFile("{}", "weather/010101.dat");
        // With ago 0, no clean-up time is written, which is the case cleanupDateRule starts from.
        if (ago > 0)
            ThisApplication.setGcTime(System.currentTimeMillis() - ago);
        // the check is posted once per process: this test is a new process
        Field f = CityManageActivity.class.getDeclaredField("checkScheduled");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    /** Waits the manager's 2 s delay, then for the clean-up task's thread. */
    private static void afterDelay() throws Exception {
        // 2100 ms covers the 2 s delay plus a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        Host.settle(1000, 10000);
    }

    @Test
    public void weeklyCleanupDeletesWeatherFilesOfRemovedCities() throws Exception {
        Host.clockToNow();
        // Eight days since the last clean-up is past the seven-day interval, so it runs.
        weatherFilesAndLastCleanup(8 * DAY);
        open(true);
        afterDelay();
        assertFalse(ThisApplication.getFile("weather/010101.dat").exists());
        assertTrue(ThisApplication.getFile("weather/050703.dat").exists());
        // A clean-up that runs stores the current time as the new last clean-up.
        assertTrue(System.currentTimeMillis() - ThisApplication.getGcTime() < DAY);
    }

    @Test
    public void cleanupDateRule() throws Exception {
        Host.clockToNow();
        // no clean-up yet: only the date is stored
        weatherFilesAndLastCleanup(0);
        open(true);
        afterDelay();
        assertTrue(ThisApplication.getFile("weather/010101.dat").exists());
        assertTrue(System.currentTimeMillis() - ThisApplication.getGcTime() < DAY);
        leave();
        // six days later: not yet
        weatherFilesAndLastCleanup(6 * DAY);
        long last = ThisApplication.getGcTime();
        open(true);
        afterDelay();
        assertTrue(ThisApplication.getFile("weather/010101.dat").exists());
        assertEquals(last, ThisApplication.getGcTime());
    }

    /** Per shown row of the popup's list: the text, or the image level, of view id. */
    private static List<Object> column(int id) {
        List<Object> r = new ArrayList<>();
        ListView lv = list();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(id);
            if (v != null)
                r.add(v instanceof ImageView ? (Object) ((ImageView) v).getDrawable().getLevel() : Host.text(v));
        }
        return r;
    }
}
