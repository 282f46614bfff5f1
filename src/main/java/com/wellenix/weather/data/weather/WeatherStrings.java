package com.wellenix.weather.data.weather;

import android.content.Context;
import android.content.res.Resources;

import com.wellenix.weather.R;

public final class WeatherStrings {

    private static String tipShortFormat;
    private static String tipLine1Format;
    private static String tipLine2Format;
    private static String tempFormat;
    private static String tempSingleFormat;
    private static String tempDoubleFormat;
    private static String tempInvalidText;
    private static String dampFormat;
    /**
     * Integer.MAX_VALUE marks a missing temperature throughout this class.
     */
    static String formatTemp(int temp) {
        return Integer.MAX_VALUE == temp ? tempInvalidText
                : String.format(tempDoubleFormat, temp);
    }
    /**
     * Both missing gives null. If only one is missing, the other is shown with the single format.
     */
    static String formatTempRange(int min, int max) {
        if (Integer.MAX_VALUE == min) {
            return Integer.MAX_VALUE == max ? null : String.format(tempSingleFormat, max);
        } else if (Integer.MAX_VALUE == max) {
            return String.format(tempSingleFormat, min);
        }
        return String.format(tempFormat, min, max);
    }
    static String formatTempSingle(int temp) {
        return Integer.MAX_VALUE == temp ? tempInvalidText
                : String.format(tempSingleFormat, temp);
    }
    /**
     * Humidity outside 1..100 counts as missing. With no title either, two spaces are returned
     * instead of an empty string.
     */
    static String formatDamp(int damp, String title) {
        String sf;
        if (damp > 100 || damp <= 0) {
            sf = (null == title || title.length() <= 0) ? "  " : title;
        } else if (null != title && title.length() > 0) {
            sf = String.format(dampFormat, damp) + ", " + title;
        } else {
            sf = String.format(dampFormat, damp);
        }
        return sf;
    }
    /**
     * The suggestion is appended only when it differs from the description. Either alone is
     * returned unformatted, and null when both are empty.
     */
    static String formatTip(String desc, String suggest) {
        String s;
        if (null != desc && desc.length() > 0) {
            if (null != suggest && suggest.length() > 0 && !desc.equals(suggest)) {
                s = String.format(tipShortFormat, desc, suggest);
            } else {
                s = desc;
            }
        } else if (null != suggest && suggest.length() > 0) {
            s = suggest;
        } else {
            s = null;
        }
        return s;
    }
    /**
     * The arguments are in the opposite order to formatTip, and a single value still goes through
     * the one-line format.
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
     * Appends the suffix only when it isn't already at the end, so repeated calls don't double it.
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
    static String joinWords(String subtitle, String suffix) {
        if (null != subtitle) {
            return null == suffix ? subtitle : (subtitle + ' ' + suffix);
        }
        return suffix;
    }
    /**
     * Must run before any formatter here. Until then the formats are null, and String.format
     * throws on a null format.
     */
    public static void loadStrings(Context context) {
        final Resources res = context.getResources();
        tipShortFormat = res.getString(R.string.fmt_weather_tip_s);
        tipLine1Format = res.getString(R.string.fmt_weather_tip_l1);
        tipLine2Format = res.getString(R.string.fmt_weather_tip_l2);
        tempFormat = res.getString(R.string.fmt_weather_temp);
        tempSingleFormat = res.getString(R.string.fmt_weather_temp_s);
        tempDoubleFormat = res.getString(R.string.fmt_weather_temp_ss);
        tempInvalidText = res.getString(R.string.fmt_weather_temp_bad);
        dampFormat = res.getString(R.string.fmt_weather_damp);
    }
}
