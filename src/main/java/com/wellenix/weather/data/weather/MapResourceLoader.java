/*
 * Copies the thirteen map label strings from the app's resources into MapConfig's static fields.
 * It must run before MapConfig.getLayerLabel or WeatherMap.createDefaults can return real names.
 */
package com.wellenix.weather.data.weather;

import android.content.Context;
import android.content.res.Resources;

import com.wellenix.weather.R;

public final class MapResourceLoader
{
	public static void applyResources(Context ctx)
	{
		// Labels come from the given Context's Resources at call time, and the fields keep those
		// strings until this method runs again.
		Resources res = ctx.getResources();
		MapConfig.mapLabelCommon = res.getString(R.string.map_common);
		MapConfig.mapLabelCloud = res.getString(R.string.map_cloud);
		MapConfig.mapLabelCloudNational = res.getString(R.string.map_cloud_g);
		MapConfig.mapLabelRain = res.getString(R.string.map_rain);
		MapConfig.mapLabelRainNational = res.getString(R.string.map_rain_g);
		MapConfig.mapLabelTempHigh = res.getString(R.string.map_temp_h);
		MapConfig.mapLabelTempHighNational = res.getString(R.string.map_temp_hg);
		MapConfig.mapLabelTempLow = res.getString(R.string.map_temp_l);
		MapConfig.mapLabelTempLowNational = res.getString(R.string.map_temp_lg);
		MapConfig.mapLabelAir = res.getString(R.string.map_air);
		MapConfig.mapLabelAirNational = res.getString(R.string.map_air_g);
		MapConfig.mapLabelPm25 = res.getString(R.string.map_pm25);
		MapConfig.mapLabelPm25National = res.getString(R.string.map_pm25_g);
	}
}
