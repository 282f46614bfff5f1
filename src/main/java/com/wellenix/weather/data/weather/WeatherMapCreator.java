/*
 * Rebuilds WeatherMap objects from a Parcel through their Parcel constructor, and allocates typed
 * arrays for Parcelable unmarshalling.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class WeatherMapCreator implements Parcelable.Creator<WeatherMap>
{
	@Override
	public final WeatherMap createFromParcel(Parcel in)
	{
		return new WeatherMap(in);
	}

	@Override
	public final WeatherMap[] newArray(int size)
	{
		return new WeatherMap[size];
	}
}
