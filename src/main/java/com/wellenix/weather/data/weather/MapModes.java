/*
 * Holds mode constants and per-mode lookups. Modes 1 and 2 map to the small id arrays of
 * LayerGroupA and LayerGroupB and a count of 2; every other mode gets an empty array and a count
 * of 4.
 */
package com.wellenix.weather.data.weather;

public final class MapModes
{
	public static final int MODE_NONE = 0;

	public static final int MODE_ONE = 1;

	public static final int MODE_TWO = 2;

	public static final int MODE_THREE = 3;

	public static final int MODE_FOUR = 4;

	public static final int TILE_SIZE = 512;

	public static final int DIRECTION_COUNT = 8;

	public static final int DEGREES_CIRCLE = 360;

	public static final int[] EMPTY_IDS = new int[0];

	public static int getCountForMode(int mode)
	{
		return (mode == 1 || mode == 2) ? 2 : 4;
	}

	public static int[] getIdsForMode(int mode)
	{
		if (mode == 1)
		{
			return LayerGroupA.GROUP_SMALL_IDS;
		}
		if (mode == 2)
		{
			return LayerGroupB.GROUP_SMALL_IDS;
		}
		return EMPTY_IDS;
	}

	/**
	 * Returns 4 for every mode.
	 */
	public static int getFallbackValue(int mode)
	{
		if (mode == 1 || mode == 2)
		{
			return 4;
		}
		return 4;
	}
}
