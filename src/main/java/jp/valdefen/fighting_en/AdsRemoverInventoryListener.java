/*
 * Handles the result of an inventory query by turning ads off when a purchase of the ads-remover
 * item is found; a failed query leaves the ad state untouched.
 */
package jp.valdefen.fighting_en;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.Purchase;

class AdsRemoverInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    final FightingActivity activity;
    AdsRemoverInventoryListener(FightingActivity a) {
    	activity = a;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (!result.isFailure()) {
            Purchase adsRemover = inventory.getPurchase(AppConsts.ITEM_ID_ADS_REMOVER);
        	// The SKU must also match the lookup key, so only a purchase recorded under the
        	// ads-remover id hides ads.
        	if (adsRemover != null && adsRemover.getSku().equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
        		// Skipped when the config already has ads off, so no further visibility task is
        		// posted.
        		if (activity.config.getEnableAdView()) {
        			activity.enabledAd(false);
        		}
        	}
        }
    }

};
