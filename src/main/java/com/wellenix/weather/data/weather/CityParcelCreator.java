/*
 * Rebuilds City objects from a Parcel for Android's Parcelable mechanism. The static methods offer
 * the same two operations with City-typed return values.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

final class CityParcelCreator implements Parcelable.Creator {
    
    public static City fromParcel(Parcel in) {
        return new City(in);
    }
    public static City[] newCityArray(int size) {
        return new City[size];
    }
    @Override
    public final Object createFromParcel(Parcel source) {
        return new City(source);
    }
    @Override
    public final Object[] newArray(int size) {
        return new City[size];
    }
}
