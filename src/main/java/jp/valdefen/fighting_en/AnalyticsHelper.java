/*
 * Keeps one analytics instance from the application context and forwards page views and dispatches
 * to it; init must run before trackPageView or dispatch.
 */
package jp.valdefen.fighting_en;

import android.content.Context;

import app.core.sdk.analytics.Analytics;

/** Hands page views to the analytics SDK. */
class AnalyticsHelper {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static Analytics analytics;

	static void init(Context context) {
		analytics = Analytics.getInstance(context.getApplicationContext(), APP_KEY);
	}

	static void trackPageView(String path) {
		analytics.trackPageView(path);
	}

	static void dispatch() {
		analytics.dispatch();
	}
}
