/*
 * Runs after checkInventory's query. Owned, unconsumed items other than the ads remover are
 * collected into the activity's mPurchaseList. If any are found, a recovery dialog offers to
 * consume them; otherwise a terms dialog for the requested product offers to continue to the
 * purchase flow. Both dialogs offer cancel, a terms link and continue, and a failed query shows
 * neither dialog.
 */
package jp.valdefen.fighting_en;

import android.app.AlertDialog;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.Purchase;

class TermsInventoryListener implements IabHelper.QueryInventoryFinishedListener {
	
	final FightingActivity activity;
    TermsInventoryListener(FightingActivity a) {
    	activity = a;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (!result.isFailure()) {
        	
        	boolean isRecovery = false;
        	// Cleared before collecting so that purchases from an earlier query are not recovered
        	// twice.
        	activity.mPurchaseList.clear();
        	// Only the item IDs listed in AppConsts.itemCodeId are checked, so purchases of other
        	// SKUs are never recovered here.
        	for(int i = 0; i < AppConsts.itemCodeId.length; i++) {
	            Purchase purchase= inventory.getPurchase(AppConsts.itemCodeId[i]);
	            
	        	if(purchase != null) 
	        	{
	        		if(!purchase.getSku().equals(AppConsts.ITEM_ID_ADS_REMOVER)){
	        			isRecovery = true;
		    			activity.mPurchaseList.add(purchase);
	        		}
	        	}
        	}
        	if(isRecovery) {
	            // Only the first found item is named. With two leftover items, the message shows
	            // the first name, but continuing consumes both.
	            String item = AppConsts.getProductNameById(
	            	activity.mPurchaseList.get(0).getSku(), activity
	            );
	            
                String msg = String.format(
	            	activity.getString(R.string.dialog_message_terms_recovery), item
	            );
        		
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dialog_title_terms_recovery);
                builder.setMessage(msg);
                builder.setNegativeButton(R.string.dialog_button_cancel, null);
                builder.setNeutralButton(
	            	R.string.dialog_button_terms_conditions_check_contract, 
	            	new RecoveryTermsLinkListener(this)
	            );
                builder.setPositiveButton(
                	R.string.dialog_button_terms_conditions_continue, 
                	new RecoveryContinueListener(this)
                );       
                builder.create().show();
        		// Returning here keeps the terms dialog from also appearing, so the requested
        		// purchase is not launched until inventory is checked again.
        		return;
        	}

            // productName was stored by inappbillingStart for the item the user asked to buy.
            String msg = String.format(
            	activity.getString(R.string.dialog_message_terms_conditions)
            	,InAppBillingHelper.productName
            );
    		
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_title_terms_conditions);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.dialog_button_cancel, null);
            builder.setNeutralButton(
            	R.string.dialog_button_terms_conditions_check_contract, 
            	new TermsLinkListener(this)
            );
            builder.setPositiveButton(
            	R.string.dialog_button_terms_conditions_continue, 
            	new TermsContinueListener(this)
            );       
            builder.create().show();
        }
    }

};
