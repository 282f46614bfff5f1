/*
 * Builds the settings screen from R.xml.preference, appends an about entry and attaches listeners
 * to three preferences looked up by key string. The preference under pref_ua_key gets a random
 * token on click when it is empty, and it refuses blank values. The map-tab checkbox state, read
 * when the screen opens, decides which value lists the start-page preference offers.
 */
package com.wellenix.weather;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.wellenix.lib.HttpUtil;

public final class ConfigureActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Throws ClassCastException when p is not a ListPreference. The labels and stored values are
     * replaced together so their indexes stay aligned.
     */
    public static void setListValues(Preference p, int entryValuesId,
            int entriesId) {
        final ListPreference l = (ListPreference) p;
        l.setEntries(entriesId);
        l.setEntryValues(entryValuesId);
    }

    public static boolean isPrefChecked(Preference p) {
        return ((CheckBoxPreference) p).isChecked();
    }

    /**
     * Returns null when the key is not on the screen.
     */
    public final Preference findPreferenceById(int resId) {
        return getPreferenceScreen().findPreference(getString(resId));
    }

    public final boolean isMapTabDisabled() {
        return isPrefChecked(findPreferenceById(R.string.pref_tab_disable_map_key));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.bg_window);

        final AboutPreference p = new AboutPreference(this);
        p.setTitle(R.string.pref_about_title);
        p.setSummary(R.string.pref_about_summary);

        // The XML preferences load before the about entry is added, so that entry appears after
        // all of them.
        addPreferencesFromResource(R.xml.preference);

        final PreferenceScreen ps = getPreferenceScreen();
        ps.addPreference(p);

        Preference pref = ps.findPreference(getString(R.string.pref_ua_key));
        if (null != pref) {
            pref.setOnPreferenceClickListener(this);
            pref.setOnPreferenceChangeListener(this);
        }

        boolean isMapTabDisabled = false;
        pref = ps.findPreference(getString(R.string.pref_tab_disable_map_key));
        if (null != pref) {
            pref.setOnPreferenceChangeListener(new ConfigureChangeListener(this));
            isMapTabDisabled = isPrefChecked(pref);
        }

        pref = ps.findPreference(getString(R.string.pref_sp_key));
        if (null != pref) {
            pref.setOnPreferenceClickListener(new StartPageClickListener(this));
            // With the map tab disabled, the start-page list switches to the start_page_v2 and
            // start_page2 arrays.
            if (isMapTabDisabled)
                setListValues(pref, R.array.start_page_v2, R.array.start_page2);
        }

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        System.runFinalization();
        System.gc();
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // Returning false rejects the change, so a null, empty or whitespace-only value is never
        // saved; for example, "  " trims to length 0.
        String value = newValue == null ? "" : newValue.toString().trim();
        return value.length() != 0;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        final EditTextPreference p = (EditTextPreference) pref;
        final String ua = p.getText();

        // The token is written both to the dialog's EditText, so it shows when the dialog opens,
        // and to the stored value.
        if (ua == null || ua.trim().length() == 0) {
            final String t = HttpUtil.randomToken();
            p.getEditText().setText(t);
            p.setText(t);
        }

        // Returning false keeps the default click handling, so the edit dialog still opens.
        return false;
    }
}
