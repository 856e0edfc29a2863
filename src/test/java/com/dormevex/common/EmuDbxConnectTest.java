/*
 * Robolectric tests for EmuDbxConnect. With a package of the companion's name installed through
 * the shadow package manager, a download starts the companion's activity for a result and an
 * upload starts its service. Each request carries the ROM path, the direction, the redirect flag
 * and the list of save paths. Without the companion, or without a ROM, the requests return false
 * and start nothing, and the settings call falls back to the companion's store page.
 */
package com.dormevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EmuDbxConnectTest {
	/**
	 * Only this package name is installed; the component names the tests expect are built from it.
	 */
	private static final String COMPANION = "com.dormevex.dbxsync";
	private static final String ROM = "/storage/roms/game.nes";

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * A bare PackageInfo is enough for the requests to succeed; none of the companion's activities
	 * or services exists in the test.
	 */
	private void installCompanion() {
		PackageInfo info = new PackageInfo();
		info.packageName = COMPANION;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void downloadThroughTheCompanionScreen() {
		installCompanion();
		assertTrue(EmuDbxConnect.requestDownload(activity, ROM, EmuDbxConnect.REQ_CODE_DBXSYNC_DL));

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(EmuDbxConnect.REQ_CODE_DBXSYNC_DL, started.requestCode);
		assertEquals(COMPANION + ".DbxDlUlActivity", intent.getComponent().getClassName());
		assertEquals(ROM, intent.getStringExtra(EmuDbxConnect.INTENT_ROMPATH));
		assertFalse(intent.getBooleanExtra(EmuDbxConnect.INTENT_UPLOAD, true));
		// The flag sent must match SaveFileName. The next assertion pins the test SDK to KitKat or
		// later, so the path checks below see redirected paths.
		assertEquals(SaveFileName.isRecirectDir(), intent.getBooleanExtra(EmuDbxConnect.INTENT_REDIRECTDIR, false));
		assertTrue(SaveFileName.isRecirectDir());

		ArrayList<String> paths = intent.getStringArrayListExtra(EmuDbxConnect.INTENT_PATHLIST);
		// 25 paths, all distinct, so no two kinds or slots share one file.
		assertEquals(25, paths.size());
		assertEquals(25, new HashSet<String>(paths).size());
		// Redirected: each kind in its own folder on external storage, named after the ROM.
		String storage = Environment.getExternalStorageDirectory().getPath();
		String sav = null, rtc = null, cht = null;
		for (String path : paths) {
			assertTrue(path, path.startsWith(storage + "/"));
			assertTrue(path, path.contains("/game."));
			if (path.endsWith("/game.sav")) sav = path;
			if (path.endsWith("/game.rtc")) rtc = path;
			if (path.endsWith("/game.cht")) cht = path;
		}
		// Cutting the four-character extension leaves each file's base path. The .sav and .rtc
		// files share one base, while the .cht base differs, so the cheat file sits in another
		// kind folder.
		assertEquals(sav.substring(0, sav.length() - 4), rtc.substring(0, rtc.length() - 4));
		assertFalse(cht.substring(0, cht.length() - 4).equals(sav.substring(0, sav.length() - 4)));
	}

	@Test
	public void uploadThroughTheCompanionService() {
		installCompanion();
		assertTrue(EmuDbxConnect.requestUploadAsync(activity, ROM));

		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(COMPANION + ".DbxDlUlService", intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(EmuDbxConnect.INTENT_UPLOAD, false));
		// The service receives the same number of paths as the download screen.
		assertEquals(25, intent.getStringArrayListExtra(EmuDbxConnect.INTENT_PATHLIST).size());
	}

	@Test
	public void nothingIsSentWithoutCompanionOrRom() {
		// Before the companion is installed both calls fail. After it is installed, a null ROM
		// path fails too, and in both cases no activity or service is started.
		assertFalse(EmuDbxConnect.requestDownload(activity, ROM, EmuDbxConnect.REQ_CODE_DBXSYNC_DL));
		assertFalse(EmuDbxConnect.requestUploadAsync(activity, ROM));

		installCompanion();
		assertFalse(EmuDbxConnect.requestUpload(activity, null, EmuDbxConnect.REQ_CODE_DBXSYNC_UL));
		assertFalse(EmuDbxConnect.requestDownloadAsync(activity, null));

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void settingsOpenCompanionOrItsStorePage() {
		// With no store app on the device, nothing opens and nothing crashes.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// resolves, so the store intent is not started and showPreferences returns false without
		// throwing.
		assertFalse(EmuDbxConnect.showPreferences(activity, EmuDbxConnect.REQ_CODE_DBXSYNC_PREF));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getApplication()).checkActivities(false);

		// With checking off, the store intent is recorded as started, yet showPreferences still
		// returns false because the companion is missing.
		assertFalse(EmuDbxConnect.showPreferences(activity, EmuDbxConnect.REQ_CODE_DBXSYNC_PREF));
		assertEquals("market://details?id=" + COMPANION, shadowOf(activity).getNextStartedActivity().getDataString());

		installCompanion();
		// Once the companion is installed, its settings screen is started for a result with the
		// given request code.
		assertTrue(EmuDbxConnect.showPreferences(activity, EmuDbxConnect.REQ_CODE_DBXSYNC_PREF));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(COMPANION + ".DbxSyncPrefActivity", started.intent.getComponent().getClassName());
		assertEquals(EmuDbxConnect.REQ_CODE_DBXSYNC_PREF, started.requestCode);
	}
}
