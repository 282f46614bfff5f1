/*
 * Layer constants for group B, used by MapModes and MapConfig for mode 2. Its id arrays hold the
 * same values as LayerGroupA's but are separate arrays.
 */
package com.wellenix.weather.data.weather;

public final class LayerGroupB
{

	public static final int KIND_DEFAULT = 2;
	public static final int KIND_DEFAULT_ALT = 2;
	public static final int KIND_DEFAULT_MASK = 4;

	public static final int[] GROUP_SMALL_IDS = new int[]
	{ 2, 3, 4 };
	public static final int[] GROUP_LAYER_IDS = new int[]
	{ MapConfig.LAYER_CLOUD, MapConfig.LAYER_RAIN, MapConfig.LAYER_AIR, MapConfig.LAYER_TEMP_HIGH, MapConfig.LAYER_TEMP_LOW };
}
