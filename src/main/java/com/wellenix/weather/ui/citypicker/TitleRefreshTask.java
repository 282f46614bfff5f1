package com.wellenix.weather.ui.citypicker;

/**
 * Requests titles for a batch of indices, then one render for the whole batch.
 */
final class TitleRefreshTask implements Runnable {
    final MapView view;
    final int[] indices;

    TitleRefreshTask(MapView view, int... indices) {
        this.view = view;
        this.indices = indices;
    }

    @Override
    public final void run() {
        final int[] indices = this.indices;
        // An empty varargs call gives an empty array, so a render is still requested; only null
        // skips it.
        if (indices != null) {
            for (int i : indices) {
                view.onNeedTitle(i);
            }
            view.requestRender();
        }
    }
}
