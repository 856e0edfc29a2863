/*
 * Wraps an AdView and its frame. The ad listener passes load results to a Callback and records in
 * mShow that a load has succeeded. Callers request ads through loadAd with their consent choice
 * and pass lifecycle events through pause, resume and destroy. On the no-argument unit all of
 * these return without effect.
 */
package com.dormevex.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * One banner: the AdView in its frame. Built with no arguments it holds no ad, and every method
 * does nothing.
 */
public class BannerAdUnit
{
  public interface Callback {
    String[] getTestDevices();
    void onAdLoaded(BannerAdUnit adunit);
    void onAdFailedToLoad(BannerAdUnit adunit, int errorcode);
  }

  private AdView mAdView = null;
  private AdFrameLayout mAdFrame = null;
  private Callback mCallback = null;
  private boolean mShow = false;

  public BannerAdUnit() {
  }

  public BannerAdUnit(AdView adView, AdFrameLayout adFrame, Callback callback) {
    mAdView = adView;
    mAdFrame = adFrame;
    mCallback = callback;
    // The listener calls mCallback, so the three-argument constructor needs a non-null callback
    // before any ad event arrives.
    mAdView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // Only this line writes mShow, so once a load succeeds it stays true for the life of the
        // unit, even if a later load fails.
        mShow = true;
        mCallback.onAdLoaded(BannerAdUnit.this);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        mCallback.onAdFailedToLoad(BannerAdUnit.this, errorCode);
      }
    });
  }

  /**
   * True once an ad has loaded into the banner.
   */
  public boolean getShow() {
    return mShow;
  }

  public void setVisibility(int visibility) {
    // The frame changes, not the AdView itself.
    if (mAdFrame != null) mAdFrame.setVisibility(visibility);
  }

  public void loadAd(boolean personalized) {
    if (mAdView == null) return;
    mAdView.loadAd(ConsentInfo.createAdRequest(personalized, mCallback.getTestDevices()));
  }

  public void pause() {
    if (mAdView != null) mAdView.pause();
  }

  public void resume() {
    if (mAdView != null) mAdView.resume();
  }

  public void destroy() {
    if (mAdView != null) mAdView.destroy();
  }
}
