/*
 * Static front end between the UI and the weather service. Requests go out as intents started
 * through ThisApplication. Replies come back to one lazily registered receiver instance, which
 * routes them by action to one of three stored listeners. Any received broadcast except SVR_GONE
 * marks the service alive, and reconfigure forwards a configure intent only while that flag is
 * set. init loads localized strings and map labels once until reset is called, and the cache,
 * city-list and alarm calls go straight to WeatherFiles.
 */
package com.wellenix.weather.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Parcelable;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.WeatherServer;
import com.wellenix.weather.data.calendar.LunarDate;
import com.wellenix.weather.data.calendar.LunarText;
import com.wellenix.weather.data.weather.City;
import com.wellenix.weather.data.weather.CityCache;
import com.wellenix.weather.data.weather.LayerGroupA;
import com.wellenix.weather.data.weather.MapConfig;
import com.wellenix.weather.data.weather.WeatherCache;
import com.wellenix.weather.data.weather.WeatherFiles;
import com.wellenix.weather.data.weather.WeatherIndex;
import com.wellenix.weather.data.weather.WeatherMap;
import com.wellenix.weather.data.weather.WeatherStrings;

import java.util.ArrayList;

public final class DataManager extends BroadcastReceiver {

	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// static method executes.
		System.loadLibrary("wellenix");
	}

	/**
	 * Non-null exactly while a receiver is registered; registerReceiver creates it and
	 * unregisterReceiver clears it.
	 */
	private static DataManager instance = null;
	/**
	 * Updated by onReceive and cleared by init and reset; it decides whether reconfigure sends
	 * anything to the service.
	 */
	private static boolean serviceAlive = false;
	private static boolean initialized = false;

	public final static int MAX_ATTEMPTS = 3;

	/**
	 * Reply targets for the three load actions; onReceive drops a reply whose listener is null.
	 */
	private static ResultListener cityListener;
	private static ResultListener weatherListener;
	private static ResultListener weatherMapListener;

	public static void init(Context ctx) {
		// Repeat calls do nothing until reset clears the flag.
		if (initialized)
			return;

		initialized = true;
		// Because the service starts out marked not alive, the reconfigure at the end only reloads
		// the week start and sends no configure intent.
		serviceAlive = false;

		LunarText.loadStrings(ctx);
		WeatherStrings.loadStrings(ctx);
		
		Resources res = ctx.getResources();

		MapConfig.mapLabelCommon = res.getString(R.string.map_common);

		MapConfig.mapLabelCloud = res.getString(R.string.map_cloud);
		MapConfig.mapLabelCloudNational = res.getString(R.string.map_cloud_g);
		MapConfig.mapLabelRain = res.getString(R.string.map_rain);
		MapConfig.mapLabelRainNational = res.getString(R.string.map_rain_g);
		MapConfig.mapLabelTempHigh = res.getString(R.string.map_temp_h);
		MapConfig.mapLabelTempHighNational = res.getString(R.string.map_temp_hg);
		MapConfig.mapLabelTempLow = res.getString(R.string.map_temp_l);
		MapConfig.mapLabelTempLowNational = res.getString(R.string.map_temp_lg);
		MapConfig.mapLabelAir = res.getString(R.string.map_air);
		MapConfig.mapLabelAirNational = res.getString(R.string.map_air_g);
		MapConfig.mapLabelPm25 = res.getString(R.string.map_pm25);
		MapConfig.mapLabelPm25National = res.getString(R.string.map_pm25_g);

		reconfigure();
	}

	public static void reset() {
		initialized = false;
		serviceAlive = false;
		if (instance != null) {
			// Listeners are dropped only when a receiver instance exists; otherwise they keep
			// their previous values.
			cityListener = null;
			weatherListener = null;
			weatherMapListener = null;
		}
	}

	public static void stop() {
		if (instance != null) {
			// Unregisters through ThisApplication; later load calls register a fresh receiver.
			unregisterReceiver();
			instance = null;
		}
	}

	public static void connect() {
		// Only registers the receiver so that SVR_CREATED and SVR_GONE can update serviceAlive; it
		// sends no intent itself.
		registerReceiver();
	}

	public static boolean isServiceAlive() {
		return serviceAlive;
	}

	public static void reconfigure() {
		LunarDate.loadWeekStart();

		if (serviceAlive) {
			Intent intent = new Intent(WeatherServer.ACTION_CONFIGURE);
			ThisApplication.startWeatherService(intent);
		}
	}

	public static boolean hasCache(String label, boolean enableCache) {
		// True only when caching is requested and WeatherFiles reports the label as seen.
		return enableCache && WeatherFiles.isAlarmSeen(label);
	}

	public static ArrayList getCities() {
		return WeatherFiles.loadCityList();
	}

	public static void setCityCache(CityCache cache) {
		WeatherFiles.saveCities(cache);
	}

	public static void markAlarmSeen(String key) {
		WeatherFiles.markAlarmSeen(key);
	}

	public static void cleanup() {
		WeatherFiles.cleanOldFiles();
	}

	public static void clearCache() {
		WeatherFiles.saveAlarms();
	}

	public static ArrayList getWeatherMaps() {
		// Produces one WeatherMap per layer id, in the array's order, each labelled through
		// MapConfig.
		final int[] ids = LayerGroupA.GROUP_LAYER_IDS;
		final ArrayList r = new ArrayList(ids.length);

		for (int id : ids) {
			r.add(new WeatherMap(id, MapConfig.getLayerLabel(id)));
		}

		return r;
	}

	public static void loadWeather(int cmd, boolean enableCache,
			ResultListener listener, WeatherIndex... list) {
		// Only the first index is looked up in the cache. A hit goes to the given listener
		// synchronously with status 6 and no message, and no receiver is registered and no intent
		// sent.
		if (enableCache && list != null) {
			final WeatherCache r = WeatherFiles.loadWeatherCache(list[0]);
			if (r != null) {
				listener.onCommandResult(cmd, 6, null,
						r);
				return;
			}
		}

		// On a miss the reply arrives later through onReceive and goes to the weatherListener set
		// by setWeatherListener, not to the listener argument.
		registerReceiver();
		sendCommand(cmd, WeatherServer.ACTION_LOAD_WEATHER, list);
	}

	public static void loadWeatherMap(WeatherMap... list) {
		registerReceiver();
		// Always uses command id 0; replies go to weatherMapListener.
		sendCommand(0, WeatherServer.ACTION_LOAD_WEATHERMAP, list);
	}

	public static void loadCity(int cmd, City c, ResultListener listener) {
		// A null city is replaced by City.EMPTY, so the intent always carries one Parcelable.
		if (c == null)
			c = City.EMPTY;

		registerReceiver();
		// Set before the request is sent so the reply reaches this listener; each call replaces
		// the previous one.
		cityListener = listener;
		sendCommand(cmd, WeatherServer.ACTION_LOAD_CITY, c);
	}

	public static WeatherMap loadStoredWeatherMap(WeatherMap map) {
		return WeatherFiles.loadWeatherMap(map);
	}

	public static void setWeatherListener(ResultListener listener) {
		weatherListener = listener;
	}

	public static void setWeatherMapListener(ResultListener listener) {
		weatherMapListener = listener;
	}

	private static void sendCommand(int cmdId, String action,
			Parcelable... params) {
		Intent i = new Intent(action);
		// The whole varargs array goes into one extra, while replies carry a single object under
		// PARAM_DATA_OBJ.
		i.putExtra(WeatherServer.PARAM_DATA_OBJS, params);
		i.putExtra(WeatherServer.PARAM_CMD_ID, cmdId);
		ThisApplication.startWeatherService(i);
	}

	private static void unregisterReceiver() {
		if (instance != null) {
			ThisApplication.setReceiverRegistered(false, instance, null);
			instance = null;
		}
	}

	/**
	 * Does nothing if already registered. One receiver covers the three reply actions and the
	 * service's SVR_CREATED and SVR_GONE.
	 */
	private static void registerReceiver() {
		if (instance == null) {
			// The new instance is both the receiver and the registration marker checked above.
			instance = new DataManager();

			IntentFilter f = new IntentFilter();
			f.addAction(WeatherServer.ACTION_LOAD_CITY);
			f.addAction(WeatherServer.ACTION_LOAD_WEATHER);
			f.addAction(WeatherServer.ACTION_LOAD_WEATHERMAP);
			f.addAction(WeatherServer.ACTION_SVR_CREATED);
			f.addAction(WeatherServer.ACTION_SVR_GONE);

			ThisApplication.setReceiverRegistered(true, instance, f);
		}
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;

		// Replies and SVR_CREATED both count as signs the service is running; only SVR_GONE clears
		// the flag.
		serviceAlive = !action.equals(WeatherServer.ACTION_SVR_GONE);

		// Missing extras fall back to command id 0 and status 0, and a missing data object or
		// message becomes null.
		final int cmd = intent.getIntExtra(WeatherServer.PARAM_CMD_ID, 0);
		final int status = intent.getIntExtra(WeatherServer.PARAM_CMD_STATUS, 0);
		final Parcelable data = intent
				.getParcelableExtra(WeatherServer.PARAM_DATA_OBJ);
		final String msg = intent.getStringExtra(WeatherServer.PARAM_CMD_ERROR);

		// SVR_CREATED and SVR_GONE match none of these branches, so they only update serviceAlive.
		if (action.equals(WeatherServer.ACTION_LOAD_WEATHER)
				&& weatherListener != null) {
			weatherListener.onCommandResult(cmd, status, msg, data);
		} else if (action.equals(WeatherServer.ACTION_LOAD_WEATHERMAP)
				&& weatherMapListener != null) {
			weatherMapListener.onCommandResult(cmd, status, msg, data);
		} else if (action.equals(WeatherServer.ACTION_LOAD_CITY) && cityListener != null) {
			cityListener.onCommandResult(cmd, status, msg, data);
		}
	}
}
