/*
 * Builds FightingActivity with Robolectric and checks what it shows and says: view visibility,
 * messages logged under the Unity, Analytics and Ads tags, the wake lock, key handling, the quit
 * menu item and the saved ad setting.
 */
package jp.valdefen.fighting_en;

import static jp.valdefen.fighting_en.AppStart.idle;
import static jp.valdefen.fighting_en.AppStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

/** The game screen, the lifecycle, keys, the options menu and ads. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private final ActivityController<FightingActivity> controller = Robolectric.buildActivity(FightingActivity.class);

	@Test
	public void bannerLoadShowsTheGameAndTheStartIsTracked() {
		FightingActivity activity = controller.setup().get();
		// Ads are on by default in Config, so after setup the game view is visible and the splash
		// and purchase status are gone.
		assertEquals(View.VISIBLE, activity.mUnityPlayer.getView().getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_status).getVisibility());
		// The analytics stub logs page views only when dispatched, so this also shows dispatch ran
		// during setup.
		assertTrue(logged("Analytics", "page view /start"));
		assertTrue(logged("Ads", "interstitial shown: YOUR_ADMOB_INTERSTITIAL_ID"));
	}

	@Test
	public void withAdsOffNoAdIsLoadedAndTheSplashWaitsForTheTimer() {
		// Saved before the activity is built, so it starts with ads off: the game stays invisible,
		// the splash stays up and nothing is logged under Ads.
		new Config(RuntimeEnvironment.getApplication()).setEnableAdView(false);
		FightingActivity activity = controller.setup().get();
		assertEquals(View.INVISIBLE, activity.mUnityPlayer.getView().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
	}

	@Test
	public void pauseAndResumeFollowSoundAndWakeLock() {
		controller.setup().pause();
		assertTrue(logged("Unity", "GameManager.SoundPause(true)"));
		assertTrue(logged("Unity", "pause"));
		// Config's screen-lock mode defaults to false, so the wake lock is released on pause and
		// held again on resume.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		ShadowLog.clear();
		controller.resume();
		assertTrue(logged("Unity", "GameManager.SoundPause(false)"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void onALockedScreenTheSoundWaitsForTheUser() {
		FightingActivity activity = controller.setup().pause().get();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// With restricted input mode the keyguard reads as locked, so the resume leaves the sound
		// paused until ACTION_USER_PRESENT arrives.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		ShadowLog.clear();
		controller.resume();
		assertFalse(logged("Unity", "GameManager.SoundPause(false)"));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// The broadcast is delivered on the main looper, so it must be idled before the check.
		idle();
		assertTrue(logged("Unity", "GameManager.SoundPause(false)"));
	}

	@Test
	public void backGoesToUnityAndOnlyAHeldMenuIsConsumed() throws Exception {
		FightingActivity activity = controller.setup().get();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// 4 is KEYCODE_BACK; back is handed to Unity on down and up and reported handled.
		assertTrue(logged("Unity", "onKeyDown(4)"));
		assertTrue(logged("Unity", "onKeyUp(4)"));

		KeyEvent menuDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// A first menu press is not consumed; the same down event sent 250 ms later is, and after
		// the key up a press starts unconsumed again.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuDown));
		Thread.sleep(250);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuDown));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuDown));
	}

	@Test
	public void quitFromTheOptionsMenuEndsTheApp() {
		FightingActivity activity = controller.setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem quit = menu.getItem(0);
		assertEquals(1, menu.size());
		assertEquals(activity.getString(R.string.menu_quit_app), quit.getTitle());
		assertTrue(activity.onOptionsItemSelected(quit));
		assertTrue(activity.isFinishing());
		// Quitting finishes the activity and kills its own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void adSettingsSetTheBannerAndStopKeepsThem() {
		FightingActivity activity = controller.setup().get();
		View banner = activity.findViewById(R.id.adView);
		activity.enabledAd(false);
		// Banner changes are posted to the main looper, hence idle after each call.
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		activity.enabledAdTemporary(true);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// enabledAd(false) is saved, and after stop the setting still reads false;
		// enabledAdTemporary(true) then no longer shows the banner.
		controller.pause().stop();
		assertFalse(new Config(activity).getEnableAdView());
		activity.enabledAdTemporary(true);
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
