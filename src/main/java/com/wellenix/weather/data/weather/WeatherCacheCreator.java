/*
 * Rebuilds WeatherCache objects from a Parcel and allocates typed arrays for them. The two
 * interface methods only forward to the static helpers, which callers can also use directly.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class WeatherCacheCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return arrayOf(size);
	}

	public static WeatherCache[] arrayOf(int size) {
		return new WeatherCache[size];
	}

	public static WeatherCache fromParcel(Parcel source) {
		return new WeatherCache(source);
	}

}
