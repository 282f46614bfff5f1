/*
 * Keeps the list of weather maps, inflates one row per map, and supplies full-screen page views
 * for the pager. Each row and its map point at each other through tags: the map's tag holds its
 * row, and the stamp and image views' tags hold the map, so clicks and later updates can find
 * their counterpart. bindView with full true sets the title, the tags and the bitmap. With full
 * false it refreshes only the time stamp. replaceMap moves a row from the stored map to a new
 * instance before rebinding it.
 */
package com.wellenix.weather.ui.weathermap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.wellenix.lib.widget.CanvasPanel;
import com.wellenix.lib.widget.Label;
import com.wellenix.lib.widget.ObservableDataAdapter;
import com.wellenix.lib.widget.ZoomImageView;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.weather.WeatherMap;

import java.util.ArrayList;

final class MapAdapter extends ObservableDataAdapter implements
		OnClickListener {

	/**
	 * onClick calls this directly, so setListener must run before any stamp or image is clicked.
	 */
	private MapClickListener listener;
	/**
	 * Raw list of WeatherMap; position i here is the row added at index i by WeatherMapTab.
	 */
	private ArrayList maps;
	private Context context;

	MapAdapter(Context ctx, ArrayList maps) {
		this.maps = maps;
		context = ctx;
	}

	/**
	 * Wraps by one step only: with count 5, -1 gives 4, 5 gives 0, and 3 stays 3, which is enough
	 * because getPageView moves at most one past either end per step.
	 */
	private static int wrapIndex(int pos, int count) {
		return pos < 0 ? count - 1 : pos >= count ? 0 : pos;
	}

	/**
	 * A null view (a map that has no row yet, so its tag is null) is skipped.
	 */
	private static void bindView(View v, WeatherMap map, boolean full) {

		if (v == null || map == null)
			return;

		Label lb = (Label) v.findViewById(R.id.stamp);
		lb.setText(map.getTimeText());
		lb.setFading(map.isLoaded());

		if (full) {
			((Label) v.findViewById(R.id.title)).setText(map.getName());

			map.setTag(v);
			lb.setTag(map);

			final CanvasPanel p = (CanvasPanel) v.findViewById(R.id.image);
			final Bitmap b = map.getBitmap();
			// A map without a bitmap leaves the panel's current renderer and bitmap in place.
			if (b != null) {
				BitmapDrawer r = (BitmapDrawer) p.getRenderer();
				if (r == null) {
					r = new BitmapDrawer();
					p.setRenderer(r);
				}
				r.setBitmap(b);
				p.invalidate();
			}
			p.setTag(map);
		}
	}

	private static void showBitmap(CanvasPanel p, Bitmap b) {
		if (b != null) {
			BitmapDrawer r = (BitmapDrawer) p.getRenderer();
			if (r == null) {
				r = new BitmapDrawer();
				p.setRenderer(r);
			}
			r.setBitmap(b);
			p.invalidate();
		}
	}

	@Override
	public final View getPageView(int index, int which, View v) {
		final ArrayList maps = this.maps;
		final int count = maps.size();
		// A single map only ever yields page 0.
		if (count <= 0 || (count == 1 && index != 0))
			return null;

		// look for the nearest map with a bitmap, moving in the paging direction
		Bitmap bmp = null;
		int remaining = count;
		// Each map is visited at most once, so a list with no bitmaps ends with bmp null: with
		// count 3, index 2, which 1 and no bitmap at 2, the next try is index 3, wrapped to 0.
		while (remaining-- > 0) {

			index = wrapIndex(index, count);

			WeatherMap map = (WeatherMap) maps.get(index);
			bmp = map.getBitmap();

			if (bmp != null) {
				break;
			}

			if (which >= 0) {
				++index;
			} else {
				--index;
			}
		}

		if (bmp == null) {
			return null;
		}

		ZoomImageView iv = null;
		if (v == null) {
			iv = new ZoomImageView(context);
			iv.setClickable(true);
		} else {
			iv = (ZoomImageView) v;
		}

		iv.setImageBitmap(bmp);
		// The id records the index actually shown, which differs from the requested one when maps
		// were skipped.
		iv.setId(index);

		return iv;
	}

	public final View newView(int position, ViewGroup parent) {
		final View v = ThisApplication.inflateLayout(parent.getContext(),
				R.layout.list_item_weathermap);
		// Only the stamp and the image forward clicks; their tags identify the map.
		v.findViewById(R.id.stamp).setOnClickListener(this);
		v.findViewById(R.id.image).setOnClickListener(this);

		WeatherMap map = (WeatherMap) maps.get(position);
		bindView(v, map, true);
		return v;
	}

	@Override
	public final void onPageSelected(int position) {
		// nothing to do
	}

	@Override
	public final void onClick(View v) {
		listener.onMapClick(v, (WeatherMap) v.getTag());
	}

	final int positionOf(WeatherMap map) {
		return maps.indexOf(map);
	}

	final void updateMap(WeatherMap map, boolean loaded) {
		// indexOf compares with equals, so the stored entry is updated even when map is another
		// equal instance.
		final int index = maps.indexOf(map);
		if (index >= 0) {
			WeatherMap m = (WeatherMap) maps.get(index);
			m.setLoaded(loaded);
			bindView((View) m.getTag(), m, false);
		}
	}

	final void setListener(MapClickListener listener) {
		this.listener = listener;
	}

	final WeatherMap[] getMaps(boolean unloadedOnly) {
		final ArrayList maps = this.maps;
		ArrayList lines = maps;
		if (unloadedOnly) {
			lines = new ArrayList(maps.size());
			for (WeatherMap map : (ArrayList<WeatherMap>) maps) {
				if (!map.isLoaded()) {
					lines.add(map);
				}
			}
		}
		return (WeatherMap[]) lines.toArray(new WeatherMap[lines.size()]);
	}

	final void replaceMap(WeatherMap value) {
		final int index = maps.indexOf(value);
		if (index >= 0) {
			ArrayList lines = maps;
			WeatherMap map = (WeatherMap) lines.get(index);
			// The new instance takes over the row and starts unloaded; clearing the old tag stops
			// it pointing at the row.
			value.setTag(map.getTag());
			value.setLoaded(false);
			map.setTag(null);
			lines.set(index, value);
			bindView((View) value.getTag(), value, true);
		}
	}

	final void release() {
		// The list is emptied and dropped, so no other method of this adapter can be used
		// afterwards.
		clearObservers();
		maps.clear();
		maps = null;
	}

	final int getCount() {
		return maps.size();
	}

	final void rebindAllViews() {
		// Only maps with a row are refreshed, and only their stamps.
		for (WeatherMap map : (ArrayList<WeatherMap>) maps) {
			bindView((View) map.getTag(), map, false);
		}
	}

	final void redrawAllViews() {
		for (WeatherMap map : (ArrayList<WeatherMap>) maps) {
			bindView((View) map.getTag(), map, false);
		}
	}
}
