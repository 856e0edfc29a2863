/*
 * Stand-in for the Google Mobile Ads SDK's native ad view (see MobileAds): the ViewGroup that holds
 * the views of one native ad, which the app fills.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Lacks the SDK's setNativeAd and setHeadlineView.
 */
public class UnifiedNativeAdView extends FrameLayout {

	public UnifiedNativeAdView(Context context) {
		super(context);
	}
}
