/*
 * Background task that deletes old weather files through WeatherFiles.cleanOldFiles, then passes
 * its first Long argument to ThisApplication.setGcTime.
 */
package com.wellenix.weather;

import android.os.AsyncTask;

import com.wellenix.weather.data.weather.WeatherFiles;

final class StartupLoadTask extends AsyncTask<Long, Void, Void> {

    @Override
    protected Void doInBackground(Long... params) {
        WeatherFiles.cleanOldFiles();
        // execute must be given at least one argument, otherwise params[0] throws
        // ArrayIndexOutOfBoundsException.
        ThisApplication.setGcTime(params[0]);
        return null;
    }

}
