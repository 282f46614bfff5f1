/*
 * Adapts the children of one CityCache node into list rows, binding each row's title, a parent
 * path or a "+count" label, and a checkbox image level. Both popups use its static toggleCity and
 * bindView to flip a leaf's selection and redraw that row in place. A page scroll reorders the
 * children and then notifies registered observers. After release() the observers and the cache are
 * gone, so the adapter must not be used again.
 */
package com.wellenix.weather.ui.citypicker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.wellenix.lib.widget.Label;
import com.wellenix.lib.widget.PageScrollListener;
import com.wellenix.weather.R;
import com.wellenix.weather.data.weather.CityCache;

final class CityListAdapter implements ListAdapter, PageScrollListener
{

	private CityCache cities;
	private int layoutId;
	private LayoutInflater inflater;
	private DataSetObservable observers = new DataSetObservable();

	CityListAdapter(CityCache cs, int layout)
	{
		cities = cs;
		layoutId = layout;
	}

	static void toggleCity(CityCache city, View v)
	{
		// Records a hit with the opposite of hasCount(), flipping the leaf's selection. It then
		// rebinds, so the checkbox shows the new state without refreshing the whole list.
		city.recordHit(!city.hasCount());

		bindView(city, v);
		v.invalidate();
	}

	static void bindView(CityCache city, View v)
	{
		Label l = (Label) v.findViewById(R.id.title);
		l.setText(city.getName());

		// Checkbox levels: 0 for a non-leaf, 1 for an unselected leaf, 2 for a selected one. A
		// non-leaf with count 3 shows "+3"; count 0 shows nothing.
		int lvl = 0;
		String count = "";
		if (city.isLeaf())
		{
			lvl = (city.hasCount()) ? 2 : 1;
			l = (Label) v.findViewById(R.id.parent);
			if (l != null)
			{
				l.setText(city.pathNames(false));
			} else
				count = "";

		} else
		{
			final int c = city.getCount();
			count = (c > 0) ? String.format("+%d", c) : "";
		}

		l = (Label) v.findViewById(R.id.select_count);
		if (l != null)
		{
			l.enableAutoSize();
			l.setText(count);
		}

		final ImageView checkbox = (ImageView) v.findViewById(R.id.checkbox);
		checkbox.setImageLevel(lvl);
		checkbox.invalidate();
	}

	final void release()
	{
		observers.unregisterAll();
		observers = null;
		cities = null;
		inflater = null;
	}

	final void setLayoutId(int layout)
	{
		layoutId = layout;
	}

	@Override
	public final void onPageScrolled(int fromPosition, int toPosition)
	{
		// The child moves in the cache before observers are notified, so the redrawn list reads
		// the new order.
		cities.move(fromPosition, toPosition);
		observers.notifyChanged();
	}

	final void setCities(CityCache city)
	{
		this.cities = city;
		observers.notifyChanged();
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return true;
	}

	final CityCache getCities()
	{
		return cities;
	}

	public final CityCache getCity(int i)
	{
		return cities.getChild(i);
	}

	@Override
	public final int getCount()
	{
		return cities.childCount();
	}

	@Override
	public final Object getItem(int i)
	{
		return getCity(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public final View getView(int i, View cache, ViewGroup p)
	{
		View v = cache;
		if (v == null)
		{
			LayoutInflater inf = inflater;
			if (inf == null)
				inflater = inf = (LayoutInflater) p.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent. The inflater is fetched once from the list's context and
			// then cached in the field.
			v = inf.inflate(layoutId, null);
		}

		bindView(getCity(i), v);
		return v;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	/**
	 * Ids are positions, which a drag gives to other cities.
	 */
	@Override
	public final boolean hasStableIds()
	{
		return false;
	}

	@Override
	public final boolean isEmpty()
	{
		return cities.childCount() <= 0;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer)
	{
		observers.registerObserver(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer)
	{
		observers.unregisterObserver(observer);
	}

}
