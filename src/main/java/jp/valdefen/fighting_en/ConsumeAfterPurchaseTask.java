/*
 * Starts asynchronous consumption of a purchased item that is not the ads remover, using the
 * activity's billing helper and shared consume listener; PurchaseFinishedListener posts it after a
 * successful purchase.
 */
package jp.valdefen.fighting_en;

import jp.valdefen.iab.Purchase;

class ConsumeAfterPurchaseTask implements Runnable {
 
	final PurchaseFinishedListener listener;
    private final Purchase purchase;

    ConsumeAfterPurchaseTask(PurchaseFinishedListener l, Purchase p) {
		listener = l;
		purchase = p;
	}
	public void run() {
		listener.activity.mBillingHelper.consumeAsync(
			purchase, 
			listener.activity.mConsumeFinishedListener
		);
	}

}
