/*
 * Gets the Analytics instance from the application context and a fixed key, then calls do_ on it.
 */
package app.bootstrap;

import android.content.Context;

import app.core.sdk.analytics.Analytics;

public class AppInitializer {
    public static void initialize(Context context){
        // Passes on the application-wide context rather than the context the caller supplied.
        Context applicationContext = context.getApplicationContext();
        Analytics.getInstance(applicationContext, "YOUR_APP_KEY").do_();
    }
}
