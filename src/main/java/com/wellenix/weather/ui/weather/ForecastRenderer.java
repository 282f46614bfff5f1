/*
 * Paints a multi-day forecast board: per-day columns with date, weekday and day and night icons,
 * plus a chart of day and night temperatures drawn as lines, dots and labels. The caller resets
 * the min/max bounds, then calls drawDay and addTemperatures for each day, and finally calls
 * drawChart. drawChart needs the icon and baseline positions cached by the first drawDay and the
 * bounds gathered by addTemperatures. Text sizes, line height, board height and icon size are
 * computed on first use and kept; a float below 1 or a height of 0 means not yet computed. Icons
 * are decoded once per resource id into a cache that recycleBitmaps frees.
 */
package com.wellenix.weather.ui.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.wellenix.lib.TextFitter;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.weather.WeatherInfo;

final class ForecastRenderer {
    private final ThemeConfig style;
    private Paint paint;
    private RectF rect;

    /**
     * Grays a bitmap and then scales its RGB to 90%; used for past and current day icons.
     */
    private ColorMatrixColorFilter grayFilter;
    /**
     * Like the other cached floats here, this is recomputed only while below 1 and is never reset,
     * so the first layout fixes it.
     */
    float cachedTempSize;
    float cachedWeekdayTextSize;
    float cachedDateTextSize;
    float cachedIconY;
    /**
     * Zero until computeBoardHeight stores a positive height.
     */
    int boardHeight;
    /**
     * Set by computeBoardHeight, so drawDay draws zero-sized icons if it runs before that.
     */
    float iconSize;
    float cachedLineHeight;
    float cachedBaseline;

    /**
     * 12 slots = 6 days times a day/night pair, each packed as withDimFlag describes.
     */
    private int[] packedTemps;
    /**
     * Range of the temperatures added since the last resetBounds. Both fields start at 0 before
     * the first reset, and drawChart scales the chart to this range.
     */
    private int maxTemp;
    private int minTemp;
    /**
     * Maps a resource id to its decoded Bitmap. recycleBitmaps sets it to null, so loadIcon must
     * not run after that.
     */
    private SparseArray bitmapCache;

    ForecastRenderer(Context context) {
        this.style = new ThemeConfig(context);
        this.bitmapCache = new SparseArray();
        this.rect = new RectF();
        this.packedTemps = new int[12];

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(false);
        p.setStyle(Paint.Style.FILL);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        this.paint = p;

        ColorMatrix grayMatrix = new ColorMatrix();
        // Saturation 0 turns every colour to its gray level.
        grayMatrix.setSaturation(0.0f);

        // Row-major 4x5 matrix with 0.9 on the red, green and blue diagonal (indices 0, 6, 12),
        // alpha at 1 (index 18), and no offsets.
        float[] values = new float[20];
        values[0] = 0.9f;
        values[12] = 0.9f;
        values[6] = 0.9f;
        values[18] = 1.0f;

        ColorMatrix dimMatrix = new ColorMatrix(values);
        // postConcat applies the dimming after the desaturation, giving gray at 90% brightness.
        grayMatrix.postConcat(dimMatrix);

        this.grayFilter = new ColorMatrixColorFilter(grayMatrix);
    }

    /**
     * Temperature line height plus the spacing gap. Once cached, later textSize arguments are
     * ignored.
     */
    private float measureLineHeight(float textSize) {
        // Uses the same cache as the inline computation in drawChart, so whichever runs first
        // fixes the value.
        float lineHeight = this.cachedLineHeight;
        if (lineHeight < 1.0F) {
            Paint paint = this.paint;
            paint.setTextSize(textSize);
            lineHeight = paint.descent() - paint.ascent() + this.style.spacing;
            this.cachedLineHeight = lineHeight;
        }
        return lineHeight;
    }

    private static int stripDimFlag(int packed) {
        // Keeps the low 24 bits, which hold the value without the flag.
        return 0xFFFFFF & packed;
    }

    private static boolean isDimmed(int packed) {
        // True when any bit above the low 24 is set; withDimFlag only ever sets bit 24.
        return (~0xFFFFFF & packed) != 0;
    }

