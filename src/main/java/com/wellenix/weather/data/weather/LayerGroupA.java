/*
 * Layer constants for group A: kind flags 1, 2 and 4, the small ids used by MapModes, and the five
 * base layers WeatherMap.createDefaults builds.
 */
package com.wellenix.weather.data.weather;

public final class LayerGroupA
{

	public static final int KIND_BASE = 1;
	public static final int KIND_ALT = 2;
	public static final int KIND_MASK = 4;

	public static final int[] GROUP_SMALL_IDS = new int[]
	{ 2, 3, 4 };
	public static final int[] GROUP_LAYER_IDS = new int[]
	{ MapConfig.LAYER_CLOUD, MapConfig.LAYER_RAIN, MapConfig.LAYER_AIR, MapConfig.LAYER_TEMP_HIGH, MapConfig.LAYER_TEMP_LOW };
}
