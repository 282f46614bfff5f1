/*
 * GridRenderer for one month grid: the GridPanel calls drawCell for each cell, which looks up the
 * LunarDate and hands it to the shared DayPainter, and onFrameEnd then offers the page to the
 * controller's cache. create returns null when LunarMonth has no data for the month.
 */
package com.wellenix.weather.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.Time;

import com.wellenix.lib.widget.GridRenderer;
import com.wellenix.weather.data.calendar.LunarDate;
import com.wellenix.weather.data.calendar.LunarMonth;
import com.wellenix.weather.data.calendar.LunarText;

final class MonthPage implements GridRenderer {

	private final int position;
	private LunarMonth month;
	private CalendarController controller;
	private DayPainter painter;

	static MonthPage create(final int position, final int year, final int month, final int day,
			final CalendarController controller, final DayPainter p) {
		final LunarMonth lm = LunarMonth.ofMonth(year, month);
		if (lm != null) {
			// day is -1 when the page is not the current month.
			lm.markDay(day);
			return new MonthPage(position, controller, lm, p);
		}
		return null;
	}

	/**
	 * Builds the same header that CalendarController.showMonthTitle makes for an uncached month.
	 */
	static String monthTitle(int year, int month) {
		Time time = new Time();
		time.year = year;
		time.month = month;
		time.monthDay = 1;
		time.normalize(true);

		LunarDate date = new LunarDate(time);

		return LunarText.getDateHeader(date);
	}

	MonthPage(final int position, final CalendarController controller, final LunarMonth m, DayPainter p) {
		this.position = position;
		this.controller = controller;
		month = m;
		painter = p;
	}

	@Override
	public final void onFrameEnd() {
		controller.cachePage(this);
	}

	@Override
	public final void drawCell(int row, int col, Rect r, Canvas c) {
		final LunarMonth m = month;
		LunarDate ld = m.getDateAt(row, col);
		// Passing the page's month lets the painter tell apart days that belong to other months.
		painter.drawDay(ld, m.getMonth(), r, c);
	}

	final int getPosition() {
		return position;
	}

	final String getTitle() {
		return month.getTitle();
	}

}
