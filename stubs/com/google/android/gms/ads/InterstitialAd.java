// Stand-in for the ad service's interstitial ad (stubs/, see README): no ad network is reachable,
// so loadAd loads a blank ad at once and show() only logs that it was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private AdListener adListener;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
		// The listener runs before loadAd returns, unlike the real SDK, which reports loading
		// later.
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "blank interstitial shown for " + adUnitId);
	}
}
