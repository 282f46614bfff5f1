/*
 * Loads the weather screen's theme from one typed-array resource: the constructor reads colours,
 * pixel sizes, scale factors and sample strings by fixed index into fields, then recycles the
 * array. A static lookup turns a numeric weather code and a night flag into a drawable resource
 * ID.
 */
package com.wellenix.weather.ui.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.wellenix.weather.R;

/**
 * Colours, sizes and scales are final and set once in the constructor. Only the three sample
 * strings can be reassigned after loading.
 */
final class ThemeConfig {

    final int textColor, highTempColor, lowTempColor, dotColor, separatorColor,
            dayLineColor, nightLineColor, colorOctonary, dimmedColor;

    final int maxIconSize, dateTextSize, weekdayTextSize, tempTextSize, dotRadius, lineWidth,
            separatorWidth, spacing, maxBoardHeight;
    final float textWidthScale, iconScale, scale3, textGrowthLimit, scale5;

    String dateSample, weekdaySample, tempSample;

    /**
     * Each field is read from a fixed index, so the order of entries in R.array.theme_weather must
     * match these positions. A reordered or shortened array puts values into the wrong fields or
     * falls back to the defaults.
     */
    ThemeConfig(Context context) {
        // Positions 0-8 are colours (default opaque white), 9-17 pixel sizes (default 20), 18-22
        // scales (default 1) and 23-25 sample strings.
        final TypedArray ta = context.getResources().obtainTypedArray(R.array.theme_weather);

        textColor = ta.getColor(0, Color.WHITE);
        highTempColor = ta.getColor(1, Color.WHITE);
        lowTempColor = ta.getColor(2, Color.WHITE);
        dotColor = ta.getColor(3, Color.WHITE);
        separatorColor = ta.getColor(4, Color.WHITE);
        dayLineColor = ta.getColor(5, Color.WHITE);
        nightLineColor = ta.getColor(6, Color.WHITE);
        colorOctonary = ta.getColor(7, Color.WHITE);
        dimmedColor = ta.getColor(8, Color.WHITE);

        // The default of 20 is returned as raw pixels and is not scaled for screen density.
        maxIconSize = ta.getDimensionPixelSize(9, 20);
        dateTextSize = ta.getDimensionPixelSize(10, 20);
        weekdayTextSize = ta.getDimensionPixelSize(11, 20);
        tempTextSize = ta.getDimensionPixelSize(12, 20);
        dotRadius = ta.getDimensionPixelSize(13, 20);
        lineWidth = ta.getDimensionPixelSize(14, 20);
        separatorWidth = ta.getDimensionPixelSize(15, 20);
        spacing = ta.getDimensionPixelSize(16, 20);
        maxBoardHeight = ta.getDimensionPixelSize(17, 20);

        textWidthScale = ta.getFloat(18, 1f);
        iconScale = ta.getFloat(19, 1f);
        scale3 = ta.getFloat(20, 1f);
        textGrowthLimit = ta.getFloat(21, 1f);
        scale5 = ta.getFloat(22, 1f);

        // TypedArray.getString returns null for an absent entry, so these samples may be null.
        dateSample = ta.getString(23);
        weekdaySample = ta.getString(24);
        tempSample = ta.getString(25);

        // Recycling must come after the last read, because the TypedArray must not be used once it
        // is recycled.
        ta.recycle();
    }

    // Maps a weather code to its icon; 0 for an unknown code.
    static int getWeatherIcon(int code, boolean night) {
        final int resId;
        // Only codes 1, 2, 6 and 13 have night variants; every other code returns the same
        // drawable whatever the night flag is. For example, code 2 with night true gives
        // w_cloudy_n, while code 3 gives w_overcast either way.
        switch (code) {
        case 1:
            resId = night ? R.drawable.w_sunny_n : R.drawable.w_sunny;
            break;
        case 2:
            resId = night ? R.drawable.w_cloudy_n : R.drawable.w_cloudy;
            break;
        case 3:
            resId = R.drawable.w_overcast;
            break;
        case 6:
            resId = night ? R.drawable.w_shower_n : R.drawable.w_shower;
            break;
        case 8:
            resId = R.drawable.w_thunder;
            break;
        case 10:
            resId = R.drawable.w_freezingrain;
            break;
        case 12:
            resId = R.drawable.w_rainstorm;
            break;
        case 7:
            resId = R.drawable.w_lightrain;
            break;
        case 9:
            resId = R.drawable.w_rain;
            break;
        case 11:
            resId = R.drawable.w_hardrain;
            break;
        case 14:
            resId = R.drawable.w_rainsnow;
            break;
        case 13:
            resId = night ? R.drawable.w_showersnow_n : R.drawable.w_showersnow;
            break;
        case 16:
            resId = R.drawable.w_lightsnow;
            break;
        case 17:
            resId = R.drawable.w_snow;
            break;
        case 18:
            resId = R.drawable.w_hardsnow;
            break;
        case 15:
            resId = R.drawable.w_thundersnow;
            break;
        case 5:
            resId = R.drawable.w_dust;
            break;
        // Codes 4 and 19 share the fog icon.
        case 4:
        case 19:
            resId = R.drawable.w_fog;
            break;
        // Every code from 1 to 19 has a case, so only values outside that range, such as 0 or 20,
        // reach this branch.
        default:
            resId = 0;
            break;
        }
        return resId;
    }
}
