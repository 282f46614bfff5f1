/*
 * Loads map colours, titles and text sizes from resources and maps region indexes to the ids used
 * by the native map. The cities, colors and extras arrays line up by index, and index i maps to id
 * CITY_IDS[i]. A negative index selects the defaults. applyCityExtra keeps a per-region "+count"
 * label that the title renderer draws beside the name.
 */
package com.wellenix.weather.ui.citypicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.wellenix.weather.R;

final class MapTheme
{

	private final static int CITY_IDS[] = new int[] //
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, //
		11, 12, 13, 14, 15, 16, 17, 18, 19, 20, //
		21, 22, 23, 24, 25, 26, 27, 28, 29, 30, //
		31, 32, 33, 34, 35, 36, 37, 38, 39 };

	/**
	 * Reverse lookup from id to index, filled once in the static block; append suits the ascending
	 * ids. indexOfId(3) gives 2, and an unknown id gives -1.
	 */
	private final static SparseIntArray cityIndex = new SparseIntArray(
			CITY_IDS.length);

	static
	{
		final int[] ids = CITY_IDS;
		for (int i = 0, l = ids.length; i < l; ++i)
		{
			cityIndex.append(ids[i], i);
		}
	}

	final int defaultColor;
	final int colorBackground;
	final int colorSelection;
	final int[] colors;
	final int markerColor;

	final int titleColor;
	final int titleSize;

	final int titlePadding;
	final String title;
	final String[] cities;
	final String[] extras;
	final String testString;

	MapTheme(Context context)
	{
		final Resources r = context.getResources();
		defaultColor = r.getColor(R.color.theme_cnmap_color_default);

		title = r.getString(R.string.theme_cnmap_title_default);

		colors = r.getIntArray(R.array.theme_cnmap_colors);

		cities = r.getStringArray(R.array.theme_cnmap_cities);

		titleColor = r.getColor(R.color.theme_cnmap_color_titles);
		colorSelection = r.getColor(R.color.theme_cnmap_color_selection);
		markerColor = r.getColor(R.color.theme_cnmap_color_marker);
		colorBackground = r.getColor(R.color.theme_cnmap_color_background);
		testString = r.getString(R.string.theme_cnmap_test_string);

		titlePadding = r
				.getDimensionPixelSize(R.dimen.theme_cnmap_title_padding);
		titleSize = r.getDimensionPixelSize(R.dimen.theme_cnmap_titlesize);

		// Each extra starts as null, meaning no label for that city name.
		extras = new String[cities.length];
	}

	static int toCityId(int index)
	{
		// Out-of-range indexes give -1, the same value indexOfId uses for an unknown id.
		return (index >= 0 && index < CITY_IDS.length) ? CITY_IDS[index] : -1;
	}

	static int indexOfId(int id)
	{
		return cityIndex.get(id, -1);
	}

	final int getTitleSize()
	{
		return titleSize;
	}

	final int indexOfCity(String city)
	{
		final String[] names = cities;
		for (int i = 0, l = names.length; i < l; ++i)
		{
			if (city.equals(names[i]))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches the name exactly and must not be given null. A count above 0 stores "+count", so 3 gives
	 * "+3"; 0 or less clears the label. An unknown name changes nothing and returns -1.
	 */
	final int applyCityExtra(String city, int count)
	{
		int index = -1;
		final String[] names = cities;
		for (int i = 0, l = names.length; i < l; ++i)
		{
			if (city.equals(names[i]))
			{
				index = i;
				break;
			}
		}

		if (index >= 0)
		{
			if (count > 0)
				extras[index] = String.format("+%d", count);
			else
				extras[index] = null;
		}

		// Returns the matched region's id, or -1, so callers know which title to refresh.
		return (index >= 0 && index < CITY_IDS.length) ? CITY_IDS[index]
				: -1;
	}

	/**
	 * names and counts are parallel arrays, and counts must be at least as long as names.
	 */
	final int[] mapCityIds(String[] names, int[] counts)
	{
		final int l = names.length;
		final int[] ids = new int[l];
		for (int i = 0; i < l; ++i)
			ids[i] = applyCityExtra(names[i], counts[i]);

		return ids;
	}

	final int colorAt(int index)
	{
		// An index of -1 from indexOfId falls back to defaultColor, the default title and no
		// extra.
		return (index < 0) ? defaultColor : colors[index];
	}

	final String titleAt(int index)
	{
		return (index < 0) ? title : cities[index];
	}

	final String extraAt(int index)
	{
		return (index < 0) ? null : extras[index];
	}
}
