package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class WeatherIndex implements Parcelable {

	public final static Parcelable.Creator CREATOR = new WeatherIndexCreator();

	/**
	 * name holds the city code and identifies the index in equals and hashCode.
	 */
	final String name, category, detail;
	private String value, summary;
	private float latitude, longitude;
	private boolean dirty;

	/**
	 * Reads fields in writeToParcel order. dirty is not in the parcel and starts false.
	 */
	WeatherIndex(Parcel in) {
		this.name = in.readString();
		this.value = in.readString();
		this.summary = in.readString();
		this.category = in.readString();
		this.detail = in.readString();
		this.latitude = in.readFloat();
		this.longitude = in.readFloat();
	}

	WeatherIndex(CityInfo city, CityEntry entry) {
		this.name = city.getCode();
		this.category = city.getName();
		this.detail = city.getProvince();

		if (null != entry) {
			this.value = entry.alias;
			this.summary = entry.subtitle;
			this.latitude = entry.posX;
			this.longitude = entry.posY;
		} else {
			this.value = "";
			this.summary = "";
			// 360 lies outside any real latitude or longitude, so it marks an unknown position.
			this.latitude = 360.f;
			this.longitude = 360.f;
		}
	}

	/**
	 * Returns null for null or empty input. Refreshing sessions are skipped, so the array can be
	 * shorter or empty.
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
	 * Returns null for null or empty input; otherwise one index per city, in list order.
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

	final float getLatitude() {
		return this.latitude;
	}

	/**
	 * Marks dirty only on a real change; Float.compare also catches changes between NaN, -0 and 0.
	 */
	final void setPosition(float x, float y) {
		if (Float.compare(this.longitude, x) != 0
				|| Float.compare(this.latitude, y) != 0) {
			this.longitude = x;
			this.latitude = y;
			this.dirty = true;
		}
	}

	final void setValue(String val) {
		this.value = (null != val) ? val : "";
		this.dirty = true;
	}

	final float getLongitude() {
		return this.longitude;
	}

	final void setSummary(String val) {
		this.summary = (null != val) ? val : "";
		this.dirty = true;
	}

	final String getValue() {
		return this.value;
	}

	final String getSummary() {
		return this.summary;
	}

	/**
	 * Values of 7 or more characters get "%7c" (a percent-encoded '|') plus their first 7
	 * characters. Example: "Beijing1" becomes "Beijing1%7cBeijing".
	 */
	final String getShortValue() {
		final String finalStr = this.value;
		if (null != finalStr && finalStr.length() >= 7) {
			final StringBuilder sb = new StringBuilder(finalStr);
			sb.append("%7c").append(finalStr.substring(0, 7));
			return sb.toString();
		} else {
			return finalStr;
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object o) {
		if (null != o)
			return this.name.equals(o.toString());

		return false;
	}

	final boolean isDirty() {
		return this.dirty;
	}

	@Override
	public final int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public final String toString() {
		return this.name;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeString(this.value);
		out.writeString(this.summary);
		out.writeString(this.category);
		out.writeString(this.detail);
		out.writeFloat(this.latitude);
		out.writeFloat(this.longitude);
	}

}
