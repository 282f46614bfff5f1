/*
 * While activity.isMapTabDisabled() is true, a tap on the start-page list whose stored value
 * parses to 2 first moves the selection to the first entry.
 */
package com.wellenix.weather;

import android.preference.ListPreference;
import android.preference.Preference;

final class StartPageClickListener implements
        Preference.OnPreferenceClickListener {

    final ConfigureActivity activity;

    StartPageClickListener(ConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (activity.isMapTabDisabled()) {
            final ListPreference listPreference = (ListPreference) preference;
            final String val = listPreference.getValue();

            // A null or empty value is left as it is; a non-numeric value makes parseInt throw
            // NumberFormatException.
            if (val != null && val.length() > 0) {
                final int page = Integer.parseInt(val);
                if (page == 2) {
                    listPreference.setValueIndex(0);
                }
            }
        }
        // Returning false hands the click to the default handling, so the list dialog still opens
        // and shows the adjusted selection.
        return false;
    }
}
