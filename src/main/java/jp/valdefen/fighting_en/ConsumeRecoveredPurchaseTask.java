/*
 * Consumes one leftover purchase that the recovery dialog chose, reaching the activity through the
 * recovery listener and its inventory listener; the result goes to the shared consume listener.
 */
package jp.valdefen.fighting_en;

import jp.valdefen.iab.Purchase;

class ConsumeRecoveredPurchaseTask implements Runnable {
	final RecoveryContinueListener listener;
    private final Purchase purchase;
    ConsumeRecoveredPurchaseTask(RecoveryContinueListener l, Purchase p) {
    	listener = l;
    	purchase = p;
    }
	public void run() {
		listener.termsListener.activity.mBillingHelper.consumeAsync(
			purchase, 
			listener.termsListener.activity.mConsumeFinishedListener
		);
	}
}
