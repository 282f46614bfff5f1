/*
 * Shows one level of the city tree in a popup sized to the anchor less a border padding on each
 * side. A ViewSwitcher holds two lists, each owning its own adapter. The first showCity fills the
 * current list and opens the popup; later calls fill the other list and switch to it. Tapping a
 * leaf toggles it in place, and tapping a non-leaf hands it to the listener. Back climbs to the
 * parent until level 1, where it reports the current node and dismisses.
 */
package com.wellenix.weather.ui.citypicker;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.wellenix.lib.widget.Label;
import com.wellenix.lib.widget.PopupHelper;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.weather.CityCache;

public final class CityListPopup implements View.OnClickListener,
		View.OnKeyListener, AdapterView.OnItemClickListener
{
	private PopupHelper popup;
	private ImageView backButton;
	private ViewSwitcher switcher;
	private Label titleLabel;

	private CityPickListener listener;

	public CityListPopup(View anchor, CityCache cities)
	{
		final Context cxt = anchor.getContext();
		popup = new PopupHelper(cxt);

		final View v = ThisApplication.inflateLayout(cxt,
				R.layout.popup_citylist);

		final View root = popup.setContentView(v, anchor, false);
		final int padding = ThisApplication.getBorderPadding();
		final int width = anchor.getWidth() - padding * 2;
		final int height = anchor.getHeight() - padding * 2;
		popup.setSize(width, height);

		// Making the content focusable lets it receive the back key while the popup is showing.
		v.setOnKeyListener(this);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);

		titleLabel = (Label) root.findViewById(R.id.title);
		switcher = (ViewSwitcher) root.findViewById(R.id.content);

		backButton = (ImageView) root.findViewById(R.id.action_back);
		backButton.setOnClickListener(this);

		bindList((ListView) switcher.getChildAt(0), cities);
		bindList((ListView) switcher.getChildAt(1), cities);
	}

	private static void releaseList(ListView lv)
	{
		CityListAdapter adapter = (CityListAdapter) lv.getAdapter();
		// The list drops its adapter before release clears the adapter's cache and observers, so
		// the list holds no released adapter.
		lv.setAdapter(null);
		lv.setOnItemClickListener(null);
		adapter.release();
	}

	private void bindList(ListView lv, CityCache cities)
	{
		final CityListAdapter adapter = new CityListAdapter(cities,
				R.layout.list_item_city);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setEnabled(true);
		lv.setClickable(true);
	}

	private CityListAdapter currentAdapter()
	{
		return (CityListAdapter) (((ListView) switcher.getCurrentView())
				.getAdapter());
	}

	private CityListAdapter nextAdapter()
	{
		return (CityListAdapter) (((ListView) switcher.getNextView())
				.getAdapter());
	}

	private boolean goBack()
	{
		final CityCache cities = currentAdapter().getCities();
		// At level 2 or deeper it moves to the parent, keeps the popup open and returns false. At
		// level 1, or with no cache, it reports to the listener, dismisses and returns true, so
		// the back key is consumed.
		if (cities != null && cities.getLevel() > 1)
		{
			showCity(cities.getParent());
		} else
		{
			if (listener != null)
				listener.onCitiesChanged(cities);

			popup.dismiss();
			return true;
		}

		return false;
	}

	final void release()
	{
		releaseList((ListView) switcher.getChildAt(0));
		releaseList((ListView) switcher.getChildAt(1));

		popup = null;
		titleLabel = null;
		switcher = null;
		backButton = null;
		listener = null;
	}

	final void showCity(CityCache cities)
	{
		if (!popup.isShowing())
		{
			currentAdapter().setCities(cities);
			popup.showAt(null, true);
		} else
		{
			nextAdapter().setCities(cities);
			switcher.showNext();
		}

		final int level = cities.getLevel();
		// Image level 1 when the node has a parent to return to (level above 1), otherwise 0.
		backButton.setImageLevel((level > 1) ? 1 : 0);
		titleLabel.setText(cities.getName());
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
			goBack();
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
		} else if (listener != null)
		{
			listener.onCityPicked(city);
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP)
		{
			return goBack();
		}
		return false;
	}

}
