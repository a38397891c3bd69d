/*
 * Handles the end of a purchase flow. On failure, an ads remover that is already owned is granted
 * anyway, and a dialog explains this; the helper's async flag is then cleared. On success the ads
 * remover is granted directly without consumption, while any other item is posted for consumption,
 * and ConsumeFinishedListener grants it later.
 */
package jp.valdefen.fighting_en;

import android.app.AlertDialog;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Purchase;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	
	final FightingActivity activity;
	PurchaseFinishedListener(FightingActivity a) {
		activity = a;
	}
	
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
    	if(result.isFailure()) {
	        // 7: the item is already owned
	        if(result.getResponse() == 7 &&
	        activity.mCurrentBillingItemId.equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
	        	// The grant is skipped when config already has ads off, but the already-bought
	        	// dialog still appears.
	        	if(activity.config.getEnableAdView()) {
                    activity.config.setEnableAdView(false);
	                activity.enabledAd(false);
					UnityPlayer.UnitySendMessage("ItemShop", "buyItem", activity.mCurrentBillingItemId);
	        	}

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        	    builder.setTitle(R.string.dialog_title_terms_conditions);
                builder.setMessage(R.string.dialog_message_already_bought);
	            builder.setPositiveButton(R.string.dialog_button_ok, null);
                builder.create().show();
            }
    		
    		// Marks the helper's async operation as ended so that later queries or purchases can
    		// start.
    		activity.mBillingHelper.flagEndAsync();
    	} 
    	else {
    		final String itemId = purchase.getSku();
    		if(itemId.equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
    			// Analytics is recorded only when ads were still on, that is, on the first grant.
    			if(activity.config.getEnableAdView()) {
            		AnalyticsHelper.trackPageView("/buy/" + itemId);
    			}
                activity.config.setEnableAdView(false);
                activity.enabledAd(false);
				UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId);
    		}
    		else {
    			// Consumption is posted rather than run inline inside this purchase callback.
    			new Handler().post(new ConsumeAfterPurchaseTask(this, purchase));
    		}
    	}
    }
};
