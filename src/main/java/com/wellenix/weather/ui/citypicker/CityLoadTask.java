/*
 * Runnable posted to the map view's queue that asks DataManager to load a city under a request id,
 * reporting back to the picker.
 */
package com.wellenix.weather.ui.citypicker;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.weather.City;

final class CityLoadTask implements Runnable
{
	final CityPicker picker;
	private final int requestId;
	private final City city;

	CityLoadTask(CityPicker picker, int id, City city)
	{
		this.picker = picker;
		requestId = id;
		this.city = city;
	}

	@Override
	public final void run()
	{
		DataManager.loadCity(requestId, city, picker);
	}
}
