/*
 * Paints one day cell, with the day number above the middle and the lunar text below, both centred
 * and colored from the shared CalendarTheme. Text sizes are fitted once with TextFitter and kept
 * in the two cached fields, so every later cell reuses the size found for the first cell drawn.
 * One Paint is reused, with its size and color set before each text.
 */
package com.wellenix.weather.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.wellenix.lib.TextFitter;
import com.wellenix.weather.data.calendar.LunarDate;

final class DayPainter {

	/**
	 * A size below 5 counts as not yet fitted, so the initial 0 triggers fitting on the first
	 * draw.
	 */
	float cachedDateSize;
	float cachedLunarSize;
	private final CalendarTheme theme;
	private final Paint paint;

	DayPainter(CalendarTheme theme) {
		this.theme = theme;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		paint = p;
	}

	final void drawDay(LunarDate ld, int month, Rect r, Canvas canvas) {
		final Paint p = paint;
		final CalendarTheme t = theme;

		final int lineSpacing = t.lineSpacing;
		final int w = r.width();
		final int h = r.height();
		final float textWidth = w * t.horizontalScale;
		// Each line gets half the scaled height minus the gap; for example h 100, verticalScale 1
		// and lineSpacing 10 give 45.
		final float textHeight = (h * t.verticalScale - lineSpacing) / 2.0f;
		final float left = r.left;
		final float top = r.top;

		float dateSize = cachedDateSize;

		if (dateSize < 5.0f) {
			dateSize = TextFitter.fitTextSize(t.dateSample, p, t.dateTextSize, textWidth, textHeight, t.textScale);
			cachedDateSize = dateSize;
		}

		float lunarSize = cachedLunarSize;

		if (lunarSize < 5.0f) {
			lunarSize = TextFitter.fitTextSize(t.lunarSample, p, t.lunarTextSize, textWidth, textHeight, t.textScale);
			cachedLunarSize = lunarSize;
		}

		// Days outside the page's month are drawn in colorOtherMonth, without the marker or the
		// weekend and festival colors.
		if (ld.getMonth() != month) {
			float x, y;
			String s;

			s = ld.getDayString();
			p.setTextSize(dateSize);
			x = left + (w - p.measureText(s)) / 2.0F;
			// Puts the baseline so the date's descent ends at the cell's middle.
			y = top + h / 2 - p.descent();

			p.setColor(t.colorOtherMonth);
			canvas.drawText(s, x, y, p);

			s = ld.getLunarDisplay();
			p.setTextSize(lunarSize);
			x = left + (w - p.measureText(s)) / 2F;
			// ascent is negative, so the top of the lunar text sits lineSpacing/2 below the
			// middle, e.g. top+55 for h 100 and spacing 10.
			y = top + (h + lineSpacing) / 2 - p.ascent();

			canvas.drawText(s, x, y, p);
		} else {
			if (ld.isMarked()) {
				p.setColor(t.colorToday);
				p.setStrokeWidth(1F);
				// Drawn before the text so the text stays on top; the paint style is never
				// changed, so the rectangle is filled.
				canvas.drawRoundRect(new RectF(left, top, left + w, top + h), t.cornerRadius, t.cornerRadius, p);
			}

			float x, y;
			String s;

			s = ld.getDayString();
			p.setTextSize(dateSize);
			x = left + (w - p.measureText(s)) / 2.0F;
			y = top + h / 2 - p.descent();

			if (ld.isWeekend())
				p.setColor(t.colorWeekend);
			else
				p.setColor(t.colorDate);

			canvas.drawText(s, x, y, p);

			s = ld.getLunarDisplay();
			p.setTextSize(lunarSize);
			x = left + (w - p.measureText(s)) / 2F;
			y = top + (h + lineSpacing) / 2 - p.ascent();

			if (ld.isSpecial()) {
				p.setColor(t.colorSpecial);
			} else if (ld.isFirstDay()) {
				p.setColor(t.colorLunarFirstDay);
			} else {
				p.setColor(t.colorLunarText);
			}

			canvas.drawText(s, x, y, p);
		}
	}

}
