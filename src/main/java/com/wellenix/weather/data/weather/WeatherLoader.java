/*
 * Static entry point for network loads: each request method creates a fresh CityLoader through
 * createLoader and calls the matching abstract load method on it. userAgent starts as a random
 * token, and refreshSettings replaces it with the preference when that is not blank. errorMessage
 * turns a load failure into a user-facing string for WeatherTask broadcasts.
 */
package com.wellenix.weather.data.weather;

import com.wellenix.lib.HttpUtil;
import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xml.sax.SAXException;

abstract class WeatherLoader {

    private static int counter = 0;
    protected static String userAgent = HttpUtil.randomToken();

    /**
     * The stored user agent, once set, replaces the random token.
     */
    static void refreshSettings() {
        final String ua = ThisApplication.getStringPrefOrNull(R.string.pref_ua_key);
        if (ua != null && ua.trim().length() > 0)
            userAgent = ua;
    }

    /**
     * A new instance is made for every request; none is reused.
     */
    private static WeatherLoader createLoader() {
        return new CityLoader();
    }

    /**
     * Example: WeatherException("Load failed", new JSONException(..)) is unwrapped to its cause,
     * classified as err_data, and gives "Load failed (<err_data text>)". A WeatherException
     * without a cause returns its own message; a null ex gives err_unkown.
     */
    static String errorMessage(Throwable ex) {
        int mid = R.string.err_net;
        String result = null, outerMessage = null;

        if (ex != null) {
            String msg = ex.getMessage();
            // Only the outermost message is checked for this text, before any unwrapping.
            if (msg != null && msg.contains("Bad response"))
                return ThisApplication.getStringRes(R.string.err_api);

            if (ex instanceof WeatherException) {
                outerMessage = ex.getMessage();
                ex = ex.getCause();
                if (ex == null)
                    return outerMessage;
            }

            // For example, java.net.UnknownHostException comes from a package ending in .net, so
            // it skips the checks below and keeps err_net.
            String pkg = ex.getClass().getPackage().getName();
            // 网络相关的异常保持 err_net
            if (!pkg.endsWith(".net") && !pkg.endsWith(".http")) {
                if (ex instanceof ClientProtocolException)
                    mid = R.string.err_net;
                else if (ex instanceof JSONException)
                    mid = R.string.err_data;
                else if (ex instanceof SAXException)
                    mid = R.string.err_data;
                else if (ex instanceof IOException)
                    mid = R.string.err_io;
                else {
                    // For types not matched above the exception's own message is used; err_unkown
                    // text appears only when that message is null.
                    result = ex.getMessage();
                    mid = R.string.err_unkown;
                }
            }
        }
        else {
            mid = R.string.err_unkown;
        }

        if (result == null)
            result = ThisApplication.getStringRes(mid);

        if (outerMessage != null)
            result = String.format("%s (%s)", outerMessage, result);

        return result;
    }

    static CityCache requestCity(City city) throws WeatherException {
        return createLoader().loadCity(city);
    }

    static WeatherMap requestMap(WeatherMap map) throws WeatherException {
        return createLoader().loadMap(map);
    }

    static WeatherCache requestWeather(WeatherIndex city) throws WeatherException {
        return createLoader().loadWeather(city);
    }

    static WeatherAlarm[] requestAlarms(WeatherIndex city) {
        return createLoader().loadAlarms(city);
    }

    protected abstract CityCache loadCity(City city) throws WeatherException;
    protected abstract WeatherMap loadMap(WeatherMap map) throws WeatherException;
    protected abstract WeatherCache loadWeather(WeatherIndex city) throws WeatherException;
    protected abstract WeatherAlarm[] loadAlarms(WeatherIndex city);
}
