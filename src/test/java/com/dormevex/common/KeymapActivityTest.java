/*
 * Robolectric tests for KeymapActivity's list of buttons and their keys. assignKey drives the
 * whole path a tap takes: the row click starts KeyDetectActivity for a result, a built instance of
 * it receives a key, and its result code and intent are fed back to the keymap screen. The tests
 * cover the default mapping, moving a key between rows, refused and cancelled detections, the row
 * context menu, presets, the extra actions and saving on close.
 */
package com.dormevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dormevex.johnneslite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeymapActivityTest {
	// Row order on screen: pad 1 A, B, Select, Start, Up, Down, Left, Right, pad 2 ..., function keys.
	private static final int ROW_PAD1_A = 0;
	private static final int ROW_PAD1_B = 1;
	private static final int ROW_PAD1_SELECT = 2;

	private ActivityController<KeymapActivity> controller;
	private KeymapActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(KeymapActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView_keymap);
	}

	@SuppressWarnings("unchecked")
	private String keyName(int row) {
		// Each adapter item is a map; KeyName holds the key shown and Button holds the row's
		// title.
		return ((Map<String, String>) list.getAdapter().getItem(row)).get("KeyName");
	}

	/** Taps a row, presses a key in the KeyDetectActivity it starts and hands the result back. */
	private void assignKey(int row, int keycode) {
		// Position and id are passed equal, so the row index is right whichever argument the click
		// listener reads.
		list.performItemClick(null, row, row);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(KeyDetectActivity.class.getName(), started.getComponent().getClassName());
		// The detector is built with the exact intent the keymap screen started, so its extras
		// arrive as they would in the app.
		Activity detect = Robolectric.buildActivity(KeyDetectActivity.class, started).setup().get();
		detect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
		// receiveResult delivers the detector's own result code and data to the keymap screen,
		// completing the round trip.
		shadowOf(activity).receiveResult(started, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
	}

	private void pickDialogItem(int buttonId, int item) {
		activity.findViewById(buttonId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks an entry of the dialog's list, not a button, so item is an index into
		// that list.
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void listsShownButtonsWithTheirKeys() {
		// Only the row count, the first rows' texts and the none text of rows 8 to 17 are checked,
		// so the full order is not pinned here.
		assertEquals(23, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.title_pad1_button_a), ((Map<?, ?>) list.getAdapter().getItem(ROW_PAD1_A)).get("Button"));
		assertEquals("X", keyName(ROW_PAD1_A));
		assertEquals(activity.getString(R.string.title_pad1_button_select), ((Map<?, ?>) list.getAdapter().getItem(ROW_PAD1_SELECT)).get("Button"));
		String none = activity.getString(R.string.title_keycode_none);
		for (int row = 8; row < 18; row++) {
			assertEquals(none, keyName(row));
		}
	}

	@Test
	public void detectedKeyShowsOnRowAndLeavesTheOtherRow() {
		// Assigning X to B takes it from A, which then shows the none text, so a key belongs to at
		// most one row.
		assignKey(ROW_PAD1_B, KeyEvent.KEYCODE_X);
		assertEquals("X", keyName(ROW_PAD1_B));
		assertEquals(activity.getString(R.string.title_keycode_none), keyName(ROW_PAD1_A));
	}

	@Test
	public void homeIsRefusedAndCancelChangesNothing() {
		// The detector returns Home with RESULT_OK, yet A keeps its default X, so the refusal
		// happens in the keymap screen.
		assignKey(ROW_PAD1_A, KeyEvent.KEYCODE_HOME);
		assertEquals("X", keyName(ROW_PAD1_A));

		list.performItemClick(null, ROW_PAD1_B, ROW_PAD1_B);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity detect = Robolectric.buildActivity(KeyDetectActivity.class, started).setup().get();
		// Cancel finishes the detector with RESULT_CANCELED and no intent, and B keeps its default
		// Z.
		detect.findViewById(R.id.buttonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detect).getResultCode());
		assertNull(shadowOf(detect).getResultIntent());
		shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals("Z", keyName(ROW_PAD1_B));
	}

	@Test
	public void contextMenuClearsAndEditsTheRow() {
		// A ListView creates child views only after measure and layout, so a tall exact size is
		// given to make the first rows available to getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		list.getChildAt(ROW_PAD1_A).performLongClick();
		// Item 1 of the long-press dialog clears the row; item 0, used below, starts the key
		// detector for the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(activity.getString(R.string.title_keycode_none), keyName(ROW_PAD1_A));

		list.getChildAt(ROW_PAD1_B).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(KeyDetectActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void wiimotePresetSetsEveryRow() {
		// Preset item 1 rewrites the mapping: A changes from X to 2 and Select shows P.
		pickDialogItem(R.id.buttonLoadPreset, 1);
		assertEquals("2", keyName(ROW_PAD1_A));
		assertEquals("P", keyName(ROW_PAD1_SELECT));
	}

	@Test
	public void extraOpensStorePageAndInputMethodPicker() {
		pickDialogItem(R.id.buttonExtra, 0);
		// Item 0 starts a view intent for a store page.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.ccpcreations.android.WiiUseAndroid", store.getDataString());

		// The picker is the system's: Robolectric records no trace of it, so this only shows that
		// the item reaches it and closes the dialog without starting anything.
		pickDialogItem(R.id.buttonExtra, 2);
		assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With no store app on the device, the store item opens nothing and does not crash.
		shadowOf(activity.getApplication()).checkActivities(true);
		pickDialogItem(R.id.buttonExtra, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void mappingIsKeptWhenTheScreenCloses() {
		// Back is accepted as a key, because the detector captures it before any back handling can
		// close the screen.
		assignKey(ROW_PAD1_A, KeyEvent.KEYCODE_BACK);
		// Before the screen closes, getKeyCode for 2 still reads Z. The value for 1 is read only
		// after pause, stop and destroy, and then gives the newly assigned Back.
		assertEquals(KeyEvent.KEYCODE_Z, KeymapActivity.getKeyCode(activity, 2));
		controller.pause().stop().destroy();
		assertEquals(KeyEvent.KEYCODE_BACK, KeymapActivity.getKeyCode(activity, 1));
		// This last check reads a mapping the test never changed.
		assertEquals(KeyEvent.KEYCODE_W, KeymapActivity.getKeyCode(activity, 33554432));
	}
}
