package jp.valdefen.fighting_en;

import static jp.valdefen.fighting_en.AppStart.await;
import static jp.valdefen.fighting_en.AppStart.installPlayStore;
import static jp.valdefen.fighting_en.AppStart.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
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

/** Jobs 5-8 and the ads remover's inventory check: purchases through the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** The store, whose consume answer a test may set; null: the store's own answer. */
	static class Store extends PlayStoreBillingService {
		Integer consumeAnswer;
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
		installPlayStore(store);
	}

	private void start() {
		activity = Robolectric.buildActivity(FightingActivity.class).setup().get();
	}

	/** An earlier purchase that the app did not get to consume. */
	private void ownAlready(String sku) {
		store.setPaid(true);
		store.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), sku, "inapp", "");
		store.answerPurchaseScreen();
		store.setPaid(false);
	}

	private AlertDialog dialogAfterInventory(String sku) throws InterruptedException {
		ShadowAlertDialog.reset();
		activity.inappbillingStart(sku);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Continue on the terms dialog, then the purchase screen's answer. */
	private void buy(String sku) throws InterruptedException {
		AlertDialog terms = dialogAfterInventory(sku);
		ShadowAlertDialog.reset();
		click(terms, AlertDialog.BUTTON_POSITIVE);
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Instrumentation.ActivityResult answer = store.answerPurchaseScreen();
		activity.onActivityResult(10001, answer.getResultCode(), answer.getResultData());
	}

	@Test
	public void aPaidItemIsConsumedThenGiven() throws Exception {
		start();
		store.setPaid(true);
		buy("coins_100");
		await(() -> unity().contains("ItemShop.buyItem(coins_100)"));
		assertEquals("You got 100 coins.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.consumes);
		assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void theTermsNameTheItemLinkTheContractAndUnpaidGivesNothing() throws Exception {
		start();
		AlertDialog terms = dialogAfterInventory("coins_1000");
		assertTrue(message(terms).contains("1000 coins"));
		click(terms, AlertDialog.BUTTON_NEUTRAL);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(activity.getString(R.string.url_terms), link.getDataString());

		buy("coins_1000");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(unity().contains("ItemShop.buyItem(coins_1000)"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theAdsRemoverTurnsAdsOffAndOnceOwnedSaysSo() throws Exception {
		start();
		store.setPaid(true);
		buy(AppConsts.ITEM_ID_ADS_REMOVER);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertFalse(activity.config.getEnableAdView());
		assertTrue(unity().contains("ItemShop.buyItem(ads_remover)"));
		assertEquals(0, store.consumes);

		buy(AppConsts.ITEM_ID_ADS_REMOVER);
		assertEquals(activity.getString(R.string.dialog_message_already_bought),
				message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void anOwnedAdsRemoverFoundInTheInventoryHidesTheBanner() throws Exception {
		ownAlready(AppConsts.ITEM_ID_ADS_REMOVER);
		start();
		activity.checkAdsStateFromInventory();
		await(() -> activity.findViewById(R.id.adView).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void anUnconsumedItemIsRecovered() throws Exception {
		ownAlready("coins_100");
		start();
		AlertDialog recovery = dialogAfterInventory("coins_1000");
		assertTrue(message(recovery).contains("100 coins"));
		click(recovery, AlertDialog.BUTTON_POSITIVE);
		await(() -> unity().contains("ItemShop.buyItem(coins_100)"));
		assertEquals("You got 100 coins.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConsumeAnswered8ShowsTheDelay() throws Exception {
		start();
		store.setPaid(true);
		store.consumeAnswer = 8;
		buy("coins_100");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.network_purchase_delay), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aFailingConsumeIsRetriedThenReported() throws Exception {
		start();
		store.setPaid(true);
		store.consumeAnswer = 6;
		buy("coins_100");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.network_error_occurred), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(FightingActivity.IABV3_API_RETRY_LIMIT, store.consumes);
		assertFalse(unity().contains("ItemShop.buyItem(coins_100)"));
	}
}
