/*
 * Drives the settings screen under Robolectric by tapping preference rows and dialog entries, then
 * checks what lands in shared preferences and how the main window starts afterwards. click, choose
 * and typeAndOk each idle the main looper after their tap, so dialogs and preference listeners
 * have run before the test reads any state. settings() builds a fresh ConfigureActivity that each
 * test must pause, stop and destroy itself. startTitle starts MainActivity, reads the tab title,
 * swipes twice and reads again, then tears down and resets Host, so it can run several times
 * within one test.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the settings row of a preference (by key, or the last row with 0). */
    static Preference click(ConfigureActivity s, int key) {
        ListView l = s.getListView();
        // The search starts at the last row and walks upward until a row's item is the same object
        // as findPreferenceById(key). With key 0 no search runs, so the last row is tapped. The
        // key must be shown on the list, because the walk only stops on a match.
        int i = l.getCount() - 1;
        if (key != 0)
            while (l.getItemAtPosition(i) != s.findPreferenceById(key))
                i--;
        l.performItemClick(null, i, i);
        // Idling lets the click open its dialog, so getLatestAlertDialog in the next helper finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's own item is returned so callers can cast it to the preference subtype and
        // reach its edit box or value.
        return (Preference) l.getItemAtPosition(i);
    }

    /** Picks an entry of the open list dialog. */
    static void choose(int i) {
        // This acts on whichever dialog opened last, so it must follow the click that opened the
        // list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void typeAndOk(EditTextPreference p, String text) {
        p.getEditText().setText(text);
        // The positive button commits the text through the preference's change handling, so a
        // refused value never reaches the preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<ConfigureActivity> settings() {
        return Robolectric.buildActivity(ConfigureActivity.class).setup();
    }

    static String startTitle() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Loading must settle before the first tab title is read.
        Host.settle();
        String t = MainWindowTest.tab(c.get());
        // Two swipes bring up the tab named after the slash, e.g. "天气图 refresh / 日历 today".
        MainWindowTest.swipe(c.get());
        MainWindowTest.swipe(c.get());
        t += " / " + MainWindowTest.tab(c.get());
        // Tearing down and resetting Host lets a later settings() or startTitle() start fresh.
        c.pause().stop().destroy();
        Host.reset();
        return t;
    }

    @Test
    public void userAgentIsFilledWhenBlankRefusesBlankAndIsSent() throws Exception {
        // The server handler runs on its own thread while the test thread reads the list, hence
        // the synchronized wrapper.
        final List<String> agents = Collections.synchronizedList(new ArrayList<String>());
        // The stub is stopped first so this server can bind the same loopback port 80.
        Host.stopStub();
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        srv.createContext("/", ex -> {
            agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
            // Every request gets a bodyless 404 (length -1), because only the User-Agent header is
            // being recorded.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        srv.start();
        try {
            SharedPreferences prefs = ThisApplication.getPrefs();
            ActivityController<ConfigureActivity> s = settings();
            EditTextPreference ua = (EditTextPreference) click(s.get(), R.string.pref_ua_key);
            // Opening the screen fills a blank agent, so the stored token is non-blank and is what
            // the edit box shows.
            String token = prefs.getString("user_agent", "");
            assertFalse(token.trim().isEmpty());
            assertEquals(token, ua.getEditText().getText().toString());
            // Whitespace-only input is refused, so the stored agent stays the earlier token.
            typeAndOk(ua, "  ");
            assertEquals(token, prefs.getString("user_agent", ""));
            // OK closed the dialog, so the row is tapped again before the second entry; ua is
            // still the same preference object.
            click(s.get(), R.string.pref_ua_key);
            typeAndOk(ua, "WellenixTest/1");
            assertEquals("WellenixTest/1", prefs.getString("user_agent", ""));
            s.pause().stop().destroy();

            Host.clockToNow();
            // A one-city index makes the next start fetch that city, sending its requests to the
            // server above.
            ThisApplication.writeFile("[{\"c\":\"010101\",\"n\":\"北京\",\"p\":\"北京\"}]", "cities.idx");
            startTitle();
            assertFalse(agents.isEmpty());
            // nCopies builds an expected list of the same length, so any request with another
            // agent fails; the check above ensures at least one request arrived.
            assertEquals(Collections.nCopies(agents.size(), "WellenixTest/1"), agents);
        } finally {
            // The server is stopped in finally so the port is freed even when an assertion fails.
            srv.stop(0);
        }
    }

    @Test
    public void startPageOpensFirstAndTheMapTabOffLeavesTwoTabs() throws Exception {
        Host.clockToNow();
        ActivityController<ConfigureActivity> s = settings();
        click(s.get(), R.string.pref_sp_key);
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // While the map tab is on, the start page offers three choices.
        assertEquals(3, choices.getCount());
        // Index 2 makes the map tab open first; two swipes from there reach the calendar.
        choose(2);
        s.pause().stop().destroy();
        assertEquals("天气图 refresh / 日历 today", startTitle());

        s = settings();
        // The map-update preference is enabled only while the map tab is on.
        Preference map = s.get().findPreferenceById(R.string.pref_upd_map_key);
        assertTrue(map.isEnabled());
        click(s.get(), R.string.pref_tab_disable_map_key);
        // Turning the map tab off disables the map-update preference.
        assertFalse(map.isEnabled());
        ListPreference sp = (ListPreference) click(s.get(), R.string.pref_sp_key);
        // With the map tab gone the list has two entries, and the stored choice falls back to "0".
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertEquals("0", sp.getValue());
        s.pause().stop().destroy();

        // A start page stored before the map tab went off is reset on the next start.
        ThisApplication.setStartPage("2");
        // The out-of-range page "2" falls back to the weather tab, and both reads show it.
        assertEquals("天气 refresh / 天气 refresh", startTitle());
        // The fallback is also written back, so the stored start page becomes 0.
        assertEquals(0, ThisApplication.getIntPref(R.string.pref_sp_key, -1));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        ActivityController<ConfigureActivity> s = settings();
        // Key 0 taps the last row, which is the about entry; its dialog title carries the app name
        // and version.
        click(s.get(), 0);
        assertEquals("天气日历 v1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        s.pause().stop().destroy();
    }
}
