package com.brabevo.helper;

import android.app.Activity;

/**
 * Set-up shared by the app's screens, called once a screen has built its views.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Nothing needs setting up beyond what each screen does itself, so this does nothing.
	 */
	public static void init(Activity activity) {
	}
}
