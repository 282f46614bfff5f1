/*
 * Refreshes weather for one WeatherIndex: execute fetches fresh data, fills in missing coordinates
 * by geocoding, optionally posts alarm notifications, merges the previous cache into the new one
 * and saves it, then saves geo data when the index is dirty. getBatch supplies every indexed city
 * for scheduled runs.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcelable;

import com.wellenix.lib.GEO;
import com.wellenix.weather.NotifierActivity;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

final class WeatherLoadTask extends WeatherTask {
    
    /**
     * Static, read from preferences by refreshSettings; false until that runs.
     */
    static boolean alarmEnabled;
    
    static void refreshSettings() {
        alarmEnabled = ThisApplication.getBoolPref(R.string.pref_alarm_enable_key);
    }

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final String getAction() {
        return ACTION_LOAD_WEATHER;
    }

    @Override
    protected final Parcelable[] getBatch() {
        return WeatherFiles.loadIndexes();
    }

    @Override
    protected final Parcelable execute(int mode, Parcelable d) throws WeatherException {

        WeatherIndex wi = (WeatherIndex)d;
        WeatherCache wc = WeatherLoader.requestWeather(wi);
        // A null result skips every step below and is returned, which handleMessage reports as not
        // done.
        if (wc != null) {
            // 先取份地理位置数据
            float lat = wi.getLatitude(), lng = wi.getLongitude();
            // Geocoding by province and city name runs only when the stored coordinates are
            // invalid; if it returns null, the original values are still applied to the cache.
            if (!GEO.isValidCoordinate(lat, lng)) {
                float [] coords = GEO.geocode(wi.province, wi.cityName);
                if (coords != null) {
                    lat = coords[0];
                    lng = coords[1];
                    wi.setPosition(lat, lng);
                }
            }
            wc.applyLocation(lat, lng);

            // fetch alarm firstly
            if (alarmEnabled) {
                WeatherAlarm[] alarms = WeatherLoader.requestAlarms(wi);
                if (alarms != null) {
                    // True only in schedule mode; passed to each notification.
                    boolean fromQuery = WeatherTask.isScheduleMode(mode);
                    for (WeatherAlarm wa : alarms) {
                        int level = wa.level;
                        MapConfig.getAlarmIcon(level);
                        int color = MapConfig.getAlarmColor(level);

                        NotifierActivity.postNotification(color, wi.cityCode, wa.title, wa.content, fromQuery);
                    }
                }
            }

            // The older cache on disk is merged into wc before wc overwrites that file, so this
            // step must come before saveWeatherCache.
            WeatherCache oc = WeatherFiles.loadWeatherCache(wi);
            if (oc != null) {
                wc.mergeFrom(oc);
                oc.clearItems();
            }

            WeatherFiles.saveWeatherCache(wi, wc);

            if (wi.isDirty()) {
                WeatherFiles.saveGeo(wi);
            }
        }

        return wc;
    }

    static final String ACTION_LOAD_WEATHER = "com.wellenix.weather.WeatherServer.LOAD_WEATHER";
    static boolean enabled = true;
}
