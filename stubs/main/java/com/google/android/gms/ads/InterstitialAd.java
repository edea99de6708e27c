/*
 * Stand-in for AdMob's full-screen (video) ad (the ad service is not served here): it takes no ad
 * network; loadAd makes it loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	String strUnitId = null;
	boolean bLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String strUnitId) {
		this.strUnitId = strUnitId;
	}

	public void loadAd(AdRequest request) {
		bLoaded = true;
	}

	public boolean isLoaded() {
		return bLoaded;
	}
}
