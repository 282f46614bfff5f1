/*
 * Checks the time bar's line of text on MainActivity as the clock moves: the Gregorian date and
 * weekday, the lunar date, then a solar term or seasonal marker and a lunar festival, and the
 * zodiac sign in brackets. at() sets the system clock to noon UTC of a day, broadcasts
 * ACTION_TIME_CHANGED so the activity rebuilds the line, idles the main looper and reads the view.
 * The activity must stay alive across several at() calls, and Host.reset runs only after it is
 * destroyed.
 */
package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class TimeBarTest {

    private static String at(MainActivity a, String day) {
        // Noon UTC is 20:00 in UTC+8, so the day is the same in China and in UTC.
        SystemClock.setCurrentTimeMillis(Instant.parse(day + "T12:00:00Z").toEpochMilli());
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Idling delivers the broadcast before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Host.text(a.findViewById(R.id.timebar));
    }

    @Test
    public void showsDateLunarDateTermAndFestival() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-15T12:00:00Z").toEpochMilli());
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026年12月15日 星期二 农历丙午年冬月初七  [射手座]", Host.text(a.findViewById(R.id.timebar)));
        // after a clock change: the solar term (the calendar cell shows its marker 一九 instead)
        assertEquals("2026年12月22日 星期二 农历丙午年冬月十四 冬至  [摩羯座]", at(a, "2026-12-22"));
        // no term: the seasonal marker, then the lunar festival; the ganzhi year turns at the new year
        assertEquals("2027年2月5日 星期五 农历丙午年腊月廿九 六九 除夕 [水瓶座]", at(a, "2027-02-05"));
        // The ganzhi year changes from 丙午 to 丁未 on the first day of the lunar year, which shows
        // 春节.
        assertEquals("2027年2月6日 星期六 农历丁未年正月初一 春节 [水瓶座]", at(a, "2027-02-06"));
        ac.pause().stop().destroy();
        Host.reset();
    }
}
