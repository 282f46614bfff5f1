/*
 * Main weather screen that creates a TimeManager, a ToolbarController and a WeatherPagerAdapter
 * and ties them to the lifecycle. onResume connects DataManager and registers the click handler
 * and time listener, and onPause undoes these in reverse order. The toolbar's menu button opens a
 * lazily built popup whose items start city management or settings for a result. When either
 * screen returns, the pager is refreshed, and after settings the update schedule and DataManager
 * are reconfigured as well.
 */
package com.wellenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellenix.lib.widget.PopupHelper;
import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.ui.ClickHandler;
import com.wellenix.weather.ui.ToolbarController;
import com.wellenix.weather.ui.WeatherPagerAdapter;

public class MainActivity extends Activity implements ClickHandler {

    private TimeManager timeManager;
    private ToolbarController toolbarController;
    private WeatherPagerAdapter mainController;

    private PopupHelper popupMenu;
    /**
     * Inflates the menu layout into a popup anchored to the window's decor view, with one
     * MainClickListener serving both items.
     */
    private PopupHelper createMenuPopup() {
        final PopupHelper popup = new PopupHelper(this);
        final View parent = getWindow().getDecorView();
        final View root =
            popup.setContentView(ThisApplication.inflateLayout(this,
                    R.layout.popup_mainmenu), parent, true);

        final MainClickListener l = new MainClickListener(this);
        root.findViewById(R.id.action_manage_cities).setOnClickListener(l);
        root.findViewById(R.id.action_preference).setOnClickListener(l);

        return popup;
    }

    /**
     * The action id doubles as the request code, so onActivityResult can tell which screen
     * returned. popupMenu is assigned only in handleClick, so this relies on the menu having been
     * shown.
     */
    final void onMenuItemSelected(int action) {
        switch (action) {
        case R.id.action_manage_cities:
            ThisApplication.startCityManage(this, action);
            break;
        case R.id.action_preference:
            ThisApplication.startConfigure(this, action);
            break;
        }

        popupMenu.dismiss();
    }

    @Override
    public final boolean handleClick(int action, View target) {
        // MENU_BUTTON is the menu button shown in onCreate. Other actions are reported as not
        // handled.
        if (action == ToolbarController.MENU_BUTTON) {

            // The popup is built on first use and reused afterwards, and onDestroy drops it.
            if (popupMenu == null)
                popupMenu = createMenuPopup();

            popupMenu.showAt(target, false);

            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the settings screen reschedules updates and reconfigures DataManager. Any result,
        // including a cancel, refreshes all pages.
        if (requestCode == R.id.action_preference) {
            UpdateScheduler.updateSchedule(this, true);
            DataManager.reconfigure();
        }

        mainController.refreshAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);

        // DataManager.init runs before any controller is built.
        DataManager.init(this);

        timeManager = new TimeManager();
        toolbarController = new ToolbarController(this);
        mainController = new WeatherPagerAdapter(this, toolbarController);
        toolbarController.showButton(ToolbarController.MENU_BUTTON);

        UpdateScheduler.updateSchedule(this, false);
        UpdateScheduler.setNoticeFlag(this, false);

        // The launch intent takes the same path as later intents, so a city id in the extra
        // selects that city. mainController must already exist at this point.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        timeManager.reset();
        toolbarController.release();
        mainController.destroy();

        timeManager = null;
        toolbarController = null;
        mainController = null;
        popupMenu = null;

        // DataManager.reset runs after the controllers have been released.
        DataManager.reset();
        super.onDestroy();
        
        System.runFinalization();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (null != intent) {
            // When the extra is absent, getStringExtra yields null and that null is passed on.
            final String id = intent.getStringExtra(NotifierActivity.ID_EXTRA);
            mainController.setCityName(this, id);
        }
    }

    @Override
    protected void onPause() {
        UpdateScheduler.setNoticeFlag(this, false);

        timeManager.removeListener(mainController);
        timeManager.stop();
        mainController.pause();
        toolbarController.removeClickHandler(this);

        DataManager.stop();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DataManager.connect();

        toolbarController.addClickHandler(this);
        mainController.resume();
        timeManager.addListener(mainController);
        timeManager.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the settings or city screens.
        UpdateScheduler.triggerUpdateIfDue(this);
    }
}
