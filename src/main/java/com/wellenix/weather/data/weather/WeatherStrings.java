/*
 * Formats temperatures, humidity and weather tips for display, using format strings read from app
 * resources. loadStrings must run before the formatters, because each static format field stays
 * null until then. Integer.MAX_VALUE marks a missing temperature throughout.
 */
package com.wellenix.weather.data.weather;

import android.content.Context;
import android.content.res.Resources;

import com.wellenix.weather.R;

public final class WeatherStrings {

    private static String tipShortFormat;
    private static String tipLine1Format;
    private static String tipLine2Format;
    private static String tempRangeFormat;
    private static String tempSingleFormat;
    private static String tempShortFormat;
    private static String tempInvalidText;
    private static String humidityFormat;
    /**
     * A missing temperature returns tempInvalidText instead of a number.
     */
    static String formatShortTemp(int temp) {
        return Integer.MAX_VALUE == temp ? tempInvalidText
                : String.format(tempShortFormat, temp);
    }
    /**
     * Falls back to the single-value format when one side is missing and returns null when both
     * are missing. Example: (MAX_VALUE, 5) formats 5 alone, and (20, 5) uses the range format with
     * the day value first.
     */
    static String formatTempRange(int dayTemp, int nightTemp) {
        if (Integer.MAX_VALUE == dayTemp) {
            return Integer.MAX_VALUE == nightTemp ? null : String.format(tempSingleFormat, nightTemp);
        } else if (Integer.MAX_VALUE == nightTemp) {
            return String.format(tempSingleFormat, dayTemp);
        }
        return String.format(tempRangeFormat, dayTemp, nightTemp);
    }
    /**
     * Same as formatShortTemp, but with the single-temperature format.
     */
    static String formatTempSingle(int temp) {
        return Integer.MAX_VALUE == temp ? tempInvalidText
                : String.format(tempSingleFormat, temp);
    }
    /**
     * Humidity outside 1..100 counts as missing. With no UV text either, two spaces are returned
     * instead of an empty string.
     */
    static String formatHumidity(int humidity, String uvText) {
        String sf;
        if (humidity > 100 || humidity <= 0) {
            sf = (null == uvText || uvText.length() <= 0) ? "  " : uvText;
        } else if (null != uvText && uvText.length() > 0) {
            sf = String.format(humidityFormat, humidity) + ", " + uvText;
        } else {
            sf = String.format(humidityFormat, humidity);
        }
        return sf;
    }
    /**
     * The night weather is appended only when it differs from the day weather. Either alone is
     * returned unformatted, and null when both are empty.
     */
    static String formatTip(String dayWeather, String nightWeather) {
        String s;
        if (null != dayWeather && dayWeather.length() > 0) {
            if (null != nightWeather && nightWeather.length() > 0 && !dayWeather.equals(nightWeather)) {
                s = String.format(tipShortFormat, dayWeather, nightWeather);
            } else {
                s = dayWeather;
            }
        } else if (null != nightWeather && nightWeather.length() > 0) {
            s = nightWeather;
        } else {
            s = null;
        }
        return s;
    }
    /**
     * Like formatTip, except that every non-null result passes through a format. It produces two
     * lines only when both texts are present and differ, and otherwise one line with whichever
     * text is present.
     */
    static String formatTipLines(String suggest, String desc) {
        String s;
        if (null != suggest && suggest.length() > 0) {
            if (null != desc && desc.length() > 0 && !suggest.equals(desc)) {
                s = String.format(tipLine2Format, suggest, desc);
            } else {
                s = String.format(tipLine1Format, suggest);
            }
        } else if (null != desc && desc.length() > 0) {
            s = String.format(tipLine1Format, desc);
        } else {
            s = null;
        }
        return s;
    }
    /**
     * Adds the suffix unless s already ends with it, so repeated calls add it only once. A null s
     * stays null, and a null suffix leaves s unchanged.
     */
    static String appendSuffix(String s, String suffix) {
        if (null != s) {
            if (null != suffix && !s.endsWith(suffix)) {
                s += suffix;
            }
            return s;
        }
        return null;
    }
    /**
     * Joins the two with one space. If either is null the other is returned, so two nulls give
     * null.
     */
    static String joinWords(String subtitle, String suffix) {
        if (null != subtitle) {
            return null == suffix ? subtitle : (subtitle + ' ' + suffix);
        }
        return suffix;
    }
    /**
     * Reads all eight formats from the context's resources, and replaces any formats loaded
     * earlier.
     */
    public static void loadStrings(Context context) {
        final Resources res = context.getResources();
        tipShortFormat = res.getString(R.string.fmt_weather_tip_s);
        tipLine1Format = res.getString(R.string.fmt_weather_tip_l1);
        tipLine2Format = res.getString(R.string.fmt_weather_tip_l2);
        tempRangeFormat = res.getString(R.string.fmt_weather_temp);
        tempSingleFormat = res.getString(R.string.fmt_weather_temp_s);
        tempShortFormat = res.getString(R.string.fmt_weather_temp_ss);
        tempInvalidText = res.getString(R.string.fmt_weather_temp_bad);
        humidityFormat = res.getString(R.string.fmt_weather_damp);
    }
}
