/*
 * Wraps one InterstitialAd. loadAd requests it with the consent choice, and the ad listener passes
 * load results and the opening of the ad to the Callback. showAd displays the ad once it is
 * loaded. mShow follows the listener's open and close events, so getShow tells whether the ad
 * currently covers the screen. The no-argument unit answers false to both isLoaded and showAd.
 */
package com.dormevex.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One full-screen ad. Built with no arguments it holds no ad: it never loads and shows nothing.
 */
public class InterstitialAdUnit
{
  public interface Callback {
    String[] getTestDevices();
    void onAdLoaded(InterstitialAdUnit adunit);
    void onAdFailedToLoad(InterstitialAdUnit adunit, int errorcode);
    void onAdShown(InterstitialAdUnit adunit);
  }

  private InterstitialAd mInterstitialAd = null;
  private Callback mCallback = null;
  private boolean mShow = false;

  public InterstitialAdUnit() {
  }

  public InterstitialAdUnit(String adUnitId, Activity activity, Callback callback) {
    mCallback = callback;
    // The callback must be non-null, since every listener method calls it.
    mInterstitialAd = new InterstitialAd(activity);
    mInterstitialAd.setAdUnitId(adUnitId);
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        mCallback.onAdLoaded(InterstitialAdUnit.this);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        mCallback.onAdFailedToLoad(InterstitialAdUnit.this, errorCode);
      }

      @Override
      public void onAdOpened() {
        // Set on open and cleared on close, so mShow is true only between those two events; a
        // failed load leaves it unchanged.
        mShow = true;
        mCallback.onAdShown(InterstitialAdUnit.this);
      }

      @Override
      public void onAdClosed() {
        mShow = false;
      }
    });
  }

  /**
   * True while the ad is on show.
   */
  public boolean getShow() {
    return mShow;
  }

  public void loadAd(boolean personalized) {
    if (mInterstitialAd == null) return;
    mInterstitialAd.loadAd(ConsentInfo.createAdRequest(personalized, mCallback.getTestDevices()));
  }

  public boolean isLoaded() {
    // The null check lets the empty unit report not loaded, which in turn makes showAd return
    // false.
    return (mInterstitialAd != null) && mInterstitialAd.isLoaded();
  }

  /**
   * Returns false when no ad was loaded to show.
   */
  public boolean showAd() {
    if (!isLoaded()) return false;
    mInterstitialAd.show();
    return true;
  }
}
