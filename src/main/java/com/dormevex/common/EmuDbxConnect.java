/*
 * Hands save-file synchronisation for a ROM to the separate com.dormevex.dbxsync app through
 * explicit intents. Each request first checks through the package manager that the app is
 * installed. It then builds the ROM's save paths with createSaveFileList. Those paths go, with the
 * ROM path, the upload flag and SaveFileName's redirect flag, either to the app's activity for a
 * result or to its service. The preferences entry opens the app's settings screen, or its store
 * page when the app is missing. Launch exceptions are caught and not rethrown.
 */
package com.dormevex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * DropboxSyncと連携するクラス
 *
 */
public class EmuDbxConnect {

	/**
	 * Used both for the installed check and as the target of every explicit intent and store link;
	 * the activity and service class names are qualified under it.
	 */
	private static final String DBXSYNC_PACKAGE_NAME = "com.dormevex.dbxsync";

	/** 設定画面用REQコード */
	public static final int REQ_CODE_DBXSYNC_PREF = 1000;
	/** ダウンロード用REQコード */
	public static final int REQ_CODE_DBXSYNC_DL = 1001;
	/** アプロード用REQコード */
	public static final int REQ_CODE_DBXSYNC_UL = 1002;

	/** NES */
	public static final int EMU_NES = 0;
	/** Gameboy Color */
	public static final int EMU_GBC = 1;
	/** Gameboy Advance */
	public static final int EMU_GBA = 2;
	/** Super Nintendo */
	public static final int EMU_SNES = 3;
	/** UNKNOWN */
	public static final int EMU_UNKNOWN = -1;

	/** リダイレクトディレクトリフラグ */
	public static final String INTENT_REDIRECTDIR = "RedirectDir";

	/** EMUコード */
	public static final String INTENT_EMUINDEX = "EmuIndex";

	/** ROMファイルパス */
	public static final String INTENT_ROMPATH = "RomPath";

	/** 同期するパス */
	public static final String INTENT_PATHLIST = "PathList";

	/** Trueでアップロード */
	public static final String INTENT_UPLOAD = "Upload";

	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * DropboxSyncがインストールされているかチェックする。
	 * @param context
	 * @return インストール済の場合はTrue
	 */
	public static boolean isDbxSyncInstalled(Context context) {
		// Any exception from the lookup counts as not installed, not only a missing package; the
		// returned info itself is discarded.
		try {
			context.getPackageManager().getApplicationInfo(
					DBXSYNC_PACKAGE_NAME,
					PackageManager.GET_META_DATA);
			return true;
		} catch(Exception e) {}
		return false;
	}

	/**
	 * DropboxSyncの設定画面を開く。未インストールの場合はマーケットを開く。
	 * @param context コールするActivity
	 * @param req REQ
	 * @return DropboxSyncがインストール済か
	 */
	public static boolean showPreferences(Activity context, int req) {
		// Returns true whenever the app is installed, even if opening its settings screen then
		// throws, since the internal launcher's result is not used; false means the store page was
		// tried instead.
		if(isDbxSyncInstalled(context)) {
			showPreferencesInternal(context, req);
			return true;
		} else {
			showMarketInternal(context);
			return false;
		}
	}

