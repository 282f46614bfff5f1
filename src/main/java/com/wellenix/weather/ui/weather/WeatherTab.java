/*
 * Fills a vertical PageSlider with weather pages built from the session list that
 * DataManager.getCities returns, and applies the load results that DataManager passes to
 * onCommandResult. Loads are posted to the pager as WeatherLoadTask runnables. A reply changes
 * loading marks only if its request id equals the last one nextRequestId issued, except for status
 * 7. The items list is dropped on pause and read again on resume, and every result lookup goes
 * through findItem, which finds nothing while items is null. onDestroy nulls renderer and pager,
 * so nothing that uses them may run after it.
 */
package com.wellenix.weather.ui.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellenix.lib.widget.ObservableDataAdapter;
import com.wellenix.lib.widget.PageSlider;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;
import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.ResultListener;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.data.weather.WeatherCache;
import com.wellenix.weather.data.weather.WeatherIndex;
import com.wellenix.weather.data.weather.WeatherSession;
import com.wellenix.weather.ui.ToolbarController;

import java.util.ArrayList;

/**
 * Pager adapter for the weather tab: one page per city session, or a single empty page when there
 * are no cities. It listens for weather results from DataManager.
 */
public final class WeatherTab extends ObservableDataAdapter implements
        View.OnClickListener, ResultListener, com.wellenix.weather.ui.WeatherPage {

    /**
     * Id of the most recently issued load request. It starts at 0 and nextRequestId()
     * pre-increments it, so the first id issued is 1.
     */
    private static int lastRequestId = 0;

    /**
     * One renderer is shared by every page this adapter inflates, and its bitmaps are recycled in
     * onDestroy.
     */
    private ForecastRenderer renderer;
    private PageSlider pager;
    /**
     * Null between onPause and onResume; every reader checks for null first.
     */
    private ArrayList<WeatherSession> items;
    private final String title;

    public WeatherTab(Context context) {
        this.title = context.getString(R.string.tab_weather);

        renderer = new ForecastRenderer(context);

        pager = new PageSlider(context);
        pager.setOrientation(LinearLayout.VERTICAL);
        // If the pager asks for pages before items is assigned, getPageView sees null items and
        // returns the empty page for position 0.
        pager.setAdapter(this);

        // Called before getCities both here and in onResume; keep the two steps in the same order
        // in both places.
        WeatherSession.loadHistoryCount();
        items = DataManager.getCities();
        // Makes this tab the receiver of onCommandResult.
        DataManager.setWeatherListener(this);
    }

    @Override
    public void attach(ToolbarController nav) {
        nav.showButton(ToolbarController.REFRESH_BUTTON);
        nav.hideButton(ToolbarController.CALENDAR_BUTTON);
    }

    public void selectCity(String city) {
        final ArrayList<WeatherSession> ITEMS = items;
        if (null != ITEMS) {
            final int COUNT = ITEMS.size();
            // Stays -1 when no session matches; the pager is then left untouched.
            int pos = -1;
            // sessions compare themselves against the city string
            for (int i = 0; i < COUNT; ++i) {
                if (ITEMS.get(i).equals(city)) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                // Sets the page first, then rebuilds through update, so the rebuilt pages start at
                // the matched city.
                pager.setInitialPage(pos);
                update();
            }
        }
    }

    @Override
    public boolean handleClick(int id, View view) {
        if (id == ToolbarController.REFRESH_BUTTON) {
            // Builds one index array covering all sessions, so a single task refreshes every city.
            // A null result posts nothing.
            final WeatherIndex[] INDEXES = WeatherIndex.fromIndexes(items);
            if (null != INDEXES)
                pager.post(new WeatherLoadTask(this, false, INDEXES));
            // The click counts as handled even when there is nothing to load.
            return true;
        }
        return false;
    }

    /**
     * Status 4 turns a session's loading mark on, 5 and 8 turn it off and may show a toast, and 6
     * and 7 store the cache. For example, with lastRequestId 3, a reply to request 2 with status 5
     * is dropped, while one with status 7 still updates its city.
     */
    @Override
    public void onCommandResult(int request, int status, String message, Object data) {
        // status 7 is applied whatever request it answers
        if (request == lastRequestId || status == 7) {
            // Any other status is ignored. data is cast by status, so a sender must pass a
            // WeatherIndex for 4, 5 and 8 and a WeatherCache for 6 and 7, or the cast throws.
            switch (status) {
            case 4:
                setLoading((WeatherIndex) data, true);
                break;
                
            case 5:
            case 8:
                setLoading((WeatherIndex) data, false);
                if (null != message && message.length() > 0)
                    showToast(message);
                break;

            case 6:
            case 7:
                updateFromCache((WeatherCache) data);
                break;
            }
        }
    }

    @Override
    public void onTimeChanged(TimeManager tm) {
        // Passes false to every session's updateCurrent and page refresh; onTimeIdle below passes
        // true.
        setAllLoading(false);
    }

    @Override
    public void onTimeIdle(TimeManager tm) {
        setAllLoading(true);
    }

    @Override
    public void onPause() {
        // Releases the sessions; onResume loads them again.
        clearItems();
    }

    @Override
    public void onResume() {
        // If onPause already ran, items is null and this does nothing; otherwise stale pages are
        // detached before the new list is read.
        clearItems();

        WeatherSession.loadHistoryCount();
        items = DataManager.getCities();

        // notifyDataChanged makes the pager build its pages again from the new list.
        update();
    }

    @Override
    public void update() {
        notifyDataChanged();
    }

    @Override
    public void onDestroy() {
        final ArrayList<WeatherSession> ITEMS = items;
        final int POS = pager.getCurrentPage();
        // Guards against a current page outside the list, for example after the list shrank.
        if (null != ITEMS && POS >= 0 && POS < ITEMS.size())
            showItemPage(ITEMS.get(POS));

        // Releases the bitmaps and views; renderer and pager are null after this.
        clearObservers();
        renderer.recycleBitmaps();
        renderer = null;
        pager = null;
    }

    public void onStop() {
    }

    @Override
    public View getView() {
        return pager;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onPageSelected(int pos) {
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold the WeatherSession, and a view without a tag is
        // ignored.
        final WeatherSession item = (WeatherSession) v.getTag();
        // Skips a session that is already refreshing, so repeated taps don't queue duplicate
        // loads.
        if (null != item && !item.isRefreshing())
            pager.post(new WeatherLoadTask(this, false, item.getIndex()));
    }

    /**
     * An index that matches no session, for example while paused, changes nothing.
     */
    private void setLoading(WeatherIndex index, boolean loading) {
        final WeatherSession item = findItem(index);
        if (null != item) {
            item.markRefreshed(loading);

            // Partial redraw only; a full redraw is left to showItemPage once data arrives.
            final WeatherPage p = (WeatherPage) item.getTag();
            if (null != p)
                p.refresh(false);
        }
    }

    private void setAllLoading(boolean loading) {
        final ArrayList<WeatherSession> items = this.items;
        if (null != items)
            for (WeatherSession item : items) {
                // Every session is updated, including those whose page has not been built yet
                // (null tag).
                item.updateCurrent(loading);
                final WeatherPage p = (WeatherPage) item.getTag();
                if (null != p)
                    p.refresh(loading);
            }
    }

    private void updateFromCache(WeatherCache data) {
        final WeatherSession item = findItem(data);
        if (null != item) {
            // The cache is stored before showItemPage, so the full redraw draws the new data.
            item.setCache(data);
            showItemPage(item);
        }
    }
    
    /**
     * ArrayList.indexOf calls equals on the argument, so the WeatherIndex or WeatherCache passed
     * in decides the match. None matches while paused, when items is null.
     */
    private WeatherSession findItem(Object obj) {
        final ArrayList<WeatherSession> items = this.items;
        // For example, with three sessions and an argument equal to the second, pos is 1. With no
        // match or null items, pos is -1 and null is returned.
        final int pos = null != items ? items.indexOf(obj) : -1;
        return pos >= 0 ? items.get(pos) : null;
    }

    private void clearItems() {
        final ArrayList<WeatherSession> ITEMS = items;
        if (null != ITEMS) {
            for (WeatherSession item : ITEMS) {
                // Detaches each page from its session before the list is emptied, so no page keeps
                // showing dropped data.
                final WeatherPage p = (WeatherPage) item.getTag();
                if (null != p)
                    p.setWeather(null);
                item.clearCache();
            }
            // Empties the list object itself, not just this tab's reference to it.
            ITEMS.clear();
        }
        // From here until onResume, selectCity, findItem and getPageView all treat the tab as
        // having no cities.
        items = null;
    }

    /**
     * Clears the loading mark first, then asks the page for a full redraw.
     */
    private static void showItemPage(WeatherSession item) {
        item.markRefreshed(false);
        final WeatherPage p = (WeatherPage) item.getTag();
        if (null != p)
            p.refresh(true);
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so ids count 1, 2, 3 across every WeatherTab instance. Only the newest id passes the
     * check in onCommandResult.
     */
    static int nextRequestId() {
        return ++lastRequestId;
    }

    /**
     * Reads the context from pager, so it only works before onDestroy.
     */
    private Context getContext() {
        return pager.getContext();
    }

    /**
     * pos can be one step past either end for neighbour pages. There are three cases: with cities,
     * pos is wrapped and a city page is bound; with no cities, position 0 gets the empty page; any
     * other position gets null.
     */
    @Override
    public View getPageView(int pos, int offset, View view) {
        final ArrayList<WeatherSession> items = this.items;

        // Only a recycled WeatherPage is reused for a city; any other recycled view is replaced.
        final WeatherPage page = null != view && view instanceof WeatherPage ? (WeatherPage) view : null;

        if (null != items && items.size() > 0) {
            final int COUNT = items.size();
            // A single city gets no neighbour pages, so wrapping doesn't show the same city on
            // both sides.
            if (COUNT == 1 && 0 != pos)
                return null;

            // wrap around at both ends
            if (pos < 0)
                pos = COUNT - 1;
            else if (pos >= COUNT)
                pos = 0;

            // Position is within range here. With COUNT = 3, pos -1 was mapped to 2 and pos 3 to
            // 0.
            final WeatherSession item = items.get(pos);
            // A session with no data forces a fresh load when its page is built.
            if (item.isEmpty())
                pager.post(new WeatherLoadTask(this, true, item.getIndex()));

            final WeatherPage p;
            if (null == page) {
                // Renderer and click listener are set only on newly inflated pages; recycled pages
                // already have them.
                p = (WeatherPage) ThisApplication.inflateLayout(pager.getContext(), R.layout.page_weather);
                p.setRenderer(renderer);
                p.setStampClickListener(this);
                view = p;
            } else {
                p = page;
            }

            // Binding the session here also replaces whatever city a recycled page showed before.
            p.setWeather(item);
            // The id is the wrapped position, not the pager's raw one.
            p.setId(pos);

        } else if (0 == pos) {
            final View emptyView;
            // A recycled WeatherPage can't serve as the empty page, so a new one is inflated.
            if (null == view || null != page) {
                emptyView = ThisApplication.inflateLayout(pager.getContext(), R.layout.page_empty);
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setClickable(true);
                // The manage-cities button on the empty page gets its own listener, not this tab's
                // onClick.
                emptyView.findViewById(R.id.action_manage_cities).setOnClickListener(new EmptyPageView());
            } else {
                emptyView = view;
            }

            emptyView.setId(0);
            view = emptyView;
        } else {
            // With no cities, only position 0 has a page, so the pager has no neighbours to slide
            // to.
            view = null;
        }

        return view;
    }
}
