/*
 * Maps slider offsets to absolute month indexes through MonthIndex, builds MonthPage renderers for
 * grid panels and caches drawn pages in a SparseArray keyed by that index. A page enters the cache
 * only through cachePage after a frame, and only if it lies within STEP months of the current
 * month. bindWeekdays and onTimeChanged remove entries, so later bindPage calls build new pages.
 * release must come last, since it nulls every field.
 */
package com.wellenix.weather.ui.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;

import com.wellenix.lib.widget.CanvasPanel;
import com.wellenix.lib.widget.GridPanel;
import com.wellenix.lib.widget.Label;
import com.wellenix.weather.R;
import com.wellenix.weather.data.calendar.LunarDate;
import com.wellenix.weather.data.calendar.LunarText;

final class CalendarController {

	private static final int NONE = -1;
	private static final int STEP = 1;
	private static final int SPAN_MONTHS = STEP * 2 + 1;

	/**
	 * Maps an absolute month index to its MonthPage; the raw SparseArray needs the casts below.
	 */
	private SparseArray pageCache;
	private MonthIndex monthIndex;
	private DayPainter dayPainter;
	private WeekdayPainter weekdayPainter;

	static View createGridPanel(Context context) {
		GridPanel view = new GridPanel(context, (byte) 0);

		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_border_panel);
		view.setPadding(padding, 0, padding, padding);
		view.setClickable(true);

		return view;
	}

	CalendarController(Context context) {
		pageCache = new SparseArray(SPAN_MONTHS);
		monthIndex = new MonthIndex();
		CalendarTheme theme = new CalendarTheme(context);
		dayPainter = new DayPainter(theme);
		weekdayPainter = new WeekdayPainter(theme);
	}

	final void release() {
		pageCache.clear();

		pageCache = null;
		weekdayPainter = null;
		dayPainter = null;
		monthIndex = null;
	}

	final void cachePage(MonthPage page) {
		int position = page.getPosition();
		// Example: with the current month at index N, a page at N+1 gives relative 1 and is kept,
		// while one at N+2 gives 2 and is not cached.
		int relative = monthIndex.toRelative(position);

		// only pages next to the current month are kept
		if (relative >= -STEP && relative <= STEP) {
			pageCache.put(position, page);
		}
	}

	final boolean onTimeChanged(int pos, Time t) {
		// Taken before setTime, so the entry removed is the page at pos relative to the previous
		// current month.
		int position = monthIndex.toAbsolute(pos);

		if (monthIndex.setTime(t)) {
			pageCache.delete(position);
			return true;
		}

		return false;
	}

	final void bindWeekdays(View view) {
		CanvasPanel panel = (CanvasPanel) view;
		panel.setRenderer(weekdayPainter);
		panel.invalidate();

		pageCache.clear();
	}

	final void showMonthTitle(Label textView, int pos) {
		int position = monthIndex.toAbsolute(pos);
		MonthPage page = (MonthPage) pageCache.get(position);

		if (page != null) {
			textView.setText(page.getTitle());
		} else {
			// Not cached: build the header from the first day of that month instead.
			int month = MonthIndex.monthOf(position);
			int year = MonthIndex.yearOf(position);

			Time time = new Time();
			time.year = year;
			time.month = month;
			time.monthDay = 1;
			time.normalize(true);

			LunarDate date = new LunarDate(time);
			textView.setText(LunarText.getDateHeader(date));
		}
	}

	final boolean bindPage(View view, int pos) {
		final MonthIndex index = monthIndex;
		final int position = index.toAbsolute(pos);
		MonthPage page = (MonthPage) pageCache.get(position);

		if (page == null) {
			final int y = MonthIndex.yearOf(position);
			final int m = MonthIndex.monthOf(position);
			// The day to mark, or -1 when this is not the current month; a new page is cached
			// later through onFrameEnd, not here.
			final int d = index.indexOfDay(y, m);
			page = MonthPage.create(position, y, m, d, this, dayPainter);

			if (page == null) {
				// No lunar data for this month: the view keeps whatever renderer it had.
				return false;
			}
		}

		GridPanel panel = (GridPanel) view;
		panel.setRenderer(page);

		return true;
	}

	private static boolean isAdjacent(int p) {
		return p >= -STEP && p <= STEP;
	}

}
