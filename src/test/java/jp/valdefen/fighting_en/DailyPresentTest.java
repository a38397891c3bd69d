/*
 * Checks, with a local game server per test, that the first resume of a day gives the present and
 * the next asks nothing, and that a failed fetch is retried at the next resume.
 */
package jp.valdefen.fighting_en;

import static jp.valdefen.fighting_en.AppStart.await;
import static jp.valdefen.fighting_en.AppStart.startGameServer;
import static jp.valdefen.fighting_en.AppStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gameserver.DailyPresentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The daily present from the game server, once a calendar day. */
@RunWith(RobolectricTestRunner.class)
public class DailyPresentTest {
	private final ActivityController<FightingActivity> controller = Robolectric.buildActivity(FightingActivity.class);
	private DailyPresentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void theFirstResumeOfADayGivesThePresentAndTheNextAsksNothing() throws Exception {
		server = startGameServer("coins_100");
		controller.setup();
		await(() -> logged("Unity", "ItemShop.buyItem(coins_100)"));
		controller.pause().resume();
		// A second request would come from a background thread with nothing to await, so the count
		// is read after a short sleep.
		Thread.sleep(300);
		assertEquals(1, server.requests());
	}

	@Test
	public void aFailedCallIsTriedAgainAtTheNextResume() throws Exception {
		controller.setup();
		// No server is running, so the fetch fails and HttpHelper logs a warning; waiting for that
		// log means the first attempt is over.
		await(() -> !ShadowLog.getLogsForTag("HttpHelper").isEmpty());
		assertFalse(logged("Unity", "ItemShop.buyItem(coins_1000)"));
		server = startGameServer("coins_1000");
		controller.pause().resume();
		await(() -> logged("Unity", "ItemShop.buyItem(coins_1000)"));
	}
}
