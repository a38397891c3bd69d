/*
 * Once per calendar day, reads one line, an item id, from the game server's daily-present URL on a
 * new thread and hands it to Unity as ItemShop.buyItem. init must supply the activity and config
 * first. The same-day check runs on the calling thread. The day is saved only after a reply is
 * read, so a failed request leaves it unsaved and the next call tries again.
 */
package jp.valdefen.fighting_en;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Asks the game server for the daily present, once a calendar day. */
class HttpHelper {
	private static final String TAG = "HttpHelper";
	private static Activity activity;
	private static Config config;

	static void init(Activity a, Config c) {
		activity = a;
		config = c;
	}

	static void runDailyPresentChecker() {
		final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(config.getDailyPresentDay())) {
			return;
		}
		final String url = activity.getString(R.string.url_daily_present);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					String itemId;
					try (BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
						itemId = in.readLine();
					}
					config.setDailyPresentDay(today);
					// A blank reply still marks the day answered but gives no item.
					if (itemId != null && !itemId.trim().isEmpty()) {
						UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId.trim());
					}
				} catch (IOException e) {
					Log.w(TAG, "daily present: " + e);
				}
			}
		}).start();
	}
}
