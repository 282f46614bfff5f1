/*
 * Ties the map to the city popups and loads city data on demand. A map tap with no title arrives
 * at onTitleNeeded. If the tree is missing or stale, a CityLoadTask is posted; otherwise the
 * tapped name is looked up among currentCity's children and opened. Each load bumps a shared
 * counter and stores what waits on it in pending, either a map id or a CityCache. onCommandResult
 * drops results whose id is not the latest. Edits come back through onCitiesChanged and update the
 * map labels.
 */
package com.wellenix.weather.ui.citypicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.ResultListener;
import com.wellenix.weather.data.weather.CityCache;
import com.wellenix.weather.data.weather.WeatherFiles;

public final class CityPicker implements ResultListener, CityPickListener,
		TitleNeededListener
{

	private MapView mapView;
	private CityListPopup cityPopup;
	private CityManagePopup managePopup;

	private CityCache currentCity;
	private Object pending;
	private ProgressDialog progressDialog;

	public CityPicker(Context cxt, ViewGroup root)
	{
		final MapView mapView = new MapView(cxt, this);
		root.addView(mapView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.mapView = mapView;
	}

	private void showToast(String msg)
	{
		Toast.makeText(mapView.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void onCityIdSelected(int id)
	{
		// Ids of 0 or below are ignored; getPendingId gives -1 when no id waits. A name not found
		// among the children drops currentCity, so the next tap reloads the tree.
		if (id > 0)
		{
			final String city = mapView.getTitle(id);
			final CityCache child = currentCity.findChild(city);
			if (child == null)
			{
				currentCity = null;
				dismissProgress();
			} else
				onCityPicked(child);
		}
	}

	private void showProgress(String msg)
	{
		ProgressDialog d = progressDialog;
		if (d == null)
		{
			d = new ProgressDialog(mapView.getContext());
			d.setCancelable(true);
			d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog = d;
		}

		if (!d.isShowing())
		{
			d.setMessage(msg);
			d.show();
		}
	}

	/**
	 * Static, so every picker shares it; onCommandResult accepts only its latest value.
	 */
	private static int requestCounter = 0;

	/**
	 * Both setters replace whatever was pending and return a new request id, which the load task
	 * carries back with its result.
	 */
	private int setPendingId(int id)
	{
		pending = Integer.valueOf(id);
		return ++requestCounter;
	}

	private void showCities(CityCache city)
	{
		if (city != null)
		{
			for (int i = 0, n = city.childCount(); i < n; ++i)
			{
				final CityCache c = city.getChild(i);
				mapView.setCityExtra(c.getName(), c.getCount());
			}
		}
	}

	private void showCityList(CityCache cities)
	{
		CityListPopup popup = cityPopup;
		if (popup == null)
		{
			popup = new CityListPopup(mapView, cities);
			popup.setListener(this);
			cityPopup = popup;
		}

		popup.showCity(cities);
	}

	private int setPendingCity(CityCache city)
	{
		pending = city;
		return ++requestCounter;
	}

	private void showLoadingDialog()
	{
		showProgress(ThisApplication.getStringRes(R.string.msg_loading));
	}

	private boolean dismissProgress()
	{
		ProgressDialog d = progressDialog;
		if (d != null && d.isShowing())
		{
			d.cancel();
			return true;
		}
		return false;
	}

	private Context getContext()
	{
		return mapView.getContext();
	}

	private int getPendingId()
	{
		if (pending != null && (pending instanceof Integer))
		{
			return ((Integer) pending).intValue();
		}
		return -1;
	}

	private CityCache getPendingCity()
	{
		CityCache c = null;
		if (pending != null && (pending instanceof CityCache))
		{
			c = (CityCache) pending;
		}
		return c;
	}

	public final void release()
	{
		if (cityPopup != null)
		{
			cityPopup.release();
			cityPopup = null;
		}
		if (managePopup != null)
		{
			managePopup.release();
			managePopup = null;
		}

		pending = null;
		currentCity = null;
		dismissProgress();
		progressDialog = null;
		mapView = null;
	}

	// map view's callback
	@Override
	public final void onTitleNeeded(int id)
	{
		if (currentCity == null || currentCity.isStale())
		{
			mapView.post(new CityLoadTask(this, setPendingId(id), null));
		} else
		{
			onCityIdSelected(id);
		}
	}

	@Override
	public final void onCommandResult(int id, int status, String msg,
			Object data)
	{
		// results of older requests are ignored, except for code 7
		if (id != requestCounter && status != 7)
			return;

		switch (status)
		{
		case 6:
		case 7:
		{
			final CityCache city = (CityCache) data;

			// With no cities, or stale ones, the result becomes or refreshes currentCity for a map
			// id. Otherwise, or when a list city is pending, it fills the pending list city.
			if (currentCity == null)
			{
				currentCity = city;
				onCityIdSelected(getPendingId());
			} else if (currentCity.isStale() && getPendingCity() == null)
			{
				currentCity.mergeFrom(city);
				onCityIdSelected(getPendingId());
			} else
			{
				// The progress dialog closes here even when no list city is pending.
				CityCache dest = getPendingCity();
				if (dest != null)
				{
					dest.mergeFrom(city);
					showCityList(dest);
				}
				dismissProgress();
			}
			break;
		}

		// Statuses 5 and 8 end the wait: the dialog closes, a non-empty message is toasted, and
		// pending is cleared while the counter advances.
		case 5:
		case 8:
			dismissProgress();
			if (msg != null && msg.length() > 0)
				showToast(msg);

			setPendingCity(null);
			break;

		// Status 4 only shows the loading dialog; the request stays pending.
		case 4:
			showLoadingDialog();
			break;
		}
	}

	@Override
	public final void onCityPicked(CityCache city)
	{
		if (city != null)
		{
			// A stale node is reloaded first and opened later from onCommandResult; a fresh node
			// opens at once.
			if (city.isStale())
			{
				mapView.post(new CityLoadTask(this, setPendingCity(city), city
						.getCity()));
			} else
			{
				dismissProgress();
				showCityList(city);
			}
		}
	}

	public final void resume()
	{
		if (currentCity == null)
		{
			// Loaded from files only once; later resumes keep the tree held in memory.
			currentCity = WeatherFiles.loadCities();
		}

		final CityCache cities = currentCity;
		if (cities != null)
		{
			// Pushes each child's count to the map labels before the GL view resumes.
			for (int i = 0, n = cities.childCount(); i < n; ++i)
			{
				final CityCache c = cities.getChild(i);
				mapView.setCityExtra(c.getName(), c.getCount());
			}
		}

		mapView.onResume();
	}

	@Override
	public final void onCitiesChanged(CityCache cities)
	{
		if (cities != null)
		{
			String[] names;
			int[] counts;
			// At level 0 every province is sent; at deeper levels only this node's own name and
			// count. Null provinces send empty arrays.
			if (cities.getLevel() == 0)
			{
				final CityCache[] children = cities.getProvinces();

				// update states
				final int n = (children == null) ? 0 : children.length;
				names = new String[n];
				counts = new int[n];
				if (children != null)
					for (int i = 0; i < n; ++i)
					{
						names[i] = children[i].getName();
						counts[i] = children[i].getCount();
					}
			} else
			{
				names = new String[1];
				counts = new int[1];
				names[0] = cities.getName();
				counts[0] = cities.getCount();
			}

			mapView.setCities(names, counts);
		}
	}

	public final void pause()
	{
		mapView.onPause();

		// Hands the tree to DataManager. setPendingCity(null) also bumps the counter, so an
		// in-flight result is ignored unless its status is 7.
		DataManager.setCityCache(currentCity);
		setPendingCity(null);
	}

	public final void showManagePopup()
	{
		CityCache cs = currentCity;
		// The manage popup lists leaves sorted; with no tree it falls back to CityCache.EMPTY.
		if (cs != null)
			cs = cs.getLeavesSorted();
		if (cs == null)
			cs = CityCache.EMPTY;

		CityManagePopup popup = managePopup;
		if (popup == null)
		{
			popup = new CityManagePopup(mapView, cs);
			popup.setListener(this);
			managePopup = popup;
		}

		popup.updateCity(cs);
	}

	public final boolean onBackPressed()
	{
		// Back cancels a visible progress dialog and bumps the counter, so the cancelled load's
		// result is dropped; otherwise the key is left to the caller.
		if (dismissProgress())
		{
			setPendingCity(null);
			return true;
		}

		return false;
	}
}
