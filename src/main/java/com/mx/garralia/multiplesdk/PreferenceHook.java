/*
 * Contract for reacting to a preference change and for wiring a change listener into a preference
 * screen.
 */
package com.mx.garralia.multiplesdk;

import android.preference.Preference;
import android.preference.PreferenceActivity;

public interface PreferenceHook {

	boolean handlePreferenceChange(Preference preference, Object newValue);

	void attachPreferenceListener(PreferenceActivity p, Preference.OnPreferenceChangeListener l);

}
