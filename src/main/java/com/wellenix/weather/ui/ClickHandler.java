/*
 * Receives toolbar clicks; returning true stops the click reaching later handlers.
 */
package com.wellenix.weather.ui;

import android.view.View;

public interface ClickHandler {

    boolean handleClick(int id, View v);

}
