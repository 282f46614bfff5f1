/*
 * Rebuilds CityCache objects from a Parcel for Android's Parcelable mechanism, passing null as the
 * first constructor argument. The static methods repeat the two Creator methods but return
 * CityCache types.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class CityCacheParcelCreator implements Parcelable.Creator {
    
    public static CityCache fromParcel(Parcel in) {
        return new CityCache(null, in);
    }
    public static CityCache[] newCityCacheArray(int size) {
        return new CityCache[size];
    }
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CityCache(null, source);
    }
    @Override
    public final Object[] newArray(int size) {
        return new CityCache[size];
    }
}
