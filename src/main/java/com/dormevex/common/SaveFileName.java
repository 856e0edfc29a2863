/*
 * Save-file paths are built in two steps: getROMSaveBasePath chooses the folder and the ROM's bare
 * name, then a getter appends a slot or auto-save suffix. The folder depends on isRecirectDir, so
 * the same ROM gets different paths below and above the KitKat version check.
 */
package com.dormevex.common;

import android.os.Environment;

import java.io.File;

/**
 * Paths of a ROM's save files. Each kind of save file starts with a base path from
 * getROMSaveBasePath, to which the getters below or the caller add a suffix.
 */
public class SaveFileName {

	/** Folder on external storage that holds the redirected save files. */
	private static final String REDIRECT_DIR = "dormevex";

	/**
	 * One subfolder a kind under REDIRECT_DIR: 0 battery and RTC, 1 state slots, 2 cheats and
	 * 3 auto save.
	 */
	private static final String[] KIND_DIRS = new String[] {
		"sav",
		"state",
		"cheat",
		"autosave",
	};

	/**
	 * Save files are redirected on Android 4.4 and later, where the ROM's folder on removable
	 * storage can be read-only to apps.
	 */
	public static boolean isRecirectDir() {
		return EmuEnvironment.isKitkatOrLater();
	}

	/**
	 * The ROM's file name less its extension: beside the ROM, or in the kind's folder under
	 * REDIRECT_DIR when save files are redirected.
	 */
	public static String getROMSaveBasePath(String romPath, int kind) {
		File rom = new File(romPath);
		String name = rom.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 strips only a real extension, so a name with no dot, or whose only dot comes
		// first, is kept whole; game.nes becomes game.
		if (dot > 0) {
			name = name.substring(0, dot);
		}

		// For a path with no parent folder this is null, and new File(null, name) then yields just
		// the bare name.
		File dir = rom.getParentFile();
		if (isRecirectDir()) {
			// kind indexes KIND_DIRS only here, so a kind outside 0 to 3 throws only when
			// redirected and is ignored otherwise.
			dir = new File(new File(Environment.getExternalStorageDirectory(), REDIRECT_DIR), KIND_DIRS[kind]);
		}
		return new File(dir, name).getPath();
	}

	public static String getSaveStatePath(String base, int slot) {
		// Example: base /storage/roms/game with slot 3 gives /storage/roms/game.ss3. The slot is
		// not checked.
		return base + ".ss" + slot;
	}

	public static String getSaveStateBitmapPath(String base, int slot) {
		return base + ".ss" + slot + ".png";
	}

	public static String getAutoSaveStatePath(String base) {
		return base + ".ssa";
	}

	public static String getAutoSaveBitmapPath(String base) {
		return base + ".ssa.png";
	}
}
