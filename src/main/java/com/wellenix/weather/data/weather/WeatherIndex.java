/*
 * Identifies a city for weather requests by its code, name, province, an id, a station code and a
 * position, and equals anything whose toString is the same code. The setters mark the index dirty
 * so that isDirty can report changes; the dirty flag is not written to the parcel.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class WeatherIndex implements Parcelable {

	public final static Parcelable.Creator CREATOR = new WeatherIndexCreator();

	/**
	 * cityCode identifies the index in equals and hashCode.
	 */
	final String cityCode, cityName, province;
	private String cityId, stationCode;
	private float longitude, latitude;
	private boolean dirty;

	WeatherIndex(Parcel in) {
		this.cityCode = in.readString();
		this.cityId = in.readString();
		this.stationCode = in.readString();
		this.cityName = in.readString();
		this.province = in.readString();
		this.longitude = in.readFloat();
		this.latitude = in.readFloat();
	}

	/**
	 * Without a CityEntry, the id and station code are empty and both coordinates are 360, outside
	 * any real latitude or longitude.
	 */
	WeatherIndex(CityInfo city, CityEntry entry) {
		this.cityCode = city.getCode();
		this.cityName = city.getName();
		this.province = city.getProvince();

		if (null != entry) {
			this.cityId = entry.cityId;
			this.stationCode = entry.stationCode;
			this.longitude = entry.posX;
			this.latitude = entry.posY;
		} else {
			this.cityId = "";
			this.stationCode = "";
			this.longitude = 360.f;
			this.latitude = 360.f;
		}
	}

	/**
	 * Returns null for a null or empty list; sessions that are refreshing are left out, so the
	 * array can be empty.
	 */
	public static WeatherIndex[] fromIndexes(ArrayList<WeatherSession> sessions) {
		if (null != sessions) {
			final int n = sessions.size();
			if (n > 0) {
				ArrayList<WeatherIndex> results = new ArrayList<WeatherIndex>(n);
				for (WeatherSession s : sessions) {
					if (!s.isRefreshing())
						results.add(s.getIndex());
				}

				return results.toArray(new WeatherIndex[results.size()]);
			}
		}

		return null;
	}

	/**
	 * Returns null for a null or empty list; otherwise it returns one index per city in the same
	 * order, with no entry lookup when cityList is null.
	 */
	public static WeatherIndex[] createAll(ArrayList<CityInfo> list,
			CachedCityList cityList) {
		WeatherIndex[] res = null;
		if (null != list) {
			final int n = list.size();
			if (n > 0) {
				res = new WeatherIndex[n];

				for (int i = 0; i < n; i++) {
					final CityInfo info = list.get(i);
					final CityEntry entry = (null == cityList) ? null
							: cityList.findEntry(info);
					res[i] = new WeatherIndex(info, entry);
				}
			}
		}

		return res;
	}

	final float getLongitude() {
		return this.longitude;
	}

	/**
	 * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so dirty is set
	 * only when either value actually changes.
	 */
	final void setPosition(float latitude, float longitude) {
		if (Float.compare(this.latitude, latitude) != 0
				|| Float.compare(this.longitude, longitude) != 0) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.dirty = true;
		}
	}

	/**
	 * Marks the index dirty even when the value is unchanged.
	 */
	final void setCityId(String val) {
		this.cityId = (null != val) ? val : "";
		this.dirty = true;
	}

	final float getLatitude() {
		return this.latitude;
	}

	final void setStationCode(String val) {
		this.stationCode = (null != val) ? val : "";
		this.dirty = true;
	}

	final String getCityId() {
		return this.cityId;
	}

	final String getStationCode() {
		return this.stationCode;
	}

	/**
	 * For ids of seven or more characters, appends %7c, the percent-encoded '|', followed by the
	 * first seven characters: "123456789" gives "123456789%7c1234567". Shorter or null ids are
	 * returned unchanged.
	 */
	final String getAlarmAreaId() {
		final String cityId = this.cityId;
		if (null != cityId && cityId.length() >= 7) {
			final StringBuilder sb = new StringBuilder(cityId);
			sb.append("%7c").append(cityId.substring(0, 7));
			return sb.toString();
		} else {
			return cityId;
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object o) {
		if (null != o)
			return this.cityCode.equals(o.toString());

		return false;
	}

	final boolean isDirty() {
		return this.dirty;
	}

	@Override
	public final int hashCode() {
		return this.cityCode.hashCode();
	}

	@Override
	public final String toString() {
		return this.cityCode;
	}

	/**
	 * The order must match WeatherIndex(Parcel).
	 */
	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(this.cityCode);
		out.writeString(this.cityId);
		out.writeString(this.stationCode);
		out.writeString(this.cityName);
		out.writeString(this.province);
		out.writeFloat(this.longitude);
		out.writeFloat(this.latitude);
	}

}
