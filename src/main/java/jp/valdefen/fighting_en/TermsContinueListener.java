/*
 * When the user accepts the terms dialog, posts a LaunchPurchaseTask to a new Handler on the
 * current thread, which opens the purchase flow.
 */
package jp.valdefen.fighting_en;

import android.content.DialogInterface;
import android.os.Handler;

class TermsContinueListener implements DialogInterface.OnClickListener {
	final TermsInventoryListener termsListener;
	TermsContinueListener(TermsInventoryListener inventoryListener) {
		termsListener = inventoryListener;
	}
	public void onClick(DialogInterface dialog, int which) {
		new Handler().post(new LaunchPurchaseTask(this));
	}
};
