package jp.valdefen.fighting_en;

import android.content.DialogInterface;
import android.os.Handler;

class TermsContinueListener implements DialogInterface.OnClickListener {
	final TermsInventoryListener termsListener;
	TermsContinueListener(TermsInventoryListener inventoryListener) {
		termsListener = inventoryListener;
	}
	public void onClick(DialogInterface dialog, int which) {
		Handler handler = new Handler();
		handler.post(new LaunchPurchaseTask(this));
	}
};
