package com.wellenix.lib.widget;

import android.database.DataSetObserver;
import android.view.View;

/**
 * Provider for page data, used by the {@link com.wellenix.lib.widget.PageSlider PageSlider} to load and retrieve the view of a page.
 */

public interface PageProvider {

    /**
     * If the returned view is the one a page container already holds, the container only redraws
     * it instead of adding it again.
     */
    public View getPageView(int pageIndex, int direction, View pageView);

    public void onPageSelected(int pageIndex);

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
