// Stand-in for the ad service's AdListener: only what MainActivity calls. No real ads.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
