package jp.valdefen.fighting_en;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBillingService;

import gameserver.DailyPresentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start: mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 * It does the device's part (the Play Store's billing service, the game server), then brings
 * FightingActivity to resumed. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	static PlayStoreBillingService installPlayStore(PlayStoreBillingService store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	static DailyPresentServer startGameServer(String present) throws IOException {
		Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_daily_present));
		return new DailyPresentServer(url.getPort(), url.getPath(), present);
	}

	/** Runs the main looper until the condition holds; fails after 5 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** What the app told the game. */
	static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void start() throws Exception {
		installPlayStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
		DailyPresentServer server = startGameServer("coins_100");
		try {
			FightingActivity activity = Robolectric.buildActivity(FightingActivity.class).setup().get();
			await(() -> unity().contains("ItemShop.buyItem(coins_100)"));
			Log.i("AppStart", "FightingActivity resumed; Unity view visible: "
					+ activity.mUnityPlayer.getView().isShown());
			assertTrue(activity.mUnityPlayer.getView().isShown());
		} finally {
			server.stop();
		}
	}
}
