/*
 * Checks the settings screen and the help page, both reached from the main screen's options menu.
 * openSettings starts the main activity, selects the settings item and builds PreferencesActivity
 * from the intent that started, and click then runs a preference's click listener directly.
 * installApp registers a fake activity with a matching intent filter in Robolectric's package
 * manager, so the rate, feedback and share intents resolve; without it the same clicks must start
 * nothing and show a toast. The help test follows the same menu path to an HTML viewer.
 */
package com.brabevo.securevideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brabevo.activities.ViewHtmlActivity;
import com.brabevo.securevideos.activities.PreferencesActivity;
import com.brabevo.securevideos.activities.ViewVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

	private static PreferencesActivity openSettings() {
		ViewVideosActivity main = Robolectric.buildActivity(ViewVideosActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static PreferenceFragment settings(PreferencesActivity activity) {
		// The preferences are expected in a framework PreferenceFragment placed in the activity's
		// R.id.content container.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
	}

	private static void click(PreferencesActivity activity, String key) {
		Preference preference = settings(activity).findPreference(key);
		// Calls the listener itself rather than clicking a view, so the preference's own handling
		// runs without a list on screen.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static void installApp(String name, String action, String scheme, String type) throws Exception {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Each fake app gets its own package, e.g. "store" gives other.store/other.store.Main, so
		// filters of different apps stay apart.
		ComponentName app = new ComponentName("other." + name, "other." + name + ".Main");
		packages.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity only match filters that include
		// CATEGORY_DEFAULT, so every filter gets it; scheme and type are added only when given.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		if (type != null) {
			filter.addDataType(type);
		}
		packages.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void rateFeedbackAndShareStartTheirIntentsAndLayoutShowsItsChoice() throws Exception {
		installApp("store", Intent.ACTION_VIEW, "market", null);
		installApp("mail", Intent.ACTION_SENDTO, "mailto", null);
		installApp("chat", Intent.ACTION_SEND, null, "text/plain");
		PreferencesActivity activity = openSettings();

		click(activity, "preferences_rate");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.brabevo.securevideos", rate.getDataString());
		click(activity, "preferences_feedback");
		// Feedback and share start a chooser, so the real intent is read from its EXTRA_INTENT;
		// rate starts its view intent directly.
		Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", feedback.getData().getScheme());
		click(activity, "preferences_share");
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.brabevo.securevideos"));

		ListPreference layout = (ListPreference) settings(activity).findPreference("layout");
		// The summary must follow the chosen value, here showing "list" as "List".
		layout.setValue("list");
		assertEquals("List", layout.getSummary());
	}

	@Test
	public void withNoAppForItAPreferenceShowsTheToast() {
		PreferencesActivity activity = openSettings();

		for (String key : new String[] {"preferences_rate", "preferences_feedback", "preferences_share"}) {
			// Cleared for each key so the toast checked belongs to this click and not to the one
			// before.
			ShadowToast.reset();
			click(activity, key);
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals("No app can do this", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		ViewVideosActivity main = Robolectric.buildActivity(ViewVideosActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
		ViewHtmlActivity help = Robolectric.buildActivity(ViewHtmlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// The WebView is expected as the content view's first child. The shadow only reports the
		// last URL loaded, so the page's text is checked in the asset itself.
		WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream html = help.getAssets().open("help.html")) {
			assertTrue(new String(TestUtil.readAll(html)).contains("Change password"));
		}
	}
}
