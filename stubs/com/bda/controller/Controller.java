/*
 * Stand-in for the MOGA controller SDK's Controller, which no registry serves. A MOGA pad and the
 * service that reports it are a device, not rebuilt here: this holds one pad in memory, with the
 * members that MogaKeyPad calls, plus setConnected and setKeyPressed, the two things a pad does.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class Controller {

	private static Controller sInstance = null;

	private ControllerListener mListener = null;
	private final Set<Integer> mHeldKeys = new HashSet<Integer>();

	/** The one pad of this process, until exit. */
	public static Controller getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Controller();
		}
		return sInstance;
	}

	/**
	 * Does nothing in this stub, where no service is bound; in the MOGA SDK, init binds to the
	 * controller service before any event arrives.
	 */
	public void init() {
	}

	/** Events reach the listener on the thread of the pad's call; the handler is not used. */
	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
	}

	/** Lets go of the listener and the pad: the next getInstance gives a new one. */
	public void exit() {
		mListener = null;
		if (sInstance == this) {
			sInstance = null;
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** ACTION_DOWN while the button is held, else ACTION_UP. */
	public int getKeyCode(int keyCode) {
		return mHeldKeys.contains(keyCode) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
	}

	/** The pad is switched on and paired, or switched off: the listener gets a StateEvent. */
	public void setConnected(boolean connected) {
		if (mListener != null) {
			mListener.onStateEvent(new StateEvent(StateEvent.STATE_CONNECTION,
					connected ? StateEvent.ACTION_CONNECTED : StateEvent.ACTION_DISCONNECTED));
		}
	}

	/** A button is pressed or released: the listener gets a KeyEvent. */
	public void setKeyPressed(int keyCode, boolean pressed) {
		if (pressed) {
			mHeldKeys.add(keyCode);
		} else {
			mHeldKeys.remove(keyCode);
		}
		if (mListener != null) {
			mListener.onKeyEvent(new KeyEvent(pressed ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
		}
	}
}
