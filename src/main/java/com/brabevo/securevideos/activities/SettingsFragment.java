/*
 * Shows the app's preference screen from an XML resource and wires three preferences to click
 * listeners that call back into this fragment to rate, send feedback or share the app. Feedback
 * and sharing each build an intent, check that some activity can resolve it, and open a chooser;
 * otherwise a toast is shown. While the fragment is resumed it listens for preference changes and
 * sets the layout list's summary to the chosen entry.
 */
package com.brabevo.securevideos.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabevo.securevideos.R;

/**
 * This fragment shows the preferences.
 *
 */
public class SettingsFragment extends PreferenceFragment
implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Opens a chooser for a SENDTO intent whose data is the feedback address string resource, with
	 * the subject "Re: " followed by the package name.
	 */
	final void sendFeedback() {

		final Context context = getActivity();
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(getString(R.string.preferences_feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Re: " + getActivity().getPackageName());

		try {
			// Turning a missing handler into ActivityNotFoundException makes that case and a
			// failing startActivity end in the same toast.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			startActivity(Intent.createChooser(intent, getString(R.string.preferences_chooser_title)));
		} catch (final ActivityNotFoundException exception) {
			PreferencesActivity.showToast(context, context.getString(R.string.toast_start_activity_exception));
		}
	}

	final void shareApp() {

		final Context context = getActivity();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " app");
		// The share link string is formatted with the package name, and that link is then
		// formatted into the share text.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pref_share_text, getString(R.string.pref_share_link, getActivity().getPackageName())));

		try {
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			startActivity(Intent.createChooser(intent, getString(R.string.pref_share_via)));
		} catch (final ActivityNotFoundException exception) {
			PreferencesActivity.showToast(context, context.getString(R.string.toast_start_activity_exception));
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The preferences must be inflated before findPreference can find the keys looked up
		// below; a key that is absent from the XML would make the lookup return null and the
		// following call throw.
		addPreferencesFromResource(R.xml.preferences);

		// Set up the various preferences
		Preference preference = findPreference("preferences_rate");
		preference.setOnPreferenceClickListener(new RateClickListener(this));

		preference = findPreference("preferences_feedback");
		preference.setOnPreferenceClickListener(new FeedbackClickListener(this));

		preference = findPreference("preferences_share");
		preference.setOnPreferenceClickListener(new ShareClickListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {

		super.onPause();

		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		// This pairs with the registration in onResume, so change callbacks arrive only while the
		// fragment is resumed.
		preferences.unregisterOnSharedPreferenceChangeListener(this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {

		super.onResume();

		final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {

        switch(key) {

			case "layout":
				ListPreference layoutPreference = (ListPreference) findPreference(key);
				// Shows the readable entry of the selected value as the summary. Other keys fall
				// through and are ignored.
				layoutPreference.setSummary(layoutPreference.getEntry());
				break;

			default:

		}

	}

}
