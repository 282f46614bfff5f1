package com.wellenix.lib.widget;

import android.graphics.Canvas;

public interface CellPainter 
{
	/**
	 * Receives the full view size and the left, top, right and bottom paddings separately, so the
	 * painter has to inset by the padding itself.
	 */
	void paintCell(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Canvas canvas);
}
