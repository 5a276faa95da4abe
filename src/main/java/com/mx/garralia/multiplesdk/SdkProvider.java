/*
 * Lazily created singleton that picks the web client class name, the settings config and the
 * preference hook from AppConfig.sdkVersion. Both branches choose the same class name and hook;
 * only the settings type differs.
 */
package com.mx.garralia.multiplesdk;

import com.mx.garralia.AppConfig;

public final class SdkProvider {

	/**
	 * For example, sdkVersion 14 selects ModernWebSettings and 13 selects LegacyWebSettings.
	 */
	private SdkProvider() {
		if (AppConfig.sdkVersion >= 14) {
			clientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
			settings = new ModernWebSettings();
			preferenceHook = new ClassicPreferenceHook();
		} else {
			clientClassName = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
			settings = new LegacyWebSettings();
			preferenceHook = new ClassicPreferenceHook();
		}
	}

	private static SdkProvider instance = null;

	/**
	 * The first call fixes the choice; later changes to sdkVersion do not alter the instance
	 * already built.
	 */
	public static SdkProvider getInstance() {
		if (instance == null)
			instance = new SdkProvider();
		return instance;
	}

	private String clientClassName = null;

	public final String getClientClassName() {
		return clientClassName;
	}

	private WebSettingsConfig settings = null;

	public final WebSettingsConfig getSettings() {
		return settings;
	}

	private PreferenceHook preferenceHook = null;

	public final PreferenceHook getPreferenceHook() {
		return preferenceHook;
	}

}
