// Stand-in for the Play Store's billing service: an in-process Binder that keeps owned purchases in memory.
// It answers unpaid: its purchase screen comes back cancelled unless a test's own call of setPaid(true)
// says otherwise. Buying an owned item answers 7, consuming a token it does not hold answers 8.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> ownedTokens = new LinkedHashMap<String, String>();
	private String pendingSku;
	private boolean paid;
	private int tokens;

	public PlayStoreBillingService(Context context) {
		this.context = context;
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	private static String purchaseJson(String sku, String token) {
		return new JSONObject(Map.of("productId", sku, "purchaseToken", token)).toString();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (ownedTokens.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		pendingSku = sku;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** What the purchase screen of the last getBuyIntent hands back to the app. */
	public synchronized Instrumentation.ActivityResult answerPurchaseScreen() {
		Intent data = new Intent();
		if (!paid || pendingSku == null) {
			data.putExtra("RESPONSE_CODE", 1);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = "token-" + (++tokens);
		ownedTokens.put(pendingSku, token);
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", purchaseJson(pendingSku, token));
		pendingSku = null;
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (Map.Entry<String, String> owned : ownedTokens.entrySet()) {
			data.add(purchaseJson(owned.getKey(), owned.getValue()));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ownedTokens.values().remove(purchaseToken) ? 0 : 8;
	}
}
