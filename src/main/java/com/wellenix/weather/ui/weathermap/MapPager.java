/*
 * Shows the maps full screen in a popup: a horizontal PageSlider on black, sized to the activity's
 * root view. This class is the slider's adapter and forwards page requests and selections to the
 * wrapped adapter. setCurrentPage chooses the start page and then shows the popup, and release
 * dismisses it.
 */
package com.wellenix.weather.ui.weathermap;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.wellenix.lib.widget.ObservableDataAdapter;
import com.wellenix.lib.widget.PageProvider;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.lib.widget.PopupHelper;
import com.wellenix.weather.R;

final class MapPager extends ObservableDataAdapter {

	private PageSlider slider;
	private PopupHelper popup;
	private PageProvider adapter;

	public MapPager(View container, ObservableDataAdapter adaptor) {
		// The container's context must be an Activity.
		Activity ctx = (Activity) container.getContext();

		View p = ctx.getWindow().getDecorView().findViewById(R.id.myroot);

		PageSlider s = new PageSlider(ctx);
		s.setOrientation(LinearLayout.HORIZONTAL);
		s.setAdapter(this);
		s.setBackgroundColor(Color.BLACK);
		slider = s;

		PopupHelper ph = new PopupHelper(ctx);
		ph.setContentView(s, p, true);
		// The size is read once here, so the popup takes the root view's size at construction.
		ph.setSize(p.getWidth(), p.getHeight());
		popup = ph;
		adapter = adaptor;
	}

	@Override
	public final View getPageView(int index, int which, View v) {
		return adapter.getPageView(index, which, v);
	}

	@Override
	public final void onPageSelected(int index) {
		adapter.onPageSelected(index);
	}

	final void setCurrentPage(int position) {
		slider.setInitialPage(position);
		// The initial page is set before the popup is shown, so it opens at the chosen map.
		popup.showAt(null, true);
	}

	final void release() {
		popup.dismiss();
		clearObservers();
		slider = null;
	}
}
