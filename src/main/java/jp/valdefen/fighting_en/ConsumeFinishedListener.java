/*
 * Reacts to the end of a consume call. On success for any item but the ads remover, it records
 * analytics, shows a toast and tells the Unity "ItemShop" object to grant the item. Response 8
 * shows a delayed-purchase dialog. Other failures are retried through ConsumeRetryTask while the
 * activity's shared consumptionRetry counter stays under the limit, and then end in an error
 * dialog; inappbillingStart resets the counter for each new purchase.
 */
package jp.valdefen.fighting_en;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Purchase;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
	
	final FightingActivity activity;
	ConsumeFinishedListener(FightingActivity a) {
		activity = a;
	}
	
    public void onConsumeFinished(Purchase purchase, IabResult result) {
    	
        if (result.isSuccess()) {
        	final String itemId = purchase.getSku();
        	// A consumed ads remover gets no toast or grant here; PurchaseFinishedListener grants
        	// that item without consuming it.
        	if(!itemId.equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
        		AnalyticsHelper.trackPageView("/buy/" + itemId);
        		String message = AppConsts.getProductNameById(purchase.getSku(), activity);
                // A null product name (unknown SKU) falls back to the generic message instead of
                // the formatted one.
                if (message != null) {
                    message = String.format(activity.getString(R.string.notification_purchase_item), message);
                }
                else {
                    message = activity.getString(R.string.notification_purchase_item_default);
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId);
            }
        }
        else if (result.getResponse() == 8) {
            new AlertDialog.Builder(activity)
	            .setTitle(R.string.network_error)
	            .setMessage(R.string.network_purchase_delay)
	            .setPositiveButton(R.string.dialog_button_ok, null)
	            .create()
	            .show();
        }
        else {
            // With IABV3_API_RETRY_LIMIT at 3, failures one and two raise the counter to 1 and 2
            // and are retried, and failure three raises it to 3 and shows the dialog. A null
            // purchase goes straight to the dialog.
            activity.consumptionRetry ++;
            if (activity.consumptionRetry < FightingActivity.IABV3_API_RETRY_LIMIT && purchase != null) {
            	new Handler().post(new ConsumeRetryTask(this, purchase));
            }
            else {
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.network_error)
                    .setMessage(R.string.network_error_occurred)
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create()
                    .show();
            }

        }
    }

};
