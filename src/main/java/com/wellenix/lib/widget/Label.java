/*
 * Single-line text view that reads its size, style, asset font, colour list, gravity and text from
 * StyleableIds.LABEL attributes into one Paint. updateTextColor picks the colour for the view's
 * drawable state, and drawableStateChanged calls it again on each state change. onMeasure sizes
 * the view to the text plus padding when the spec allows. onDraw places the text by gravity, can
 * shrink it to fit, and pulses its alpha while fading is on.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.wellenix.lib.TextFitter;
import com.wellenix.weather.StyleableIds;

public final class Label extends View
{

	// Attribute indices within StyleableIds.LABEL
	private static final int TEXT_SIZE = 0;
	private static final int TEXT_FACE = 1;
	private static final int TEXT_STYLE = 2;
	private static final int TEXT_COLOR = 3;
	private static final int GRAVITY = 4;
	private static final int TEXT_STRING = 5;

	public Label(Context c) 
	{
		this(c, null);
	}

	public Label(Context c, AttributeSet a)
	{
		super(c, a);
		
		final Paint p = new Paint();
		p.setAntiAlias(true);
		
		if(a != null)
		{
			
			final TypedArray ta = c.obtainStyledAttributes(a, StyleableIds.LABEL);
			if(ta != null)
			{
				p.setTextSize(ta.getDimensionPixelSize(TEXT_SIZE, 20));
				p.setTypeface(Typeface.defaultFromStyle(ta.getInt(TEXT_STYLE, Typeface.NORMAL)));
	
				// When an asset font path is given, it replaces the style-only typeface set just
				// above.
				String s = ta.getString(TEXT_FACE);
				if(s != null)
					p.setTypeface(Typeface.createFromAsset(c.getAssets(), s));
				
				this.gravity = ta.getInt(GRAVITY, Gravity.CENTER);
				
				this.textColor = ta.getColorStateList(TEXT_COLOR);
				
				
				this.text = ta.getString(TEXT_STRING);
				
				ta.recycle();
			}
		}
		
		this.paint = p;
		updateTextColor();
	}

	
	public final void enableAutoSize() 
	{
		this.autoSizeEnabled = true;
	}
	public final void setTextStyle(int style)
	{
		paint.setTypeface(Typeface.defaultFromStyle(style));
		invalidate();
	}
	public final void setTypeface(Typeface font)
	{
		paint.setTypeface(font);
		invalidate();
	}
	/**
	 * New text stops any fading and restores full opacity.
	 */
	public final void setText(String s) 
	{
		text = s;
		fadeLevel = 0;
		paint.setAlpha(255);
		invalidate();
	}
	
	/**
	 * Starting at 254 means the first fading frame sees alpha 255 above it, so the pulse begins by
	 * falling.
	 */
	public final void setFading(boolean fading) 
	{
		if(fading)
			fadeLevel = 254;
		else {
			fadeLevel = 0;
			paint.setAlpha(255);
		}
		invalidate();
	}

	protected final void updateTextColor() 
	{
		if(textColor != null)
		{
			// A stateful list gives the colour for the current drawable state, and black when no
			// state matches.
			final int color = textColor.isStateful() ? 
					textColor.getColorForState(getDrawableState(), Color.BLACK) : 
						textColor.getDefaultColor();
			setTextColor(color);
		}
	}
	
	public final void setGravity(int gravityMode) 
	{
		this.gravity = gravityMode;
		invalidate();
	}
	
	public final void setTextColor(int color) 
	{
		paint.setColor(color);
		invalidate();
	}
	public final void setTextSize(int size)
	{
		paint.setTextSize(size);
		invalidate();
	}
	
	@Override
	protected final void drawableStateChanged() 
	{
		super.drawableStateChanged();
		updateTextColor();
	}

	@Override
	protected final void onDraw(Canvas c) 
	{
		final String s = text;
		if(s == null) return;
		
		final Paint p = paint;

		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();
		
		// ascent is negative, so top is the distance from the text's top edge to its baseline. fw
		// and fh are truncated to whole pixels.
		float top = -p.ascent();
		int fw = (int) p.measureText(s);
		int fh = (int) (top + p.descent());
		// Text larger than the measured view is not drawn at all unless auto-size is on. When it
		// is on, the smaller size stays on the paint, so later draws and measures start from it.
		if(fh > h || fw > w)
		{
			if(!autoSizeEnabled)
				return;
			
			final float size = p.getTextSize();
			
			float afterSize = TextFitter.fitTextSizeWithinLimit(s, p, size, w, h, 1.0f, size);
			p.setTextSize(afterSize);
			
			top = -p.ascent();
			fw = (int) p.measureText(s);
			fh = (int) (top + p.descent());
		}
		
		// The centred position is kept for any gravity value not matched exactly below. Centring
		// ignores padding, while the edge alignments add it.
		int x = (w - fw) / 2;
		int y = (h - fh) / 2;
		
		switch (gravity) 
		{
		case Gravity.CENTER:
			x = (w - fw) / 2;
			y = (h - fh) / 2;
			break;
		case Gravity.TOP:
		case Gravity.LEFT:
			x = getPaddingLeft();
			y = getPaddingTop();
			break;
		case Gravity.CENTER_VERTICAL:
			x = getPaddingLeft();
			y = (h - fh) / 2;
			break;
		case Gravity.BOTTOM:
			x = getPaddingLeft();
			y = h - fh - getPaddingBottom();
			break;
		case Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM:
			x = (w - fw) / 2;
			y = h - fh - getPaddingBottom();
			break;
		case Gravity.RIGHT|Gravity.BOTTOM:
			x = w - fw - getPaddingRight();
			y = h - fh - getPaddingBottom();
			break;
		case Gravity.RIGHT|Gravity.CENTER_VERTICAL:
			x = w - fw - getPaddingRight();
			y = (h - fh) / 2;
			break;
		case Gravity.RIGHT:
			x = w - fw - getPaddingRight();
			y = getPaddingTop();
			break;
		case Gravity.CENTER_HORIZONTAL:
			x = (w - fw) / 2;
			y = getPaddingTop();
			break;

		default:
			break;
		}

		// drawText takes a baseline, so top is added to the top edge y.
		c.drawText(s, x, y + top, p);
		
		// Pulse the text alpha up and down while fading is active
		if(fadeLevel > 0)
		{
			// Trace: from 255 with fadeLevel 254, alpha is clamped to 245 and fadeLevel goes to
			// 255. It then falls by 10 each frame to 45. Below 50 it is set to 40 with fadeLevel
			// 20, then rises by 10 up to 250, which triggers the clamp again. The new alpha shows
			// on the next frame, about 45 ms later.
			int alpha = p.getAlpha();
			if(alpha > fadeLevel) {
				if(alpha > 245) {
					fadeLevel = 255;
					alpha = 245;
				} else {
					alpha += 10;
				}
			} else if(alpha < 50) {
				fadeLevel = 20;
				alpha = 40;
			} else {
				alpha -= 10;
			}
			
			p.setAlpha(alpha);
			
			postInvalidateDelayed(45);
		}
	}

	@Override
	protected final void onMeasure(int wspec, int hspec)
	{
		final int w = MeasureSpec.getSize(wspec);
		final int h = MeasureSpec.getSize(hspec);
		
		final String text = this.text;
		final Paint p = paint;
		int ww = w;
		int hh = h;

		final int ws = MeasureSpec.getMode(wspec);
		switch (ws) 
		{
		case MeasureSpec.EXACTLY:
			break;
		// Any mode other than EXACTLY measures the text width plus horizontal padding. Under
		// AT_MOST this is capped at the spec size: 80 px of text with 10 px padding on each side
		// gives 100 under AT_MOST 300. UNSPECIFIED takes the spec size itself.
		default:
			ww = (int) p.measureText((text != null) ? text : "") + 
						getPaddingLeft() + getPaddingRight();
			if(ws != MeasureSpec.AT_MOST || ww >= w) ww = w;
			break;
		}

		final int hs = MeasureSpec.getMode(hspec);
		switch (hs)	{
		case MeasureSpec.EXACTLY:
			break;
		default:
			// Height is the font's ascent-to-descent span plus vertical padding, under the same
			// rule.
			hh = (int) (p.descent() - p.ascent()) + getPaddingTop() + getPaddingBottom();
			if(hs != MeasureSpec.AT_MOST || hh >= h) hh = h;
			break;
		}

		setMeasuredDimension(ww, hh);
	}
	
	private int gravity;
	private Paint paint;
	private String text;
	private ColorStateList textColor;
	private boolean autoSizeEnabled;
	/**
	 * 0 when not fading; otherwise 255 while the alpha falls and 20 while it rises.
	 */
	private int fadeLevel;


}
