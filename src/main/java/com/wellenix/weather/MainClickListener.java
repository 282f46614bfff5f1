/*
 * Forwards every click to MainActivity.onMenuItemSelected with the clicked view's id, so the view
 * id picks the action.
 */
package com.wellenix.weather;

import android.view.View;

final class MainClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onMenuItemSelected(v.getId());
    }
}
