/*
 * On the recovery dialog's continue button, posts one consume task for each purchase that
 * TermsInventoryListener collected, then empties the shared list. Each consume result reaches
 * ConsumeFinishedListener, which grants the item.
 */
package jp.valdefen.fighting_en;

import android.content.DialogInterface;
import android.os.Handler;

import jp.valdefen.iab.Purchase;

class RecoveryContinueListener implements  DialogInterface.OnClickListener {
	final TermsInventoryListener termsListener;
	RecoveryContinueListener(TermsInventoryListener inventoryListener) {
		termsListener = inventoryListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		for(Purchase p : termsListener.activity.mPurchaseList) {
        	new Handler().post(new ConsumeRecoveredPurchaseTask(this, p));
		}
		// Clearing right after posting does not affect the tasks, because each holds its own
		// Purchase reference.
		termsListener.activity.mPurchaseList.clear();
	}
};
