/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (see MobileAds). The stand-in's test ad is
 * the same whatever is asked, so the request keeps nothing.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
