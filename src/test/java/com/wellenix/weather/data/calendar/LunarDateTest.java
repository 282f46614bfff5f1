/*
 * Checks the lunar calendar classes. It covers leap-month naming and the festivals kept out of
 * leap months, the ganzhi year changing at the lunar new year, a solar term dated by China time,
 * and the seasonal marker shown in place of the term. It also checks that forecast labels keep
 * their date in a time zone west of UTC and that LunarMonth pages exist only inside its table.
 * Each test runs between DataManager.init and DataManager.reset. day() converts a Gregorian date
 * through a normalized Time.
 */
package com.wellenix.weather.data.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.wellenix.weather.data.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {

    @Before
    public void load() {
        DataManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() {
        DataManager.reset();
    }

    private static LunarDate day(int y, int m, int d) {
        Time t = new Time();
        // Time.set takes a zero-based month.
        t.set(d, m - 1, y);
        t.normalize(true);
        return new LunarDate(t);
    }

    private static String lunar(LunarDate d) {
        // Joins the ganzhi year, the lunar month and the lunar day, e.g. "乙巳年六月三十".
        return d.getGanZhiYearText() + d.getLunarMonthText() + d.getLunarDayText();
    }

    @Test
    public void leapMonthFollowsItsMonth() {
        assertEquals("乙巳年六月三十", lunar(day(2025, 7, 24)));
        LunarDate leap = day(2025, 7, 25);
        assertEquals("乙巳年闰六月初一", lunar(leap));
        // On the first day of a leap month the display shows the month name in place of the day.
        assertEquals("闰六月", leap.getLunarDisplay());
        assertEquals("乙巳年闰六月廿九", lunar(day(2025, 8, 22)));
        assertEquals("乙巳年七月初一", lunar(day(2025, 8, 23)));
        // 端午 falls in the real 五月 only, not on the 5th of the leap 五月 of 2009
        assertEquals("端午", day(2009, 5, 28).getLunarText(true));
        LunarDate leap5 = day(2009, 6, 27);
        assertEquals("己丑年闰五月初五", lunar(leap5));
        // On the 5th of a leap 五月 no festival is given.
        assertEquals("", leap5.getLunarText(true));
    }

    @Test
    public void yearTurnsAtTheLunarNewYear() {
        LunarDate eve = day(2026, 2, 16), first = day(2026, 2, 17);
        assertEquals("乙巳年腊月廿九", lunar(eve));
        assertEquals("除夕", eve.getLunarText(false));
        assertEquals("丙午年正月初一", lunar(first));
        // The first day of the year displays its festival, 春节.
        assertEquals("春节", first.getLunarDisplay());
        // January still belongs to the old lunar year
        assertEquals("乙巳年冬月十三", lunar(day(2026, 1, 1)));
    }

    @Test
    public void solarTermOnItsDayInChinaAndTheMarkerOutranksIt() {
        // 冬至 2026 is Dec 22 04:50 in China (Dec 21 in UTC)
        assertEquals("", day(2026, 12, 21).getSolarTermText());
        LunarDate dz = day(2026, 12, 22);
        assertEquals("冬至", dz.getSolarTermText());
        assertEquals("一九", dz.getShilingText());
        // The marker takes the display over the term, and the day counts as special.
        assertEquals("一九", dz.getLunarDisplay());
        assertTrue(dz.isSpecial());
        assertEquals("小寒", day(2027, 1, 5).getSolarTermText());
    }

    @Test
    public void forecastDayLabelsKeepTheirDateWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // New York is behind UTC; the labels must still show the 12th and its weekday, not the day
        // before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("7/12 星期五", String.join(" ", LunarText.getDayParts(2024, 7, 12)));
            assertEquals("7/12 星期五", String.join(" ", LunarText.getDateParts(240712000)));
        } finally {
            // The default zone is restored in finally so later tests keep their zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void monthsOutsideTheTableHaveNoPage() {
        // Months are zero-based: December 1901 and January 2038 lie outside the table and have no
        // page.
        assertNull(LunarMonth.ofMonth(1901, 11));
        assertNull(LunarMonth.ofMonth(2038, 0));
        // the first and last pages, spill-over days included, are in the table
        LunarMonth first = LunarMonth.ofMonth(1902, 0), last = LunarMonth.ofMonth(2037, 11);
        assertNotNull(first);
        // Cells (0,0) and (5,6) are the corners of a six-row by seven-column page, so they can
        // hold spill-over days from neighbouring months, and those days still convert.
        assertEquals("辛丑年冬月二十", lunar(first.getDateAt(0, 0)));
        assertEquals("丁巳年腊月初六", lunar(last.getDateAt(5, 6)));
    }
}
