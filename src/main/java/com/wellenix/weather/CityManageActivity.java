/*
 * Hosts a CityPicker inside the content view, forwards lifecycle and back-key events to it, and
 * opens its manage popup from the list button. Two seconds after the first creation in a process,
 * it checks a stored timestamp and starts a StartupLoadTask when more than a week has passed.
 */
package com.wellenix.weather;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellenix.weather.data.TimeManager;
import com.wellenix.weather.ui.citypicker.CityPicker;

public final class CityManageActivity extends Activity implements
        View.OnClickListener, Runnable {

    private static final int DAYS_PER_WEEK = 7;

    private CityPicker cityPicker;
    /**
     * Static, so it lasts for the whole process. It is set only when run fires, so any later
     * onCreate posts no new check.
     */
    private static boolean checkScheduled;

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.action_list_cities) {
            cityPicker.showManagePopup();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_citymanage);

        ViewGroup content = (ViewGroup) findViewById(R.id.content);

        cityPicker = new CityPicker(this, content);

        findViewById(R.id.action_list_cities).setOnClickListener(this);

        // The 2000 ms delay keeps the timestamp check off the creation path.
        if (!checkScheduled)
            content.postDelayed(this, 2000L);
    }

    @Override
    protected final void onDestroy() {
        cityPicker.release();
        cityPicker = null;

        super.onDestroy();

        System.runFinalization();
        System.gc();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes to the picker first, and the default handling runs only when the
        // picker does not consume it.
        return (KeyEvent.KEYCODE_BACK == keyCode && cityPicker.onBackPressed()) ? true
                : super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void onPause() {
        cityPicker.pause();

        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        cityPicker.resume();
    }

    @Override
    public final void run() {
        checkScheduled = true;

        final long now = TimeManager.currentMillis();
        final long last = ThisApplication.getGcTime();
        // A zero or negative stored time means none was recorded, so the current time becomes the
        // starting point and no task runs.
        if (last <= 0L)
            ThisApplication.setGcTime(now);
        else if (now - last > DateUtils.DAY_IN_MILLIS * DAYS_PER_WEEK)
            new StartupLoadTask().execute(now);
    }
}
