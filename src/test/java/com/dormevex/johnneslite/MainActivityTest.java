/*
 * Robolectric tests that start MainActivity, run the main looper so posted messages and dialogs
 * appear, and then answer dialogs found by their message text. They cover consent and ad loading,
 * the banner swap on rotation, the kept consent choice and the menu under the native ad. They also
 * cover the store from the notice, the restriction that closes the app without a network, the lack
 * of that restriction on television, and sync download from the menu.
 */
package com.dormevex.johnneslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dormevex.ads.ConsentInfo;
import com.dormevex.common.EmuDbxConnect;
import com.dormevex.common.KeymapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private ActivityController<MainActivity> start(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Idling delivers the notice message MainActivity posts from onCreate, so its dialog
		// exists once start returns.
		idle();
		return controller;
	}

	private MainActivity startFromLauncher() {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown with this message, or null. */
	private AlertDialog dialogWith(int messageId) {
		// Later matches overwrite earlier ones, so the newest dialog wins when two share a
		// message.
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs still lists dialogs that have since closed, which
			// consentIsKeptAndNotAskedAgain relies on to find the first consent dialog again.
			if (dialog instanceof AlertDialog && context.getString(messageId).equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the consent callback and any posted work run before the caller asserts.
		idle();
	}

	private static ListView pressMenu(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu appears as the newest alert dialog, and its view is the list of items.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void startFromLauncherLoadsAdsAfterConsent() {
		MainActivity activity = startFromLauncher();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adFramePortrait).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adFrameLandscape).getVisibility());
		// Before consent, no ad has been loaded.
		assertFalse(activity.mLiteVersionHelper.isAdActive());
		assertFalse(activity.mLiteVersionHelper.isInterstitialAdLoaded());

		click(dialogWith(R.string.msg_ad_consent), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.mLiteVersionHelper.isAdActive());
		// Answering runs the consent callback, after which the banner is active, the interstitial
		// is loaded and the stored choice is personalized.
		assertTrue(activity.mLiteVersionHelper.isInterstitialAdLoaded());
		assertTrue(new ConsentInfo(activity).isPersonalizedAd());

		activity.onBackPressed();
		// Back shows the interstitial, which is then no longer loaded, and finishes the activity.
		assertFalse(activity.mLiteVersionHelper.isInterstitialAdLoaded());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turnShowsTheOtherBanner() {
		ActivityController<MainActivity> controller = start(new Intent(context, MainActivity.class));
		// +land adds the landscape qualifier to the current configuration, which is then delivered
		// to the activity.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(context.getResources().getConfiguration());
		assertEquals(View.GONE, controller.get().findViewById(R.id.adFramePortrait).getVisibility());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adFrameLandscape).getVisibility());
	}

	@Test
	public void consentIsKeptAndNotAskedAgain() {
		MainActivity first = startFromLauncher();
		click(dialogWith(R.string.msg_ad_consent), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new ConsentInfo(first).isPersonalizedAd());
		assertTrue(first.mLiteVersionHelper.isAdActive());

		// The first start's consent dialog is noted. After a second start the newest dialog with
		// that message is still the same one, so no new dialog appeared.
		AlertDialog asked = dialogWith(R.string.msg_ad_consent);
		MainActivity next = startFromLauncher();
		assertEquals(asked, dialogWith(R.string.msg_ad_consent));
		// The stored negative choice is enough for the second activity to load ads at once.
		assertTrue(next.mLiteVersionHelper.isAdActive());
	}

	@Test
	public void menuKeyListsItemsUnderTheNativeAd() {
		MainActivity activity = startFromLauncher();
		click(dialogWith(R.string.msg_ad_consent), DialogInterface.BUTTON_POSITIVE);

		ListView list = pressMenu(activity);
		// One header, the native ad, plus five menu items make six adapter entries, so position 1
		// is the first menu item, key mapping.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1 + 5, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(KeymapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Picking an item closes the dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// A second press opens a new dialog with its own header, which works because getAdView
		// builds a new view on each call.
		list = pressMenu(activity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, list.getHeaderViewsCount());
	}

	@Test
	public void noticePurchaseOpensTheStore() {
		MainActivity activity = startFromLauncher();
		// The notice's positive button leads to a second dialog, whose positive button opens the
		// store page for this app's own package.
		click(dialogWith(R.string.msg_notice_free_version), DialogInterface.BUTTON_POSITIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private void airplaneModeWithoutNetwork() {
		// Airplane mode with no active network is what turns the restriction on in these tests.
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void restrictionShowsLicenseErrorAndCloses() {
		airplaneModeWithoutNetwork();
		MainActivity activity = startFromLauncher();
		// The early return in onCreate leaves no consent dialog; the license error dialog carries
		// the notice message, and its negative button closes the app.
		assertNull(dialogWith(R.string.msg_ad_consent));
		click(dialogWith(R.string.msg_notice_free_version), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	/**
	 * The television qualifier sets the UI mode type that isAdSupportedPlatform checks. With it,
	 * the same offline setup brings no restriction, and consent is asked as usual.
	 */
	@Test
	@Config(qualifiers = "television")
	public void televisionHasNoRestriction() {
		airplaneModeWithoutNetwork();
		MainActivity activity = startFromLauncher();
		assertNotNull(dialogWith(R.string.msg_ad_consent));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void downloadFromMenuReachesTheCompanion() {
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.dormevex.dbxsync";
		shadowOf(context.getPackageManager()).installPackage(companion);
		// A view intent with a file URI gives getRomPath a path, which the download request passes
		// on as the ROM path extra.
		MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///storage/roms/game.nes"))).get();

		// No consent yet, so no ad heads the list: Download is item 2.
		pressMenu(activity).performItemClick(null, 2, 0);
		Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.dormevex.dbxsync.DbxDlUlActivity", sent.getComponent().getClassName());
		assertEquals("/storage/roms/game.nes", sent.getStringExtra(EmuDbxConnect.INTENT_ROMPATH));
		assertFalse(sent.getBooleanExtra(EmuDbxConnect.INTENT_UPLOAD, true));
	}
}
