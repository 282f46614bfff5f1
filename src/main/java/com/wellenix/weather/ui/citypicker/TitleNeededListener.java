package com.wellenix.weather.ui.citypicker;

/**
 * Callback asking for the title of the given map id.
 */
interface TitleNeededListener {
    void onTitleNeeded(int id);
}
