/*
 * Opens this package's market: page when the rate preference is clicked, starting it from the held
 * settings fragment, or shows a toast when no installed app resolves that intent; the click always
 * counts as handled.
 */
package com.brabevo.securevideos.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.brabevo.securevideos.R;

/**
 * Opens the app's page in the app store when the rate preference is clicked.
 */
class RateClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment settingsFragment;

	RateClickListener(final SettingsFragment settingsFragment) {

		this.settingsFragment = settingsFragment;

	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		final Activity activity = settingsFragment.getActivity();
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));

		// Without this check, startActivity would throw ActivityNotFoundException on a device with
		// no app for market: URIs.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			PreferencesActivity.showToast(activity, activity.getString(R.string.toast_start_activity_exception));
		} else {
			settingsFragment.startActivity(intent);
		}

		return true;

	}

}
