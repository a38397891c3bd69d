/*
 * Drives purchases in FightingActivity against an in-process PlayStoreBillingService installed
 * before each activity is built. A test asks for an item, clicks through the terms or recovery
 * dialog, answers the purchase screen itself and hands that answer to onActivityResult. It then
 * checks what reached Unity, the toasts, the dialogs and the consume count. The store answers
 * unpaid unless setPaid(true) is called.
 */
package jp.valdefen.fighting_en;

import static jp.valdefen.fighting_en.AppStart.await;
import static jp.valdefen.fighting_en.AppStart.installPlayStore;
import static jp.valdefen.fighting_en.AppStart.idle;
import static jp.valdefen.fighting_en.AppStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchases and the ads remover's inventory check, through the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** The store, whose consume answer a test may set (null: its own). */
	static class Store extends PlayStoreBillingService {
		/**
		 * Null leaves consumes to the parent store; a number, e.g. 8 or 6, is returned for every
		 * consume instead.
		 */
		Integer consumeAnswer;
		/**
		 * Counts every consume call, retries included; it is only changed inside the synchronized
		 * consumePurchase.
		 */
		int consumes;

		Store() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumes++;
			return consumeAnswer != null ? consumeAnswer : super.consumePurchase(apiVersion, packageName, purchaseToken);
		}
	}

	private final Store store = new Store();
	private FightingActivity activity;

	@Before
	public void startWithThePlayStore() {
		// Installed before the activity is built so that a bind during its setup finds this store.
		installPlayStore(store);
		activity = Robolectric.buildActivity(FightingActivity.class).setup().get();
	}

	/** An earlier purchase that the app did not get to consume. */
	private void ownAlready(String sku) {
		// Buys straight from the store, bypassing the app, so the item is owned but never
		// consumed; the store is unpaid again afterwards.
		store.setPaid(true);
		store.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "");
		store.answerPurchaseScreen();
		store.setPaid(false);
	}

	private AlertDialog dialogAfterInventory(String sku) throws InterruptedException {
		// Reset first so latestDialog waits for the dialog this call opens, not an older one.
		ShadowAlertDialog.reset();
		activity.inappbillingStart(sku);
		return latestDialog();
	}

	private static AlertDialog latestDialog() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private void click(AlertDialog dialog, int button) {
		ShadowAlertDialog.reset();
		dialog.getButton(button).performClick();
		idle();
	}

	/** Continue on the terms dialog, then the purchase screen's answer. */
	private void buy(String sku) throws InterruptedException {
		click(dialogAfterInventory(sku), AlertDialog.BUTTON_POSITIVE);
		// 10001 is the request code the activity's purchase flow uses; the same code is passed to
		// onActivityResult.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Instrumentation.ActivityResult answer = store.answerPurchaseScreen();
		activity.onActivityResult(10001, answer.getResultCode(), answer.getResultData());
	}

	@Test
	public void aPaidItemIsConsumedThenGiven() throws Exception {
		store.setPaid(true);
		buy("coins_100");
		await(() -> logged("Unity", "ItemShop.buyItem(coins_100)"));
		assertEquals("You got 100 coins.", ShadowToast.getTextOfLatestToast());
		// Exactly one consume for one paid coin pack.
		assertEquals(1, store.consumes);
	}

	@Test
	public void theTermsNameTheItemLinkTheContractAndUnpaidGivesNothing() throws Exception {
		AlertDialog terms = dialogAfterInventory("coins_1000");
		// The terms name the chosen product; the neutral button opens url_terms in a view intent.
		assertTrue(message(terms).contains("1000 coins"));
		click(terms, AlertDialog.BUTTON_NEUTRAL);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(activity.getString(R.string.url_terms), link.getDataString());

		// Unpaid, the screen comes back cancelled with code 1, so no item, toast or dialog
		// follows.
		buy("coins_1000");
		idle();
		assertFalse(logged("Unity", "ItemShop.buyItem(coins_1000)"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theAdsRemoverTurnsAdsOffAndOnceOwnedSaysSo() throws Exception {
		store.setPaid(true);
		buy(AppConsts.ITEM_ID_ADS_REMOVER);
		idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertFalse(activity.config.getEnableAdView());
		assertTrue(logged("Unity", "ItemShop.buyItem(ads_remover)"));
		// The ads remover is not consumed, so a second purchase meets the store's 7 for an owned
		// item and shows already bought.
		assertEquals(0, store.consumes);

		buy(AppConsts.ITEM_ID_ADS_REMOVER);
		assertEquals(activity.getString(R.string.dialog_message_already_bought), message(latestDialog()));
	}

	@Test
	public void anOwnedAdsRemoverFoundInTheInventoryHidesTheBanner() throws Exception {
		ownAlready(AppConsts.ITEM_ID_ADS_REMOVER);
		activity.checkAdsStateFromInventory();
		// The banner change follows the asynchronous inventory query, so the test waits for it.
		await(() -> activity.findViewById(R.id.adView).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void anUnconsumedItemIsRecovered() throws Exception {
		ownAlready("coins_100");
		AlertDialog recovery = dialogAfterInventory("coins_1000");
		// The owned coins_100 found in the inventory turns the coins_1000 request into an offer to
		// recover it.
		assertTrue(message(recovery).contains("100 coins"));
		click(recovery, AlertDialog.BUTTON_POSITIVE);
		await(() -> logged("Unity", "ItemShop.buyItem(coins_100)"));
		assertEquals("You got 100 coins.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDelayedConsumeSaysSoAndAFailingOneIsRetriedThenReported() throws Exception {
		store.setPaid(true);
		// Code 8 from consume shows the delay dialog and leaves coins_100 owned, so the next
		// request offers recovery.
		store.consumeAnswer = 8;
		buy("coins_100");
		assertEquals(activity.getString(R.string.network_purchase_delay), message(latestDialog()));

		store.consumeAnswer = 6;
		click(dialogAfterInventory("coins_100"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.network_error_occurred), message(latestDialog()));
		// One consume from the first purchase plus IABV3_API_RETRY_LIMIT for the recovered one;
		// with a limit of 3 that is 4.
		assertEquals(1 + FightingActivity.IABV3_API_RETRY_LIMIT, store.consumes);
		assertFalse(logged("Unity", "ItemShop.buyItem(coins_100)"));
	}
}
