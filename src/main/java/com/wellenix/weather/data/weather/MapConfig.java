/*
 * Holds shared map and alarm constants: type, layer, alert-level and color codes, plus the display
 * label for each layer. It also provides lookups from alarm level to color and icon, and from mode
 * to layer list. The label fields start null and are filled only by
 * MapResourceLoader.applyResources, so getLayerLabel and anything built from it need that call
 * first.
 */
package com.wellenix.weather.data.weather;

import com.wellenix.weather.R;

public final class MapConfig
{
	public static final int WHITE_RGB = 16777215;

	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;
	public static final int TYPE_SEVEN = 7;
	public static final int TYPE_EIGHT = 8;
	public static final int TYPE_NINE = 9;
	public static final int TYPE_TEN = 10;
	public static final int TYPE_ELEVEN = 11;
	public static final int TYPE_TWELVE = 12;
	public static final int TYPE_THIRTEEN = 13;
	public static final int TYPE_FOURTEEN = 14;
	public static final int LAYER_NONE = 0;
	public static final int LAYER_ONE = 1;
	public static final int LAYER_TWO = 2;
	public static final int LAYER_THREE = 3;
	public static final int LAYER_DEFAULT = 0;
	/**
	 * The group arrays in LayerGroupA and LayerGroupB list only the base layers 10, 20, 50, 30 and
	 * 40, never the national or PM2.5 ids.
	 */
	public static final int LAYER_CLOUD = 10;
	public static final int LAYER_CLOUD_NATIONAL = 11;
	public static final int LAYER_RAIN = 20;
	public static final int LAYER_RAIN_NATIONAL = 21;
	public static final int LAYER_TEMP_HIGH = 30;
	public static final int LAYER_TEMP_HIGH_NATIONAL = 31;
	public static final int LAYER_TEMP_LOW = 40;
	public static final int LAYER_TEMP_LOW_NATIONAL = 41;
	public static final int LAYER_AIR = 50;
	public static final int LAYER_AIR_NATIONAL = 51;
	public static final int LAYER_PM25 = 60;
	public static final int LAYER_PM25_NATIONAL = 61;
	/**
	 * Alert-level codes 15 to 19 are separate from the 0 to 4 levels that AlarmFetcher stores in
	 * WeatherAlarm.level.
	 */
	public static final int ALERT_LEVEL_ALL = 15;
	public static final int ALERT_LEVEL_LOW = 16;
	public static final int ALERT_LEVEL_MID = 17;
	public static final int ALERT_LEVEL_HIGH = 18;
	public static final int ALERT_LEVEL_TOP = 19;
	/**
	 * These label fields are written by MapResourceLoader.applyResources and are null until then.
	 */
	public static String mapLabelCommon;
	public static String mapLabelCloud;
	public static String mapLabelCloudNational;
	public static String mapLabelRain;
	public static String mapLabelRainNational;
	public static String mapLabelTempHigh;
	public static String mapLabelTempHighNational;
	public static String mapLabelTempLow;
	public static String mapLabelTempLowNational;
	public static String mapLabelAir;
	public static String mapLabelAirNational;
	public static String mapLabelPm25;
	public static String mapLabelPm25National;
	public static final int NO_LIMIT = Integer.MAX_VALUE;
	public static final int COLOR_NONE = 0;

	public static final int COLOR_ONE = 1;

	public static final int COLOR_TWO = 2;

	public static final int COLOR_THREE = 3;

	public static final int COLOR_FOUR = 4;

	/**
	 * The 15000 ms window after which WeatherMap.expireIfStale clears a map's loaded flag.
	 */
	public static final int CACHE_TIMEOUT_MS = 15000;

	public static final int MAX_RETRY = 6;

	public static final int SCALE_STEPS = 3;

	/**
	 * A zero-length array is returned for unknown modes, so callers can loop over the result
	 * without a null check.
	 */
	public static final int[] EMPTY_IDS = new int[0];

	/**
	 * Levels 1 to 4, as produced by AlarmFetcher's level mapping, each get their own ARGB color
	 * int. Level 0 and every other value share the default color.
	 */
	public static int getAlarmColor(int level)
	{
		int color;
		switch (level)
		{
			case 1:
				color = -13421569;
				break;

			case 2:
				color = -154;
				break;

			case 3:
				color = -26317;
				break;

			case 4:
				color = -3394765;
				break;

			default:
				color = -11513776;
				break;
		}

		return color;

	}

	/**
	 * Every level returns the same drawable, because the switch has only a default branch.
	 */
	public static int getAlarmIcon(int level)
	{
		int icon;
		switch (level)
		{
			default:
				icon = R.drawable.ic_alarm;
				break;
		}

		return icon;

	}

	/**
	 * Modes 1 and 2 return the shared static arrays of LayerGroupA and LayerGroupB themselves, not
	 * copies, so changing an element changes it for every caller. Any other mode gets EMPTY_IDS.
	 */
	public static int[] getLayerIds(int mode)
	{
		int[] ids;
		switch (mode)
		{
			case 1:
				ids = LayerGroupA.GROUP_LAYER_IDS;
				break;

			case 2:
				ids = LayerGroupB.GROUP_LAYER_IDS;
				break;

			default:
				ids = EMPTY_IDS;
				break;
		}

		return ids;
	}

	/**
	 * Base layers are multiples of 10 and their national variant is base + 1, so 31 gives
	 * mapLabelTempHighNational. 0 and any unmatched id, including 60 and 61, give mapLabelCommon. The
	 * result is null before applyResources.
	 */
	public static String getLayerLabel(int layerId)
	{
		String label;

		switch (layerId)
		{
			case LAYER_CLOUD:
				label = mapLabelCloud;
				break;

			case LAYER_RAIN:
				label = mapLabelRain;
				break;

			case LAYER_TEMP_HIGH:
				label = mapLabelTempHigh;
				break;

			case LAYER_TEMP_LOW:
				label = mapLabelTempLow;
				break;

			case LAYER_AIR:
				label = mapLabelAir;
				break;

			case LAYER_CLOUD_NATIONAL:
				label = mapLabelCloudNational;
				break;

			case LAYER_RAIN_NATIONAL:
				label = mapLabelRainNational;
				break;

			case LAYER_TEMP_HIGH_NATIONAL:
				label = mapLabelTempHighNational;
				break;

			case LAYER_TEMP_LOW_NATIONAL:
				label = mapLabelTempLowNational;
				break;

			case LAYER_AIR_NATIONAL:
				label = mapLabelAirNational;
				break;

			default:
				label = mapLabelCommon;
				break;
		}

		return label;
	}
}
