/*
 * Describes one weather map layer: its id, name, summary, update time and decoded bitmap, plus an
 * in-memory tag, status and load stamp. Equality and hashing use only the id, so two maps with the
 * same layer id count as equal. It is saved through toJson and restored through the JSONObject
 * constructor. It also travels as a Parcelable, but neither form carries the bitmap, tag or load
 * stamp.
 */
package com.wellenix.weather.data.weather;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherMap implements Parcelable
{
	public static final Parcelable.Creator<WeatherMap> CREATOR = new WeatherMapCreator();

	final int id;

	long updateTime;

	String name;

	String summary;

	Bitmap bitmap;

	private Object tag;

	private int status;

	/**
	 * Holds elapsedRealtime when the map is marked loaded and 0 when it is not; isLoaded and
	 * expireIfStale read only this field.
	 */
	private long loadedAt;

	/**
	 * Reads id, status, updateTime, name and summary in exactly the order writeToParcel writes
	 * them.
	 */
	WeatherMap(Parcel in)
	{
		this.id = in.readInt();
		this.status = in.readInt();
		this.updateTime = in.readLong();
		this.name = in.readString();
		this.summary = in.readString();
	}

	public WeatherMap(int id, String name)
	{
		this.id = id;
		this.updateTime = TimeManager.currentMillis();
		this.name = name == null ? "" : name;
		this.summary = "";
	}

	WeatherMap(JSONObject o) throws JSONException
	{
		this.id = o.getInt("t");
		this.updateTime = o.getLong("s");
		// optString yields "" when a key is absent, so records written without "n" or "f" still
		// load.
		this.name = o.optString("n");
		this.summary = o.optString("f");
	}

	static WeatherMap[] createDefaults()
	{
		int[] ids = LayerGroupA.GROUP_LAYER_IDS;
		WeatherMap[] out = new WeatherMap[ids.length];

		for (int i = 0; i < ids.length; i++)
		{
			// Before applyResources the label is null, and the constructor stores "" instead. Five
			// maps are made, for layers 10, 20, 50, 30 and 40 in that order.
			out[i] = new WeatherMap(ids[i], MapConfig.getLayerLabel(ids[i]));
		}
		return out;
	}

	public final void setStatus(int status)
	{
		this.status = status;
	}

	public final void setTag(Object tag)
	{
		this.tag = tag;
	}

	public final void setLoaded(boolean loaded)
	{
		this.loadedAt = loaded ? SystemClock.elapsedRealtime() : 0L;
	}

	final void setImage(byte[] data)
	{
		if (data != null && data.length > 0)
		{
			this.bitmap = ThisApplication.decodeScaledBitmap(data);
		}
		else
		{
			this.bitmap = null;
		}
		// The update time advances even when the data is empty and the bitmap is cleared.
		this.updateTime = TimeManager.currentMillis();
	}

	public final Object getTag()
	{
		return this.tag;
	}

	public final int getStatus()
	{
		return this.status;
	}

	public final boolean hasBitmap()
	{
		return this.bitmap != null;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public final boolean isLoaded()
	{
		return this.loadedAt != 0L;
	}

	@Override
	public final boolean equals(Object o)
	{
		return o != null && o instanceof WeatherMap && this.id == ((WeatherMap) o).id;
	}

	public final void expireIfStale()
	{
		long loadTime = this.loadedAt;

		if (loadTime != 0L)
		{
			long elapsed = SystemClock.elapsedRealtime() - loadTime;

			// A negative elapsed time, where the stamp is ahead of the clock, also clears the
			// flag. For example, a map loaded at 100000 and checked at 116000 has 16000 > 15000,
			// so it expires.
			if (elapsed > MapConfig.CACHE_TIMEOUT_MS || elapsed < 0L)
			{
				this.loadedAt = 0L;
			}
		}
	}

	public final int getId()
	{
		return this.id;
	}

	public final String getName()
	{
		return this.name;
	}

	@Override
	public final int hashCode()
	{
		return this.id;
	}

	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}

	public final String getTimeText()
	{
		return TimeManager.formatTimestamp(this.updateTime, this.bitmap != null, this.loadedAt != 0L);
	}

	final JSONObject toJson() throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("t", this.id);
		o.put("s", this.updateTime);
		WeatherInfo.putIfNotEmpty(o, "n", this.name);
		WeatherInfo.putIfNotEmpty(o, "f", this.summary);
		return o;

	}

	@Override
	public final String toString()
	{
		return this.name;

	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(this.id);
		out.writeInt(this.status);
		out.writeLong(this.updateTime);
		out.writeString(this.name);
		out.writeString(this.summary);
	}
}
