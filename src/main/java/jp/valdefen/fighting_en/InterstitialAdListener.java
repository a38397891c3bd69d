/*
 * Shows the interstitial as soon as it finishes loading; on a load failure it only logs the error
 * code, and nothing is shown.
 */
package jp.valdefen.fighting_en;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	
	final FightingActivity activity;
			
	InterstitialAdListener(FightingActivity a) {
		activity = a;
	}
	
	@Override
	public void onAdLoaded() {
		Log.d("MY_TEST_LOG", "Did Receive Ad");
		// The ad is non-null here because onCreate attaches this listener only after creating the
		// interstitial.
		FightingActivity.getInterstitialAd(activity).show();
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d("MY_TEST_LOG", "failed to receive ad (" + errorCode + ")");
	}
}
