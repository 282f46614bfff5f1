/*
 * Draws one or two strings centred on a reusable 128 by 32 ARGB bitmap. renderLabel creates the
 * bitmap lazily, fits the text size once to the theme's testString, then clears and redraws the
 * same bitmap on every call. The returned Bitmap is therefore the same object each time, and the
 * next call replaces its contents. The primary text uses the title colour and the secondary text
 * the marker colour, with titlePadding between them. release recycles the bitmap, and the next
 * renderLabel creates a fresh one.
 */
package com.wellenix.weather.ui.citypicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.wellenix.lib.TextFitter;

final class TextBitmapRenderer {
    final MapTheme theme;
    final Paint primaryPaint;
    final Paint secondaryPaint;
    final Canvas canvas;
    Bitmap bitmap;
    /**
     * Text size shared by every label; a value below 1 means it has not been fitted yet.
     */
    float cachedTextSize;

    static final int BITMAP_WIDTH = 128;
    static final int BITMAP_HEIGHT = 32;

    TextBitmapRenderer(MapTheme theme) {
        this.theme = theme;
        this.primaryPaint = new Paint();
        this.secondaryPaint = new Paint();
        this.canvas = new Canvas();

        configurePaint(primaryPaint, theme.titleColor);
        configurePaint(secondaryPaint, theme.markerColor);
    }

    /**
     * Both paints get identical antialiased bold fill settings; only the colour differs.
     */
    private static void configurePaint(Paint paint, int color) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setStrokeWidth(1.0f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Lays out and draws onto whatever bitmap the canvas currently holds, with the same centring
     * as renderLabel; it neither creates nor clears a bitmap, so one must already be bound.
     */
    private void drawTexts(String primaryText, String secondaryText, float textSize) {
        final Paint primary = primaryPaint;
        final Paint secondary = secondaryPaint;

        primary.setTextSize(textSize);
        secondary.setTextSize(textSize);

        final float spacing = theme.titlePadding;
        final float primaryWidth = primary.measureText(primaryText);
        final float secondaryWidth = secondaryText == null ? 0.0f
                : secondary.measureText(secondaryText);
        final int totalWidth = (int) (primaryWidth
                + (secondaryText != null ? spacing + secondaryWidth : 0.0f));
        final int textHeight = (int) (primary.descent() - primary.ascent());
        // Centres the text line vertically: with ascent -12 and descent 4 the height is 16, so the
        // baseline is (32 - 16) / 2 + 12 = 20.
        final float y = (BITMAP_HEIGHT - textHeight) / 2.0f - primary.ascent();
        final float startX = (BITMAP_WIDTH - totalWidth) / 2.0f;

        canvas.drawText(primaryText, startX, y, primary);

        if (secondaryText != null) {
            canvas.drawText(secondaryText, startX + primaryWidth + spacing, y, secondary);
        }
    }

    final Bitmap renderLabel(String primaryText, String secondaryText) {
        final MapTheme style = this.theme;

        Bitmap bmp = this.bitmap;
        // The canvas is rebound only when a bitmap is created, which also happens on the first
        // call after release.
        if (bmp == null) {
            bmp = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bmp);
            this.bitmap = bmp;
        }

        float textSize = cachedTextSize;
        // Fitted against testString rather than the actual texts, so all labels share one size,
        // and later calls reuse it.
        if (textSize < 1.0F) {
            final int maxSize = style.getTitleSize();
            textSize = TextFitter.fitTextSize(style.testString, primaryPaint, maxSize, BITMAP_WIDTH, BITMAP_HEIGHT, 2.0F);
            cachedTextSize = textSize;
        }

        // The bitmap is reused, so the previous label must be wiped before drawing.
        bmp.eraseColor(Color.TRANSPARENT);

        final Paint primary = primaryPaint;
        final Paint secondary = secondaryPaint;

        primary.setTextSize(textSize);
        secondary.setTextSize(textSize);

        final float spacing = style.titlePadding;
        final float primaryWidth = primary.measureText(primaryText);
        final float secondaryWidth = secondaryText == null ? 0.0f : secondary.measureText(secondaryText);
        // Padding and secondary width count only when secondary text exists: widths 60 and 30 with
        // padding 4 give 94, so startX = (128 - 94) / 2 = 17.
        final int totalWidth = (int) (primaryWidth + (secondaryText == null ? 0.0f : spacing + secondaryWidth));
        final int textHeight = (int) (primary.descent() - primary.ascent());
        final float y = (BITMAP_HEIGHT - textHeight) / 2.0F - primary.ascent();
        // A total wider than 128 makes startX negative, and the text is clipped on both sides.
        final float startX = (BITMAP_WIDTH - totalWidth) / 2.0F;

        canvas.drawText(primaryText, startX, y, primary);

        if (secondaryText != null) {
            // The secondary text starts right after the primary width plus the padding, on the
            // same baseline.
            canvas.drawText(secondaryText, startX + primaryWidth + spacing, y, secondary);
        }

        // Callers get the shared bitmap; the next renderLabel overwrites it and release recycles
        // it.
        return bmp;
    }

    final void release() {
        if (bitmap != null) {
            // Recycling frees the pixels, so any Bitmap returned earlier must no longer be drawn.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
