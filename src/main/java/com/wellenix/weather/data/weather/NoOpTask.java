/*
 * Task that does nothing: it is never enabled for schedules, has an empty action and no batch, and
 * execute returns its input unchanged; WeatherTask.NO_OP holds one.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcelable;

public final class NoOpTask extends WeatherTask {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final String getAction() {
        return "";
    }

    @Override
    protected final Parcelable[] getBatch() {
        return null;
    }

    @Override
    protected final Parcelable execute(int mode, Parcelable d) {
        return d;
    }
}
