/*
 * Hosts the settings screen: it sets the layout and toolbar, then puts a SettingsFragment into the
 * content container.
 */
package com.brabevo.securevideos.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.brabevo.activities.BaseActivity;
import com.brabevo.securevideos.R;

/**
 * The settings screen of the app.
 *
 */
public class PreferencesActivity extends BaseActivity {

  public static final String logTag = PreferencesActivity.class.getSimpleName();

  /**
   * SettingsFragment uses this to report that no app could take its feedback or share intent.
   */
  static void showToast(final Context context, final String text) {

    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_preferences);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    // Display the fragment as the main content.
    final SettingsFragment settings;

    // A fragment is created only when the launching intent has no action; ViewVideosActivity
    // starts this screen with a plain class intent, so that launch takes this branch.
    if (getIntent().getAction() == null) {
      settings = new SettingsFragment();
    } else {
      settings = null;
    }

   getFragmentManager().beginTransaction().replace(R.id.content, settings).commit();

  }

}
