package com.dormevex.common;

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
}
