package com.brabevo.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that each can set its own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
