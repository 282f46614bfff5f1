package com.wellenix.lib.widget;

import android.graphics.Canvas;

public interface CellPainter 
{
	/**
	 * Receives one cell's bounds as separate left, top, right and bottom coordinates.
	 */
	void paintCell(int row, int column, int x, int y, int right, int bottom, Canvas c);
}
