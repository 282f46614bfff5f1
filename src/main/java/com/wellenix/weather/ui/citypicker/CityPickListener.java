/*
 * Callbacks from the popups: a non-leaf city chosen, or edited cities.
 */
package com.wellenix.weather.ui.citypicker;

import com.wellenix.weather.data.weather.CityCache;

interface CityPickListener
{
	void onCityPicked(CityCache city);

	void onCitiesChanged(CityCache cities);
}
