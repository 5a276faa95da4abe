/*
 * Fills a PreferenceActivity from four XML preference resources and keeps the summaries of the
 * zoom and flash list preferences in step with their stored values. attachPreferenceListener must
 * run first: it builds the screen, sets the starting summaries from the shared preferences and
 * registers the caller's listener on those two entries. handlePreferenceChange then refreshes a
 * summary when one of them changes, and switches immersive mode for its toggle key.
 */
package com.mx.garralia.multiplesdk;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mx.garralia.R;
import com.mx.garralia.immersive.ImmersiveModeHelper;
import com.mx.garralia.preferences.BrowserPreferences;

public final class ClassicPreferenceHook implements PreferenceHook {

	@Override
	public final void attachPreferenceListener(PreferenceActivity activity,
			Preference.OnPreferenceChangeListener listener) {
		// Resources are added in this order, so their preferences appear in this order. The keys
		// looked up below must exist in one of them, because findPreference returns null
		// otherwise.
		activity.addPreferencesFromResource(R.xml.global_preferences);
		activity.addPreferencesFromResource(R.xml.privacy_preferences);
		activity.addPreferencesFromResource(R.xml.advanced_preferences);
		activity.addPreferencesFromResource(R.xml.misc_preferences);
		Preference pref = activity.findPreference("default_zoom");
		// A missing stored value arrives as null and is passed to the summary lookup unchanged.
		pref.setSummary(getDefaultZoomSummary(activity.getPreferenceScreen().getSharedPreferences()
                .getString("default_zoom", null)));
		pref.setOnPreferenceChangeListener(listener);

		pref = activity.findPreference("flash_controls");
		pref.setSummary(getFlashControlsSummary(activity.getPreferenceScreen()
				.getSharedPreferences().getString(
						"flash_controls", null)));
		pref.setOnPreferenceChangeListener(listener);	
	}

	@Override
	public final boolean handlePreferenceChange(Preference p, Object newValue) {
		// Returns true only for the three keys below; any other key returns false and changes
		// nothing. newValue must be a String for the two list keys and a Boolean for the immersive
		// key, or the cast throws ClassCastException.
		boolean isHandled = true;
		if (p.getKey().equals("default_zoom")) {
			p.setSummary(getDefaultZoomSummary((String) newValue));
		} else if (p.getKey().equals("flash_controls")) {
			p.setSummary(getFlashControlsSummary((String) newValue));
		} else if (p.getKey().equals("enable_kitkat_immersive_mode")) {
			ImmersiveModeHelper.getInstance().setEnabled(((Boolean)newValue).booleanValue());
		} else {
			isHandled = false;
		}
		return isHandled;
	}

	/**
	 * Maps a stored value to its display label through the paired choices and values arrays;
	 * getFlashControlsSummary does the same with the flash arrays.
	 */
	private static CharSequence getDefaultZoomSummary(String value) {
		return BrowserPreferences.getInstance().getListSummary(R.array.pref_default_zoom_choices,
				R.array.pref_default_zoom_values, value);
	}
	
	private static CharSequence getFlashControlsSummary(String value) {
		return BrowserPreferences.getInstance().getListSummary(R.array.pref_flash_controls_choices,
				R.array.pref_flash_controls_values, value);
	}
}
