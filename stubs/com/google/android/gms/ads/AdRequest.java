package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (not part of this app; an ad service is not rebuilt
 * here): what AdView.loadAd is given. It carries nothing.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