	/**
	 * DropboxSyncの設定画面を開く。
	 */
	private static boolean showPreferencesInternal(Activity context, int req) {
		try {
			Intent intent = new Intent();
			intent.setClassName(
					DBXSYNC_PACKAGE_NAME,
					"com.dormevex.dbxsync.DbxSyncPrefActivity");
			intent.putExtra(INTENT_REDIRECTDIR, SaveFileName.isRecirectDir());
			context.startActivityForResult(intent, req);
			return true;
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * マーケットを開く。
	 */
	private static void showMarketInternal(Context context){
		// This market URI is handled by the store app. If nothing handles it, nothing is opened.
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + DBXSYNC_PACKAGE_NAME));
		// NEW_TASK is needed because this helper takes a plain Context, and starting an activity
		// from a non-Activity context without it throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(Exception e) {
		}
	}

	/**
	 * DropboxSyncにダウンロードを要求する。
	 */
	public static boolean requestDownload(Activity context, String romPath, int req) {
		return requestDlUl(context, romPath, req, false);
	}

	/**
	 * DropboxSyncにアップロードを要求する。
	 */
	public static boolean requestUpload(Activity context, String romPath, int req) {
		return requestDlUl(context, romPath, req, true);
	}

	/**
	 * DropboxSyncのアクティビティでダウンロード/アップロードを行う。
	 */
	private static boolean requestDlUl(Activity context, String romPath, int req, boolean upload) {
		// Returns false without launching when the app is missing, when romPath is null
		// (createSaveFileList then gives null), or when starting the activity throws; otherwise
		// the outcome comes back to the caller's onActivityResult under req.
		if(isDbxSyncInstalled(context)) {
			ArrayList<String> pathList = createSaveFileList(romPath);
			if(pathList != null) {
				try {
					Intent intent = new Intent();
					intent.setClassName(
							DBXSYNC_PACKAGE_NAME,
							"com.dormevex.dbxsync.DbxDlUlActivity");
					// The emulator index sent is always EMU_NES, whatever ROM is passed.
					intent.putExtra(INTENT_EMUINDEX, EMU_NES);
					intent.putExtra(INTENT_ROMPATH, romPath);
					intent.putStringArrayListExtra(INTENT_PATHLIST, pathList);
					intent.putExtra(INTENT_UPLOAD, upload);
					intent.putExtra(INTENT_REDIRECTDIR, SaveFileName.isRecirectDir());
					context.startActivityForResult(intent, req);
					return true;
				} catch(Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * DropboxSyncに非同期でダウンロードを要求する。
	 */
	public static boolean requestDownloadAsync(Activity context, String romPath) {
		return requestDlUlAsync(context, romPath, false);
	}

	/**
	 * DropboxSyncに非同期でアップロードを要求する。
	 */
	public static boolean requestUploadAsync(Activity context, String romPath) {
		return requestDlUlAsync(context, romPath, true);
	}

	/**
	 * DropboxSyncのサービスでダウンロード/アップロードを行う。
	 */
	private static boolean requestDlUlAsync(Activity context, String romPath, boolean upload) {
		// Sends the same extras as requestDlUl, but starts the app's service, so nothing comes
		// back to the caller and true only means startService did not throw.
		if(isDbxSyncInstalled(context)) {
			ArrayList<String> pathList = createSaveFileList(romPath);
			if(pathList != null) {
				try {
					Intent intent = new Intent();
					intent.setClassName(
							DBXSYNC_PACKAGE_NAME,
							"com.dormevex.dbxsync.DbxDlUlService");
					intent.putExtra(INTENT_EMUINDEX, EMU_NES);
					intent.putExtra(INTENT_ROMPATH, romPath);
					intent.putStringArrayListExtra(INTENT_PATHLIST, pathList);
					intent.putExtra(INTENT_UPLOAD, upload);
					intent.putExtra(INTENT_REDIRECTDIR, SaveFileName.isRecirectDir());
					context.startService(intent);
					return true;
				} catch(Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * DropboxSyncに渡すためのリストを作成する。
	 * @param romPath ROMファイル
	 * @return リスト
	 */
	private static ArrayList<String> createSaveFileList(String romPath) {
		if(romPath != null) {
			ArrayList<String> ret = new ArrayList<String>();
			String path;

			// Builds 25 paths: two auto-save paths from base variant 3, a .cht from variant 2,
			// .sav and .rtc from variant 0, then a state and a bitmap for each slot from variant
			// 1. Each path is added here without any check on it.
			String  baseName = SaveFileName.getROMSaveBasePath(romPath, 3);
			path = SaveFileName.getAutoSaveStatePath(baseName);
			ret.add(path);
			path = SaveFileName.getAutoSaveBitmapPath(baseName);
			ret.add(path);

			baseName = SaveFileName.getROMSaveBasePath(romPath, 2);
			path = baseName + ".cht";
			ret.add(path);

			baseName = SaveFileName.getROMSaveBasePath(romPath, 0);
			path = baseName + ".sav";
			ret.add(path);
			path = baseName + ".rtc";
			ret.add(path);

			baseName = SaveFileName.getROMSaveBasePath(romPath, 1);
			// Slots 0 to 9 each add a state path and its bitmap path, giving 20 of the 25 entries.
			for(int i = 0; i < 10; i++) {
				path = SaveFileName.getSaveStatePath(baseName, i);
				ret.add(path);
				path = SaveFileName.getSaveStateBitmapPath(baseName, i);
				ret.add(path);
			}
			if(ret.size() == 0) {
				return null;
			}
			return ret;
		}
		return null;
	}

}
