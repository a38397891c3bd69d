package jp.valdefen.fighting_en;

import android.app.Activity;

/** Holds the activity for the game's API calls. */
class KumaApiHelper {
	static Activity activity;

	static void init(Activity a) {
		activity = a;
	}
}
