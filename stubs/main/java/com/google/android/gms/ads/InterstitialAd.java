/*
 * Stand-in for AdMob's full-screen (video) ad (the ad service is not served here): it takes no ad
 * network and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	String strUnitId = null;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String strUnitId) {
		this.strUnitId = strUnitId;
	}

	public void loadAd(AdRequest request) {
	}
}
