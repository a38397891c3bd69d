// Stand-in for the Google Mobile Ads SDK's interstitial: no ad network is asked; a load reports
// onAdLoaded on the main thread, show() logs under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdListener.reportLoaded(listener);
	}

	public void show() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
	}
}
