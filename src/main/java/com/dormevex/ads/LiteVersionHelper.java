/*
 * Runs the ads and upgrade prompts for one activity, with portrait and landscape banners, an
 * interstitial and a native ad, each gated by the user's ad consent. The constructor only stores
 * its arguments and initializes the ads SDK. onCreate must run next, because it creates the
 * consent info and the ad units that the load, show, reset and lifecycle methods use without null
 * checks. On platforms that don't support ads, empty BannerAdUnit and InterstitialAdUnit objects
 * are built instead, so the same calls stay valid. The dialogs send HANDLER_ID_CLOSE through the
 * supplied Handler when the activity should close.
 */
package com.dormevex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dormevex.common.EmuEnvironment;
import com.dormevex.johnneslite.R;

/**
 * Also serves as the callback for all three ad unit types; only the banner load callback changes
 * state here.
 */
public class LiteVersionHelper
  implements InterstitialAdUnit.Callback, BannerAdUnit.Callback, NativeAdUnit.Callback
{
  public static final int HANDLER_ID_CLOSE = 10002;
  public static final int HANDLER_ID_SHOWMSG = 10000;

  private static final boolean STRICT_AD_CHECK = false;

  /**
   * Banner and interstitial flags both start true and feed getShowAd; onAdLoaded for a banner sets
   * mShowBAd true again.
   */
  private boolean mShowBAd = true;
  private boolean mShowIAd = true;
  /**
   * Stays false until the first banner loads.
   */
  private boolean mAdActive = false;

  /**
   * Points at whichever of mBannerAdUnitP and mBannerAdUnitL fits the current orientation; it
   * stays null until resetBannerAd runs.
   */
  private BannerAdUnit mCurrentBannerAdUnit = null;
  private BannerAdUnit mBannerAdUnitP = null;
  private BannerAdUnit mBannerAdUnitL = null;
  private InterstitialAdUnit mInterstitialAdUnit = null;
  private NativeAdUnit mNativeAdUnit = null;

  /**
   * Set while the notice dialog is open, so repeated calls don't stack dialogs.
   */
  private boolean mShowMsg = false;

  private Activity mParentActivity = null;
  private Handler mHandler = null;
  private String mUri = null;

  private int mBAdPriorityP = 0;
  private int mBAdPriorityL = 0;

  private ConsentInfo mConsentInfo = null;

  public LiteVersionHelper(Activity activity, Handler handler, String uri) {
    mParentActivity = activity;
    mHandler = handler;
    mUri = uri;
    MobileAds.initialize(activity.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
  }

  private boolean isLandscape() {
    int orientation = mParentActivity.getResources().getConfiguration().orientation;
    return (orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * On an unsupported platform this reports true without looking at the flags; otherwise either
   * flag being true is enough.
   */
  public boolean getShowAd() {
    boolean showad = false;

    if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) {
      showad = true;
    }
    else {
      showad = (mShowBAd || mShowIAd);
    }

    return showad;
  }

  public boolean getShowInterstitialAd() {
    return mInterstitialAdUnit.getShow();
  }

  public boolean isAdActive() {
    return mAdActive;
  }

  public void loadBannerAd() {
    // A null unit means resetBannerAd has not run yet, which also means mConsentInfo may not
    // exist.
    if (mCurrentBannerAdUnit == null) return;

    // Without consent nothing is requested; with consent, the personalized choice is passed
    // through to the unit.
    if (!mConsentInfo.isAdConsented()) return;
    boolean isPersonalized = mConsentInfo.isPersonalizedAd();

    mCurrentBannerAdUnit.loadAd(isPersonalized);
  }

  /**
   * Call after onCreate and after any orientation change. Both banners are hidden first, then only
   * the one for the current orientation is shown. For example, turning the device to landscape
   * hides the portrait banner and shows mBannerAdUnitL.
   */
  public void resetBannerAd() {
    mBannerAdUnitP.setVisibility(View.GONE);
    mBannerAdUnitL.setVisibility(View.GONE);
    mCurrentBannerAdUnit = isLandscape() ? mBannerAdUnitL : mBannerAdUnitP;
    mCurrentBannerAdUnit.setVisibility(View.VISIBLE);

    // Only asks for a new ad when the chosen unit is not already showing one, so a rotation back
    // and forth does not reload a banner that is still up.
    if (!mCurrentBannerAdUnit.getShow()) {
      loadBannerAd();
    }
  }

  public void loadInterstitialAd() {
    // The platform check comes before the consent lookup, so unsupported platforms never request
    // an interstitial.
    if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) return;
    if (mInterstitialAdUnit == null) return;

    if (!mConsentInfo.isAdConsented()) return;

    mInterstitialAdUnit.loadAd(mConsentInfo.isPersonalizedAd());
  }

  public boolean isInterstitialAdLoaded() {
    if (mInterstitialAdUnit == null) return false;
    return mInterstitialAdUnit.isLoaded();
  }

  /**
   * Returns whatever the unit's showAd reports; on unsupported platforms it returns false without
   * touching the unit.
   */
  public boolean showInterstitialAd() {
    if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) return false;
    if (mInterstitialAdUnit == null) return false;
    return mInterstitialAdUnit.showAd();
  }

  public void onCreate() {
    // The consent info is created first because resetBannerAd, called at the end, may load a
    // banner that reads it.
    mConsentInfo = new ConsentInfo(mParentActivity);

    if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) {
      mBannerAdUnitP = new BannerAdUnit();
      mBannerAdUnitL = new BannerAdUnit();
      mInterstitialAdUnit = new InterstitialAdUnit();
    }
    else {
      // Each banner is bound to its own AdView and frame from the activity layout, so the layout
      // must contain both pairs.
      mBannerAdUnitP = new BannerAdUnit((AdView) mParentActivity.findViewById(R.id.adViewPortrait),
                                        (AdFrameLayout) mParentActivity.findViewById(R.id.adFramePortrait),
                                        this);
      mBannerAdUnitL = new BannerAdUnit((AdView) mParentActivity.findViewById(R.id.adViewLandscape),
                                        (AdFrameLayout) mParentActivity.findViewById(R.id.adFrameLandscape),
                                        this);
      mInterstitialAdUnit = new InterstitialAdUnit("ca-app-pub-0000000000000000/0000000001",
                                                   mParentActivity,
                                                   this);
    }

    // The native unit is created on every platform, unlike the banner and interstitial units.
    mNativeAdUnit = new NativeAdUnit("ca-app-pub-0000000000000000/0000000002", mParentActivity, this); 

    resetBannerAd();
  }

  /**
   * Both banners are paused and resumed, not just the visible one.
   */
  public void onPause() {
    mBannerAdUnitP.pause();
    mBannerAdUnitL.pause();
  }

  public void onResume() {
    mBannerAdUnitP.resume();
    mBannerAdUnitL.resume();
  }

  public void onDestroy() {
    mBannerAdUnitP.destroy();
    mBannerAdUnitL.destroy();
    mConsentInfo.destroy();
  }

  public void showNoticeDlg() {
    // Each of the cancel, purchase and later paths clears the flag so the notice can be shown
    // again.
    if (mShowMsg) return;
    mShowMsg = true;

    AlertDialog.Builder alert = new AlertDialog.Builder(mParentActivity);
    alert.setTitle(R.string.app_name);
    alert.setMessage(R.string.msg_notice_free_version);
    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        mShowMsg = false;
      }
    });
    alert.setPositiveButton(R.string.button_purchase, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        mShowMsg = false;
        showMarket();
      }
    });
    alert.setNegativeButton(R.string.button_later, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        mShowMsg = false;
      }
    });
    alert.show();
  }

  public void showLicenseErrorDlg() {
    // Skipped while the activity is finishing, so no dialog is attached to a closing window.
    if (mParentActivity.isFinishing()) return;

    AlertDialog.Builder alert = new AlertDialog.Builder(mParentActivity);
    alert.setTitle(R.string.app_name);
    alert.setMessage(R.string.msg_notice_free_version);
    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
      }
    });
    // After purchase, later or cancel, the activity is asked to close through HANDLER_ID_CLOSE.
    alert.setPositiveButton(R.string.button_purchase, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        showMarketInternal();
        mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
      }
    });
    alert.setNegativeButton(R.string.button_later, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
      }
    });
    // This second cancel listener replaces the first one set above on the builder; both send the
    // same close message.
    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {      
      @Override
      public void onCancel(DialogInterface dialog) {
        mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
      }
    });
    alert.show();
  }

  /**
   * Asks for confirmation first; only the purchase button opens the store URI, and the null cancel
   * listener just dismisses.
   */
  public void showMarket() {
    if (mParentActivity.isFinishing()) return;

    AlertDialog.Builder alert = new AlertDialog.Builder(mParentActivity);
    alert.setTitle(R.string.menu_purchase);
    alert.setMessage(R.string.msg_purchase_google_play);
    alert.setPositiveButton(R.string.button_purchase, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        showMarketInternal();
      }
    });
    alert.setNegativeButton(R.string.button_cancel, null);
    alert.show();
  }

  private void showMarketInternal() {
    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                     Uri.parse(mUri));
    // The flag lets the store open as a new task from this context.
    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // If starting the activity throws, for example when nothing can handle the URI, the exception
    // is swallowed and the dialog closes without feedback.
    try {
      mParentActivity.startActivity(marketIntent);
    } catch (Exception e) {
    }    
  }

  /**
   * Needs onCreate to have run, because mConsentInfo is created there.
   */
  public boolean requestConsentInfoUpdate(ConsentInfo.ConsentInfoListener listener) {
    return mConsentInfo.requestConsentInfoUpdate(listener);
  }

  public NativeAdDialogMenu createNativeAdDialogMenu(Context context, Menu menu) {
    return new NativeAdDialogMenu(context, menu, mNativeAdUnit);
  }

  public void loadNativeAd() {
    if (mNativeAdUnit == null) return;
    if (!mConsentInfo.isAdConsented()) return;
    mNativeAdUnit.loadAd(mConsentInfo.isPersonalizedAd());
  }

  public View getNativeAdView() {
    return mNativeAdUnit.getAdView();
  }

  /**
   * Supplies an empty array to any ad unit that asks.
   */
  @Override
  public String[] getTestDevices() {
    return new String[0];
  }

  /**
   * Only a banner load changes state here; failures and the interstitial and native callbacks are
   * ignored.
   */
  @Override
  public void onAdLoaded(BannerAdUnit adunit) {
    mAdActive = true;
    mShowBAd = true;
  }

  @Override
  public void onAdFailedToLoad(BannerAdUnit adunit, int errorcode) {
  }

  @Override
  public void onAdLoaded(InterstitialAdUnit adunit) {
  }

  @Override
  public void onAdFailedToLoad(InterstitialAdUnit adunit, int errorcode) {
  }

  @Override
  public void onAdShown(InterstitialAdUnit adunit) {
  }

  @Override
  public void onAdLoaded(NativeAdUnit adunit) {
  }

  @Override
  public void onAdFailedToLoad(NativeAdUnit adunit, int errorcode) {
  }

  /**
   * Settings.Global is used behind the 4.4 check, which explains the lint suppression. A missing
   * setting counts as 0, meaning airplane mode is off.
   */
  @SuppressLint("NewApi") private boolean isAirPlaneMode(Context context) {
    // Android 4.4 or later
    if (!EmuEnvironment.isKitkatOrLater()) return false;

    return (Settings.Global.getInt(context.getContentResolver(),
                                   Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
  }

  /**
   * No active network counts as not connected.
   */
  private boolean isNetworkConnected(Context context) {
    boolean isConnected = false;

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    if (ni != null) {
      isConnected = ni.isConnected();
    }
    
    return isConnected;
  }

  /**
   * True only on a supported platform running 4.4 or later, with airplane mode on and no
   * connection. If airplane mode is on but Wi-Fi has been turned back on and connects, the result
   * is false.
   */
  public boolean isRestrictionEnabled(Context context) {
    // supported platform ?
    if (!EmuEnvironment.isAdSupportedPlatform(context)) return false;

    // Android 4.4 or later ?
    if (!EmuEnvironment.isKitkatOrLater()) return false;

    // airplane mode ?
    boolean isAirPlane = isAirPlaneMode(context);

    // network connected ?
    boolean isConnected = isNetworkConnected(context);

    return (isAirPlane && !isConnected);
  }
}
