/*
 * Supplies the slider with its tabs (weather, calendar and, unless disabled in preferences, map)
 * and routes events to them. Time changes and refreshes go to every page, while toolbar clicks go
 * only to the selected page. resume and pause add and remove this adapter as a toolbar click
 * handler, and destroy tears down every page.
 */
package com.wellenix.weather.ui;

import android.app.Activity;
import android.view.View;

import com.wellenix.lib.widget.ObservableDataAdapter;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeListener;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.ui.calendar.CalendarTab;
import com.wellenix.weather.ui.weather.WeatherTab;
import com.wellenix.weather.ui.weathermap.WeatherMapTab;

public final class WeatherPagerAdapter extends ObservableDataAdapter implements
		ClickHandler, TimeListener {

	private WeatherPage[] pages;

	private WeatherPage currentPage;

	private ToolbarController actionBar;

	/**
	 * Without the map only two pages exist, so a saved start page above 1 is reset to 0 and saved
	 * back.
	 */
	public WeatherPagerAdapter(Activity act, ToolbarController actionBar) {
		boolean disableMap = ThisApplication.getBoolPref(R.string.pref_tab_disable_map_key);
		WeatherPage pgs[] = new WeatherPage[disableMap ? 2 : 3];

		pgs[0] = new WeatherTab(act);
		pgs[1] = new CalendarTab(act);

		int sp = ThisApplication.getIntPref(R.string.pref_sp_key, 0);

		if (!disableMap) {
			pgs[2] = new WeatherMapTab(act);
		} else if (sp > 1) {
			ThisApplication.setStartPage(Integer.toString(0));
			sp = 0;
		}

		this.pages = pgs;
		this.actionBar = actionBar;

		PageSlider slider = (PageSlider) act.findViewById(R.id.slider);
		slider.setAdapter(this);
		slider.setInitialPage(sp);
		slider.setBackgroundColor(ThisApplication.getColorPref(R.string.pref_color_bg_key, R.color.bg_window));
	}

	private void clearSelection() {
		WeatherPage p = currentPage;

		if (p != null) {
			ToolbarController tb = actionBar;
		}
	}

	@Override
	public final View getPageView(int index, int offset, View convertView) {
		WeatherPage[] pgs = pages;
		
		// Wraps one step either way: with 3 pages, index 3 shows page 0 and -1 shows page 2.
		// Indexes further out are not handled.
		if (index >= pgs.length) {
			index = 0;
		} else if (index < 0) {
			index = pgs.length - 1;
		}

		View v = pgs[index].getView();

		if (v != null) {
			// The view id becomes the page index.
			v.setId(index);
		}

		return v;
	}

	@Override
	public final void onPageSelected(int index) {
		WeatherPage p = pages[index];

		if (currentPage != p) {
			clearSelection();
		}

		currentPage = p;

		actionBar.setTitle(p.getTitle());
		p.attach(actionBar);
	}

	/**
	 * Empty names are ignored; page 0 is always the WeatherTab, which selects the city before the
	 * slider returns to the first page.
	 */
	public final void setCityName(Activity act, String cityName) {
		if (cityName == null || cityName.length() <= 0) {
			return;
		}

		WeatherTab wp = (WeatherTab) pages[0];

		wp.selectCity(cityName);

		PageSlider slider = (PageSlider) act.findViewById(R.id.slider);
		slider.goToFirstPage();
	}

	@Override
	public final void onTimeIdle(TimeManager tm) {
		for (WeatherPage p : pages) {
			p.onTimeIdle(tm);
		}
	}

	@Override
	public final boolean handleClick(int id, View v) {
		// Returns false when no page has been selected yet.
		WeatherPage p = currentPage;
		return (p == null ? false : p.handleClick(id, v));
	}

	@Override
	public final void onTimeChanged(TimeManager tm) {
		actionBar.setTime(tm);

		for (WeatherPage p : pages) {
			p.onTimeChanged(tm);
		}
	}

	public final void refreshAll() {
		for (WeatherPage p : pages) {
			p.update();
		}
	}

	/**
	 * Each page is destroyed and its slot nulled; the adapter must not be used afterwards.
	 */
	public final void destroy() {
		clearObservers();

		WeatherPage[] pt = pages;
		for (int i = 0; i < pt.length; i++) {
			pt[i].onDestroy();
			pt[i] = null;
		}

		pages = null;
		currentPage = null;
		actionBar = null;
	}

	/**
	 * Registers for toolbar clicks again and re-attaches the selected page before resuming it.
	 */
	public final void resume() {
		actionBar.addClickHandler(this);

		WeatherPage p = currentPage;

		if (p != null) {
			p.attach(actionBar);
			p.onResume();
		}

	}

	public final void pause() {
		clearSelection();

		// Clicks stop reaching the pages until resume is called.
		actionBar.removeClickHandler(this);
	}

}
