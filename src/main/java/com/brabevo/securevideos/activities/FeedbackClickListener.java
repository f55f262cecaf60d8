package com.brabevo.securevideos.activities;

import android.preference.Preference;

/**
 * Sends feedback when the feedback preference is clicked.
 */
class FeedbackClickListener implements Preference.OnPreferenceClickListener {

	/** The settings fragment. */
	final SettingsFragment settingsFragment;

	/**
	 * Instantiates a new feedback click listener.
	 *
	 * @param settingsFragment the settings fragment
	 */
	FeedbackClickListener(final SettingsFragment settingsFragment) {

		this.settingsFragment = settingsFragment;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {

		settingsFragment.sendFeedback();

		return true;

	}

}
