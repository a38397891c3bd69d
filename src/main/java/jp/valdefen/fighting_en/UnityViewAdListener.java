/*
 * Replaces the splash with the Unity view once the banner ad either loads or fails, so a failed ad
 * still ends the splash.
 */
package jp.valdefen.fighting_en;

import com.google.android.gms.ads.AdListener;

class UnityViewAdListener extends AdListener {
			
	final FightingActivity activity;
	
	UnityViewAdListener(FightingActivity a) {
		activity = a;
	}
	
	@Override
	public void onAdLoaded() {
		activity.onViewUnity();
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		activity.onViewUnity();
	}
}
