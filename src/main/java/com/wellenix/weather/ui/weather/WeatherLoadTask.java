/*
 * Defers a weather load: when run, it hands the owner tab, the refresh flag and the indexes to
 * DataManager.loadWeather.
 */
package com.wellenix.weather.ui.weather;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.WeatherIndex;

final class WeatherLoadTask implements Runnable {

    final WeatherTab owner;
    private final boolean forceRefresh;
    private final WeatherIndex[] indexes;

    WeatherLoadTask(WeatherTab owner, boolean forceRefresh, WeatherIndex... indexes) {
        this.owner = owner;
        this.forceRefresh = forceRefresh;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        // The request ID is taken when the task runs, not when it is built.
        DataManager.loadWeather(WeatherTab.nextRequestId(), forceRefresh, owner, indexes);
    }

}
