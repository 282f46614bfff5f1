/*
 * Provides a settings entry that stores nothing and, when tapped, opens a dialog showing an
 * HTML-formatted string resource as styled text with tappable links inside a scroll view. The
 * framework builds the dialog: onCreateDialogView supplies the content view, and
 * onPrepareDialogBuilder sets a title of the form "<app_name> v<version name>" and removes the
 * negative button.
 */
package com.wellenix.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

final class AboutPreference extends DialogPreference {

    AboutPreference(Context context) {
        super(context, null);
        setLayoutResource(R.layout.preference_item);
        // Not persistent, so opening or closing the dialog writes no value to shared preferences
        // for this entry.
        setPersistent(false);
    }

    @Override
    protected final View onCreateDialogView() {
        final Context context = getContext();
        final String txt = context.getString(R.string.pref_about_content);
        final int expectedPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_border_window);

        final TextView textView = new TextView(context);
        textView.setPadding(expectedPadding, expectedPadding, expectedPadding, expectedPadding);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With a null image getter and a null tag handler, only the markup that Html.fromHtml
        // handles by itself changes how the text looks.
        textView.setText(Html.fromHtml(txt, null, null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);

        final ScrollView scroll = new ScrollView(context);

        // The scroll view lets text taller than the dialog scroll, and it holds just this one
        // child.
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.addView(textView);

        return scroll;
    }

    @Override
    protected final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle(new StringBuilder().append(getContext().getString(R.string.app_name))
                .append(" v").append(ThisApplication.getVersionName()));
        // A null button text means the dialog shows no negative button, even if the preference
        // defines one.
        builder.setNegativeButton(null, null);
    }
}
