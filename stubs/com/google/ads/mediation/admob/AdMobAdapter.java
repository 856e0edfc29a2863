/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter (see com.google.android.gms.ads.MobileAds):
 * only the class that names whose network extras a request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
