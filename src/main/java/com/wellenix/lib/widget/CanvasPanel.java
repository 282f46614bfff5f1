/*
 * A View that hands all of its drawing to a CellPainter set through setRenderer; with no painter
 * it draws nothing. The painter gets the view's size and padding on every draw and must keep
 * within those bounds itself.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class CanvasPanel extends View {

	private CellPainter
		renderer;

	//////////////////////////////////////////////////////////////////////
	// lifecycle
	//////////////////////////////////////////////////////////////////////

	public CanvasPanel(Context context) {
		this(context, null);
	}

	public CanvasPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//////////////////////////////////////////////////////////////////////
	// public
	//////////////////////////////////////////////////////////////////////

	public final CellPainter getRenderer() {
		return renderer;
	}

	public final void setRenderer(CellPainter r) {
		renderer = r;
	}

	//////////////////////////////////////////////////////////////////////
	// view events override
	//////////////////////////////////////////////////////////////////////

	@Override
	protected final void onDraw(Canvas canvas) {
		final CellPainter r = renderer;
		if (r != null) {
			final int
				cl = getPaddingLeft(),
				cr = getPaddingRight(),
				ct = getPaddingTop(),
				cb = getPaddingBottom(),
				w  = getWidth(),
				h  = getHeight();
			// Arguments go as width, height, then left, top, right, bottom padding, not in the
			// order the getters ran.
			r.paintCell(w, h, cl, ct, cr, cb, canvas);
		}
	}

}
