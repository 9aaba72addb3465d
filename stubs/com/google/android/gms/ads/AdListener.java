// Stand-in for the ad service's listener (stubs/, see README): no ad network is reachable here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
