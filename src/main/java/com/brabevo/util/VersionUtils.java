package com.brabevo.util;

import android.os.Build;

/**
 * Tells which Android version the app runs on.
 */
public final class VersionUtils {

	private VersionUtils() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
