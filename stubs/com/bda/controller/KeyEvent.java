/*
 * Stand-in for the MOGA controller SDK's KeyEvent, which no registry serves: a button pressed or
 * released on the pad. The key codes are Android's for the same buttons.
 */
package com.bda.controller;

public class KeyEvent {
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	public static final int KEYCODE_DPAD_UP = 19;
	public static final int KEYCODE_DPAD_DOWN = 20;
	public static final int KEYCODE_DPAD_LEFT = 21;
	public static final int KEYCODE_DPAD_RIGHT = 22;
	public static final int KEYCODE_BUTTON_A = 96;
	public static final int KEYCODE_BUTTON_B = 97;
	public static final int KEYCODE_BUTTON_X = 99;
	public static final int KEYCODE_BUTTON_Y = 100;
	public static final int KEYCODE_BUTTON_L1 = 102;
	public static final int KEYCODE_BUTTON_R1 = 103;
	public static final int KEYCODE_BUTTON_START = 108;
	public static final int KEYCODE_BUTTON_SELECT = 109;

	// Kept for a listener that reads them; MogaKeyPad reads the buttons through Controller.
	private final int mAction;
	private final int mKeyCode;

	/**
	 * Unlike the SDK's KeyEvent, this one has no getAction or getKeyCode, so these fields cannot
	 * be read back.
	 */
	public KeyEvent(int action, int keyCode) {
		mAction = action;
		mKeyCode = keyCode;
	}

}
