package com.wellenix.weather.ui.citypicker;

/**
 * Callback asking for the title at the given index.
 */
interface TitleNeededListener {
    void onTitleNeeded(int index);
}
