package jp.valdefen.fighting_en;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences. */
class Config {
	private static final String KEY_ENABLE_AD_VIEW = "enable_ad_view";
	private static final String KEY_SCREEN_LOCK_MODE = "screen_lock_mode";
	private static final String KEY_DAILY_PRESENT_DAY = "daily_present_day";

	private final SharedPreferences prefs;

	Config(Context context) {
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	boolean getEnableAdView() {
		return prefs.getBoolean(KEY_ENABLE_AD_VIEW, true);
	}

	void setEnableAdView(boolean enabled) {
		prefs.edit().putBoolean(KEY_ENABLE_AD_VIEW, enabled).apply();
	}

	/** true: the screen may lock while the game is up, so no wake lock is held. */
	boolean getScreenLockMode() {
		return prefs.getBoolean(KEY_SCREEN_LOCK_MODE, false);
	}

	/** The day (yyyyMMdd) whose daily present the game server has answered. */
	String getDailyPresentDay() {
		return prefs.getString(KEY_DAILY_PRESENT_DAY, "");
	}

	void setDailyPresentDay(String day) {
		prefs.edit().putString(KEY_DAILY_PRESENT_DAY, day).apply();
	}
}
