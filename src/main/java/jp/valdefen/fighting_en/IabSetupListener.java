/*
 * Receives the result of the billing helper's asynchronous setup, which initBilling starts when
 * the activity is created.
 */
package jp.valdefen.fighting_en;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    final FightingActivity activity;
    IabSetupListener(FightingActivity a) {
    	activity = a;
    }
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
		} 
	}
};
