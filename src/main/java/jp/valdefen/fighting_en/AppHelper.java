package jp.valdefen.fighting_en;

import android.app.Activity;

/** Holds the activity, its settings and whether the game's sound waits to be resumed (1). */
class AppHelper {
	static int soundResume = 0;
	static Activity activity;
	static Config config;

	static void init(Activity a) {
		activity = a;
	}

	static void setConfig(Config c) {
		config = c;
	}
}
