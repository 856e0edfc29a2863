/*
 * onCreate builds a LiteVersionHelper with the main handler and the app's store page. It then
 * either stops at the license error dialog, or asks for ad consent and loads the banner,
 * interstitial and native ads from the consent callback. The handler is shared with the objects it
 * is passed to, and it finishes the activity or shows the notice dialog. Lifecycle callbacks are
 * passed on to the helper and the pad. The menu key opens a dialog whose items start key mapping,
 * the sync companion or the store.
 */
package com.dormevex.johnneslite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dormevex.ads.ConsentInfo;
import com.dormevex.ads.LiteVersionHelper;
import com.dormevex.ads.NativeAdDialogMenu;
import com.dormevex.common.EmuDbxConnect;
import com.dormevex.common.KeymapActivity;
import com.dormevex.common.MogaKeyPad;

/**
 * The launcher: sets the lite version's ads and the MOGA pad going, and opens the key mapping
 * screen and the Dropbox sync from its menu.
 */
public class MainActivity extends Activity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Not private; the tests read ad state through it.
	 */
	LiteVersionHelper mLiteVersionHelper = null;
	private MogaKeyPad mMogaKeyPad = new MogaKeyPad();

	/**
	 * Bound to the thread that creates the activity, so posted messages are handled one at a time,
	 * after the current callback returns.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LiteVersionHelper.HANDLER_ID_CLOSE:
				finish();
				break;
			case LiteVersionHelper.HANDLER_ID_SHOWMSG:
				mLiteVersionHelper.showNoticeDlg();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mLiteVersionHelper = new LiteVersionHelper(this, mHandler, "market://details?id=" + getPackageName());
		mLiteVersionHelper.onCreate();
		// The early return skips consent, the pad and the notice, leaving only the license error
		// dialog.
		if (mLiteVersionHelper.isRestrictionEnabled(this)) {
			mLiteVersionHelper.showLicenseErrorDlg();
			return;
		}

		// Ads load only inside this callback. It runs at once when a choice is already stored, and
		// otherwise after the dialog is answered, so no request is made before consent.
		mLiteVersionHelper.requestConsentInfoUpdate(new ConsentInfo.ConsentInfoListener() {
			@Override
			public void onConsentInfoUpdated() {
				mLiteVersionHelper.loadBannerAd();
				mLiteVersionHelper.loadInterstitialAd();
				mLiteVersionHelper.loadNativeAd();
			}
		});
		mMogaKeyPad.init(this, mHandler);
		// Posted rather than called, so the notice dialog opens only after onCreate has returned.
		mHandler.sendEmptyMessage(LiteVersionHelper.HANDLER_ID_SHOWMSG);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the helper swap the banner for the new orientation; the tests show the landscape
		// frame becoming visible and the portrait frame gone.
		mLiteVersionHelper.resetBannerAd();
	}

	@Override
	public void onPause() {
		// The helper and the pad pause before the activity's own pause, and resume after its
		// resume.
		mLiteVersionHelper.onPause();
		mMogaKeyPad.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mLiteVersionHelper.onResume();
		mMogaKeyPad.onResume();
	}

	@Override
	public void onDestroy() {
		mLiteVersionHelper.onDestroy();
		mMogaKeyPad.uninit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The interstitial is shown before the default back handling finishes the activity; the
		// tests show it is no longer reported loaded afterwards.
		mLiteVersionHelper.showInterstitialAd();
		super.onBackPressed();
	}

	/**
	 * The menu key shows menu main in a dialog, under the native ad.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// This popup is never shown. It only inflates menu main into a Menu, which
			// NativeAdDialogMenu lists under the native ad.
			PopupMenu popup = new PopupMenu(this, findViewById(R.id.adFramePortrait));
			popup.inflate(R.menu.main);
			NativeAdDialogMenu menu = mLiteVersionHelper.createNativeAdDialogMenu(this, popup.getMenu());
			menu.setOnMenuItemClickListener(this);
			menu.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_keymap:
			startActivity(new Intent(this, KeymapActivity.class));
			return true;
		case R.id.menu_dbx_settings:
			EmuDbxConnect.showPreferences(this, EmuDbxConnect.REQ_CODE_DBXSYNC_PREF);
			return true;
		case R.id.menu_dbx_download:
			// getRomPath is null when the app starts from the launcher; the tests show the request
			// then returns false and starts nothing.
			EmuDbxConnect.requestDownload(this, getRomPath(), EmuDbxConnect.REQ_CODE_DBXSYNC_DL);
			return true;
		case R.id.menu_dbx_upload:
			EmuDbxConnect.requestUpload(this, getRomPath(), EmuDbxConnect.REQ_CODE_DBXSYNC_UL);
			return true;
		case R.id.menu_purchase:
			mLiteVersionHelper.showMarket();
			return true;
		}
		return false;
	}

	/**
	 * The path of a ROM opened with the app, or null when it was started plain.
	 */
	private String getRomPath() {
		Uri rom = getIntent().getData();
		return (rom != null) ? rom.getPath() : null;
	}
}
