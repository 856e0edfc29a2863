/*
 * Static checks on the running device: whether the platform version is KitKat or later, and
 * whether the UI mode type is television.
 */
package com.dormevex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * What the device the emulator runs on offers.
 */
public class EmuEnvironment {

	/**
	 * True on Android 4.4 (KitKat) and later.
	 */
	public static boolean isKitkatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * False on a television, where no ads are shown.
	 */
	public static boolean isAdSupportedPlatform(Context context) {
		// The mask keeps only the type bits of uiMode, so night-mode bits do not affect the
		// comparison; every type other than television, such as normal or car, returns true.
		int uiMode = context.getResources().getConfiguration().uiMode;
		return (uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION;
	}
}
