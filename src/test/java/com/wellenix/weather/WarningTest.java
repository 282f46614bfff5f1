/*
 * Runs warning notifications end to end. It builds a city list with one calm city and one city
 * under a warning, triggers scheduled loads through UpdateScheduler, and inspects the warning
 * notification and the alarm that later clears the LED flag. It then opens NotifierActivity from
 * the warning's content intent, tries its copy, more and OK buttons, and checks that a warning
 * once seen is not posted again. warnedCity and alarms read the warning feed, so Host.startStub
 * must be running before they are called. The order matters: alarms.dat must exist before the last
 * load for the seen warning to be filtered out.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.MapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    /** A district under a warning today: the stand-in's storm track puts one under a warning every day. */
    static String warnedCity() throws Exception {
        String region = "";
        // Rows are split on single spaces, and field 0 is the row kind; an "R" row sets the region
        // name used by the "D" rows that follow it.
        for (String row : Files.readAllLines(Paths.get("stubs/cities.txt"))) {
            final String[] f = row.split(" ");
            if (f[0].equals("R"))
                region = f[2];
            else if (f[0].equals("D") && !alarms(f[3]).contains("[]"))
                return "{\"c\":\"" + f[1] + "\",\"n\":\"" + f[2] + "\",\"p\":\"" + region + "\"}";
        }
        // This is reached only when no district in the list has a warning.
        throw new AssertionError("no district under a warning");
    }

    static String alarms(String id) throws Exception {
        // Only the first line of the feed's answer is returned, and callers test it for "[]".
        return new Scanner(new URL("http://product.weather.com.cn/alarm/grepalarm.php?areaid=" + id).openStream(), "UTF-8").nextLine();
    }

    /** Warnings on, a city without a warning first and a city under a warning second. */
    @Test
    public void postsShowsAndRemembersWarnings() throws Exception {
        Host.clockToNow();
        Host.startStub();
        final Context app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 北京 has none except on its day of the stand-in's storm track; 海淀 then has none
        final String calm = alarms("101010100").contains("[]") ? "010101\",\"n\":\"北京" : "010102\",\"n\":\"海淀";
        // commit() writes at once, so warnings are on before the activity starts.
        ThisApplication.getPrefs().edit().putBoolean(app.getString(R.string.pref_alarm_enable_key), true).commit();
        ThisApplication.writeFile("[{\"c\":\"" + calm + "\",\"p\":\"北京\"}," + warnedCity() + "]", "cities.idx");
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(3000, 30000);
        // The first start leaves exactly one weather file and posts nothing.
        assertEquals(1, new File(app.getFilesDir(), "weather").list().length);
        assertEquals(0, shadowOf(nm).size());

        // a scheduled load of all cities posts the warning and the LED notification with its alarm
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        UpdateScheduler.startUpdateService(app, false);
        Host.settle(3000, 30000);
        // A scheduled load of both cities leaves two notifications: the warning, and the one with
        // id 0.
        assertEquals(2, shadowOf(nm).size());
        final StatusBarNotification[] all = nm.getActiveNotifications();
        // Whichever active notification does not have id 0 is taken as the warning.
        final Notification w = all[all[0].getId() == 0 ? 1 : 0].getNotification();
        final String title = w.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        final String text = w.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(title, title.matches("\\[.+\\] (暴雨|暴雪|寒潮)(蓝|黄|橙|红)色预警信号"));
        // The title ends with six characters such as "蓝色预警信号", so cutting from after "] " to six
        // before the end leaves the type. For example, "[海淀] 暴雨蓝色预警信号" gives "暴雨", which the text
        // must contain.
        assertTrue(text, text.contains(title.substring(title.indexOf("] ") + 2, title.length() - 6)));
        // Notification id 0 is the one carrying the lights flag.
        assertEquals(Notification.FLAG_SHOW_LIGHTS, shadowOf(nm).getNotification(0).flags & Notification.FLAG_SHOW_LIGHTS);
        final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager.ScheduledAlarm blower = shadowOf(am).peekNextScheduledAlarm();
        // The alarm is due exactly 120 minutes after the current elapsed time and targets
        // ThisApplication.Blower.
        assertEquals(SystemClock.elapsedRealtime() + 120 * 60_000, blower.getTriggerAtMs());
        assertEquals(ThisApplication.Blower.class.getName(), shadowOf(blower.operation).getSavedIntent().getComponent().getClassName());
        shadowOf(am).fireAlarm(blower);
        Host.settle();
        // After Blower runs, notification 0 no longer carries the lights flag.
        assertEquals(0, shadowOf(nm).getNotification(0).flags & Notification.FLAG_SHOW_LIGHTS);

        // opening it shows the warning in its level's colour
        final Intent open = shadowOf(w.contentIntent).getSavedIntent();
        final ActivityController<NotifierActivity> n = Robolectric.buildActivity(NotifierActivity.class, open).setup();
        final NotifierActivity na = n.get();
        // The colour character sits six from the end of the title, and its position in the list is
        // the level: 蓝 gives 1, 黄 2, 橙 3 and 红 4, since "" fills index 0.
        final int level = Arrays.asList("", "蓝", "黄", "橙", "红").indexOf(title.substring(title.length() - 6, title.length() - 5));
        final int color = MapConfig.getAlarmColor(level);
        assertEquals(title, ((TextView) na.findViewById(R.id.title)).getText().toString());
        assertEquals(color, ((TextView) na.findViewById(R.id.title)).getCurrentTextColor());
        // The content view's GradientDrawable border uses the same level colour as the title text.
        assertEquals(color, shadowOf((GradientDrawable) na.findViewById(R.id.content).getBackground()).getStrokeColor());
        na.findViewById(R.id.action_copy).performClick();
        assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(app.getString(R.string.msg_copied), ShadowToast.getTextOfLatestToast());
        // The main window is moved to the calendar tab first, so the jump back to weather caused
        // by "more" can be seen.
        MainWindowTest.swipe(main.get());
        assertEquals("日历 today", MainWindowTest.tab(main.get()));
        na.findViewById(R.id.action_more).performClick();
        assertTrue(na.isFinishing());
        // The activity that "more" started is handed to the main window as a new intent.
        main.newIntent(shadowOf(na).getNextStartedActivity());
        Host.settle();
        // Page 1 of the city pager is the warned city, second in the index.
        assertEquals(1, WeatherTabTest.tab(main.get()).getCurrentPage());
        assertEquals("天气 refresh", MainWindowTest.tab(main.get()));
        n.destroy();

        // A second NotifierActivity is built from the same intent to check that OK finishes it.
        final ActivityController<NotifierActivity> n2 = Robolectric.buildActivity(NotifierActivity.class, open).setup();
        n2.get().findViewById(R.id.action_ok).performClick();
        assertTrue(n2.get().isFinishing());
        n2.destroy();

        // seen and remembered (alarms.dat is saved when the service's cleaner ends), it is not posted by the next scheduled load
        DataManager.clearCache();
        assertTrue(new File(app.getFilesDir(), "alarms.dat").exists());
        // Everything is cancelled, so any post by the next load would show up in the count.
        nm.cancelAll();
        UpdateScheduler.startUpdateService(app, false);
        Host.settle(3000, 30000);
        // The remembered warning is not posted again.
        assertEquals(0, shadowOf(nm).size());

        main.pause().stop().destroy();
        Host.reset();
        DataManager.clearCache();
        Host.stopStub();
    }
}
