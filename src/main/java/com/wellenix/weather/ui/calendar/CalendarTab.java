/*
 * Calendar tab that also serves as the PageSlider's data adapter: page offsets are handed to
 * CalendarController, which builds and caches the month grids, and notifyDataChanged makes the
 * slider reload them. position holds the last selected offset, so time changes and the title act
 * on the visible page. The view fields and the controller stay set until onDestroy nulls them.
 */
package com.wellenix.weather.ui.calendar;

import android.content.Context;
import android.view.View;

import com.wellenix.lib.widget.CanvasPanel;
import com.wellenix.lib.widget.Label;
import com.wellenix.lib.widget.ObservableDataAdapter;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.ui.ToolbarController;
import com.wellenix.weather.ui.WeatherPage;

public final class CalendarTab extends ObservableDataAdapter implements WeatherPage {

	private final String title;
	private View view;
	private Label monthLabel;
	private CanvasPanel weekdayPanel;
	private PageSlider slider;
	/**
	 * Offset of the selected page from the current month; 0 until onPageSelected first runs.
	 */
	private int position;

	private CalendarController controller;

	public CalendarTab(Context context) {
		title = context.getString(R.string.tab_calendar);
		view = ThisApplication.inflateLayout(context, R.layout.tab_calendar);

		monthLabel = (Label) view.findViewById(R.id.labmonth);
		weekdayPanel = (CanvasPanel) view.findViewById(R.id.labWeekdays);

		slider = (PageSlider) view.findViewById(R.id.slider);
		slider.setAdapter(this);

		controller = new CalendarController(context);

		monthLabel.setClickable(true);
		monthLabel.setLongClickable(true);
		weekdayPanel.setClickable(true);
		weekdayPanel.setLongClickable(true);

		controller.bindWeekdays(weekdayPanel);
	}

	@Override
	public final View getView() {
		// Refreshes the stored current date; the result is ignored, and while no date of year 2000
		// or later is stored setTime returns false anyway.
		controller.onTimeChanged(position, TimeManager.getNow());
		return view;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final void attach(ToolbarController tc) {
		// The calendar button is the one handleClick reacts to.
		tc.showButton(ToolbarController.CALENDAR_BUTTON);
		tc.hideButton(ToolbarController.REFRESH_BUTTON);
	}

	@Override
	public final void update() {
		// A return from settings may bring a new week start: repaint the header, rebuild the pages.
		controller.bindWeekdays(weekdayPanel);
		notifyDataChanged();
	}

	@Override
	public final boolean handleClick(final int id, final View view) {
		if (id == ToolbarController.CALENDAR_BUTTON) {
			// Tells the slider's observers that the pages changed, so they are requested again.
			notifyDataChanged();
			return true;
		}

		return false;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onResume() {
		controller.bindWeekdays(weekdayPanel);
		notifyDataChanged();
	}

	@Override
	public final void onDestroy() {
		// Released at destroy, not pause, since onResume and the time callbacks still use them.
		// Observers are removed before the controller is released, so no data change reaches it
		// afterwards.
		clearObservers();

		controller.release();

		controller = null;
		view = null;
		monthLabel = null;
		weekdayPanel = null;
		slider = null;
	}

	@Override
	public final void onTimeChanged(TimeManager t) {
		// Reloads only when an already stored date actually changed, such as on a new day.
		if (controller.onTimeChanged(position, t.getCurrentTime())) {
			notifyDataChanged();
		}
	}

	@Override
	public final void onTimeIdle(TimeManager t) {
	}

	@Override
	public final View getPageView(final int pos, final int offset, View view) {
		if (view == null) {
			// A recycled view is rebound; only a missing one gets a new grid panel.
			view = CalendarController.createGridPanel(slider.getContext());
		}

		if (!controller.bindPage(view, pos)) {
			// No data for that month, so the slider gets no page.
			return null;
		}

		// The view id carries the page offset.
		view.setId(pos);

		return view;
	}

	@Override
	public final void onPageSelected(final int pos) {
		position = pos;
		// The title comes from the cached page when one exists.
		controller.showMonthTitle(monthLabel, pos);
	}
}
