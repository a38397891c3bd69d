/*
 * Wraps the Play Store billing service behind callbacks. startSetup binds it and keeps it only
 * when in-app billing is supported. queryInventoryAsync and consumeAsync ask it on a new thread
 * and post the answer to the main looper, while launchPurchaseFlow opens the purchase screen and
 * handleActivityResult hands that screen's answer to the listener it stored. mService is shared by
 * all of them and is null after a failed setup, a disconnect or dispose, when calls answer 3;
 * mPurchaseListener marks the one purchase flow that may be open.
 */
package jp.valdefen.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing through the Play Store's billing service, API version 3.
 * Listeners are called on the UI thread; the service is asked off it, but for setup and the purchase screen.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile since the worker threads read it while other threads set or clear it.
	 */
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	// the purchase screen that is up, if any
	private int mRequestCode;
	/**
	 * Non-null while a purchase flow is open; launchPurchaseFlow refuses a second flow, and
	 * handleActivityResult ignores results while it is null.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				if (service != null) {
					try {
						response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					} catch (RemoteException e) {
						response = BILLING_RESPONSE_RESULT_ERROR;
					}
				}
				// Any answer but 0 drops the service, e.g. isBillingSupported returning 3 leaves
				// mService null, so later calls answer 3, and the listener gets IabResult(3).
				mService = response == BILLING_RESPONSE_RESULT_OK ? service : null;
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When the bind fails the connection is forgotten, so dispose will not unbind it, and the
		// listener hears 3 at once on this thread.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose() {
		// Unbinds only after a successful bind; clearing the purchase listener makes a late
		// purchase result return false from handleActivityResult.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener always gets this inventory, empty when the query failed early and
				// possibly partial when a purchase failed to parse.
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inventory) {
		IInAppBillingService service = mService;
		if (service == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		try {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response);
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			// A purchase JSON missing productId or purchaseToken throws JSONException, turning the
			// whole query into 6.
			for (String json : data) {
				inventory.addPurchase(new Purchase(json));
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK);
		} catch (RemoteException | JSONException e) {
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IInAppBillingService service = mService;
		// Refuses while another flow is open or without a service; with no service the answer is
		// 3, also when both hold, otherwise 6.
		if (mPurchaseListener != null || service == null) {
			int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : BILLING_RESPONSE_RESULT_ERROR;
			listener.onIabPurchaseFinished(new IabResult(response), null);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			// A nonzero answer, e.g. 7 for an item already owned, goes to the listener with no
			// purchase and no flow opened.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response), null);
				return;
			}
			PendingIntent screen = buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts so handleActivityResult can match its answer to this
			// flow.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Clears the flow if it was already stored, so a failed start does not block later
			// purchases.
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR), null);
		}
	}

	/** Hands the purchase screen's answer to the purchase listener; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Returning false leaves results of other requests, or any result with no flow open, to
		// the caller.
		if (requestCode != mRequestCode || listener == null) {
			return false;
		}
		// The flow ends before the listener runs, so the listener may start the next purchase.
		flagEndAsync();
		// No data answers 6; data without RESPONSE_CODE counts as 0.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// E.g. RESULT_CANCELED with code 0 becomes 1 (cancelled); a nonzero code from the screen
		// is kept.
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				// Only a 0 answer reads the purchase; malformed JSON turns it into 6 with a null
				// purchase.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException e) {
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	/** Ends the purchase flow that is in progress, so that another can start. */
	public void flagEndAsync() {
		mPurchaseListener = null;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IInAppBillingService service = mService;
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				if (service != null) {
					try {
						// The service's answer, e.g. 8 when it does not own the token, reaches the
						// listener unchanged.
						response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					} catch (RemoteException e) {
						response = BILLING_RESPONSE_RESULT_ERROR;
					}
				}
				final IabResult result = new IabResult(response);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
