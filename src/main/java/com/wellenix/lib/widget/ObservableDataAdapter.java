/*
 * Base for PageProvider implementations that keeps registered DataSetObservers in one
 * DataSetObservable. Subclasses call notifyDataChanged or notifyDataInvalidated to reach every
 * observer, such as the one PageSlider registers in setAdapter.
 */
package com.wellenix.lib.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class ObservableDataAdapter implements PageProvider
{

	protected ObservableDataAdapter() {}

	@Override
	public final void registerDataSetObserver(DataSetObserver o) 
	{
		this.observable.registerObserver(o);
	}
	
	@Override
	public final void unregisterDataSetObserver(DataSetObserver o) 
	{
		this.observable.unregisterObserver(o);
	}

	public final void clearObservers() 
	{
		this.observable.unregisterAll();
	}
	
	
	public final void notifyDataInvalidated() 
	{
		this.observable.notifyInvalidated();
	}

	public final void notifyDataChanged()
	{
		this.observable.notifyChanged();
	}
	
	
	private final DataSetObservable observable = new DataSetObservable();

}
