/*
 * When the watched boolean preference changes, a true value disables the pref_upd_map_key
 * preference and fills the start-page list from start_page_v2/start_page2. A false value
 * re-enables it and uses start_page_v/start_page.
 */
package com.wellenix.weather;

import android.preference.Preference;

final class ConfigureChangeListener implements Preference.OnPreferenceChangeListener {

    final ConfigureActivity activity;

    ConfigureChangeListener(ConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean: another type makes the cast throw ClassCastException, and
        // null throws NullPointerException on unboxing.
        boolean mapTabDisabled = (Boolean)newValue;
        activity.findPreferenceById(R.string.pref_upd_map_key).setEnabled(!mapTabDisabled);

        final Preference startPagePreference =
                activity.findPreferenceById(R.string.pref_sp_key);

        if (mapTabDisabled) {
            ConfigureActivity.setListValues(startPagePreference,
                    R.array.start_page_v2, R.array.start_page2);
        } else {
            ConfigureActivity.setListValues(startPagePreference,
                    R.array.start_page_v, R.array.start_page);
        }

        // Returning true accepts the change, so the preference stores the new value.
        return true;
    }
}