    /**
     * The low 24 bits read back as a signed temperature, so -5 packed returns -5.
     */
    private static int valueOf(int packed) {
        // Shifting left 8 and then arithmetic right 8 sign-extends bit 23, so 0xFFFFFB comes back
        // as -5.
        return (packed << 8) >> 8;
    }

    // The low 24 bits hold the value, bit 24 marks an entry drawn dimmed.
    private static int withDimFlag(int value, boolean dimmed) {
        // Example: -5 dimmed is 0xFFFFFB combined with 0x01000000, giving 0x01FFFFFB.
        return stripDimFlag(value) | (dimmed ? 0x01000000 : 0);
    }

    /**
     * Fits the dateSample text to columnWidth * textWidthScale by dateTextSize once; later widths
     * do not refit.
     */
    private float measureDateTextSize(int columnWidth) {
        float dateTextSize = this.cachedDateTextSize;
        if (dateTextSize < 1.0F) {
            dateTextSize = TextFitter.fitTextSize(
                    this.style.dateSample,
                    this.paint,
                    this.style.dateTextSize,
                    columnWidth * this.style.textWidthScale,
                    this.style.dateTextSize,
                    this.style.textGrowthLimit);
            this.cachedDateTextSize = dateTextSize;
        }
        return dateTextSize;
    }

    /**
     * Same once-only fit as the date size, using weekdaySample and weekdayTextSize against
     * columnWidth scaled by textWidthScale.
     */
    private float measureWeekdayTextSize(int columnWidth) {
        float weekdayTextSize = this.cachedWeekdayTextSize;
        if (weekdayTextSize < 1.0F) {
            weekdayTextSize = TextFitter.fitTextSize(
                    this.style.weekdaySample,
                    this.paint,
                    this.style.weekdayTextSize,
                    columnWidth * this.style.textWidthScale,
                    this.style.weekdayTextSize,
                    this.style.textGrowthLimit);
            this.cachedWeekdayTextSize = weekdayTextSize;
        }
        return weekdayTextSize;
    }

    /**
     * Same once-only fit for temperatures, sharing cachedTempSize with the inline fit in
     * drawChart.
     */
    private float measureTempSize(int columnWidth) {
        float tempSize = this.cachedTempSize;
        if (tempSize < 1.0F) {
            tempSize = TextFitter.fitTextSize(
                    this.style.tempSample,
                    this.paint,
                    this.style.tempTextSize,
                    columnWidth * this.style.textWidthScale,
                    this.style.tempTextSize,
                    this.style.textGrowthLimit);
            this.cachedTempSize = tempSize;
        }
        return tempSize;
    }

    /**
     * The first call clamps the first argument to maxBoardHeight and stores it. Any later call
     * returns that stored value and ignores both arguments.
     */
    final int computeBoardHeight(int availableHeight, int columnWidth) {
        int height = this.boardHeight;
        boolean computed = height > 0;

        if (computed) {
            return height;
        }

        int maxHeight = this.style.maxBoardHeight;
        if (availableHeight > maxHeight) {
            availableHeight = maxHeight;
        }
        // Only a positive stored height marks the work as done, so an available height of 0 or
        // less is stored but recomputed on the next call, together with the icon size.
        this.boardHeight = availableHeight;

        // Example: columnWidth 100 and iconScale 0.5 give 50, capped at maxIconSize.
        this.iconSize = (int) (columnWidth * this.style.iconScale);
        // The product is truncated to an int before this cap is applied.
        if (this.iconSize > this.style.maxIconSize) {
            this.iconSize = this.style.maxIconSize;
        }

        return availableHeight;
    }

