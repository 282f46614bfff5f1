/*
 * Inflates the page_empty layout as a view that fills its parent and is clickable. A new listener
 * is attached to the view's manage-cities button. On a click, the listener opens city management
 * with that button's id, but only when the view's context is an Activity; otherwise the click does
 * nothing.
 */
package com.wellenix.weather.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wellenix.weather.R;
import com.wellenix.weather.ThisApplication;

final class EmptyPageView implements View.OnClickListener {
    public static View createEmptyView(Context context) {
        View emptyView = ThisApplication.inflateLayout(context, R.layout.page_empty);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // A clickable view consumes its own touches, so taps on the empty area are not handed to
        // views beneath it.
        emptyView.setClickable(true);
        emptyView.findViewById(R.id.action_manage_cities)
                .setOnClickListener(new EmptyPageView());
        return emptyView;
    }

    @Override
    public final void onClick(View v) {
        Context ctx = v.getContext();
        // Starting city management needs an Activity, so any other kind of context is ignored.
        if (ctx instanceof Activity) {
            ThisApplication.startCityManage((Activity) ctx, R.id.action_manage_cities);
        }
    }
}
