/*
 * Draws a grid of equal cells by handing each cell's rectangle to a GridRenderer. onLayout divides
 * the padded content area by the row and column counts to get the cell size. onDraw walks rows,
 * then columns, from the top-left padding corner, calls drawCell for each cell and calls
 * onFrameEnd once after the last. coerceDimensions keeps counts and sizes at least 1, so onLayout
 * never divides by zero.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class GridPanel extends View
{

	public GridPanel(Context context) 
	{
		this(context, null);
	}

	// Creates a panel with a default grid of 6 rows and 7 columns.
	public GridPanel(Context context, byte unused) 
	{
		super(context, null);
		rows = 6;
		columns = 7;
		// The AttributeSet constructor sets no counts, so coercion gives it a 1 by 1 grid until
		// setGridSize is called.
		coerceDimensions();
	}

	public GridPanel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		coerceDimensions();
	}

	
	public final void setGridSize(int rowCount, int colCount) 
	{
		rows = rowCount;
		columns = colCount;
		
		coerceDimensions();
		// The cell sizes are worked out again in onLayout, then the cells redrawn.
		requestLayout();
		invalidate();
	}

	private void coerceDimensions()
	{
		if(rows <= 0)
			rows = 1;
		if(columns <= 0)
			columns = 1;
		
		if(cellHeight <= 0)
			cellHeight = 1;
		if(cellWidth <= 0)
			cellWidth = 1;
	}

	public final void setRenderer(GridRenderer renderer) 
	{
		this.renderer = renderer;
		invalidate();
	}

	
	private int rows;
	private int columns;
	private int cellWidth;
	private int cellHeight;

	private GridRenderer renderer;
	private Rect cellRect;
	

	@Override
	protected final void onDraw(Canvas c) 
	{
		GridRenderer r = this.renderer;
		if(r == null) return;

		Rect rcCell = this.cellRect;
		if(rcCell == null) {
			rcCell = new Rect();
			this.cellRect = rcCell;
		}
					
		final int cx = this.cellWidth;
		final int cy = this.cellHeight;
		final int n = this.rows;
		final int m = this.columns;
		final int px = getPaddingLeft();
		final int py = getPaddingTop();

		for(int i = 0, y = py; i < n; ++i, y += cy)
		{
			final int bottom = y + cy;
			
			for(int j = 0, x = px; j < m; ++j, x += cx)
			{
				final int right = x + cx;
				
				// One Rect is refilled for every cell, so a renderer that keeps it sees only the
				// last cell's bounds.
				rcCell.set(x, y, right, bottom);
				r.drawCell(i, j, rcCell, c);
			}
		}
		
		r.onFrameEnd();
	}
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int w = r - l;
		final int h = b - t;
		
		final int cx = w - (getPaddingLeft() + getPaddingRight());
		final int cy = h - (getPaddingTop() + getPaddingBottom());

		// Integer division drops the remainder: 706 px of content over 7 columns gives 100 px
		// cells and leaves 6 px empty at the right. An area of zero or less gives 1.
		this.cellWidth = (cx > 0) ? (cx / this.columns) : 1;
		this.cellHeight = (cy > 0) ? (cy / this.rows) : 1;
	}
	

}
