/*
 * Stand-in for the Google Mobile Ads SDK's banner view (see MobileAds): a view that layouts hold,
 * which shows the words "Test ad" once a request is answered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdListener mAdListener = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Needs no ad size or ad unit id, where the SDK's loadAd throws IllegalStateException without
	 * them.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (getChildCount() == 0) {
					TextView ad = new TextView(getContext());
					ad.setText("Test ad");
					addView(ad);
				}
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		removeAllViews();
	}
}
