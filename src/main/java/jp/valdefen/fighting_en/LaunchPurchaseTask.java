/*
 * Opens the billing purchase flow for the activity's current item after the user accepts the terms
 * dialog; the result passes through onActivityResult to PurchaseFinishedListener.
 */
package jp.valdefen.fighting_en;

class LaunchPurchaseTask implements Runnable {
	final TermsContinueListener listener;
	LaunchPurchaseTask(TermsContinueListener l) {
		listener = l;
	}
	public void run() {
        // 10001 is the request code of the purchase flow
        listener.termsListener.activity.mBillingHelper.launchPurchaseFlow(
            listener.termsListener.activity, 
            listener.termsListener.activity.mCurrentBillingItemId, 
            "inapp", 
            10001, 
            listener.termsListener.activity.mPurchaseFinishedListener, ""
        );
	}
}
