package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view (not part of this app; an ad service is not rebuilt
 * here): an empty view where the banner would be. It makes no network request and shows no ad.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The real view fetches and shows an ad for the request; this stand-in shows none. */
	public void loadAd(AdRequest request) {
	}
}
