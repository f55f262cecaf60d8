package com.brabevo.securevideos.activities;

import android.preference.Preference;

/**
 * Click listener for the share preference. It forwards every click to SettingsFragment.shareApp
 * and returns true to mark the click as handled.
 */
class ShareClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment settingsFragment;

	ShareClickListener(final SettingsFragment settingsFragment) {

		this.settingsFragment = settingsFragment;

	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		settingsFragment.shareApp();

		return true;

	}

}
