/*
 * Compile-time switch read by the log helpers in UpdateScheduler and WeatherServer; while it is
 * true, their Log.d calls run.
 */
package com.wellenix.weather;

public final class BuildFlags {
    public static final boolean DEBUG = true;
}
