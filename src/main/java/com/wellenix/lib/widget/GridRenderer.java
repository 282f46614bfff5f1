/*
 * Callback pair for GridPanel: drawCell for each cell, then onFrameEnd.
 */
package com.wellenix.lib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface GridRenderer 
{
	void drawCell(int row, int column, Rect r, Canvas c);
	
	void onFrameEnd();
}
