// Stand-in for the Google Mobile Ads SDK's banner: no ad network is asked; a load shows a solid
// placeholder banner and reports onAdLoaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(255, 204, 51));
		AdListener.reportLoaded(listener);
	}
}
