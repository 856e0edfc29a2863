/*
 * Stand-in for the Google Mobile Ads SDK's native ad loader (see MobileAds): answers each request
 * with a native test ad whose headline is "Test ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mListener;

	private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test ad"));
			}
		});
	}

	public static class Builder {
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mListener = null;

		/**
		 * The context and ad unit id are ignored, unlike the SDK, which loads from that ad unit.
		 */
		public Builder(Context context, String adUnitId) {
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			mListener = listener;
			return this;
		}

		/** The stand-in never fails, so the listener is not called. */
		public Builder withAdListener(AdListener listener) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(mListener);
		}
	}
}
