/*
 * A single preference key records the consent choice: its presence means the user has chosen, and
 * its boolean value says whether ads may be personalized. requestConsentInfoUpdate reads the key,
 * asks through a non-cancelable dialog when it is missing, and only then calls the listener, so
 * callers start loading ads from that callback. createAdRequest turns the choice into an AdRequest
 * for the ad units. destroy closes a dialog that is still open when the activity goes away.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.dormevex.johnneslite.R;

/**
 * The user's choice between personalized and non-personalized ads, kept in the app's preferences.
 */
public class ConsentInfo
{
  public interface ConsentInfoListener {
    /**
     * Called once a choice is kept.
     */
    void onConsentInfoUpdated();
  }

  private static final String PREF_AD_PERSONALIZED = "ad_personalized";

  private Activity mActivity = null;
  private AlertDialog mDialog = null;

  public ConsentInfo(Activity activity) {
    mActivity = activity;
  }

  private SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(mActivity);
  }

  /**
   * Presence, not value, marks consent: a stored false counts as consented just as a stored true
   * does.
   */
  public boolean isAdConsented() {
    return getPreferences().contains(PREF_AD_PERSONALIZED);
  }

  public boolean isPersonalizedAd() {
    // Defaults to false when nothing is stored, so a user who has not answered gets
    // non-personalized requests.
    return getPreferences().getBoolean(PREF_AD_PERSONALIZED, false);
  }

  /**
   * Tells the listener at once when a choice is kept. Otherwise asks the user in a dialog, keeps
   * the answer and then tells the listener. Returns whether it had to ask.
   */
  public boolean requestConsentInfoUpdate(final ConsentInfoListener listener) {
    if (isAdConsented()) {
      listener.onConsentInfoUpdated();
      return false;
    }

    DialogInterface.OnClickListener onChoice = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Both buttons share this listener and only which tells them apart: the positive button
        // stores true, the negative one false.
        getPreferences().edit()
          .putBoolean(PREF_AD_PERSONALIZED, which == DialogInterface.BUTTON_POSITIVE)
          .commit();
        // Cleared here so a later destroy does not dismiss a dialog that has already closed.
        mDialog = null;
        listener.onConsentInfoUpdated();
      }
    };
    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
    alert.setTitle(R.string.app_name);
    alert.setMessage(R.string.msg_ad_consent);
    alert.setPositiveButton(R.string.button_ad_personalized, onChoice);
    alert.setNegativeButton(R.string.button_ad_nonpersonalized, onChoice);
    // Only an answer closes it, so the listener is always told.
    alert.setCancelable(false);
    mDialog = alert.show();
    return true;
  }

  /**
   * Closes the dialog if it is still open.
   */
  public void destroy() {
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  /**
   * A request for an ad, non-personalized ("npa") unless personalized is true.
   */
  static AdRequest createAdRequest(boolean personalized, String[] testDevices) {
    AdRequest.Builder builder = new AdRequest.Builder();
    // testDevices must not be null, because the loop iterates it directly; an empty array adds no
    // devices. For example, personalized false with an empty array builds a request that carries
    // only the extras bundle below.
    for (String device : testDevices) {
      builder.addTestDevice(device);
    }
    if (!personalized) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    return builder.build();
  }
}
