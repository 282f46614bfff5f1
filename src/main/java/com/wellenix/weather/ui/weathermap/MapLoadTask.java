package com.wellenix.weather.ui.weathermap;

import android.os.AsyncTask;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.WeatherMap;

/**
 * Adapts each map on a background thread and hands every result to the tab on the UI thread as
 * soon as it is ready.
 */
final class MapLoadTask extends AsyncTask {

    final WeatherMapTab owner;
    private final boolean loadIfMissing;

    MapLoadTask(WeatherMapTab o, boolean loadIfMissing) {
        this.owner = o;
        this.loadIfMissing = loadIfMissing;
    }

    protected final void applyMaps(WeatherMap... maps) {
        final WeatherMap map = maps[0];

        // Without loadIfMissing every result is applied. With it, a map still lacking a bitmap is sent
        // to postLoad instead of replacing the row.
        if (map.hasBitmap() || !loadIfMissing) {
            this.owner.handleMapResult(map);
        } else {
            owner.postLoad(map);
        }
    }

    protected static void reset() {
    }

    protected final Void fetchMaps(WeatherMap... maps) {

        for (WeatherMap map : maps) {
            WeatherMap newMap = DataManager.loadStoredWeatherMap(map);
            // Falls back to the original map when no stored map loads. One map is published at a
            // time, so applyMaps reads only maps[0].
            publishProgress(new WeatherMap[] { newMap != null ? newMap : map });
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchMaps((WeatherMap[]) params);
    }

    @Override
    protected final void onProgressUpdate(Object... params) {
        applyMaps((WeatherMap[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        reset();
    }
}
