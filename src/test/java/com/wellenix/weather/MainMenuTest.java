/*
 * Robolectric test of the main screen's menu and of the two screens it opens. menu clicks the
 * action bar's view with id 0, picks an entry in the popup, and checks that the started activity's
 * request code equals the entry's view id. The test runs two round trips, one to the city manager
 * and one to settings. Each pauses and stops the main activity, changes saved state, delivers the
 * result, restarts the activity and settles. It then checks the new city page and the calendar's
 * first weekday. The finally block destroys the activity, resets the services and stops StubServer
 * even when an assertion fails.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Opens the menu with the toolbar's menu button and picks an entry; the screen it starts. */
    static ShadowActivity.IntentForResult menu(MainActivity a, int entry) {
        // The menu button is found by id 0 inside the action bar, not by a resource id.
        a.findViewById(R.id.actionbar).findViewById(0).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(entry).performClick();
        // Picking an entry must close the popup.
        assertFalse(p.isShowing());
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The request code must equal the entry's view id.
        assertEquals(entry, r.requestCode);
        return r;
    }

    static String firstWeekday(MainActivity a) {
        View w = a.findViewById(R.id.labWeekdays);
        // The view is drawn into a bitmap the size of its layout, so it must already be laid out;
        // createBitmap throws on a zero width or height.
        Canvas c = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
        w.draw(c);
        // The first text recorded by the legacy canvas shadow is taken as the first weekday
        // column. The extract cast holds only in legacy graphics mode.
        return ((ShadowLegacyCanvas) Shadow.extract(c)).getDrawnTextEvent(0).text;
    }

    @Test
    public void menuOpensCitiesAndSettingsAndTheReturnRefreshesTheTabs() throws Exception {
        Host.clockToNow();
        Host.startStub();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            run(c, c.get());
        } finally {
            c.pause().stop().destroy();
            Host.reset();
            Host.stopStub();
        }
    }

    private static void run(ActivityController<MainActivity> c, MainActivity a) throws Exception {
        Host.settle();
        // Before any city is saved, no page in the slider has a name view.
        assertEquals(null, a.findViewById(R.id.slider).findViewById(R.id.name));

        // The city manager saves a city; coming back shows its page.
        ShadowActivity.IntentForResult r = menu(a, R.id.action_manage_cities);
        assertEquals(CityManageActivity.class.getName(), r.intent.getComponent().getClassName());
        // The main activity is paused and stopped, as it would be behind the city manager, so the
        // result and the restart arrive in the real order.
        c.pause().stop();
        // The city list is written straight to cities.idx, in the form a save leaves it.
        ThisApplication.writeFile("[{\"c\":\"010101\",\"n\":\"北京\",\"p\":\"北京\"}]", "cities.idx");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        c.restart().start().resume();
        Host.settle();
        // laid out at once, not only by the pager's delayed pass
        assertEquals(a.findViewById(R.id.slider).getWidth(), WeatherTabTest.page(a).getWidth());
        // frames advances the clock and draws, so the new page's delayed work has run before its
        // name is read.
        MainWindowTest.frames(a);
        assertEquals("北京", Host.text(a.findViewById(R.id.slider).findViewById(R.id.name)));

        // Settings: the week starts on Sunday; coming back moves the calendar's first column.
        MainWindowTest.swipe(a);
        assertEquals("周一", firstWeekday(a));
        r = menu(a, R.id.action_preference);
        c.pause().stop();
        // The settings screen is built from the intent the menu started, so it receives the same
        // extras the app passed.
        ActivityController<ConfigureActivity> s = Robolectric.buildActivity(ConfigureActivity.class, r.intent).setup();
        SettingsTest.click(s.get(), R.string.pref_ws_key);
        SettingsTest.choose(6);
        // The settings activity is destroyed before the main activity gets the result and
        // restarts.
        s.pause().stop().destroy();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        c.restart().start().resume();
        Host.settle();
        assertEquals("周日", firstWeekday(a));
    }
}
