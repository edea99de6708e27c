/* Stand-in for AdMob's ad listener (the ad service is not served here). */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
