package com.wellenix.weather.ui.citypicker;

/**
 * Requests titles for a batch of map ids, then one render for the whole batch.
 */
final class TitleRefreshTask implements Runnable {
    final MapView view;
    final int[] ids;

    TitleRefreshTask(MapView view, int... ids) {
        this.view = view;
        this.ids = ids;
    }

    @Override
    public final void run() {
        final int[] ids = this.ids;
        // An empty varargs call gives an empty array, so a render is still requested; only null
        // skips it.
        if (ids != null) {
            for (int i : ids) {
                view.onNeedTitle(i);
            }
            view.requestRender();
        }
    }
}
