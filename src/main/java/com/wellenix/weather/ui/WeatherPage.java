/*
 * One pager tab: supplies view and title, gets time, click and lifecycle calls, binds to the
 * toolbar.
 */
package com.wellenix.weather.ui;

import android.view.View;

import com.wellenix.weather.data.TimeListener;

public interface WeatherPage extends TimeListener, ClickHandler {
	
	void update();

	String getTitle();

	void onResume();

	void onPause();

	View getView();

	void onDestroy();

	void attach(ToolbarController actionBar);

}
