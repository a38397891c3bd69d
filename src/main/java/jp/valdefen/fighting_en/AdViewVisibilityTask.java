/*
 * Shows or hides the activity's banner ad view according to the flag fixed at construction;
 * enabledAd posts it to the activity's handler.
 */
package jp.valdefen.fighting_en;

import android.view.View;

class AdViewVisibilityTask implements Runnable {

	final FightingActivity activity; 
	private final boolean enabled;
	AdViewVisibilityTask(FightingActivity a, boolean enabled) {
		activity = a;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (this.enabled) {
			FightingActivity.getAdView(activity).setVisibility(View.VISIBLE);
		} else {
			FightingActivity.getAdView(activity).setVisibility(View.INVISIBLE);
		}
	}
}
