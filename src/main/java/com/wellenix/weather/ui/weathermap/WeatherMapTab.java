/*
 * Builds the weather-map tab: one row per map in a vertical layout inside a swipe scroll view,
 * backed by a MapAdapter over DataManager's map list. On construction a MapLoadTask reads the
 * stored maps. Its results replace rows through handleMapResult, and maps still without a bitmap
 * go to postLoad, which posts a MapLoadRunnable. DataManager then reports through onCommandResult,
 * which updates a row's loaded state or requests another stored read. Tapping a stamp reloads that
 * map; tapping an image opens the full-screen pager there.
 */
package com.wellenix.weather.ui.weathermap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellenix.lib.widget.Label;
import com.wellenix.lib.widget.SwipeScrollView;
import com.wellenix.weather.R;
import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.ResultListener;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.data.weather.WeatherMap;
import com.wellenix.weather.ui.ToolbarController;
import com.wellenix.weather.ui.WeatherPage;

public final class WeatherMapTab implements ResultListener, MapClickListener,
        WeatherPage {

    private SwipeScrollView container;
    private final String title;
    private MapPager pager;
    private MapAdapter adapter;

    public WeatherMapTab(Context ctx) {
        title = ctx.getString(R.string.tab_weathermap);

        MapAdapter adaptor = new MapAdapter(ctx,
                DataManager.getWeatherMaps());
        adaptor.setListener(this);
        this.adapter = adaptor;

        SwipeScrollView scr = new SwipeScrollView(ctx);
        scr.setClickable(true);
        scr.setHorizontalScrollBarEnabled(false);
        scr.setVerticalScrollBarEnabled(false);

        this.container = scr;

        LinearLayout lr = new LinearLayout(ctx);
        lr.setOrientation(LinearLayout.VERTICAL);

        addItems(lr, adaptor);

        container.addView(lr);

        // loadIfMissing is true here, so a map that still has no stored bitmap is queued for
        // loading again.
        loadMaps(true, adaptor.getMaps(false));

        // From here on, DataManager results arrive at onCommandResult.
        DataManager.setWeatherMapListener(this);
    }

    private static void addItems(LinearLayout container, MapAdapter adaptor) {
        final int count = adaptor.getCount();

        for (int i = 0; i < count; ++i) {
            container.addView(adaptor.newView(i, container), i,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void updateMap(WeatherMap map, boolean loaded) {
        adapter.updateMap(map, loaded);
    }

    private void showToast(String text) {
        Toast.makeText(container.getContext(), text, Toast.LENGTH_SHORT)
                .show();
    }

    private void loadMaps(boolean loadIfMissing, WeatherMap... maps) {
        // With loadIfMissing false every result replaces its row, even one without a bitmap.
        new MapLoadTask(this, loadIfMissing).execute(maps);
    }

    private Context getContext() {
        return container.getContext();
    }

    /**
     * The pager is created on the first image click, and it reads the root view's size only then.
     */
    private MapPager getPager() {
        MapPager pager = this.pager;
        if (pager == null) {
            pager = new MapPager(container, adapter);
            this.pager = pager;
        }
        return pager;
    }

    @Override
    public final void update() {

    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void onCommandResult(int command, int status, String text,
            Object data) {

        // Status 4 marks the map loaded. 6 and 7 re-read the stored map without queueing it again.
        // 5 and 8 mark it not loaded and show any non-empty text. Other statuses are ignored.
        switch (status) {
        case 4:
            updateMap((WeatherMap) data, true);
            break;

        case 6:
        case 7:
            loadMaps(false, (WeatherMap) data);
            break;

        case 5:
        case 8:
            updateMap((WeatherMap) data, false);
            if (text != null && text.length() > 0) {
                showToast(text);
            }
            break;
        }
    }

    @Override
    public final void onMapClick(View v, WeatherMap map) {
        // A click at the end of a swipe is ignored.
        if (container.isDragging())
            return;

        // Stamp clicks arrive on a Label; other clicks from MapAdapter come from the image panel.
        if (v instanceof Label) {
            // A map already loaded is not requested again.
            if (!map.isLoaded()) {
                postLoad(map);
            }
        } else {
            // If the map at this position has no bitmap, the pager shows the nearest one that has.
            getPager().setCurrentPage(adapter.positionOf(map));
        }
    }

    @Override
    public final void onTimeChanged(TimeManager tm) {
        // Time changes refresh only the stamps of rows already shown.
        adapter.redrawAllViews();
    }

    @Override
    public final void onTimeIdle(TimeManager tm) {
        adapter.redrawAllViews();
    }

    final void handleMapResult(WeatherMap map) {
        // The row is replaced even on failure, so it shows the map's name and stamp as not loaded.
        if (!map.hasBitmap()) {
            showToast(String.format(
                    getContext().getString(R.string.msg_failedload_map),
                    map.getName()));
        }

        adapter.replaceMap(map);
    }

    @Override
    public final void attach(ToolbarController ctrl) {
        ctrl.showButton(ToolbarController.REFRESH_BUTTON);
        ctrl.hideButton(ToolbarController.CALENDAR_BUTTON);
    }

    final void postLoad(WeatherMap... maps) {
        // Posting runs the load later on the view's message queue, not inside the current call.
        container.post(new MapLoadRunnable(maps));
    }

    @Override
    public final boolean handleClick(int id, View v) {
        switch (id) {
        case ToolbarController.REFRESH_BUTTON:
            // The refresh button requests only the maps not yet loaded.
            postLoad(adapter.getMaps(true));
            // Returning true tells the caller the refresh click was handled.
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
        // The stamps are refreshed, and the pager is released only if a click created it.
        adapter.rebindAllViews();
        if (pager != null)
            pager.release();
    }

    @Override
    public final View getView() {
        return container;
    }
}
