/*
 * Binds the action bar's menu, refresh and calendar buttons and the time and title labels,
 * colouring them from preferences. Each button's id is replaced by one of the public constants, so
 * handlers get those small ids. Clicks go to registered ClickHandlers in the order they were
 * added, until one returns true. After release the controller must not be used again.
 */
package com.wellenix.weather.ui;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.wellenix.lib.widget.Label;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ToolbarController implements View.OnClickListener {

	public static final int MENU_BUTTON = 0;
	public static final int REFRESH_BUTTON = 1;
	public static final int CALENDAR_BUTTON = 2;

	private ArrayList listeners = new ArrayList();
	private SparseArray buttons = new SparseArray(3);

	private Label timeLabel;
	private Label titleLabel;

	public ToolbarController(Activity activity) {
		View ab = activity.findViewById(R.id.actionbar);
		
		bindButton(MENU_BUTTON, R.id.menu, ab);
		bindButton(REFRESH_BUTTON, R.id.refresh, ab);
		bindButton(CALENDAR_BUTTON, R.id.calendar, ab);

		Label tb = (Label) activity.findViewById(R.id.timebar);
		
		timeLabel = tb;
		titleLabel = (Label)ab.findViewById(R.id.title);
		
		tb.enableAutoSize();
		
		int bgc = ThisApplication.getColorPref(R.string.pref_color_tab_key, R.color.bg_toolbar);
		
		ab.setBackgroundColor(bgc);
		tb.setBackgroundColor(bgc);
		tb.setTextColor(ThisApplication.getColorPref(R.string.pref_color_timebar_key, R.color.text_timebar));
	}

	/**
	 * Overwriting the view id is what lets onClick report MENU_BUTTON, REFRESH_BUTTON or
	 * CALENDAR_BUTTON. Buttons start hidden until showButton is called.
	 */
	private void bindButton(int id, int idRes, View parent) {
		View button = parent.findViewById(idRes);

		button.setOnClickListener(this);
		button.setVisibility(View.GONE);
		button.setId(id);

		buttons.append(id, button);
	}

	/**
	 * Nulls the lists and labels, so any later call to this controller will fail.
	 */
	public final void release() {
		listeners.clear();
		listeners = null;

		buttons.clear();
		buttons = null;

		timeLabel = null;
		titleLabel = null;
	}

	/**
	 * Unknown ids are ignored.
	 */
	public final void showButton(int id) {
		View button = (View) buttons.get(id);

		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
	}

	public final void setTime(TimeManager tm) {
		timeLabel.setText(tm.getLunarDateText());
	}

	public final void setTitle(String title) {
		titleLabel.setText(title);
	}

	public final void hideButton(int id) {
		View button = (View) buttons.get(id);

		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Null and duplicate handlers are ignored, so each handler is called at most once per click.
	 */
	public final void addClickHandler(ClickHandler p) {
		if (p != null && !listeners.contains(p)) {
			listeners.add(p);
		}
	}

	public final void removeClickHandler(ClickHandler p) {
		if (p != null) {
			listeners.remove(p);
		}
	}

	/**
	 * Handlers are asked in the order they were added; the first to return true ends the loop.
	 */
	@Override
	public final void onClick(View v) {
		for (Iterator<ClickHandler> p = listeners.iterator(); p.hasNext();) {
			if (p.next().handleClick(v.getId(), v))
				break;
		}
	}

}
