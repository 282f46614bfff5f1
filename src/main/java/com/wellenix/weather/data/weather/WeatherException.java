/*
 * Checked error for failed loads; the cause form lets WeatherLoader.errorMessage classify the
 * wrapped failure.
 */
package com.wellenix.weather.data.weather;

public final class WeatherException extends Exception {

    public WeatherException(String message) {
        super(message);
    }

    public WeatherException(String message, Throwable cause) {
        super(message, cause);
    }
}
