/*
 * Downloads the newest available weather map image for a map id. It builds a dated image address
 * from the current GMT time, and on failure steps the time back to an earlier slot and retries.
 * fetchLatestMap owns one Time object that each case changes, so every attempt starts where the
 * previous one stopped. The cloud layer may first align that time with a timestamp read from a
 * server page, and the temperature layers build their address in rffcUrl. The first attempt that
 * yields a bitmap returns the map; the method throws once CityLoader.mapAttemptCount() attempts
 * are used up.
 */
package com.wellenix.weather.data.weather;

import android.text.format.Time;

import com.wellenix.lib.HttpUtil;
import com.wellenix.weather.data.TimeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WeatherImages {
    private static final String stfcUrlFormat =
            "http://image.nmc.cn/product/%04d/%04d%02d/%04d%02d%02d/STFC/medium/SEVP_NMC_STFC_SFER_ER24_ACHN_L88_P9_%04d%02d%02d%02d0002400.JPG";
    private static final String apwfUrlFormat =
            "http://image.nmc.cn/product/%04d/%04d%02d/%04d%02d%02d/APWF/SEVP_NMC_APWF_SFER_EAQI_ACHN_LNO_P9_%04d%02d%02d%02d0002400.JPG";
    private static final String wxclUrlFormat =
            "http://image.nmc.cn/product/%04d/%04d%02d/%04d%02d%02d/WXCL/medium/SEVP_NSMC_WXCL_ASC_E99_ACHN_LNO_PY_%04d%02d%02d%02d%02d00000.JPG";
    /**
     * %C prints the max/min flag character in upper case; the final %02d is the lead time in
     * hours.
     */
    private static final String rffcUrlFormat =
            "http://image.nmc.cn/product/%04d/%04d%02d/%04d%02d%02d/RFFC/medium/SEVP_NMC_RFFC_SNWFD_ET%C_ACHN_L88_P9_%04d%02d%02d%02d000%02d12.JPG";
    private static final String latestTimeUrl =
            "http://i.weather.com.cn/i/product/json/jsl/JC_YT_DL_WXZXCSYT.html";
    /**
     * Captures the date, hour and minute of a 'dt' entry. The \D*$ allows only non-digits after
     * the entry, so the match is the last such entry on the page.
     */
    private static final Pattern timePattern =
            Pattern.compile("'dt':'([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2}):([0-9]{2})'\\D*$");
    static WeatherMap fetchLatestMap(WeatherMap map, String userAgent) throws WeatherException {
        final Time time = TimeManager.getGmtTime();
        // The label is set first so that the final error message can name the layer.
        map.name = MapConfig.getLayerLabel(map.id);
        for (int i = 0; i < CityLoader.mapAttemptCount(); i++) {
            try {
                String url;
                int y, m, d, h, t;
                int folderYear, folderMonth, folderDay;
                switch (map.id) {
                    case MapConfig.LAYER_CLOUD:
                    case MapConfig.LAYER_CLOUD_NATIONAL:
                        // Attempt 0 uses the server timestamp when one is available. Otherwise,
                        // and on every later attempt, the time moves 30 minutes earlier. Example:
                        // a local time of 17:50 becomes 17:20, giving h = 17 and t = 0.
                        if (0 != i || !syncTimeFromServer(time, userAgent)) {
                            time.minute -= 30;
                        }
                        // normalize turns a negative minute or hour, including the hour that
                        // syncTimeFromServer shifts by -8, into a valid time on the previous hour
                        // or day.
                        time.normalize(true);
                        y = time.year;
                        m = time.month + 1;
                        d = time.monthDay;
                        h = time.hour;
                        t = time.minute >= 30 ? 30 : 0;
                        // From hour 16 on, adding 8 hours crosses midnight. The folder part of the
                        // address then uses the next day, while the file name keeps the unshifted
                        // date and hour.
                        if (h >= 16) {
                            Time toNext = new Time(time);
                            toNext.hour += 8;
                            toNext.normalize(true);
                            folderYear = toNext.year;
                            folderMonth = toNext.month + 1;
                            folderDay = toNext.monthDay;
                        } else {
                            folderYear = y;
                            folderMonth = m;
                            folderDay = d;
                        }
                        url = String.format(wxclUrlFormat, folderYear, folderYear, folderMonth, folderYear, folderMonth, folderDay, y, m, d, h, t);
                        break;
                    // Each attempt reads the date and hour first, then moves time back to the
                    // previous slot for the next attempt. Example: starting at hour 15, the
                    // attempts use t = 12, 7, then 0, and the attempt after that uses 12 on the
                    // previous day.
                    case MapConfig.LAYER_RAIN:
                    case MapConfig.LAYER_RAIN_NATIONAL:
                        y = time.year;
                        m = time.month + 1;
                        d = time.monthDay;
                        h = time.hour;
                        if (h >= 12) {
                            t = 12;
                            time.hour = 7;
                        } else if (h >= 7) {
                            t = 7;
                            time.hour = 0;
                        } else {
                            t = 0;
                            time.hour = 12;
                            --time.monthDay;
                            time.normalize(true);
                        }
                        url = String.format(stfcUrlFormat, y, y, m, y, m, d, y, m, d, t);
                        break;
                    case MapConfig.LAYER_TEMP_HIGH:
                    case MapConfig.LAYER_TEMP_HIGH_NATIONAL:
                        url = rffcUrl(true, time, i);
                        break;
                    case MapConfig.LAYER_TEMP_LOW:
                    case MapConfig.LAYER_TEMP_LOW_NATIONAL:
                        url = rffcUrl(false, time, i);
                        break;
                    // Attempt 0 shifts the time 8 hours forward and uses the previous day unless
                    // the shifted hour is 20 or later. Each later attempt steps back one more day,
                    // and t is always 20. Example: 10:00 shifts to 18:00, so attempt 0 uses the
                    // previous day and attempt 1 the day before that.
                    case MapConfig.LAYER_AIR:
                    case MapConfig.LAYER_AIR_NATIONAL:
                        if (0 == i) {
                            time.hour += 8;
                            time.normalize(true);
                            if (time.hour < 20) {
                                --time.monthDay;
                            }
                        } else {
                            --time.monthDay;
                        }
                        time.normalize(true);
                        y = time.year;
                        m = time.month + 1;
                        d = time.monthDay;
                        t = 20;
                        url = String.format(apwfUrlFormat, y, y, m, y, m, d, y, m, d, t);
                        break;
                    default:
                        throw new WeatherException(String.format("无效的气象图类型:'%d'", map.id));
                }
                // Any other exception leaves the map without an image, and the next attempt runs.
                // An unknown map id ends the load with its own message.
                map.setImage(HttpUtil.fetchBytes(url, userAgent));
            } catch (WeatherException e) {
                throw e;
            } catch (Exception e) {
                map.setImage(null);
            }
            if (map.hasBitmap()) {
                return map;
            }
        }
        // Reached only when no attempt produced a bitmap.
        throw new WeatherException(String.format("没有查询到最新的%s，请稍候再试", map.name), null);
    }
    private static String stfcUrl(Time nextFcTime) {
        int y = nextFcTime.year;
        final int m = nextFcTime.month + 1, d = nextFcTime.monthDay, h = nextFcTime.hour;
        int t;
        if (h >= 12) {
            t = 12;
            nextFcTime.hour = 7;
        } else if (h >= 7) {
            t = 7;
            nextFcTime.hour = 0;
        } else {
            t = 0;
            nextFcTime.hour = 12;
            --nextFcTime.monthDay;
            nextFcTime.normalize(true);
        }
        return String.format(stfcUrlFormat, y, y, m, y, m, d, y, m, d, t);
    }
    private static String apwfUrl(Time nextFcTime, int index) {
        if (0 == index) {
            nextFcTime.hour += 8;
            nextFcTime.normalize(true);
            if (nextFcTime.hour < 20) {
                --nextFcTime.monthDay;
            }
        } else {
            --nextFcTime.monthDay;
        }
        nextFcTime.normalize(true);
        int year = nextFcTime.year;
        final int m = nextFcTime.month + 1, d = nextFcTime.monthDay;
        return String.format(apwfUrlFormat, year, year, m, year, m, d, year, m, d, 20);
    }
    private static String wxclUrl(Time nextFcTime, String userAgent, int index) {
        if (0 != index || !syncTimeFromServer(nextFcTime, userAgent)) {
            nextFcTime.minute -= 30;
        }
        nextFcTime.normalize(true);
        int y = nextFcTime.year;
        final int m = nextFcTime.month + 1, d = nextFcTime.monthDay, h = nextFcTime.hour;
        final int t = nextFcTime.minute >= 30 ? 30 : 0;
        int folderYear, folderMonth, folderDay;
        if (h >= 16) {
            Time toNextHour = new Time(nextFcTime);
            toNextHour.hour += 8;
            toNextHour.normalize(true);
            folderYear = toNextHour.year;
            folderMonth = toNextHour.month + 1;
            folderDay = toNextHour.monthDay;
        } else {
            folderYear = y;
            folderMonth = m;
            folderDay = d;
        }
        return String.format(wxclUrlFormat, folderYear, folderYear, folderMonth, folderYear, folderMonth, folderDay, y, m, d, h, t);
    }
    /**
     * Chooses slot 20 or 8 from the hour. Attempts 0 and 1 use a 24-hour lead and later attempts a
     * 48-hour lead. Only attempt 0 shifts the time 8 hours forward, and each call leaves the time
     * at the next earlier slot for the following attempt. Example: GMT 13:00 becomes 21:00, giving
     * t = 20 on that day. The next call sees hour 8 and gives t = 8, and the call after that sees
     * hour 1 and gives t = 20 on the previous day with a 48-hour lead.
     */
    private static String rffcUrl(boolean highTemp, Time nextFcTime, int index) {
        final int y, m, d, t;
        if (index == 0) {
            nextFcTime.hour += 8;
            nextFcTime.normalize(true);
        }
        final int h = nextFcTime.hour;
        if (h >= 20) {
            t = 20;
            nextFcTime.hour = 8;
        } else if (h >= 8) {
            t = 8;
            nextFcTime.hour = 1;
        } else {
            t = 20;
            nextFcTime.hour = 8;
            --nextFcTime.monthDay;
            nextFcTime.normalize(true);
        }
        y = nextFcTime.year;
        m = nextFcTime.month + 1;
        d = nextFcTime.monthDay;
        int leadHours = index < 2 ? 24 : 48;
        int flag = highTemp ? 'M' : 'N';
        return String.format(rffcUrlFormat, y, y, m, y, m, d, (char) flag, y, m, d, t, leadHours);
    }
    /**
     * Returns false and leaves time unchanged when the fetch fails or the page has no match. On
     * success it sets the time fields from the page's last timestamp. The hour can then be
     * negative until the caller calls normalize.
     */
    private static boolean syncTimeFromServer(Time time, String userAgent) {
        try {
            final String html = HttpUtil.fetchText(latestTimeUrl, userAgent, null);
            Matcher m = timePattern.matcher(html);
            if (m.find()) {
                time.year = Integer.parseInt(m.group(1));
                time.month = Integer.parseInt(m.group(2)) - 1;
                time.monthDay = Integer.parseInt(m.group(3));
                // the server reports UTC+8
                time.hour = Integer.parseInt(m.group(4)) - 8;
                time.minute = Integer.parseInt(m.group(5));
                time.second = 0;
                return true;
            }
        } catch (Exception e) {
            // fall back to the local time
        }
        return false;
    }
}
