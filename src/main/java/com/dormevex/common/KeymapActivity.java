/*
 * Lets the user choose which Android key code drives each emulated pad button and emulator
 * function key, and stores each choice as an int under its own key in the default
 * SharedPreferences. The static buttons table lists the flag value of every mappable control.
 * loadPreferences turns each flag into a row map holding its label, preference key, flag, key code
 * and display name, and a SimpleAdapter shows those rows. A tap or the context menu starts
 * KeyDetectActivity for one row; onActivityResult writes the returned key code into that row and
 * resets any other row using the same code, while presets rewrite every row at once. Rows live
 * only in memory until onDestroy saves them all, and the static getKeyCode reads the same stored
 * values for other callers.
 */
package com.dormevex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dormevex.johnneslite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeymapActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnCreateContextMenuListener {
	/**
	 * Preference keys under which each control's key code is stored. savePreferences writes
	 * through them via each row's PrefName entry, and getKeyCode reads them. Renaming one orphans
	 * any value already saved under the old key.
	 */
	public static final String PREF_KEYCODE_FUNCKEY_MENU =         "input_key_code_funckey_menu";
	public static final String PREF_KEYCODE_FUNCKEY_FASTFORWARD =  "input_key_code_funckey_fastforward";
	public static final String PREF_KEYCODE_FUNCKEY_QUICKLOAD =    "input_key_code_funckey_quickload";
	public static final String PREF_KEYCODE_FUNCKEY_QUICKSAVE =    "input_key_code_funckey_quicksave";
	public static final String PREF_KEYCODE_FUNCKEY_SCREENSHOT =   "input_key_code_funckey_screenshot";
	public static final String PREF_KEYCODE_PAD1_SELECT =          "input_key_code_select";
	public static final String PREF_KEYCODE_PAD1_START =           "input_key_code_start";
	public static final String PREF_KEYCODE_PAD1_BUTTON_UP =       "input_key_code_button_up";
	public static final String PREF_KEYCODE_PAD1_BUTTON_DOWN =     "input_key_code_button_down";
	public static final String PREF_KEYCODE_PAD1_BUTTON_LEFT =     "input_key_code_button_left";
	public static final String PREF_KEYCODE_PAD1_BUTTON_RIGHT =    "input_key_code_button_right";
	public static final String PREF_KEYCODE_PAD1_BUTTON_A =        "input_key_code_button_a";
	public static final String PREF_KEYCODE_PAD1_BUTTON_B =        "input_key_code_button_b";
	public static final String PREF_KEYCODE_PAD1_BUTTON_X =        "input_key_code_button_x";
	public static final String PREF_KEYCODE_PAD1_BUTTON_Y =        "input_key_code_button_y";
	public static final String PREF_KEYCODE_PAD1_BUTTON_L =        "input_key_code_button_l";
	public static final String PREF_KEYCODE_PAD1_BUTTON_R =        "input_key_code_button_r";
	public static final String PREF_KEYCODE_PAD2_BUTTON_A =        "input_key_code_pad2_button_a";
	public static final String PREF_KEYCODE_PAD2_BUTTON_B =        "input_key_code_pad2_button_b";
	public static final String PREF_KEYCODE_PAD2_BUTTON_X =        "input_key_code_pad2_button_x";
	public static final String PREF_KEYCODE_PAD2_BUTTON_Y =        "input_key_code_pad2_button_y";
	public static final String PREF_KEYCODE_PAD2_BUTTON_L =        "input_key_code_pad2_button_l";
	public static final String PREF_KEYCODE_PAD2_BUTTON_R =        "input_key_code_pad2_button_r";
	public static final String PREF_KEYCODE_PAD2_BUTTON_UP =       "input_key_code_pad2_button_up";
	public static final String PREF_KEYCODE_PAD2_BUTTON_DOWN =     "input_key_code_pad2_button_down";
	public static final String PREF_KEYCODE_PAD2_BUTTON_LEFT =     "input_key_code_pad2_button_left";
	public static final String PREF_KEYCODE_PAD2_BUTTON_RIGHT =    "input_key_code_pad2_button_right";

	//キーコードデフォルト値
	public static final int DEF_KEYCODE_FUNCKEY_MENU =             0;
	/**
	 * All five function-key defaults are 0, which getKeyName shows as the localized none title, so
	 * these actions start with no key. getKeyCode falls back to these constants when nothing is
	 * stored.
	 */
	public static final int DEF_KEYCODE_FUNCKEY_FASTFORWARD =      0;
	public static final int DEF_KEYCODE_FUNCKEY_QUICKLOAD =        0;
	public static final int DEF_KEYCODE_FUNCKEY_QUICKSAVE =        0;
	public static final int DEF_KEYCODE_FUNCKEY_SCREENSHOT =       0;
	/**
	 * Pad 1 defaults are letter keys and the directional pad. Both getKeyCode and the
	 * PRESET_DEFAULT branch of getPresetCode use them, so changing one changes both the first-run
	 * mapping and the default preset.
	 */
	public static final int DEF_KEYCODE_SELECT =                   KeyEvent.KEYCODE_A;
	public static final int DEF_KEYCODE_START =                    KeyEvent.KEYCODE_S;
	public static final int DEF_KEYCODE_BUTTON_UP =                KeyEvent.KEYCODE_DPAD_UP;
	public static final int DEF_KEYCODE_BUTTON_DOWN =              KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int DEF_KEYCODE_BUTTON_LEFT =              KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int DEF_KEYCODE_BUTTON_RIGHT =             KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int DEF_KEYCODE_BUTTON_A =                 KeyEvent.KEYCODE_X;
	public static final int DEF_KEYCODE_BUTTON_B =                 KeyEvent.KEYCODE_Z;
	public static final int DEF_KEYCODE_BUTTON_X =                 KeyEvent.KEYCODE_D;
	public static final int DEF_KEYCODE_BUTTON_Y =                 KeyEvent.KEYCODE_C;
	public static final int DEF_KEYCODE_BUTTON_L =                 KeyEvent.KEYCODE_Q;
	public static final int DEF_KEYCODE_BUTTON_R =                 KeyEvent.KEYCODE_W;

	//キーコード（Wiimote用）
	public static final int WIIMOTE_KEYCODE_FUNCKEY_MENU =         0;
	/**
	 * Key codes for preset 1. A value of 0 marks a control this preset leaves without a key: here
	 * the five function keys and the X and Y buttons.
	 */
	public static final int WIIMOTE_KEYCODE_FUNCKEY_FASTFORWARD =  0;
	public static final int WIIMOTE_KEYCODE_FUNCKEY_QUICKLOAD =    0;
	public static final int WIIMOTE_KEYCODE_FUNCKEY_QUICKSAVE =    0;
	public static final int WIIMOTE_KEYCODE_FUNCKEY_SCREENSHOT =   0;
	public static final int WIIMOTE_KEYCODE_SELECT =               KeyEvent.KEYCODE_P;
	public static final int WIIMOTE_KEYCODE_START =                KeyEvent.KEYCODE_M;
	public static final int WIIMOTE_KEYCODE_BUTTON_UP =            KeyEvent.KEYCODE_DPAD_UP;
	public static final int WIIMOTE_KEYCODE_BUTTON_DOWN =          KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int WIIMOTE_KEYCODE_BUTTON_LEFT =          KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int WIIMOTE_KEYCODE_BUTTON_RIGHT =         KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int WIIMOTE_KEYCODE_BUTTON_A =             KeyEvent.KEYCODE_2;
	public static final int WIIMOTE_KEYCODE_BUTTON_B =             KeyEvent.KEYCODE_1;
	public static final int WIIMOTE_KEYCODE_BUTTON_X =             0;
	public static final int WIIMOTE_KEYCODE_BUTTON_Y =             0;
	public static final int WIIMOTE_KEYCODE_BUTTON_L =             KeyEvent.KEYCODE_BACK;
	public static final int WIIMOTE_KEYCODE_BUTTON_R =             KeyEvent.KEYCODE_DPAD_CENTER;

	//キーコード（Gametel用）
	public static final int GAMETEL_KEYCODE_FUNCKEY_MENU =         0;
	/**
	 * Key codes for preset 2, applied by loadPreset through getPresetCode when the third dialog
	 * item is chosen. Only the function keys are 0 in this set.
	 */
	public static final int GAMETEL_KEYCODE_FUNCKEY_FASTFORWARD =  0;
	public static final int GAMETEL_KEYCODE_FUNCKEY_QUICKLOAD =    0;
	public static final int GAMETEL_KEYCODE_FUNCKEY_QUICKSAVE =    0;
	public static final int GAMETEL_KEYCODE_FUNCKEY_SCREENSHOT =   0;
	public static final int GAMETEL_KEYCODE_SELECT =               KeyEvent.KEYCODE_BUTTON_SELECT;
	public static final int GAMETEL_KEYCODE_START =                KeyEvent.KEYCODE_BUTTON_START;
	public static final int GAMETEL_KEYCODE_BUTTON_UP =            KeyEvent.KEYCODE_DPAD_UP;
	public static final int GAMETEL_KEYCODE_BUTTON_DOWN =          KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int GAMETEL_KEYCODE_BUTTON_LEFT =          KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int GAMETEL_KEYCODE_BUTTON_RIGHT =         KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int GAMETEL_KEYCODE_BUTTON_A =             KeyEvent.KEYCODE_BACK;
	public static final int GAMETEL_KEYCODE_BUTTON_B =             KeyEvent.KEYCODE_DPAD_CENTER;
	public static final int GAMETEL_KEYCODE_BUTTON_X =             KeyEvent.KEYCODE_BUTTON_Y;
	public static final int GAMETEL_KEYCODE_BUTTON_Y =             KeyEvent.KEYCODE_BUTTON_X;
	public static final int GAMETEL_KEYCODE_BUTTON_L =             KeyEvent.KEYCODE_BUTTON_L1;
	public static final int GAMETEL_KEYCODE_BUTTON_R =             KeyEvent.KEYCODE_BUTTON_R1;

	/**
	 * Function-key flags take the top five bits of an int, above every pad flag in buttons: the
	 * highest pad flag is 67108864 (bit 26), and these start at bit 27. EMU_FUNCKEY_MENU is
	 * 0x80000000, the sign bit, so as a Java int it is negative and its decimal text carries a
	 * minus sign.
	 */
	public static final int EMU_FUNCKEY_MENU =         0x80000000;
	public static final int EMU_FUNCKEY_SCREENSHOT =   0x40000000;
	public static final int EMU_FUNCKEY_QUICKSAVE =    0x20000000;
	public static final int EMU_FUNCKEY_QUICKLOAD =    0x10000000;
	public static final int EMU_FUNCKEY_FASTFORWARD =  0x08000000;
	
	/**
	 * Preset indices equal the item positions in showPresetDialog, because the dialog passes its
	 * which index straight to loadPreset. Reordering those items would apply the wrong preset.
	 */
	private static final int PRESET_DEFAULT = 0;
	private static final int PRESET_WIIMOTE = 1;
	private static final int PRESET_GAMETEL = 2;

	/**
	 * Request code for KeyDetectActivity; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQ_CODE_DETECT = 0;

	/**
	 * Keys of each row map. Button and KeyName are bound to the two text lines of a list item in
	 * onCreate, while PrefName, Code (the button flag) and KeyCode are read only by code. Every
	 * value is a string, so numbers are written with ""+n and parsed back when needed.
	 */
	private static final String MAP_ELEM_BUTTON   = "Button";
	private static final String MAP_ELEM_KEYNAME  = "KeyName";
	private static final String MAP_ELEM_PREFNAME = "PrefName";
	private static final String MAP_ELEM_CODE     = "Code";
	private static final String MAP_ELEM_KEYCODE  = "KeyCode";

	/**
	 * Every control this screen knows, each a one-bit flag; rows appear in the list in this order.
	 * Each value also needs a case in loadPreferences, getKeyCode and every preset branch of
	 * getPresetCode. Otherwise it reads as 0, or in loadPreferences it stops loading.
	 */
	static final int[] buttons = new int[] {
		1,			// パッド1 A
		2,			// パッド1 B
		67108864,	// パッド1 X
		1048576,	// パッド1 Y
		16777216,	// パッド1 L
		33554432,	// パッド1 R
		4,			// パッド1 SELECT
		8,			// パッド1 START
		16,			// パッド1 上
		32,			// パッド1 下
		64,			// パッド1 左
		128,		// パッド1 右
		256,		// パッド2 A
		512,		// パッド2 B
		8388608,	// パッド2 X
		65536,		// パッド2 Y
		2097152,	// パッド2 L
		4194304,	// パッド2 R
		4096,		// パッド2 上
		8192,		// パッド2 下
		16384,		// パッド2 左
		32768,		// パッド2 右
		EMU_FUNCKEY_MENU,
		EMU_FUNCKEY_SCREENSHOT,
		EMU_FUNCKEY_QUICKSAVE,
		EMU_FUNCKEY_QUICKLOAD,
		EMU_FUNCKEY_FASTFORWARD,
	};

	/**
	 * Row maps backing the adapter. The list, the adapter and mCurrentMap all share these map
	 * instances, so the screen updates by changing a map in place and then calling
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> mListKeymap = null;
	private SimpleAdapter mAdapter = null;
	/**
	 * Row being edited. It is set before KeyDetectActivity starts and read when the result
	 * arrives, and it must point into mListKeymap for the edit to be saved.
	 */
	private Map<String, String> mCurrentMap = null;

	/**
	 * Loads the rows before building the adapter so the adapter starts with a filled list. The
	 * list view gets both the tap listener and the context-menu listener. The two buttons share
	 * onClick, which tells them apart by view id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keymapping);

		// The list must exist before loadPreferences, which appends to it.
		mListKeymap = new ArrayList<Map<String, String>>();
		loadPreferences();

		// Each two-line row shows the button label in text1 and the current key name in text2.
		mAdapter = new SimpleAdapter(this,
				mListKeymap,
				android.R.layout.simple_list_item_2,
				new String[]{MAP_ELEM_BUTTON, MAP_ELEM_KEYNAME},
				new int[]{android.R.id.text1, android.R.id.text2});

		ListView listview = (ListView)findViewById(R.id.listView_keymap);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		listview.setOnCreateContextMenuListener(this);

		Button button;
		button = (Button)findViewById(R.id.buttonLoadPreset);
		button.setOnClickListener(this);
		button = (Button)findViewById(R.id.buttonExtra);
		button.setOnClickListener(this);
	}

	/**
	 * Edits reach the preferences only here; until the activity is destroyed they exist only in
	 * mListKeymap.
	 */
	@Override
	public void onDestroy() {
		savePreferences();
		super.onDestroy();
	}

	/**
	 * Walks buttons in order. For each flag it picks the preference key and localized label, reads
	 * the current key code through getKeyCode and appends a row. A flag with no case here hits
	 * default and returns from the whole method, so no later flag in the table gets a row either.
	 */
	private void loadPreferences() {
		for (int i = 0; i < buttons.length; i++) {
			String prefName = "";
			String buttonName = "";

			// The preference key chosen here must match the key getKeyCode reads for the same
			// flag. If they differ, the row shows the value from one key but savePreferences
			// writes it under the other.
			switch (buttons[i]) {
			case 8:
				prefName = PREF_KEYCODE_PAD1_START;
				buttonName = getString(R.string.title_pad1_button_start);
				break;
			case 4:
				prefName = PREF_KEYCODE_PAD1_SELECT;
				buttonName = getString(R.string.title_pad1_button_select);
				break;
			case 1:
				prefName = PREF_KEYCODE_PAD1_BUTTON_A;
				buttonName = getString(R.string.title_pad1_button_a);
				break;
			case 2:
				prefName = PREF_KEYCODE_PAD1_BUTTON_B;
				buttonName = getString(R.string.title_pad1_button_b);
				break;
			case 67108864:
				prefName = PREF_KEYCODE_PAD1_BUTTON_X;
				buttonName = getString(R.string.title_pad1_button_x);
				break;
			case 1048576:
				prefName = PREF_KEYCODE_PAD1_BUTTON_Y;
				buttonName = getString(R.string.title_pad1_button_y);
				break;
			case 16777216:
				prefName = PREF_KEYCODE_PAD1_BUTTON_L;
				buttonName = getString(R.string.title_pad1_button_l);
				break;
			case 33554432:
				prefName = PREF_KEYCODE_PAD1_BUTTON_R;
				buttonName = getString(R.string.title_pad1_button_r);
				break;
			case 16:
				prefName = PREF_KEYCODE_PAD1_BUTTON_UP;
				buttonName = getString(R.string.title_pad1_button_up);
				break;
			case 32:
				prefName = PREF_KEYCODE_PAD1_BUTTON_DOWN;
				buttonName = getString(R.string.title_pad1_button_down);
				break;
			case 64:
				prefName = PREF_KEYCODE_PAD1_BUTTON_LEFT;
				buttonName = getString(R.string.title_pad1_button_left);
				break;
			case 128:
				prefName = PREF_KEYCODE_PAD1_BUTTON_RIGHT;
				buttonName = getString(R.string.title_pad1_button_right);
				break;
			case 256:
				prefName = PREF_KEYCODE_PAD2_BUTTON_A;
				buttonName = getString(R.string.title_pad2_button_a);
				break;
			case 512:
				prefName = PREF_KEYCODE_PAD2_BUTTON_B;
				buttonName = getString(R.string.title_pad2_button_b);
				break;
			case 8388608:
				prefName = PREF_KEYCODE_PAD2_BUTTON_X;
				buttonName = getString(R.string.title_pad2_button_x);
				break;
			case 65536:
				prefName = PREF_KEYCODE_PAD2_BUTTON_Y;
				buttonName = getString(R.string.title_pad2_button_y);
				break;
			case 2097152:
				prefName = PREF_KEYCODE_PAD2_BUTTON_L;
				buttonName = getString(R.string.title_pad2_button_l);
				break;
			case 4194304:
				prefName = PREF_KEYCODE_PAD2_BUTTON_R;
				buttonName = getString(R.string.title_pad2_button_r);
				break;
			case 4096:
				prefName = PREF_KEYCODE_PAD2_BUTTON_UP;
				buttonName = getString(R.string.title_pad2_button_up);
				break;
			case 8192:
				prefName = PREF_KEYCODE_PAD2_BUTTON_DOWN;
				buttonName = getString(R.string.title_pad2_button_down);
				break;
			case 16384:
				prefName = PREF_KEYCODE_PAD2_BUTTON_LEFT;
				buttonName = getString(R.string.title_pad2_button_left);
				break;
			case 32768:
				prefName = PREF_KEYCODE_PAD2_BUTTON_RIGHT;
				buttonName = getString(R.string.title_pad2_button_right);
				break;
			case EMU_FUNCKEY_MENU:
				prefName = PREF_KEYCODE_FUNCKEY_MENU;
				buttonName = getString(R.string.title_funckey_menu);
				break;
			case EMU_FUNCKEY_SCREENSHOT:
				prefName = PREF_KEYCODE_FUNCKEY_SCREENSHOT;
				buttonName = getString(R.string.title_funckey_screenshot);
				break;
			case EMU_FUNCKEY_QUICKSAVE:
				prefName = PREF_KEYCODE_FUNCKEY_QUICKSAVE;
				buttonName = getString(R.string.title_funckey_quicksave);
				break;
			case EMU_FUNCKEY_QUICKLOAD:
				prefName = PREF_KEYCODE_FUNCKEY_QUICKLOAD;
				buttonName = getString(R.string.title_funckey_quickload);
				break;
			case EMU_FUNCKEY_FASTFORWARD:
				prefName = PREF_KEYCODE_FUNCKEY_FASTFORWARD;
				buttonName = getString(R.string.title_funckey_fastforward);
				break;
			default:
				return;
			}
			
			//存在しないボタンを考慮するフラグ
			boolean flag = true;
			
			// These two switches clear the flag for pad 1 L and R, then for X and Y, so those four
			// controls get no row. This screen never shows, presets or saves them, and getKeyCode
			// keeps returning their stored value or their default.
			switch (buttons[i]) {
			case 16777216:
			case 33554432:
				flag = false;
				break;
			}
			switch (buttons[i]) {
			case 67108864:
			case 1048576:
				flag = false;
				break;
			}
			
			if (flag) {
				//キーコード取得
				int keycode = KeymapActivity.getKeyCode(this, buttons[i]);

				//リストアダプタに登録
				Map<String, String> map = new HashMap<String, String>();
				// Code holds the flag as decimal text, for example "16" for pad 1 up or
				// "-2147483648" for EMU_FUNCKEY_MENU, and loadPreset parses it back. KeyCode holds
				// the number that savePreferences writes; KeyName is only the label.
				map.put(MAP_ELEM_CODE, ""+buttons[i]);
				map.put(MAP_ELEM_BUTTON, buttonName);
				map.put(MAP_ELEM_PREFNAME, prefName);
				map.put(MAP_ELEM_KEYNAME, getKeyName(keycode));
				map.put(MAP_ELEM_KEYCODE, ""+keycode);
				mListKeymap.add(map);
			}
		}
	}

	/**
	 * Writes every row's KeyCode under its PrefName through one editor. Controls with no row, such
	 * as the four hidden pad 1 buttons, keep whatever was stored before. parseInt does not fail
	 * here because every KeyCode value is built from an int.
	 */
	private void savePreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		for (int i = 0; i < mListKeymap.size(); i++) {
			Map<String, String> map = mListKeymap.get(i);
			editor.putInt(map.get(MAP_ELEM_PREFNAME), Integer.parseInt(map.get(MAP_ELEM_KEYCODE)));
		}
		// commit writes synchronously before returning, which matters because this runs during
		// onDestroy.
		editor.commit();
	}
	
	/**
	 * Static, so other code can look up a control's key without this activity; pass a flag from
	 * buttons. Pad 1 and function-key flags fall back to their DEF_ constants when nothing is
	 * stored, pad 2 flags fall back to 0, and a flag with no case returns 0. Example: with nothing
	 * stored, flag 1 (pad 1 A) returns DEF_KEYCODE_BUTTON_A, which is KeyEvent.KEYCODE_X.
	 */
	public static int getKeyCode(Context context, int button) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int keycode = 0;

		switch (button) {
		case 8:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_START, KeymapActivity.DEF_KEYCODE_START);
			break;
		case 4:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_SELECT, KeymapActivity.DEF_KEYCODE_SELECT);
			break;
		case 1:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_A, KeymapActivity.DEF_KEYCODE_BUTTON_A);
			break;
		case 2:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_B, KeymapActivity.DEF_KEYCODE_BUTTON_B);
			break;
		case 67108864:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_X, KeymapActivity.DEF_KEYCODE_BUTTON_X);
			break;
		case 1048576:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_Y, KeymapActivity.DEF_KEYCODE_BUTTON_Y);
			break;
		case 16777216:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_L, KeymapActivity.DEF_KEYCODE_BUTTON_L);
			break;
		case 33554432:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_R, KeymapActivity.DEF_KEYCODE_BUTTON_R);
			break;
		case 16:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_UP, KeymapActivity.DEF_KEYCODE_BUTTON_UP);
			break;
		case 32:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_DOWN, KeymapActivity.DEF_KEYCODE_BUTTON_DOWN);
			break;
		case 64:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_LEFT, KeymapActivity.DEF_KEYCODE_BUTTON_LEFT);
			break;
		case 128:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD1_BUTTON_RIGHT, KeymapActivity.DEF_KEYCODE_BUTTON_RIGHT);
			break;
		case 256:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_A, 0);
			break;
		case 512:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_B, 0);
			break;
		case 8388608:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_X, 0);
			break;
		case 65536:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_Y, 0);
			break;
		case 2097152:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_L, 0);
			break;
		case 4194304:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_R, 0);
			break;
		case 4096:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_UP, 0);
			break;
		case 8192:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_DOWN, 0);
			break;
		case 16384:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_LEFT, 0);
			break;
		case 32768:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_PAD2_BUTTON_RIGHT, 0);
			break;
		case KeymapActivity.EMU_FUNCKEY_MENU:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_FUNCKEY_MENU, KeymapActivity.DEF_KEYCODE_FUNCKEY_MENU);
			break;
		case KeymapActivity.EMU_FUNCKEY_SCREENSHOT:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_FUNCKEY_SCREENSHOT, KeymapActivity.DEF_KEYCODE_FUNCKEY_SCREENSHOT);
			break;
		case KeymapActivity.EMU_FUNCKEY_QUICKSAVE:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_FUNCKEY_QUICKSAVE, KeymapActivity.DEF_KEYCODE_FUNCKEY_QUICKSAVE);
			break;
		case KeymapActivity.EMU_FUNCKEY_QUICKLOAD:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_FUNCKEY_QUICKLOAD, KeymapActivity.DEF_KEYCODE_FUNCKEY_QUICKLOAD);
			break;
		case KeymapActivity.EMU_FUNCKEY_FASTFORWARD:
			keycode = pref.getInt(KeymapActivity.PREF_KEYCODE_FUNCKEY_FASTFORWARD, KeymapActivity.DEF_KEYCODE_FUNCKEY_FASTFORWARD);
			break;
		}

		return keycode;
	}
	
	/**
	 * Maps a key code to the label shown on a row's second line. 0 gets the localized none title
	 * and each listed code gets a fixed English label. Any other code reaches default and shows as
	 * "keycode: " followed by the number.
	 */
	private String getKeyName(int keycode) {
		String name = "";
		
		switch (keycode) {
		case 0:
			name = getString(R.string.title_keycode_none);
			break;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			name = "Soft Left";
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			name = "Soft Right";
			break;
		case KeyEvent.KEYCODE_HOME:
			name = "Home";
			break;
		case KeyEvent.KEYCODE_BACK:
			name = "Back";
			break;
		case KeyEvent.KEYCODE_CALL:
			name = "Call";
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			name = "End Call";
			break;
		case KeyEvent.KEYCODE_0:
			name = "0";
			break;
		case KeyEvent.KEYCODE_1:
			name = "1";
			break;
		case KeyEvent.KEYCODE_2:
			name = "2";
			break;
		case KeyEvent.KEYCODE_3:
			name = "3";
			break;
		case KeyEvent.KEYCODE_4:
			name = "4";
			break;
		case KeyEvent.KEYCODE_5:
			name = "5";
			break;
		case KeyEvent.KEYCODE_6:
			name = "6";
			break;
		case KeyEvent.KEYCODE_7:
			name = "7";
			break;
		case KeyEvent.KEYCODE_8:
			name = "8";
			break;
		case KeyEvent.KEYCODE_9:
			name = "9";
			break;
		case KeyEvent.KEYCODE_STAR:
			name = "*";
			break;
		case KeyEvent.KEYCODE_POUND:
			name = "#";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			name = "Directional Pad Up";	//ジョイントパッド上
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			name = "Directional Pad Down";	//ジョイントパッド下
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			name = "Directional Pad Left";	//ジョイントパッド左
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			name = "Directional Pad Right";	//ジョイントパッド右
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			name = "Directional Pad Center";	//ジョイントパッド中央（決定)
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			name = "Volume Up";					//ボリュームアップ
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			name = "Volume Down";				//ボリュームダウン
			break;
		case KeyEvent.KEYCODE_POWER:
			name = "Power";						//パワーボタン
			break;
		case KeyEvent.KEYCODE_CAMERA:
			name = "Camera";					//カメラ
			break;
		case KeyEvent.KEYCODE_CLEAR:
			name = "Clear";						//クリア
			break;
		case KeyEvent.KEYCODE_A:
			name = "A";
			break;
		case KeyEvent.KEYCODE_B:
			name = "B";
			break;
		case KeyEvent.KEYCODE_C:
			name = "C";
			break;
		case KeyEvent.KEYCODE_D:
			name = "D";
			break;
		case KeyEvent.KEYCODE_E:
			name = "E";
			break;
		case KeyEvent.KEYCODE_F:
			name = "F";
			break;
		case KeyEvent.KEYCODE_G:
			name = "G";
			break;
		case KeyEvent.KEYCODE_H:
			name = "H";
			break;
		case KeyEvent.KEYCODE_I:
			name = "I";
			break;
		case KeyEvent.KEYCODE_J:
			name = "J";
			break;
		case KeyEvent.KEYCODE_K:
			name = "K";
			break;
		case KeyEvent.KEYCODE_L:
			name = "L";
			break;
		case KeyEvent.KEYCODE_M:
			name = "M";
			break;
		case KeyEvent.KEYCODE_N:
			name = "N";
			break;
		case KeyEvent.KEYCODE_O:
			name = "O";
			break;
		case KeyEvent.KEYCODE_P:
			name = "P";
			break;
		case KeyEvent.KEYCODE_Q:
			name = "Q";
			break;
		case KeyEvent.KEYCODE_R:
			name = "R";
			break;
		case KeyEvent.KEYCODE_S:
			name = "S";
			break;
		case KeyEvent.KEYCODE_T:
			name = "T";
			break;
		case KeyEvent.KEYCODE_U:
			name = "U";
			break;
		case KeyEvent.KEYCODE_V:
			name = "V";
			break;
		case KeyEvent.KEYCODE_W:
			name = "W";
			break;
		case KeyEvent.KEYCODE_X:
			name = "X";
			break;
		case KeyEvent.KEYCODE_Y:
			name = "Y";
			break;
		case KeyEvent.KEYCODE_Z:
			name = "Z";
			break;
		case KeyEvent.KEYCODE_COMMA:
			name = ",";
			break;
		case KeyEvent.KEYCODE_PERIOD:
			name = ".";
			break;
		case KeyEvent.KEYCODE_ALT_LEFT:
			name = "Left";				// ALTキー左
			break;
		case KeyEvent.KEYCODE_ALT_RIGHT:
			name = "Right";				// ALTキー右
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			name = "Left Shift";		// SHIFTキー左
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			name = "Right Shift";		// SHIFTキー右
			break;
		case KeyEvent.KEYCODE_TAB:
			name = "Tab";
			break;
		case KeyEvent.KEYCODE_SPACE:
			name = "Space";
			break;
		case KeyEvent.KEYCODE_SYM:
			name = "Symbol";			// シンボルキー
			break;
		case KeyEvent.KEYCODE_EXPLORER:
			name = "Explorer special function";	//エクスプローラキー
			break;
		case KeyEvent.KEYCODE_ENVELOPE:
			name = "Envelope special function";	//メールキー
			break;
		case KeyEvent.KEYCODE_ENTER:
			name = "Enter";
			break;
		case KeyEvent.KEYCODE_DEL:
			name = "Backspace";			// DELキー
			break;
		case KeyEvent.KEYCODE_GRAVE:
			name = "`";
			break;
		case KeyEvent.KEYCODE_MINUS:
			name = "-";
			break;
		case KeyEvent.KEYCODE_EQUALS:
			name = "=";
			break;
		case KeyEvent.KEYCODE_LEFT_BRACKET:
			name = "[";
			break;
		case KeyEvent.KEYCODE_RIGHT_BRACKET:
			name = "]";
			break;
		case KeyEvent.KEYCODE_BACKSLASH:
			name = "\\";
			break;
		case KeyEvent.KEYCODE_SEMICOLON:
			name = ";";
			break;
		case KeyEvent.KEYCODE_APOSTROPHE:
			name = "'";
			break;
		case KeyEvent.KEYCODE_SLASH:
			name = "/";
			break;
		case KeyEvent.KEYCODE_AT:
			name = "@";
			break;
		case KeyEvent.KEYCODE_NUM:
			name = "Number";			// NUMキー
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			name = "Headset Hook";		//ヘッドセットフック
			break;
		case KeyEvent.KEYCODE_FOCUS:
			name = "Camera Focus";		//カメラフォーカス
			break;
		case KeyEvent.KEYCODE_PLUS:
			name = "+";					// ＋
			break;
		case KeyEvent.KEYCODE_MENU:
			name = "Menu";
			break;
		case KeyEvent.KEYCODE_NOTIFICATION:
			name = "Notification";		// 通知
			break;
		case KeyEvent.KEYCODE_SEARCH:
			name = "Search";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			name = "Play/Pause media";	// メディア再生/停止
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			name = "Stop media";		// メディア停止
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			name = "Play Next media";	// メディア次へ再生
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			name = "Play Previous media";	// メディア前へ再生
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			name = "Rewind media";		// メディア巻き戻し
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			name = "Fast Forward media";	// メディア早送り
			break;
		case KeyEvent.KEYCODE_MUTE:
			name = "Mute";				// ミュート
			break;
		case KeyEvent.KEYCODE_PAGE_UP:
			name = "Page Up";			// ページアップ
			break;
		case KeyEvent.KEYCODE_PAGE_DOWN:
			name = "Page Down";			// ページダウン
			break;
		case KeyEvent.KEYCODE_PICTSYMBOLS:
			name = "Picture Symbols";	// 絵文字・記号
			break;
		case KeyEvent.KEYCODE_SWITCH_CHARSET:
			name = "Switch Charset";	// 切り替えキー
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			name = "X Button";
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			name = "Y Button";
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			name = "Z Button";
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			name = "L1";
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			name = "R1";
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			name = "L2";
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			name = "R2";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			name = "Left Thumb";
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			name = "Right Thumb";
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			name = "Start";
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			name = "Select";
			break;
		case KeyEvent.KEYCODE_BUTTON_MODE:
			name = "Mode";
			break;
		case KeyEvent.KEYCODE_ESCAPE:
			name = "Escape";
			break;
		case KeyEvent.KEYCODE_FORWARD_DEL:
			name = "Forward Delete";
			break;
		case KeyEvent.KEYCODE_CTRL_LEFT:
			name = "Left Control";
			break;
		case KeyEvent.KEYCODE_CTRL_RIGHT:
			name = "Right Control";
			break;
		case KeyEvent.KEYCODE_CAPS_LOCK:
			name = "Caps Lock";
			break;
		case KeyEvent.KEYCODE_SCROLL_LOCK:
			name = "Scroll Lock";
			break;
		case KeyEvent.KEYCODE_META_LEFT:
			name = "Left Meta modifier";
			break;
		case KeyEvent.KEYCODE_META_RIGHT:
			name = "Right Meta modifier";
			break;
		case KeyEvent.KEYCODE_FUNCTION:
			name = "Function modifier";
			break;
		case KeyEvent.KEYCODE_SYSRQ:
			name = "System Request / Print Screen";
			break;
		case KeyEvent.KEYCODE_BREAK:
			name = "Break/Pause";
			break;
		case KeyEvent.KEYCODE_MOVE_HOME:
			name = "Home Movement";		// ホーム
			break;
		case KeyEvent.KEYCODE_MOVE_END:
			name = "End Movement";		// エンド
			break;
		case KeyEvent.KEYCODE_INSERT:
			name = "Insert";
			break;
		case KeyEvent.KEYCODE_FORWARD:
			name = "Forward";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			name = "Play media";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			name = "Pause media";
			break;
		case KeyEvent.KEYCODE_MEDIA_CLOSE:
			name = "Close media";
			break;
		case KeyEvent.KEYCODE_MEDIA_EJECT:
			name = "Eject media";
			break;
		case KeyEvent.KEYCODE_MEDIA_RECORD:
			name = "Record media";		// 録音
			break;
		case KeyEvent.KEYCODE_F1:
			name = "F1";
			break;
		case KeyEvent.KEYCODE_F2:
			name = "F2";
			break;
		case KeyEvent.KEYCODE_F3:
			name = "F3";
			break;
		case KeyEvent.KEYCODE_F4:
			name = "F4";
			break;
		case KeyEvent.KEYCODE_F5:
			name = "F5";
			break;
		case KeyEvent.KEYCODE_F6:
			name = "F6";
			break;
		case KeyEvent.KEYCODE_F7:
			name = "F7";
			break;
		case KeyEvent.KEYCODE_F8:
			name = "F8";
			break;
		case KeyEvent.KEYCODE_F9:
			name = "F9";
			break;
		case KeyEvent.KEYCODE_F10:
			name = "F10";
			break;
		case KeyEvent.KEYCODE_F11:
			name = "F11";
			break;
		case KeyEvent.KEYCODE_F12:
			name = "F12";
			break;
		case KeyEvent.KEYCODE_NUM_LOCK:
			name = "Num Lock";
			break;
		case KeyEvent.KEYCODE_NUMPAD_0:
			name = "Numeric keypad 0";
			break;
		case KeyEvent.KEYCODE_NUMPAD_1:
			name = "Numeric keypad 1";
			break;
		case KeyEvent.KEYCODE_NUMPAD_2:
			name = "Numeric keypad 2";
			break;
		case KeyEvent.KEYCODE_NUMPAD_3:
			name = "Numeric keypad 3";
			break;
		case KeyEvent.KEYCODE_NUMPAD_4:
			name = "Numeric keypad 4";
			break;
		case KeyEvent.KEYCODE_NUMPAD_5:
			name = "Numeric keypad 5";
			break;
		case KeyEvent.KEYCODE_NUMPAD_6:
			name = "Numeric keypad 6";
			break;
		case KeyEvent.KEYCODE_NUMPAD_7:
			name = "Numeric keypad 7";
			break;
		case KeyEvent.KEYCODE_NUMPAD_8:
			name = "Numeric keypad 8";
			break;
		case KeyEvent.KEYCODE_NUMPAD_9:
			name = "Numeric keypad 9";
			break;
		case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
			name = "Numeric keypad /";
			break;
		case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
			name = "Numeric keypad *";
			break;
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
			name = "Numeric keypad -";
			break;
		case KeyEvent.KEYCODE_NUMPAD_ADD:
			name = "Numeric keypad +";
			break;
		case KeyEvent.KEYCODE_NUMPAD_DOT:
			name = "Numeric keypad .";
			break;
		case KeyEvent.KEYCODE_NUMPAD_COMMA:
			name = "Numeric keypad ,";
			break;
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			name = "Numeric keypad Enter";
			break;
		case KeyEvent.KEYCODE_NUMPAD_EQUALS:
			name = "Numeric keypad =";	// ＝
			break;
		case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
			name = "Numeric keypad (";
			break;
		case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
			name = "Numeric keypad )";
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			name = "Volume Mute";		// ボリュームミュート
			break;
		case KeyEvent.KEYCODE_INFO:
			name = "Info";
			break;
		case KeyEvent.KEYCODE_CHANNEL_UP:
			name = "Channel up";		// チャンネルアップ
			break;
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
			name = "Channel down";		// チャンネルダウン
			break;
		case KeyEvent.KEYCODE_ZOOM_IN:
			name = "Zoom in";
			break;
		case KeyEvent.KEYCODE_ZOOM_OUT:
			name = "Zoom out";
			break;
		case KeyEvent.KEYCODE_TV:
			name = "TV";
			break;
		case KeyEvent.KEYCODE_WINDOW:
			name = "Window";
			break;
		case KeyEvent.KEYCODE_GUIDE:
			name = "Guide";
			break;
		case KeyEvent.KEYCODE_DVR:
			name = "DVR";				// DVR（レコーダー）
			break;
		case KeyEvent.KEYCODE_BOOKMARK:
			name = "Bookmark";
			break;
		case KeyEvent.KEYCODE_CAPTIONS:
			name = "Toggle captions";	// 字幕
			break;
		case KeyEvent.KEYCODE_SETTINGS:
			name = "Settings";
			break;
		case KeyEvent.KEYCODE_TV_POWER:
			name = "TV power";
			break;
		case KeyEvent.KEYCODE_TV_INPUT:
			name = "TV input";
			break;
		case KeyEvent.KEYCODE_STB_POWER:
			name = "Set-top-box power";	//STB＝セットトップボックス
			break;
		case KeyEvent.KEYCODE_STB_INPUT:
			name = "Set-top-box input";
			break;
		case KeyEvent.KEYCODE_PROG_RED:
			name = "Red";
			break;
		case KeyEvent.KEYCODE_PROG_GREEN:
			name = "Green";
			break;
		case KeyEvent.KEYCODE_PROG_YELLOW:
			name = "Yellow";
			break;
		case KeyEvent.KEYCODE_PROG_BLUE:
			name = "Blue";
			break;
		case KeyEvent.KEYCODE_BUTTON_1:
			name = "Game Pad Button #1";
			break;
		case KeyEvent.KEYCODE_BUTTON_2:
			name = "Game Pad Button #2";
			break;
		case KeyEvent.KEYCODE_BUTTON_3:
			name = "Game Pad Button #3";
			break;
		case KeyEvent.KEYCODE_BUTTON_4:
			name = "Game Pad Button #4";
			break;
		case KeyEvent.KEYCODE_BUTTON_5:
			name = "Game Pad Button #5";
			break;
		case KeyEvent.KEYCODE_BUTTON_6:
			name = "Game Pad Button #6";
			break;
		case KeyEvent.KEYCODE_BUTTON_7:
			name = "Game Pad Button #7";
			break;
		case KeyEvent.KEYCODE_BUTTON_8:
			name = "Game Pad Button #8";
			break;
		case KeyEvent.KEYCODE_BUTTON_9:
			name = "Game Pad Button #9";
			break;
		case KeyEvent.KEYCODE_BUTTON_10:
			name = "Game Pad Button #10";
			break;
		case KeyEvent.KEYCODE_BUTTON_11:
			name = "Game Pad Button #11";
			break;
		case KeyEvent.KEYCODE_BUTTON_12:
			name = "Game Pad Button #12";
			break;
		case KeyEvent.KEYCODE_BUTTON_13:
			name = "Game Pad Button #13";
			break;
		case KeyEvent.KEYCODE_BUTTON_14:
			name = "Game Pad Button #14";
			break;
		case KeyEvent.KEYCODE_BUTTON_15:
			name = "Game Pad Button #15";
			break;
		case KeyEvent.KEYCODE_BUTTON_16:
			name = "Game Pad Button #16";
			break;
		// Catches every code without a case, so any int gets some label.
		default:
			name = "keycode: "+keycode;
			break;
		}

		return name;
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the row map itself from mListKeymap, so mCurrentMap is the
		// same object that onActivityResult later edits. KeyDetectActivity then captures a key for
		// that row.
		mCurrentMap = (Map<String, String>)parent.getItemAtPosition(position);

		Intent intent = new Intent(this, KeyDetectActivity.class);
		startActivityForResult(intent, REQ_CODE_DETECT);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Handles the capture result only for REQ_CODE_DETECT and only while a row is marked for
		// editing.
		switch (requestCode) {
		case REQ_CODE_DETECT:
			if (mCurrentMap != null) {
				if (result != null) {
					// A missing keycode extra reads as 0, which leaves the row with no key.
					int keycode = result.getIntExtra("keycode", 0);
					
					// These three codes are rejected before anything changes, so the row keeps its
					// earlier key.
					switch (keycode) {
					case KeyEvent.KEYCODE_HOME:		//ホームキーは対象外
					case KeyEvent.KEYCODE_POWER:	//パワーキーは対象外
					case KeyEvent.KEYCODE_MENU:		//メニューキーも対象外
						return;
					}

					mCurrentMap.put(MAP_ELEM_KEYNAME, getKeyName(keycode));
					mCurrentMap.put(MAP_ELEM_KEYCODE, ""+keycode);
					// Runs after this row is updated and before the refresh, so one
					// notifyDataSetChanged shows both changes. Example: giving pad 1 B the X key
					// while pad 1 A still has its default KEYCODE_X leaves pad 1 B on X and resets
					// pad 1 A to 0, shown as none.
					checkListKeyMap(mCurrentMap, keycode);
					mAdapter.notifyDataSetChanged();
				}
				// Reset even when the Intent is null, so each capture edits only the row chosen
				// for it.
				mCurrentMap = null;
			}
			break;
		}
	}

	/**
	 * Keeps each nonzero key code on at most one row: every row other than currentMap that holds
	 * keycode is reset to 0. The check uses identity (!=) rather than equality because two
	 * different rows can have equal contents. It does not refresh the adapter, so callers must.
	 * Passing 0 rewrites rows already at 0 with the same values, so nothing visible changes.
	 */
	public void checkListKeyMap(Map<String, String> currentMap, int keycode) {
		for (int i = 0; i < mListKeymap.size(); i++) {
			Map<String, String> map = mListKeymap.get(i);

			if ((map != currentMap) && (Integer.parseInt(map.get(MAP_ELEM_KEYCODE)) == keycode)) {
				map.put(MAP_ELEM_KEYCODE, ""+0);
				map.put(MAP_ELEM_KEYNAME, getKeyName(0));
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id between the two buttons registered in onCreate; any other id is
		// ignored.
		int id = v.getId();

		switch (id) {
		case R.id.buttonLoadPreset:
			showPresetDialog();
			break;
		case R.id.buttonExtra:
			showExtraDialog();
			break;
		}
	}

	/**
	 * Builds a list dialog whose item position becomes the preset index passed to loadPreset.
	 * Cancel closes the dialog without changing anything.
	 */
	private void showPresetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.button_load_preset);
		builder.setNegativeButton(R.string.button_cancel, null);

		// The order must match PRESET_DEFAULT, PRESET_WIIMOTE and PRESET_GAMETEL, which are 0, 1
		// and 2.
		final String[] items = new String[]{
				getString(R.string.preset_default),
				getString(R.string.preset_wiimote),
				getString(R.string.preset_gametel),
		};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tapped position goes straight in as the preset number, and then the dialog
				// is dismissed.
				loadPreset(which);
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Returns the preset's key code for a flag. Only pad 1 flags and function-key flags have
	 * cases, so pad 2 flags, unknown flags and unknown presets all end at 0. Examples: preset 1
	 * with flag 2 returns KeyEvent.KEYCODE_1, and preset 0 with flag 256 (pad 2 A) returns 0.
	 */
	private int getPresetCode(int preset, int button) {
		switch (preset) {
		case PRESET_DEFAULT:
			 switch (button) {
			 case 1:
				 return DEF_KEYCODE_BUTTON_A;
			 case 2:
				 return DEF_KEYCODE_BUTTON_B;
			 case 67108864:
				 return DEF_KEYCODE_BUTTON_X;
			 case 1048576:
				 return DEF_KEYCODE_BUTTON_Y;
			 case 16777216:
				 return DEF_KEYCODE_BUTTON_L;
			 case 33554432:
				 return DEF_KEYCODE_BUTTON_R;
			 case 16:
				 return DEF_KEYCODE_BUTTON_UP;
			 case 32:
				 return DEF_KEYCODE_BUTTON_DOWN;
			 case 64:
				 return DEF_KEYCODE_BUTTON_LEFT;
			 case 128:
				 return DEF_KEYCODE_BUTTON_RIGHT;
			 case 4:
				 return DEF_KEYCODE_SELECT;
			 case 8:
				 return DEF_KEYCODE_START;
			 case EMU_FUNCKEY_MENU:
				 return DEF_KEYCODE_FUNCKEY_MENU;
			 case EMU_FUNCKEY_SCREENSHOT:
				 return DEF_KEYCODE_FUNCKEY_SCREENSHOT;
			 case EMU_FUNCKEY_QUICKSAVE:
				 return DEF_KEYCODE_FUNCKEY_QUICKSAVE;
			 case EMU_FUNCKEY_QUICKLOAD:
				 return DEF_KEYCODE_FUNCKEY_QUICKLOAD;
			 case EMU_FUNCKEY_FASTFORWARD:
				 return DEF_KEYCODE_FUNCKEY_FASTFORWARD;
			 }
			 // A flag missing from this preset's inner switch leaves the outer switch here and
			 // ends at the final return 0.
			 break;
		case PRESET_WIIMOTE:
			 switch (button) {
			 case 1:
				 return WIIMOTE_KEYCODE_BUTTON_A;
			 case 2:
				 return WIIMOTE_KEYCODE_BUTTON_B;
			 case 67108864:
				 return WIIMOTE_KEYCODE_BUTTON_X;
			 case 1048576:
				 return WIIMOTE_KEYCODE_BUTTON_Y;
			 case 16777216:
				 return WIIMOTE_KEYCODE_BUTTON_L;
			 case 33554432:
				 return WIIMOTE_KEYCODE_BUTTON_R;
			 case 16:
				 return WIIMOTE_KEYCODE_BUTTON_UP;
			 case 32:
				 return WIIMOTE_KEYCODE_BUTTON_DOWN;
			 case 64:
				 return WIIMOTE_KEYCODE_BUTTON_LEFT;
			 case 128:
				 return WIIMOTE_KEYCODE_BUTTON_RIGHT;
			 case 4:
				 return WIIMOTE_KEYCODE_SELECT;
			 case 8:
				 return WIIMOTE_KEYCODE_START;
			 case EMU_FUNCKEY_MENU:
				 return WIIMOTE_KEYCODE_FUNCKEY_MENU;
			 case EMU_FUNCKEY_SCREENSHOT:
				 return WIIMOTE_KEYCODE_FUNCKEY_SCREENSHOT;
			 case EMU_FUNCKEY_QUICKSAVE:
				 return WIIMOTE_KEYCODE_FUNCKEY_QUICKSAVE;
			 case EMU_FUNCKEY_QUICKLOAD:
				 return WIIMOTE_KEYCODE_FUNCKEY_QUICKLOAD;
			 case EMU_FUNCKEY_FASTFORWARD:
				 return WIIMOTE_KEYCODE_FUNCKEY_FASTFORWARD;
			 }
			 break;
		case PRESET_GAMETEL:
			 switch (button) {
			 case 1:
				 return GAMETEL_KEYCODE_BUTTON_A;
			 case 2:
				 return GAMETEL_KEYCODE_BUTTON_B;
			 case 67108864:
				 return GAMETEL_KEYCODE_BUTTON_X;
			 case 1048576:
				 return GAMETEL_KEYCODE_BUTTON_Y;
			 case 16777216:
				 return GAMETEL_KEYCODE_BUTTON_L;
			 case 33554432:
				 return GAMETEL_KEYCODE_BUTTON_R;
			 case 16:
				 return GAMETEL_KEYCODE_BUTTON_UP;
			 case 32:
				 return GAMETEL_KEYCODE_BUTTON_DOWN;
			 case 64:
				 return GAMETEL_KEYCODE_BUTTON_LEFT;
			 case 128:
				 return GAMETEL_KEYCODE_BUTTON_RIGHT;
			 case 4:
				 return GAMETEL_KEYCODE_SELECT;
			 case 8:
				 return GAMETEL_KEYCODE_START;
			 case EMU_FUNCKEY_MENU:
				 return GAMETEL_KEYCODE_FUNCKEY_MENU;
			 case EMU_FUNCKEY_SCREENSHOT:
				 return GAMETEL_KEYCODE_FUNCKEY_SCREENSHOT;
			 case EMU_FUNCKEY_QUICKSAVE:
				 return GAMETEL_KEYCODE_FUNCKEY_QUICKSAVE;
			 case EMU_FUNCKEY_QUICKLOAD:
				 return GAMETEL_KEYCODE_FUNCKEY_QUICKLOAD;
			 case EMU_FUNCKEY_FASTFORWARD:
				 return GAMETEL_KEYCODE_FUNCKEY_FASTFORWARD;
			 }
			 break;
		}
		return 0;
	}

	/**
	 * Overwrites every listed row, so all pad 2 rows end at 0. The changes stay in memory until
	 * onDestroy saves them. checkListKeyMap is not run here, so the preset tables alone decide
	 * whether two rows share a key.
	 */
	private void loadPreset(int preset) {
		for (int i = 0; i < mListKeymap.size(); i++) {
			Map<String, String> map = mListKeymap.get(i);
			// Code can hold a negative number for EMU_FUNCKEY_MENU. Integer.valueOf parses the
			// sign, so the value still matches that case in getPresetCode.
			int button = Integer.valueOf(map.get(MAP_ELEM_CODE));
			int keycode = getPresetCode(preset, button);
			map.put(MAP_ELEM_KEYNAME, getKeyName(keycode));
			map.put(MAP_ELEM_KEYCODE, ""+keycode);
		}
		// One refresh covers every row changed by the loop.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Offers two app-store pages and the system input-method picker. Positions 0 to 2 select the
	 * action, and the dialog closes after whichever one runs.
	 */
	private void showExtraDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.button_extra);
		builder.setNegativeButton(R.string.button_cancel, null);

		final String[] items = new String[]{
				getString(R.string.extra_install_wiimote),
				getString(R.string.extra_install_gametel),
				getString(R.string.extra_setinputmethod),
		};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				switch (which) {
				case 0:	// Install Wiimote Support
					{
						Intent it = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=com.ccpcreations.android.WiiUseAndroid"));
						// startActivity throws when no app can handle the store URI. The exception
						// is swallowed, so the dialog simply closes.
						try {
							startActivity(it);
						} catch(Exception e) {
						}
						break;
					}
				case 1:	// Install Gametel Support
					{
						Intent it = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=com.fructel.gametel"));
						try {
							startActivity(it);
						} catch(Exception e) {
						}
						break;
					}
				case 2:	// Select Input Method
					{
						// Opens the system picker for switching the active input method.
						InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						manager.showInputMethodPicker();
						break;
					}
				}
				// Dismissal runs after the switch, so it happens for all three items.
				dlg.dismiss();
			}
		});

		builder.show();
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Inflates the same menu for every row; the row is found later from the menu info's
		// position.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.keymap_ctx, menu);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is used as an index into mListKeymap, which relies on the list's row
		// positions matching the list order.
		AdapterView.AdapterContextMenuInfo info = 
        	(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
		switch (item.getItemId()) {
		case R.id.menu_keymap_edit:
			{
				// Same as a tap: mark the row, then capture a key for it.
				mCurrentMap = mListKeymap.get(info.position);

				Intent intent = new Intent(this, KeyDetectActivity.class);
				startActivityForResult(intent, REQ_CODE_DETECT);
			}
			break;
		case R.id.menu_keymap_clear:
			{
				// Clearing sets this row to 0 and refreshes at once, without opening
				// KeyDetectActivity. Like every edit, it is saved only in onDestroy.
				mCurrentMap = mListKeymap.get(info.position);
				mCurrentMap.put(MAP_ELEM_KEYNAME, getKeyName(0));
				mCurrentMap.put(MAP_ELEM_KEYCODE, ""+0);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Returns the superclass's result even after handling the item here.
		return super.onContextItemSelected(item);
	}
}
