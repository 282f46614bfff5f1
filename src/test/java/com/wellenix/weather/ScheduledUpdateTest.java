/*
 * Robolectric tests of the periodic update. The helpers write preferences and files in the app's
 * files directory and build the 9-byte schedule record, which recordTime reads back. They set the
 * Wi-Fi, mobile and active network states on the connectivity shadow and inspect the single update
 * alarm on the alarm shadow. Each test sets preferences and files, sends a broadcast or fires the
 * alarm, and settles the services. It then checks the loaded files, the record and the alarm.
 * finish destroys the activity and resets the services.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** The update alarm, boot and connectivity broadcasts, and the service's scheduled run. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledUpdateTest {
    /**
     * One hour in milliseconds.
     */
    static final long H = 3600_000L;
    /**
     * City entries in the JSON form cities.idx holds, with keys c, n and p.
     */
    static final String BEIJING = "{\"c\":\"010101\",\"n\":\"北京\",\"p\":\"北京\"}",
            MOHE = "{\"c\":\"050703\",\"n\":\"漠河\",\"p\":\"黑龙江 大兴安岭\"}";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Preferences as the settings screen stores them: key, value, key, value... */
    static void prefs(Object... kv) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // Arguments come in key-value pairs, and only Boolean and String values work. Any other
        // value throws at the String cast, and an odd count runs past the end of the array.
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof Boolean) e.putBoolean((String) kv[k], (Boolean) kv[k + 1]);
            else e.putString((String) kv[k], (String) kv[k + 1]);
        }
        // commit writes synchronously, so the app sees the values at once.
        e.commit();
    }

    static File file(String name) {
        return new File(app().getFilesDir(), name);
    }

    static void write(String name, byte[] b) throws Exception {
        // A null array deletes the file, so a case can stand for no record at all.
        if (b == null) file(name).delete();
        else Files.write(file(name).toPath(), b);
    }

    static byte[] record(int hours, long time) {
        // Byte 0 holds the interval hours, cast to a byte, and bytes 1 to 8 hold the time as a
        // big-endian long. record(3, t) is 3 followed by t's eight bytes.
        return ByteBuffer.allocate(9).put((byte) hours).putLong(time).array();
    }

    static long recordTime() throws Exception {
        byte[] b = Files.readAllBytes(file("schedule.tms").toPath());
        // A record of any other length fails the test.
        assertEquals(9, b.length);
        // Reads the 8-byte time that follows the hours byte.
        return ByteBuffer.wrap(b, 1, 8).getLong();
    }

    static void network(boolean wifi, boolean mobile, boolean other) {
        ShadowConnectivityManager s = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is always an Ethernet entry following the other flag, while Wi-Fi and
        // mobile are registered by type.
        s.setActiveNetworkInfo(info(ConnectivityManager.TYPE_ETHERNET, other));
        s.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        s.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean on) {
        // The last two arguments mark the entry as available and set its connected state to on.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(on ? "CONNECTED" : "DISCONNECTED"), type, 0, true, on);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** How long from now the update alarm fires; it must repeat every intervalHours. */
    static long delay(long intervalHours) {
        ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
        // Exactly one alarm must be scheduled: an elapsed-realtime wakeup that repeats at the
        // interval given in ms.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
        assertEquals(intervalHours * H, a.interval);
        // The delay is measured against elapsed realtime, not wall-clock time.
        return a.triggerAtTime - SystemClock.elapsedRealtime();
    }

    static void near(long expected, long actual) {
        // Five seconds of slack absorb the time the test spends between scheduling and checking.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 5000);
    }

    /** Sends a broadcast and returns the service intent it started, if any. */
    static Intent broadcast(Intent i) {
        app().sendBroadcast(i);
        // Receivers run on the main looper, so it must idle before the started service can be
        // read. getNextStartedService also removes the intent, so no later settle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    static Intent alarmIntent() {
        // An explicit intent for UpdateScheduler, sent as a broadcast in place of firing the
        // alarm.
        return new Intent(app(), UpdateScheduler.class);
    }

    static void leaveSettings(ActivityController<MainActivity> c) {
        // Calls the result handler directly with the preference request code, without running the
        // settings screen.
        c.get().onActivityResult(R.id.action_preference, android.app.Activity.RESULT_OK, null);
    }

    /** Ends what a test started: the activity, the live service and its cleaner thread. */
    static void finish(ActivityController<MainActivity> c) throws Exception {
        // c is null when the test built no activity.
        if (c != null) c.pause().stop().destroy();
        Host.reset();
    }


    @Test
    public void leavingSettingsArmsTheAlarmWhoseRunLoadsEveryCityAndTheMaps() throws Exception {
        Host.clockToNow();
        Host.startStub();
        // Updates are enabled every 3 hours with network choice 2; with Wi-Fi connected below,
        // that choice loads.
        prefs("upd_enable", true, "upd_interval", "3", "upd_network", "2");
        write("cities.idx", ("[" + BEIJING + "," + MOHE + "]").getBytes("UTF-8"));
        network(true, false, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // Starting the activity alone arms no alarm; leaving settings does.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Map loading is switched on before settings are left, so the scheduled run loads the maps
        // too.
        prefs("upd_map", true);
        long before = System.currentTimeMillis();
        leaveSettings(c);
        // The first run is due a full interval after leaving settings, and the record is stamped
        // with 3 hours and the current time.
        near(3 * H, delay(3));
        assertEquals(3, Files.readAllBytes(file("schedule.tms").toPath())[0]);
        assertTrue(recordTime() >= before && recordTime() <= System.currentTimeMillis());
        // Arming the alarm starts no run, so nothing is loaded yet for the second city or the
        // maps.
        assertFalse(file("weather/050703.dat").exists());
        assertFalse(file("maps/10.idx").exists());

        long fired = System.currentTimeMillis();
        // The longer settle, 3 s of quiet within 60 s, leaves room for both cities and five maps
        // to load.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Host.settle(3000, 60000);
        assertTrue(file("weather/010101.dat").exists());
        assertTrue(file("weather/050703.dat").exists());
        // Each map id needs both its .idx and its .dat file.
        for (int id : new int[] {10, 20, 30, 40, 50})
            assertTrue("map " + id, file("maps/" + id + ".idx").exists() && file("maps/" + id + ".dat").exists());
        // The run restamps the record at or after the firing time.
        assertTrue(recordTime() >= fired);

        prefs("upd_enable", false);
        leaveSettings(c);
        // Disabling updates and leaving settings cancels the alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        finish(c);
    }

    @Test
    public void networkPreferenceDecidesWhetherTheRunLoads() throws Exception {
        Host.clockToNow();
        Host.startStub();
        prefs("upd_enable", true, "upd_interval", "3");
        write("cities.idx", ("[" + BEIJING + "]").getBytes("UTF-8"));
        // A record 4 hours old with a 3-hour interval, so every case is due and only the network
        // decides.
        byte[] old = record(3, System.currentTimeMillis() - 4 * H);
        // {preference, wifi, mobile, other active network, loads}
        Object[][] cases = {
            {"2", false, true, true, false},
            {"3", false, false, true, false},
            {"1", false, true, false, true},
            {"4", false, false, true, true},
        };
        // Each case restores the old record and deletes the weather file. A load therefore shows
        // up as the file reappearing and the record changing.
        for (Object[] k : cases) {
            prefs("upd_network", k[0]);
            network((Boolean) k[1], (Boolean) k[2], (Boolean) k[3]);
            write("schedule.tms", old);
            write("weather/010101.dat", null);
            // Traced through the table, choice 1 with only mobile connected loads, and choice 2
            // with mobile and the active network does not. Choice 4 loads on the active network
            // alone, and choice 3 does not.
            app().sendBroadcast(alarmIntent());
            Host.settle();
            assertEquals("network " + k[0], k[4], file("weather/010101.dat").exists());
            // The record changes exactly when a load happens; a skipped run leaves it as written.
            assertEquals(k[4], !java.util.Arrays.equals(old, Files.readAllBytes(file("schedule.tms").toPath())));
        }
        finish(null);
    }

    @Test
    public void connectivityStartsAnUpdateOnlyWhenDue() throws Exception {
        prefs("upd_enable", true, "upd_interval", "3");
        final long now = System.currentTimeMillis();
        Intent conn = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // {record or null, due}
        Object[][] cases = {
            {null, false},
            {record(3, now - H), false},
            {record(3, now - 3 * H + 60000), false},
            {record(1, now - 4 * H), false},
            {record(3, now - 3 * H - 60000), true},
            {record(3, now + H), true},
        };
        // With a 3-hour interval, no record is not due, and neither is a record 1 h old or one
        // minute short of 3 h. A 1-hour record 4 h old is not due either. A record one minute past
        // 3 h is due, and so is one an hour in the future.
        for (Object[] k : cases) {
            write("schedule.tms", (byte[]) k[0]);
            // broadcast removes the started intent from the queue, so no service runs while the
            // table is checked.
            Intent i = broadcast(conn);
            assertEquals(java.util.Arrays.toString((byte[]) k[0]), k[1], i != null);
            if (i != null) {
                assertEquals(WeatherServer.ACTION_SCHE_UPDATE, i.getAction());
                // A start caused by connectivity is marked as adjusting the schedule.
                assertTrue(i.getBooleanExtra(WeatherServer.PARAM_SCHE_ADJUST_KEY, false));
            }
        }
        // The last case's record is still due, yet nothing starts when EXTRA_NO_CONNECTIVITY is
        // set or updates are disabled.
        assertNull(broadcast(new Intent(conn).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)));
        prefs("upd_enable", false);
        assertNull(broadcast(conn));

        // the adjusted run realigns the alarm a full interval from now
        prefs("upd_enable", true, "upd_network", "2");
        network(true, false, false);
        // Sent without broadcast, so the started intent stays queued and settle delivers it to the
        // service.
        app().sendBroadcast(conn);
        Host.settle();
        // After the adjusted run, the alarm is a full 3 h away and the record holds the current
        // time.
        near(3 * H, delay(3));
        near(System.currentTimeMillis(), recordTime());
        finish(null);
    }

    @Test
    public void bootArmsTheAlarmFromTheLastRun() throws Exception {
        prefs("upd_enable", true, "upd_interval", "3");
        final long now = System.currentTimeMillis();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // overdue: fires in 15 s and the record is backdated to read as due then
        write("schedule.tms", record(3, now - 4 * H));
        // Boot arms the alarm but starts no service.
        assertNull(broadcast(boot));
        // The last run was 4 h ago on a 3 h interval. The alarm fires in 15 s and the record
        // becomes now - 3 h + 15 s, so record plus interval equals the firing time.
        near(15000, delay(3));
        near(now - 3 * H + 15000, recordTime());
        // the rest of the interval
        write("schedule.tms", record(3, now - H));
        broadcast(boot);
        // A run 1 h ago on a 3 h interval leaves 2 h, and the record time is kept.
        near(2 * H, delay(3));
        near(now - H, recordTime());
        // the record's hours (masked to 0..255) win over the preference
        write("schedule.tms", record(200, now - H));
        broadcast(boot);
        // 200 hours from a record 1 h old leaves 199 h, and the alarm repeats every 200 h.
        near(199 * H, delay(200));
        // no record, or one that is not 9 bytes: the preference and a full interval
        write("schedule.tms", new byte[] {6, 0, 0, 0, 0, 0, 0, 1});
        broadcast(boot);
        near(3 * H, delay(3));
        near(System.currentTimeMillis(), recordTime());
    }

    @Test
    public void everyDayModeUpdatesOnAppStartWithoutAlarm() throws Exception {
        // Interval choice 1 with a record 2 h old, so the start is due.
        prefs("upd_enable", true, "upd_interval", "1", "upd_network", "2");
        network(true, false, false);
        write("schedule.tms", record(1, System.currentTimeMillis() - 2 * H));
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the main looper is idled, so the started intent stays queued to be peeked before
        // settle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app()).peekNextStartedService();
        assertEquals(WeatherServer.ACTION_SCHE_UPDATE, i.getAction());
        // With a default of true, this passes only when the extra is present and false, so a
        // start-up run does not adjust the schedule.
        assertFalse(i.getBooleanExtra(WeatherServer.PARAM_SCHE_ADJUST_KEY, true));
        Host.settle();
        assertTrue(recordTime() >= start);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // not due on the next start; boot arms nothing; a leftover alarm's broadcast updates nothing
        c.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(broadcast(alarmIntent()));

        // switching from an interval to "on app start" cancels the alarm
        prefs("upd_interval", "3");
        leaveSettings(c);
        // Switching to 3 hours arms an alarm, which delay checks, before switching back.
        delay(3);
        prefs("upd_interval", "1");
        leaveSettings(c);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The record's hours byte follows the switch back to 1.
        assertEquals(1, Files.readAllBytes(file("schedule.tms").toPath())[0]);
        finish(c);
    }
}
