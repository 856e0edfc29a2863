/*
 * Loads one unified native ad through an AdLoader built in the constructor and keeps the last ad
 * delivered. getAdView wraps that ad's headline in a fresh view for each menu. Load success and
 * failure both reach the Callback. Until the first success the kept ad is null and getAdView
 * returns null.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * One native ad, shown by NativeAdDialogMenu at the head of its list.
 */
public class NativeAdUnit
{
  public interface Callback {
    String[] getTestDevices();
    void onAdLoaded(NativeAdUnit adunit);
    void onAdFailedToLoad(NativeAdUnit adunit, int errorcode);
  }

  private Activity mActivity = null;
  private Callback mCallback = null;
  private AdLoader mAdLoader = null;
  private UnifiedNativeAd mNativeAd = null;

  public NativeAdUnit(String adUnitId, Activity activity, Callback callback) {
    mActivity = activity;
    mCallback = callback;
    mAdLoader = new AdLoader.Builder(activity, adUnitId)
      .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
          // Each successful load replaces the kept ad, while a failed load leaves the previous one
          // in place, so getAdView can still return it.
          mNativeAd = ad;
          mCallback.onAdLoaded(NativeAdUnit.this);
        }
      })
      .withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          mCallback.onAdFailedToLoad(NativeAdUnit.this, errorCode);
        }
      })
      .build();
  }

  public void loadAd(boolean personalized) {
    // The only constructor always sets mAdLoader, so this unit has no empty state to check for.
    mAdLoader.loadAd(ConsentInfo.createAdRequest(personalized, mCallback.getTestDevices()));
  }

  /**
   * Null until an ad has loaded. Each call makes a new view of the ad (its headline), because the
   * list of a menu shown before may still hold the last one.
   */
  public UnifiedNativeAdView getAdView() {
    if (mNativeAd == null) return null;

    // The view holds just a TextView with the headline; no other asset of the ad is placed in it.
    UnifiedNativeAdView adView = new UnifiedNativeAdView(mActivity);
    TextView headline = new TextView(mActivity);
    headline.setText(mNativeAd.getHeadline());
    adView.addView(headline);
    return adView;
  }
}
