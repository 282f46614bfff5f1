/*
 * Checks TimeManager.getSunTimes after the native library is loaded. It returns a two-element
 * array of hhmm values for an ordinary place, and null for polar night, polar day, the 360 mark
 * for an unknown position, and a latitude beyond 90. date() turns a year, month and day into
 * TimeManager's date int through a normalized Time.
 */
package com.wellenix.weather.data;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SunTimesTest {

    private static int date(int y, int m, int d) {
        Time t = new Time();
        // Time.set takes a zero-based month, hence m - 1.
        t.set(d, m - 1, y);
        t.normalize(true);
        return TimeManager.toDateInt(t);
    }

    @Test
    public void sunriseSunsetAsHhmmOrNullWithoutOne() throws Exception {
        Class.forName(DataManager.class.getName()); // loads libwellenix, as the app does
        int dec15 = date(2026, 12, 15);
        // Beijing (39.90 N, 116.41 E), UTC+8: about 07:30 and 16:50
        int[] bj = TimeManager.getSunTimes(dec15, 39.90f, 116.41f, 8);
        // Values are in hhmm form, so 730 is 07:30; each may differ by at most 4 in that form.
        assertTrue(bj[0] + "-" + bj[1], Math.abs(bj[0] - 730) <= 4 && Math.abs(bj[1] - 1650) <= 4);
        // polar night and polar day in Svalbard (78.2 N, 15.6 E)
        assertNull(TimeManager.getSunTimes(dec15, 78.2f, 15.6f, 1));
        assertNull(TimeManager.getSunTimes(date(2026, 6, 21), 78.2f, 15.6f, 1));
        // an unknown position is stored as 360
        assertNull(TimeManager.getSunTimes(dec15, 360f, 360f, 8));
        // A latitude of 91 is beyond the pole and gives null.
        assertNull(TimeManager.getSunTimes(dec15, 91f, 116.41f, 8));
    }
}
