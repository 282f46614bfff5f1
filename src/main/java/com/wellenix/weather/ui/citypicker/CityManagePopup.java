/*
 * Shows a flat, draggable list of cities in a popup sized to the anchor less a border padding. A
 * single adapter also serves as the drag listener, so drags reorder its cache. Tapping a leaf
 * toggles its selection in place. Back, from the button or the key, renumbers the cache, reports
 * it to the listener and dismisses.
 */
package com.wellenix.weather.ui.citypicker;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.wellenix.lib.widget.DraggableListView;
import com.wellenix.lib.widget.PopupHelper;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.weather.CityCache;

public final class CityManagePopup implements View.OnClickListener,
		View.OnKeyListener, AdapterView.OnItemClickListener
{
	private PopupHelper popup;
	private CityListAdapter adapter;

	private CityPickListener listener;

	public CityManagePopup(View anchor, CityCache cities)
	{
		final Context cxt = anchor.getContext();
		popup = new PopupHelper(cxt);

		final View v = ThisApplication.inflateLayout(cxt,
				R.layout.popup_citymanage);

		final View root = popup.setContentView(v, anchor, false);
		final int padding = ThisApplication.getBorderPadding();
		final int width = anchor.getWidth() - padding * 2;
		final int height = anchor.getHeight() - padding * 2;
		popup.setSize(width, height);

		v.setOnKeyListener(this);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);

		adapter = new CityListAdapter(cities, R.layout.list_item_citymanage);

		final DraggableListView lv = (DraggableListView) root
				.findViewById(R.id.content);

		lv.setAdapter(adapter);
		// Drag moves reach the adapter through onPageScrolled, which reorders its cache and
		// refreshes the list.
		lv.setDragListener(adapter);
		lv.setOnItemClickListener(this);
		lv.setEnabled(true);
		lv.setClickable(true);

		root.findViewById(R.id.action_back).setOnClickListener(this);
	}

	private boolean dismissWithResult()
	{
		if (listener != null)
		{
			final CityCache cities = adapter.getCities();
			// The cache is renumbered only when a listener will receive it; without a listener it
			// is left exactly as dragged.
			cities.renumber();
			listener.onCitiesChanged(cities);
		}
		popup.dismiss();
		return true;
	}

	/**
	 * Dismisses first, so the list lets go of the adapter before it is released.
	 */
	final void release()
	{
		popup.dismiss();
		adapter.release();

		popup = null;
		adapter = null;
		listener = null;
	}

	final void updateCity(CityCache cities)
	{
		// Only a hidden popup takes the new cache. While the popup is showing the call does
		// nothing, so the list being edited is not replaced.
		if (!popup.isShowing())
		{
			adapter.setCities(cities);
			popup.showAt(null, true);
		}
	}

	final void setListener(CityPickListener l)
	{
		listener = l;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.action_back:
			dismissWithResult();
			break;
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int pos, long id)
	{
		final CityCache city = (CityCache) parent.getItemAtPosition(pos);
		if (city.isLeaf())
		{
			CityListAdapter.toggleCity(city, v);
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP)
		{
			// Returns true so the back key is consumed.
			return dismissWithResult();
		}
		return false;
	}

}
