/*
 * Paints the weekday header row, one name per column, centred in DAYS_PER_WEEK equal columns, with
 * weekend columns in the weekend color. The text size is fitted again on every paint from the
 * current cell size.
 */
package com.wellenix.weather.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.wellenix.lib.TextFitter;
import com.wellenix.lib.widget.CellPainter;
import com.wellenix.weather.data.calendar.LunarDate;
import com.wellenix.weather.data.calendar.LunarMonth;

final class WeekdayPainter implements CellPainter {

	private final CalendarTheme theme;
	private final Paint paint;

	WeekdayPainter(CalendarTheme theme) {
		this.theme = theme;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		paint = p;
	}

	@Override
	public final void paintCell(final int cw, final int ch, final int xo, final int yo, final int xm, final int ym,
			final Canvas canvas) {
		final int h = ch - yo - ym;
		// Column width after removing xo and xm; integer division drops the remainder, so the row
		// may end short of the right margin.
		final int aw = (cw - xo - xm) / LunarMonth.DAYS_PER_WEEK;
		final CalendarTheme td = theme;
		final float tsize = TextFitter.fitTextSize(td.weekdaySample, paint, td.weekdaySize, aw * td.horizontalScale, h * td.verticalScale,
				td.weekdayScale);

		Paint p = paint;

		p.setTextSize(tsize);

		// Weekend columns come from LunarDate, so they follow its week layout.
		int saturdayColumn = LunarDate.getWeekendColumn(0);
		int sundayColumn = LunarDate.getWeekendColumn(1);
		float x = xo;
		// Puts the baseline so the descent ends at the bottom of the area.
		float y = yo + h - p.descent();

		for (int i = 0; i < LunarMonth.DAYS_PER_WEEK; i++) {
			if (i == saturdayColumn || i == sundayColumn)
				p.setColor(td.colorWeekend);
			else
				p.setColor(td.colorWeekday);

			float tw = p.measureText(LunarDate.getWeekName(i));

			canvas.drawText(LunarDate.getWeekName(i), x + (aw - tw) / 2, y, p);
			x += aw;
		}
	}

}
