package jp.valdefen.fighting_en;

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
import java.util.function.BooleanSupplier;

/**
 * The app's start: mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout
 * It does the device's part (the Play Store's billing service, the game server), then brings
 * FightingActivity to resumed. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	static void installPlayStore(PlayStoreBillingService store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	static DailyPresentServer startGameServer(String present) throws IOException {
		Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_daily_present));
		return new DailyPresentServer(url.getPort(), url.getPath(), present);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 5 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Whether the log has the message under the tag: "Unity" is what the app told the game. */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void start() throws Exception {
		installPlayStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
		DailyPresentServer server = startGameServer("coins_100");
		try {
			FightingActivity activity = Robolectric.buildActivity(FightingActivity.class).setup().get();
			await(() -> logged("Unity", "ItemShop.buyItem(coins_100)"));
			Log.i("AppStart", "FightingActivity resumed, the game shown: " + activity.mUnityPlayer.isShown());
		} finally {
			server.stop();
		}
	}
}
