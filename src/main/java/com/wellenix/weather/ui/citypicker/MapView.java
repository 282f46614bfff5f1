/*
 * A GL surface that renders the map through native code, acts as its own renderer, and draws only
 * when asked. Native code reports taps through onViewClick and requests title images through
 * onNeedTitle. onNeedTitle draws a region's name and optional extra into a reused bitmap and
 * passes it back with setTitleBitmap. Label changes from the picker update the theme on the
 * calling thread, then queue a TitleRefreshTask on the GL thread with the affected ids.
 */
package com.wellenix.weather.ui.citypicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.wellenix.lib.TextFitter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class MapView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private final MapTheme theme;
	private final TitleNeededListener listener;
	private final int TOUCHSLOP;
	private final TextBitmapRenderer titleRenderer;

	MapView(Context cxt)
	{
		this(cxt, null);
	}

	MapView(Context cxt, TitleNeededListener l)
	{
		super(cxt);
		listener = l;

		theme = new MapTheme(cxt);
		// The theme is handed to native code before the renderer is set.
		setMapTheme(theme);

		TOUCHSLOP = ViewConfiguration.get(cxt).getScaledTouchSlop();

		titleRenderer = new TextBitmapRenderer(theme);

		EglChooser c = new EglChooser();
		setEGLContextFactory(c);
		setEGLConfigChooser(c);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	// jni call
	private void onViewClick(boolean hit, int id)
	{
		requestRender();
		// A tap reported as not a hit asks the listener for a title, which may start a city load.
		if (!hit && listener != null)
			listener.onTitleNeeded(id);
	}

	private native void setMapTheme(MapTheme theme);

	private native void setTitleBitmap(int id, Bitmap b);

	final String getTitle(int id)
	{
		return theme.titleAt(MapTheme.indexOfId(id));
	}

	final void setCityExtra(String city, int count)
	{
		theme.applyCityExtra(city, count);
	}

	final void setCities(String[] cities, int[] counts)
	{
		final int[] ids = theme.mapCityIds(cities, counts);
		queueEvent(new TitleRefreshTask(this, ids));
	}

	@Override
	public final native boolean dispatchTouchEvent(MotionEvent e);

	@Override
	public final native void onDrawFrame(GL10 gl);

	final void onNeedTitle(int id)
	{
		final MapTheme theme = this.theme;
		final int index = MapTheme.indexOfId(id);
		final String title = theme.titleAt(index);
		final String extra = theme.extraAt(index);
		final TextBitmapRenderer r = titleRenderer;
		final MapTheme t = r.theme;

		Bitmap b = r.bitmap;
		if (b == null)
		{
			b = Bitmap.createBitmap(TextBitmapRenderer.BITMAP_WIDTH, TextBitmapRenderer.BITMAP_HEIGHT,
					Bitmap.Config.ARGB_8888);
			r.canvas.setBitmap(b);
			r.bitmap = b;
		}

		// The fitted size is computed once from the theme's test string, then reused for every
		// title.
		if (r.cachedTextSize < 1f)
		{
			r.cachedTextSize = TextFitter.fitTextSize(t.testString,
					r.primaryPaint, t.getTitleSize(), TextBitmapRenderer.BITMAP_WIDTH, TextBitmapRenderer.BITMAP_HEIGHT, 2f);
		}

		// Cleared on each call because one bitmap is shared by all titles.
		b.eraseColor(Color.TRANSPARENT);
		final Paint title_paint = r.primaryPaint;
		final Paint extra_paint = r.secondaryPaint;

		final float tsize = r.cachedTextSize;
		title_paint.setTextSize(tsize);
		extra_paint.setTextSize(tsize);

		final float padding = t.titlePadding;
		final float twidth = title_paint.measureText(title);
		final float ewidth = (extra == null) ? 0 : extra_paint
				.measureText(extra);

		// Title and extra are centred as one run. For example, a 60px title, a 20px extra and 8px
		// padding give width 88, starting at (BITMAP_WIDTH - 88) / 2.
		final int width = (int) (((extra == null) ? 0 : ewidth + padding) + twidth);

		final int height = TextBitmapRenderer.BITMAP_HEIGHT;

		final int fontHeight = (int) (title_paint.descent() - title_paint
				.ascent());

		// Centres the font's ascent-to-descent box vertically, then shifts down by -ascent to
		// reach the baseline.
		float y = (height - fontHeight) / 2.0f;
		y -= title_paint.ascent();
		float x = (TextBitmapRenderer.BITMAP_WIDTH - width) / 2.0f;

		r.canvas.drawText(title, x, y, title_paint);

		if (extra != null)
		{
			x = x + twidth + padding;
			r.canvas.drawText(extra, x, y, extra_paint);
		}

		if (b != null)
		{
			setTitleBitmap(id, b);
		}
	}

	@Override
	public final void onPause()
	{
		// The bitmap is freed on pause and recreated by onNeedTitle on its next use. The cached
		// text size is kept. The GL thread is paused first, so no queued title refresh is still
		// drawing into the bitmap.
		super.onPause();

		final TextBitmapRenderer r = titleRenderer;
		if (r.bitmap != null)
		{
			r.bitmap.recycle();
			r.bitmap = null;
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final native void onSurfaceChanged(GL10 gl, int width, int height);

	@Override
	public final native void onSurfaceCreated(GL10 gl, EGLConfig config);
}
