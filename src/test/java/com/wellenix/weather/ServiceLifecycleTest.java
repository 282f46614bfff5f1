/*
 * Robolectric test of WeatherServer's lifetime. The app runs with a warned city, and the test
 * reaches the service through Host. check wakes the server's cleaner thread and waits until it is
 * back in a timed wait or has ended. Advancing the main looper clock past the tasks' expiry makes
 * the next check stop the service and write alarms.dat. After Host.reset, the test checks whether
 * leaving settings queues ACTION_CONFIGURE, with and without a live service.
 */
package com.wellenix.weather;

import static com.wellenix.weather.ScheduledUpdateTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The service's cleaner, the warnings cache it saves, and DataManager's idea of the service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {

    @Test
    public void cleanerStopsTheServiceOnceItsTasksExpire() throws Exception {
        Host.clockToNow();
        Host.startStub();
        prefs("upd_enable", true, "upd_interval", "3", "upd_network", "2", "alarm_enable", true);
        write("cities.idx", ("[" + WarningTest.warnedCity() + "]").getBytes("UTF-8"));
        network(true, false, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        WeatherServer s = (WeatherServer) Host.service(WeatherServer.class);

        // a live service hears about a settings change
        leaveSettings(c);
        // peek leaves the intent queued, so the settle below delivers it.
        assertEquals(WeatherServer.ACTION_CONFIGURE, shadowOf(app()).peekNextStartedService().getAction());
        Host.settle();

        // a scheduled run checks the warned city's warning against the warnings cache
        app().sendBroadcast(alarmIntent());
        Host.settle();
        // The run alone does not write the warnings cache; the file appears only once the cleaner
        // stops the service.
        assertFalse(file("alarms.dat").exists());

        // tasks that ran just now have not expired: the service stays
        Thread cleaner = Host.cleaner(s);
        // check returns once the cleaner is waiting again, so its decision is made before the
        // asserts run.
        check(cleaner);
        assertTrue(cleaner.isAlive());
        assertFalse(shadowOf(s).isStoppedBySelf());

        // 90 s after their last run they have: the cleaner saves the cache and stops the service
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        check(cleaner);
        assertFalse(cleaner.isAlive());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(file("alarms.dat").exists());

        // once the service is gone, leaving settings no longer sends it CONFIGURE
        Host.reset();
        leaveSettings(c);
        assertNull(shadowOf(app()).getNextStartedService());

        // a new service is known at once, even one that loads nothing (updates by Wi-Fi only)
        network(false, true, false);
        // With only mobile connected the run loads nothing, yet leaving settings afterwards still
        // queues CONFIGURE.
        app().sendBroadcast(alarmIntent());
        Host.settle();
        leaveSettings(c);
        assertEquals(WeatherServer.ACTION_CONFIGURE, shadowOf(app()).peekNextStartedService().getAction());

        // a run with no city chosen loads nothing, and the next check stops the service
        write("cities.idx", null);
        network(true, false, false);
        app().sendBroadcast(alarmIntent());
        Host.settle();
        // Read again because Host created a new instance after the reset.
        s = (WeatherServer) Host.service(WeatherServer.class);
        check(Host.cleaner(s));
        assertTrue(shadowOf(s).isStoppedBySelf());
        finish(c);
    }

    /** Cuts the cleaner's wait short and waits until it has checked its tasks. */
    private static void check(Thread cleaner) throws InterruptedException {
        // interrupt sets the flag, and the first loop waits until the cleaner's wait has consumed
        // it. The second loop waits until the cleaner is in a timed wait again or has ended.
        cleaner.interrupt();
        while (cleaner.isInterrupted())
            Thread.sleep(10);
        // Without this loop the asserts could run while the cleaner is still checking its tasks.
        while (cleaner.isAlive() && cleaner.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(10);
    }
}
