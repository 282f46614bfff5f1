/*
 * Holds one weather warning so it can cross a Parcel. writeToParcel writes id, level, title,
 * content, source and time in a fixed order, and the Parcel constructor reads them back in that
 * same order, so the two must always change together.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weather warning as AlarmFetcher parses it; level is alarmLevelCode's value.
 */
public final class WeatherAlarm implements Parcelable {

	/**
	 * Android looks up unparcelling by this field name, so it has to stay public, static and named
	 * CREATOR.
	 */
	public final static Parcelable.Creator CREATOR = new WeatherAlarmCreator();

	int id, level;
	String title, content, source;
	long time;

	WeatherAlarm() {
	}

	/**
	 * Reads fields in writeToParcel order.
	 */
	WeatherAlarm(Parcel in) {
		this.id = in.readInt();
		this.level = in.readInt();
		this.title = in.readString();
		this.content = in.readString();
		this.source = in.readString();
		this.time = in.readLong();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeInt(this.level);
		out.writeString(this.title);
		out.writeString(this.content);
		out.writeString(this.source);
		out.writeLong(this.time);
	}

}
