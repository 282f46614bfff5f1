package com.wellenix.weather.ui.weathermap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wellenix.lib.widget.CellPainter;

final class BitmapDrawer implements CellPainter {

	private Bitmap bitmap;
	private Rect srcRect;
	private RectF dstRect;
	private Paint paint;

	BitmapDrawer() {
		Paint p = new Paint();
		p.setAntiAlias(false);
		p.setDither(false);
		paint = p;
		srcRect = new Rect();
		dstRect = new RectF();
	}

	@Override
	public final void paintCell(int w, int h, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom,
			Canvas c) {

		final Bitmap b = this.bitmap;
		if (b == null || w <= 0 || h <= 0)
			return;

		float bitmapWidth = b.getWidth();
		float bitmapHeight = b.getHeight();

		// Each axis gives -1 when the bitmap is larger than the cell, otherwise a ratio of at most
		// 1. When both fit, the smaller ratio keeps the source inside the bitmap.
		float sx = bitmapWidth > w ? -1 : bitmapWidth / w;
		float sy = bitmapHeight > h ? -1 : bitmapHeight / h;
		final float sf = sx > 0 && sy > 0 ? Math.min(sx, sy) : Math.max(sx, sy);

		Rect src = srcRect;
		// If either axis fits, a centred region is scaled to fill the cell. A 100x80 bitmap in a
		// 200x200 cell gives sf 0.4 and an 80x80 source starting at (10,0). If both axes are
		// larger, the centre is cropped 1:1.
		if (sf > 0.01) {
			sx = (bitmapWidth - w * sf) / 2;
			sy = (bitmapHeight - h * sf) / 2;
			src.set((int) sx, (int) sy, (int) (sx + w * sf),
					(int) (sy + h * sf));
		} else {
			sx = (bitmapWidth - w) / 2;
			sy = (bitmapHeight - h) / 2;
			src.set((int) sx, (int) sy, (int) sx + w, (int) sy + h);
		}

		dstRect.set(0, 0, w, h);

		c.drawBitmap(b, src, dstRect, paint);
	}

	final void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
