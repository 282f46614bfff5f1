/*
 * Refreshes weather maps: scheduled runs take the default map list from WeatherMap.createDefaults,
 * and execute fetches each map through WeatherLoader and saves it with
 * WeatherFiles.saveWeatherMap. refreshSettings enables the task only when the map tab is not
 * disabled and map updates are switched on.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcelable;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

final class WeatherMapTask extends WeatherTask {

    static void refreshSettings() {
        enabled = !ThisApplication.getBoolPref(R.string.pref_tab_disable_map_key)
                && ThisApplication.getBoolPref(R.string.pref_upd_map_key);
    }

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final String getAction() {
        return ACTION_LOAD_WEATHERMAP;
    }

    @Override
    protected final Parcelable[] getBatch() {
        return WeatherMap.createDefaults();
    }

    @Override
    protected final Parcelable execute(int mode, Parcelable d)
            throws WeatherException {
        WeatherMap r = WeatherLoader.requestMap((WeatherMap) d);
        if (r != null) {
            // Saving recycles r's bitmap, so the returned map carries no image.
            WeatherFiles.saveWeatherMap(r);
        }
        return r;
    }

    static final String ACTION_LOAD_WEATHERMAP = "com.wellenix.weather.WeatherServer.LOAD_WEATHERMAP";
    static boolean enabled = true;
}
