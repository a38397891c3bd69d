// Stand-in for the analytics SDK: it sends nothing, and logs under the tag "Analytics" what it is given.
package app.core.sdk.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	private static final String TAG = "Analytics";
	private static Analytics instance;
	private final List<String> pageViews = new ArrayList<String>();

	public static synchronized Analytics getInstance(Context context, String appKey) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void do_() {
		Log.i(TAG, "session started");
	}

	public synchronized void trackPageView(String path) {
		pageViews.add(path);
	}

	public synchronized void dispatch() {
		for (String path : pageViews) {
			Log.i(TAG, "page view " + path);
		}
		pageViews.clear();
	}
}
