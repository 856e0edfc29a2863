/*
 * Reads a MOGA controller through its SDK and turns its buttons into the emulator's key bitmask.
 * The controller is started in init, and the owner must forward onPause, onResume and uninit to
 * it. Connection changes arrive in onStateEvent, which tracks mConnected and posts MOGA_CONNECTED
 * or MOGA_DISCONNECTED to the handler only when the state changes. getKeyState polls every button
 * on each call and applies the turbo settings from setTurbo by flipping a shared flag, so the
 * turbo rate follows how often it is called.
 */
package com.dormevex.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class MogaKeyPad implements ControllerListener {

	public static final int MOGA_CONNECTED = 20000;
	public static final int MOGA_DISCONNECTED = 20001;

	private Handler mHandler = null;
	private Controller mController = null;
	private boolean mConnected = false;

	boolean mTurboA = false;
	boolean mTurboB = false;
	boolean mTurboFlag = false;

	/**
	 * Below Gingerbread, or when getInstance gives null, nothing is set up, the lifecycle calls do
	 * nothing and getKeyState always returns 0.
	 */
	public void init(Context context, Handler handler) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mController = Controller.getInstance(context);
			if(mController != null) {
				mHandler = handler;
				mController.init();
				mController.setListener(this, null);
			}
		}
	}

	public void uninit() {
		if(mController != null) {
			mController.exit();
			mController = null;
			// Clearing mConnected lets a later init and connection post MOGA_CONNECTED again.
			mConnected = false;
		}
	}

	public void onPause() {
		if(mController != null) {
	        mController.onPause();
		}
    }

	public void onResume() {
		if(mController != null) {
	        mController.onResume();
		}
    }

	/**
	 * Key and motion events are ignored; input is read only by polling in getKeyState.
	 */
	@Override
	public void onKeyEvent(KeyEvent event) {
	}

	@Override
	public void onMotionEvent(MotionEvent event) {
	}

	@Override
	public void onStateEvent(StateEvent state) {
		if(state.getState() == StateEvent.STATE_CONNECTION) {
			switch(state.getAction()) {
			case StateEvent.ACTION_CONNECTED:
				// A repeated CONNECTED event posts nothing more, because a message goes out only
				// on a false-to-true change.
				if(!mConnected) {
					if(mHandler != null) {
						mHandler.sendEmptyMessage(MOGA_CONNECTED);
					}
				}
				mConnected = true;
				break;
			case StateEvent.ACTION_DISCONNECTED:
				if(mConnected) {
					if(mHandler != null) {
						mHandler.sendEmptyMessage(MOGA_DISCONNECTED);
					}
				}
				mConnected = false;
				break;
			}
		}
	}

	/**
	 * Returns 0 when there is no controller or it is not connected. Otherwise each held pad button
	 * sets one bit: A alone gives 0x2, and Start with Up gives 0x8 | 0x10 = 0x18.
	 */
	public int getKeyState() {

		int ret = 0;
		if(mController != null) {
			if(mConnected) {
				// ステートチェック
				int state = 0;
				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN)
					state |= 0x2;
				else
					state = state & ~0x2;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN)
					state |= 0x1;
				else
					state = state & ~0x1;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN)
					state |= 0x1000000;
				else
					state = state & ~0x1000000;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN)
					state |= 0x2000000;
				else
					state = state & ~0x2000000;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN)
					state |= 0x4000000;
				else
					state = state & ~0x4000000;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN)
					state |= 0x100000;
				else
					state = state & ~0x100000;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN)
					state |= 0x4;
				else
					state = state & ~0x4;

				if(mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_DOWN)
					state |= 0x8;
				else
					state = state & ~0x8;

				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) == KeyEvent.ACTION_DOWN)
					state |= 0x10;
				else
					state = state & ~0x10;

				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) == KeyEvent.ACTION_DOWN)
					state |= 0x20;
				else
					state = state & ~0x20;

				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) == KeyEvent.ACTION_DOWN)
					state |= 0x40;
				else
					state = state & ~0x40;

				if(mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == KeyEvent.ACTION_DOWN)
					state |= 0x80;
				else
					state = state & ~0x80;

				// ターボ反映
				ret = state;
				// With turbo on for a held button, its bit follows mTurboFlag, which starts false,
				// so successive calls give off, on, off, on. The flag flips on every connected
				// call, held or not, so a press can begin in either phase.
				if(mTurboA && (state & 0x1) != 0) {
					if(mTurboFlag) {
						ret |= 0x1;
					}else{
						ret &= ~0x1;
					}
				}
				if(mTurboB && (state & 0x2) != 0) {
					if(mTurboFlag) {
						ret |= 0x2;
					}else{
						ret &= ~0x2;
					}
				}
				// ターボフラグ反転
				mTurboFlag = mTurboFlag ? false : true ;
			}
		}
		return ret;
	}

	/**
	 * Turbo for the emulator's A (0x1) and B (0x2). Each pad button gives the emulator's button in
	 * the same place, so the pad's B gives A and its A gives B. Takes effect on the next
	 * getKeyState call.
	 */
	public void setTurbo(boolean turboA, boolean turboB) {
		mTurboA = turboA;
		mTurboB = turboB;
	}

}
