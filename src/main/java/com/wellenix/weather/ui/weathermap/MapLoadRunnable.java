/*
 * Runnable that hands its stored maps to DataManager.loadWeatherMap in one call when run.
 */
package com.wellenix.weather.ui.weathermap;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.WeatherMap;

final class MapLoadRunnable implements Runnable {

    private final WeatherMap[] maps;

    MapLoadRunnable(WeatherMap... maps) {
        this.maps = maps;
    }

    @Override
    public final void run() {
        DataManager.loadWeatherMap(maps);
    }
}
