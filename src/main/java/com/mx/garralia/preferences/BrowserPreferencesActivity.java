/*
 * Each instance shows one screen, picked in onCreate from the screen extra: the hook builds the
 * main screen, and the others load their XML. On the main screen, onPreferenceTreeClick starts a
 * new instance for the tapped entry, and onRestart changes the tip icon of entries whose feature
 * flag is now set. bindPreferences makes this activity the change listener of every leaf
 * preference that has none yet, and onPreferenceChange updates list summaries after the hook has
 * had its turn. SCREENS, SCREEN_KEYS and SCREEN_TITLES are read by one shared index, so they must
 * keep the same length and order.
 */
package com.mx.garralia.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.mx.garralia.R;
import com.mx.garralia.multiplesdk.PreferenceHook;
import com.mx.garralia.multiplesdk.SdkProvider;
import com.mx.garralia.util.DebugLog;

/**
 * The settings screen. Without an extra it shows the main screen that the preference hook builds
 * (general, privacy, advanced and other settings), whose entries open the page display,
 * security, advanced and other screens in a new instance (extra "screen", an R.xml id). The
 * preferences are stored in the default shared preferences, where BrowserPreferences reads them
 * and tells its observers; lists show their entry as summary; FeatureTipsManager marks new
 * features and hides what this device does not support.
 */
public class BrowserPreferencesActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    /** The screen to show, an R.xml id; without it the main screen shows. */
    public static final String EXTRA_SCREEN = "screen";

    /** The screens opened from the main screen; the key of the entry, and title, at the same index. */
    private static final int[] SCREENS = {
            R.xml.preference_screen_page_display, R.xml.preference_screen_security,
            R.xml.preference_screen_advanced, R.xml.preference_others };
    /**
     * Same length and order as SCREENS; onCreate and onPreferenceTreeClick use one index across
     * all three arrays.
     */
    private static final int[] SCREEN_KEYS = {
            R.string.pref_screen_page_display, R.string.pref_screen_security,
            R.string.pref_screen_advanced, R.string.pref_screen_others };
    private static final int[] SCREEN_TITLES = {
            R.string.pref_page_display_title, R.string.pref_security_title,
            R.string.pref_advanced_title, R.string.pref_others_title };

    private PreferenceHook hook;

    /**
     * The R.xml id from the intent, 0 when absent; an id not in SCREENS means the main screen.
     */
    private int screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hook = SdkProvider.getInstance().getPreferenceHook();
        FeatureTipsManager tips = FeatureTipsManager.getInstance(getApplicationContext());
        // A missing or unknown extra gives index -1 and the main screen;
        // preference_screen_security, for example, gives index 1 and its title.
        screen = getIntent().getIntExtra(EXTRA_SCREEN, 0);
        int index = indexOf(SCREENS, screen);
        if (index < 0) {
            setTitle(R.string.menu_settings);
            hook.attachPreferenceListener(this, this);
            // Runs after the hook has filled the screen and skips preferences that already have a
            // change listener.
            bindPreferences(getPreferenceScreen());
            tips.applyFeatureTips(getPreferenceManager());
        } else {
            setTitle(SCREEN_TITLES[index]);
            addPreferencesFromResource(screen);
            // The file's own screen is merged into the activity's: it takes the file's key, so
            // FeatureTipsManager finds the screen of the preferences it hides or marks read.
            getPreferenceScreen().setKey(getString(SCREEN_KEYS[index]));
            bindPreferences(getPreferenceScreen());
            tips.loadPreferences(getPreferenceManager(), screen);
        }
    }

    /**
     * Back on the main screen: the entries of screens whose tips have been read lose the tip.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A screen opened from the main screen has no entries to refresh.
        if (indexOf(SCREENS, screen) >= 0) {
            return;
        }
        for (int keyId : SCREEN_KEYS) {
            String key = getString(keyId);
            Preference entry = findPreference(key);
            // Only entries still showing a tip icon change, and only once the flag "feature_" plus
            // the entry's key reads true.
            if (entry != null && entry.getIcon() != null
                    && getPreferenceManager().getSharedPreferences().getBoolean("feature_" + key, false)) {
                entry.setIcon(R.color.preference_tip_read);
            }
        }
    }

    /**
     * Every preference reports its changes here; lists show the chosen entry.
     */
    private void bindPreferences(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                bindPreferences((PreferenceGroup) preference);
                continue;
            }
            // A preference that already has a change listener keeps it, and its changes never
            // reach onPreferenceChange.
            if (preference.getOnPreferenceChangeListener() == null) {
                preference.setOnPreferenceChangeListener(this);
            }
            // A summary set in XML stays; a list without one shows its current entry, which is
            // null when the value matches no entry.
            if (preference instanceof ListPreference && preference.getSummary() == null) {
                preference.setSummary(((ListPreference) preference).getEntry());
            }
        }
    }

    /**
     * The hook handles its own preferences; a list shows its new entry. The value is then stored,
     * and BrowserPreferences picks it up.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DebugLog.trace();
        // The hook sees every change first; when it returns true, the list's summary is left alone
        // here.
        if (!hook.handlePreferenceChange(preference, newValue) && preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue((String) newValue);
            if (index >= 0) {
                list.setSummary(list.getEntries()[index]);
            }
        }
        // Always true, so every new value is stored and reaches BrowserPreferences through its
        // listener.
        return true;
    }

    /**
     * A tapped preference's tip is read; an entry of the main screen opens its screen.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Every tapped preference has its tip marked read, whether or not it opens a screen.
        FeatureTipsManager.getInstance(getApplicationContext()).markTipAsRead(preference);
        String key = preference.getKey();
        for (int i = 0; i < SCREEN_KEYS.length; i++) {
            // A preference with a null key never matches and falls through to the default
            // handling.
            if (getString(SCREEN_KEYS[i]).equals(key)) {
                Intent intent = new Intent(this, BrowserPreferencesActivity.class);
                intent.putExtra(EXTRA_SCREEN, SCREENS[i]);
                // Each entry starts a new instance; returning true skips the default handling.
                startActivity(intent);
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * A linear search returning -1 when the value is absent, which onCreate and onRestart read as
     * the main screen.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
