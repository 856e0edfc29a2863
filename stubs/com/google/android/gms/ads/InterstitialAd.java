/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad (see MobileAds). Showing its test ad
 * only reports it opened: there is no screen of its own to close.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener mAdListener = null;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored, so loadAd works without it; the SDK's loadAd throws IllegalStateException
	 * until it is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		if (mAdListener != null) {
			mAdListener.onAdOpened();
		}
	}
}
