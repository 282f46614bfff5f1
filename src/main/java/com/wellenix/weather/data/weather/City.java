/*
 * An immutable city record with a level, code and name, equal to another city of the same level
 * when the codes match or the names match ignoring case, and written to a Parcel in a fixed field
 * order.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

public final class City implements Parcelable {

	public final static City EMPTY = new City(0, null, null);
	public final static Parcelable.Creator CREATOR = new CityParcelCreator();

	private final int level;
	private final String code;
	private final String name;
	private final int hash;

	/**
	 * A null code or name is stored as an empty string; the hash is computed once here and then
	 * carried through parcels rather than recomputed.
	 */
	City(int level, String code, String name) {
		this.level = level;
		this.code = null == code ? "" : code;
		this.name = null == name ? "" : name;

		this.hash = new StringBuilder(32).append(level).append(code)
				.append(name).toString().hashCode();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: level, hash, code, then
	 * name.
	 */
	City(Parcel in) {
		this.level = in.readInt();
		this.hash = in.readInt();
		this.code = in.readString();
		this.name = in.readString();
	}

	public final int getLevel() {
		return this.level;
	}

	public final String getCode() {
		return this.code;
	}

	public final String getName() {
		return this.name;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		else if (null == o)
			return false;
		else {
			final City val = (City) o;
			if (this.level != val.level)
				return false;

			return this.code.equals(val.code)
					|| this.name.equalsIgnoreCase(val.name);
		}
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}

	@Override
	public final String toString() {
		return this.code;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.level);
		dest.writeInt(this.hash);
		dest.writeString(this.code);
		dest.writeString(this.name);
	}
}
