/*
 * Callback through which MapAdapter passes a clicked view and its map.
 */
package com.wellenix.weather.ui.weathermap;

import android.view.View;

import com.wellenix.weather.data.weather.WeatherMap;

interface MapClickListener {
	void onMapClick(View v, WeatherMap map);
}
