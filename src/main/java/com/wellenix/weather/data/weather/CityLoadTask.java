/*
 * Loads one city's CityCache: WeatherTask passes each dispatched City to execute, which returns
 * the result of WeatherLoader.requestCity. getBatch gives null, so a scheduled run enqueues
 * nothing from this task.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcelable;

final class CityLoadTask extends WeatherTask {

    static void refreshSettings() {
    }

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final String getAction() {
        return ACTION_LOAD_CITY;
    }

    @Override
    protected final Parcelable[] getBatch() {
        return null;
    }

    @Override protected final Parcelable execute(int mode, Parcelable d)
            throws WeatherException {
        return WeatherLoader.requestCity((City)d);
    }

    static final String ACTION_LOAD_CITY = "com.wellenix.weather.WeatherServer.LOAD_CITY";
    /**
     * Static and shared by all instances; refreshSettings does not change it, so tasksFor skips
     * this task while it stays false.
     */
    static boolean enabled = false;
}
