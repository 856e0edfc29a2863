/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves. An ad service is not rebuilt:
 * these classes hold only what the app calls, and answer each request with a plain test ad,
 * through the listener on the main looper, with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** The stand-in needs no set-up, so the app id is only taken. */
	public static void initialize(Context context, String applicationId) {
	}
}
