/*
 * Opens the terms URL string resource with an ACTION_VIEW intent when the terms dialog's check
 * button is pressed; the purchase flow starts only from the continue button.
 */
package jp.valdefen.fighting_en;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class TermsLinkListener implements DialogInterface.OnClickListener {
	final TermsInventoryListener termsListener;
	TermsLinkListener(TermsInventoryListener inventoryListener) {
		termsListener = inventoryListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

        Uri uri = Uri.parse(termsListener.activity.getString(R.string.url_terms));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        termsListener.activity.startActivity(i);
	}
};
