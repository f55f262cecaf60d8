package com.brabevo.securevideos.app;

import android.app.Application;

import com.brabevo.util.ImageCache;

/**
 * Application class that holds the thumbnail cache, which ViewVideosActivity creates and passes to
 * its import task.
 */
public class App extends Application {

	public static ImageCache imageCache;

}
