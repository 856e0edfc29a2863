/*
 * Shows the keydetect layout and reports to its caller through setResult. dispatchKeyEvent
 * captures keys, and the cancel button, this activity's only click listener, ends it without a
 * key.
 */
package com.dormevex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dormevex.johnneslite.R;

/**
 * Started by KeymapActivity for one row. Returns the first key pressed as the int extra "keycode"
 * with RESULT_OK, or RESULT_CANCELED and no data when the cancel button is tapped.
 */
public class KeyDetectActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keydetect);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	/**
	 * Every key is taken here before any view sees it, so Back and D-pad center are detected too
	 * instead of closing the screen or pressing the cancel button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a key press sets a result. The matching release and every other action are still
		// swallowed by the return below, so no view reacts to them.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent result = new Intent();
			result.putExtra("keycode", event.getKeyCode());
			setResult(RESULT_OK, result);
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
