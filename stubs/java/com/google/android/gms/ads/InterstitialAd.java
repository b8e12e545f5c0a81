// Stand-in for the ad SDK (an ad service, not rebuilt here): it loads and shows no ad, and every
// load answers "no fill" through the listener.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: its loads go through an empty AdView. */
public class InterstitialAd {
	private final AdView view;

	public InterstitialAd(Context context) {
		view = new AdView(context);
	}

	public void setAdUnitId(String adUnitId) {
		view.setAdUnitId(adUnitId);
	}

	public void setAdListener(AdListener adListener) {
		view.setAdListener(adListener);
	}

	public void loadAd(AdRequest request) {
		view.loadAd(request);
	}

	/** Never true: the stand-in loads nothing. */
	public boolean isLoaded() {
		return false;
	}

	/**
	 * Shows nothing, unlike the SDK, which opens a loaded ad full screen.
	 */
	public void show() {
	}
}
