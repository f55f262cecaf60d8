package com.brabevo.util;

import android.content.Context;

import java.io.File;

/**
 * Settings of an ImageCache: the disk folder, named under the app's cache dir, and the share of
 * the app's memory that the memory cache may take.
 */
public class ImageCacheParams {

	final Context context;
	final File diskCacheDir;
	int memCacheSizeKb = 1024;

	public ImageCacheParams(Context context, String name) {
		this.context = context.getApplicationContext();
		this.diskCacheDir = new File(context.getCacheDir(), name);
	}

	/**
	 * @param percent the part of the app's maximum memory to use, 0.25 for a quarter
	 */
	public void setMemCacheSizePercent(float percent) {
		memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}
}
