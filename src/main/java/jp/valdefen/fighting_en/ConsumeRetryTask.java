/*
 * Issues consumption of a purchase again after a failed consume; ConsumeFinishedListener posts it,
 * and the new result returns to that same listener.
 */
package jp.valdefen.fighting_en;

import jp.valdefen.iab.Purchase;

class ConsumeRetryTask implements Runnable {
	final ConsumeFinishedListener listener;
	private final Purchase purchase;
	ConsumeRetryTask(ConsumeFinishedListener l, Purchase p) {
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