    final Bitmap loadIcon(int resId) {
        // Id 0 returns null without touching the cache.
        if (resId == 0) {
            return null;
        }

        Bitmap bitmap = (Bitmap) this.bitmapCache.get(resId);
        // Only successful decodes are cached, so an id that fails to load is retried on every
        // call.
        if (bitmap == null) {
            bitmap = ThisApplication.loadRawBitmap(resId);
            if (bitmap != null) {
                this.bitmapCache.append(resId, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Every cached bitmap is recycled, including any that loadIcon returned to a caller such as an
     * ImageView, and the cache is then dropped for good.
     */
    final void recycleBitmaps() {
        SparseArray cache = this.bitmapCache;
        int count = cache.size();

        for (int i = 0; i < count; ++i) {
            ((Bitmap) cache.valueAt(i)).recycle();
        }

        cache.clear();
        this.bitmapCache = null;
    }

    // Integer.MAX_VALUE means no temperature; it is stored as 0x800000, which no packed
    // temperature takes (0xFFFFFF is -1°).
    final void addTemperatures(int index, int dayTemp, boolean dayDimmed, int nightTemp, boolean nightDimmed) {
        int maskedTemp1;
        if (dayTemp != Integer.MAX_VALUE) {
            // Only present temperatures widen the min/max range that drawChart scales to.
            if (dayTemp > this.maxTemp) {
                this.maxTemp = dayTemp;
            }
            if (dayTemp < this.minTemp) {
                this.minTemp = dayTemp;
            }
            maskedTemp1 = stripDimFlag(dayTemp);
        } else {
            maskedTemp1 = 0x800000;
        }

        int maskedTemp2;
        if (nightTemp != Integer.MAX_VALUE) {
            if (nightTemp > this.maxTemp) {
                this.maxTemp = nightTemp;
            }
            if (nightTemp < this.minTemp) {
                this.minTemp = nightTemp;
            }
            maskedTemp2 = stripDimFlag(nightTemp);
        } else {
            maskedTemp2 = 0x800000;
        }

        // The day value goes in the even slot and the night value in the odd slot, so index must
        // be 0 to 5 to fit the 12 slots.
        this.packedTemps[index * 2] = withDimFlag(maskedTemp1, dayDimmed);
        this.packedTemps[(index * 2) + 1] = withDimFlag(maskedTemp2, nightDimmed);
    }

    /**
     * Draws the day values as one polyline and the night values as another across the given number
     * of columns, then a dot and a label for each value. Values map linearly, so the maximum lands
     * at iconY + spacing + lineHeight and the minimum at bottomLimit, which leaves one text line
     * for a label above the top value and below the bottom one.
     */
    final void drawChart(Canvas canvas, int days, int x, int width) {
        ThemeConfig st = this.style;
        int spacing = st.spacing;
        float tempSize = this.cachedTempSize;
        // Same fit as measureTempSize, done inline and sharing its cache.
        if (tempSize < 1.0F) {
            tempSize = TextFitter.fitTextSize(st.tempSample, this.paint, st.tempTextSize,
                    width * st.textWidthScale, st.tempTextSize, st.textGrowthLimit);
            this.cachedTempSize = tempSize;
        }
        float lineHeight = this.cachedLineHeight;
        if (lineHeight < 1.0F) {
            Paint p = this.paint;
            p.setTextSize(tempSize);
            lineHeight = p.descent() - p.ascent() + this.style.spacing;
            this.cachedLineHeight = lineHeight;
        }
        // Both positions are cached by the first drawDay; before that call they are 0.
        float iconY = this.cachedIconY;
        float baseline = this.cachedBaseline;
        // Lowest plotted y: one line plus spacing above the baseline, leaving room for the night
        // label of the minimum.
        float bottomLimit = baseline - lineHeight - spacing;
        float minT = this.minTemp;
        // Example: baseline 400, iconY 100, spacing 4 and lineHeight 20 leave 252 px. With min 10
        // and max 24, scale is 18 and 24 plots at 376 - 252 = 124.
        float scale = (baseline - iconY - (spacing + lineHeight) * 2.0F)
                / (this.maxTemp - minT);
        Paint paint = this.paint;
        int[] temps = this.packedTemps;

        int centerX = x + (width / 2);
        // Only the first day's day value is checked for presence; the result gates that day's
        // segment, dot and label.
        int firstDay = temps[0];
        int tempValue1 = valueOf(firstDay);
        boolean firstDayPresent = stripDimFlag(firstDay) != 0x800000;
        boolean daySegmentDimmed = isDimmed(firstDay);

        if (days > 1) {
            float y1 = bottomLimit - (tempValue1 - minT) * scale;
            int dayLineColor = st.dayLineColor;
            int nightLineColor = st.nightLineColor;
            int dimColor = st.dimmedColor;

            paint.setStrokeWidth(st.lineWidth);
            float currentX1 = centerX;
            // Each segment joins the centres of columns i-1 and i, coloured by the dim flag of its
            // starting day.
            for (int i = 1; i < days; ++i) {
                int tempVal = temps[i * 2];
                int validHigh = valueOf(tempVal);
                float y2 = bottomLimit - (validHigh - minT) * scale;

                float nextX = currentX1 + width;
                // Skips only the segment that leaves day 0 when its day temperature is missing.
                if (firstDayPresent || i > 1) {
                    paint.setColor(daySegmentDimmed ? dimColor : dayLineColor);
                    canvas.drawLine(currentX1, y1, nextX, y2, paint);
                }

                // The end point's flag sets the colour of the next segment.
                daySegmentDimmed = isDimmed(tempVal);
                y1 = y2;
                currentX1 = nextX;
            }

            // The night polyline follows the same steps but has no presence check.
            float currentX2 = centerX;
            int firstNightVal = temps[1];
            int firstNightValue = valueOf(firstNightVal);
            boolean nightSegmentDimmed = isDimmed(firstNightVal);
            float y3 = bottomLimit - (firstNightValue - minT) * scale;
            for (int k = 1; k < days; ++k) {
                int nextNightVal = temps[(k * 2) + 1];
                int nextNightValue = valueOf(nextNightVal);
                float y4 = bottomLimit - (nextNightValue - minT) * scale;
                float nextX2 = currentX2 + width;

                paint.setColor(nightSegmentDimmed ? dimColor : nightLineColor);
                canvas.drawLine(currentX2, y3, nextX2, y4, paint);

                nightSegmentDimmed = isDimmed(nextNightVal);
                y3 = y4;
                currentX2 = nextX2;
            }
        }

        int labelGap = 2 * spacing;
        int dayLabelColor = st.highTempColor;
        int nightLabelColor = st.lowTempColor;
        int dimFontColor = st.dimmedColor;
        int circleColor = st.dotColor;
        int circleRadius = st.dotRadius;
        // Set once before the loop, because the ascent and descent read inside the loop depend on
        // this size.
        paint.setTextSize(tempSize);

        // One pass per column: two dots and two labels centred on centerX, which then moves one
        // column width to the right.
        for (int i = 0; i < days; ++i) {
            int daTemp = temps[i * 2];
            int niTemp = temps[(i * 2) + 1];
            boolean dayDimmed = isDimmed(daTemp);
            int daValid = valueOf(daTemp);
            float daY = bottomLimit - (daValid - minT) * scale;
            boolean nightDimmed = isDimmed(niTemp);
            int niValid = valueOf(niTemp);
            float niY = bottomLimit - (niValid - minT) * scale;

            // Dots use dotColor unless dimmed; the labels below use separate high and low colours.
            paint.setColor(dayDimmed ? dimFontColor : circleColor);
            if (firstDayPresent || i > 0) {
                canvas.drawCircle(centerX, daY, circleRadius, paint);
            }

            paint.setColor(nightDimmed ? dimFontColor : circleColor);
            canvas.drawCircle(centerX, niY, circleRadius, paint);

            // Example for the day label: dot at y 124, descent 4 and spacing 4 put its baseline at
            // 124 - 12 = 112.
            float descent = paint.descent();
            // Day labels sit above the dot and night labels below it, each 2 * spacing away plus
            // descent or ascent.
            float tempYOffset = daY - (descent + labelGap);
            String tempStr = WeatherInfo.formatShortTemp(daValid);
            paint.setColor(dayDimmed ? dimFontColor : dayLabelColor);

            if (firstDayPresent || i > 0) {
                // Subtracting half the measured width centres the label on the column.
                canvas.drawText(tempStr, centerX - paint.measureText(tempStr) / 2.0F,
                        tempYOffset, paint);
            }

            float ascent = paint.ascent();
            // ascent is negative, so with ascent -15 and spacing 4 the night label baseline sits
            // 23 px below the dot.
            float nightYOffset = niY + (-ascent + labelGap);
            tempStr = WeatherInfo.formatShortTemp(niValid);
            paint.setColor(nightDimmed ? dimFontColor : nightLabelColor);
            canvas.drawText(tempStr, centerX - paint.measureText(tempStr) / 2.0F,
                    nightYOffset, paint);

            centerX += width;
        }
    }

    final void drawSeparator(Canvas canvas, int startX, int endX, int startY, int endY) {
        Paint p = this.paint;
        // Colour and width stay on the shared paint until the next draw sets its own.
        p.setColor(this.style.separatorColor);
        p.setStrokeWidth(this.style.separatorWidth);
        canvas.drawLine(startX, startY, endX, endY, p);
    }

    /**
     * Draws one column from the top down: the date, the weekday, the day icon, and the night icon
     * aligned to the bottom of totalHeight. The first call caches cachedIconY and cachedBaseline,
     * which drawChart uses to bound the chart. labels needs at least two entries, and iconSize
     * must already be set.
     */
    final void drawDay(WeatherInfo wx, Canvas c, int x, int width, int y, int totalHeight) {
        Paint p = this.paint;
        ThemeConfig st = this.style;
        String[] labels = wx.getDayLabels();
        int iconDay = ThemeConfig.getWeatherIcon(wx.getIcon(false), false);
        int iconNight = ThemeConfig.getWeatherIcon(wx.getIcon(true), true);

        boolean pastDay = wx.isPast();
        // Past days draw their text in the dimmed colour.
        p.setColor(pastDay ? st.dimmedColor : st.textColor);
        p.setStrokeWidth(1.0F);

        int spacing = st.spacing;
        RectF r = this.rect;

        float currentY = y + spacing;
        float dateTextSize = this.cachedDateTextSize;
        if (dateTextSize < 1.0F) {
            dateTextSize = TextFitter.fitTextSize(st.dateSample, this.paint,
                    st.dateTextSize, width * st.textWidthScale, st.dateTextSize, st.textGrowthLimit);
            this.cachedDateTextSize = dateTextSize;
        }

        p.setTextSize(dateTextSize);
        // Subtracting the negative ascent moves from the top of the line down to its baseline.
        currentY -= p.ascent();
        c.drawText(labels[0], x + (width - p.measureText(labels[0])) / 2.0F, currentY, p);

        currentY += p.descent() + spacing;
        float weekdayTextSize = this.cachedWeekdayTextSize;
        if (weekdayTextSize < 1.0F) {
            weekdayTextSize = TextFitter.fitTextSize(st.weekdaySample, this.paint,
                    st.weekdayTextSize, width * st.textWidthScale, st.weekdayTextSize, st.textGrowthLimit);
            this.cachedWeekdayTextSize = weekdayTextSize;
        }

        p.setTextSize(weekdayTextSize);
        currentY -= p.ascent();
        c.drawText(labels[1], x + (width - p.measureText(labels[1])) / 2.0F, currentY, p);

        // Leaves three spacings between the weekday text and the day icon, whose top is currentY.
        currentY += p.descent() + (spacing * 3);
        float iconSize = this.iconSize;
        float iconX = x + ((width - iconSize) / 2);

        r.set(iconX, currentY, iconX + iconSize, currentY + iconSize);
        // The day icon is grayed for past and current days; the night icon below is grayed only
        // for past days.
        p.setColorFilter(!pastDay && !wx.isCurrent() ? null : this.grayFilter);

        Bitmap dayIcon = loadIcon(iconDay);
        if (dayIcon != null) {
            c.drawBitmap(dayIcon, null, r, p);
        }

        // Bottom of the day icon plus one spacing, plus one more spacing, kept as the chart's top
        // reference on the first call only.
        float nextY = spacing + iconSize + spacing;
        nextY += currentY;

        if (this.cachedIconY < 1.0F) {
            this.cachedIconY = nextY;
        }

        // The night icon top sits iconSize above the column bottom. Example: y 0, totalHeight 300,
        // iconSize 50 and spacing 4 give top 250 and baseline 242.
        nextY = y + totalHeight - iconSize;
        if (this.cachedBaseline < 1.0F) {
            this.cachedBaseline = nextY - spacing - spacing;
        }

        r.top = nextY;
        r.bottom = nextY + iconSize;

        p.setColorFilter(pastDay ? this.grayFilter : null);

        Bitmap nightIcon = loadIcon(iconNight);
        if (nightIcon != null) {
            c.drawBitmap(nightIcon, null, r, p);
        }

        // Clears the filter so later draws with the shared paint are not grayed.
        p.setColorFilter(null);
    }

    final void resetBounds() {
        // Sentinels chosen so that the first added temperature replaces both bounds; call this
        // before each round of addTemperatures.
        this.maxTemp = -9999;
        this.minTemp = 9999;
    }
}
