/*
 * Passes data set changes on to the slider: a change calls reset(false) and an invalidation calls
 * reset(true).
 */
package com.wellenix.lib.widget;

import android.database.DataSetObserver;

final class SliderObserver extends DataSetObserver {

    final PageSlider slider;

    SliderObserver(PageSlider ps) {
        slider = ps;
    }

    @Override
    public final void onChanged() {
        slider.reset(false);
    }

    @Override
    public final void onInvalidated() {
        slider.reset(true);
    }
}
