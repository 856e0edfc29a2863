/*
 * Robolectric tests for MogaKeyPad, driven through the Controller instance from getInstance. setUp
 * initializes the pad with a main-looper handler that records message codes, and each test changes
 * the controller's connection and key state. The tests check that connection changes are posted
 * once per change, that getKeyState reports held keys only while connected and initialized, and
 * that turbo makes a button's bit alternate.
 */
package com.dormevex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MogaKeyPadTest {
	private final List<Integer> messages = new ArrayList<Integer>();
	private MogaKeyPad keyPad;
	private Controller pad;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		keyPad = new MogaKeyPad();
		keyPad.init(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		pad = Controller.getInstance(context);
	}

	@After
	public void tearDown() {
		keyPad.uninit();
	}

	@Test
	public void connectionChangesArePostedOnce() {
		pad.setConnected(true);
		// The repeated true posts nothing new, so exactly one connected and one disconnected
		// message arrive.
		pad.setConnected(true);
		pad.setConnected(false);
		// Messages wait on the main looper and are delivered only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(MogaKeyPad.MOGA_CONNECTED, MogaKeyPad.MOGA_DISCONNECTED), messages);
	}

	@Test
	public void heldButtonsOnlyWhileConnectedAndInitialized() {
		pad.setKeyPressed(KeyEvent.KEYCODE_BUTTON_A, true);
		// A press made before connecting reads as zero.
		assertEquals(0, keyPad.getKeyState());

		pad.setConnected(true);
		pad.setKeyPressed(KeyEvent.KEYCODE_DPAD_UP, true);
		// After connecting, the held keys read as the nonzero 0x12, and uninit brings the state
		// back to zero.
		assertEquals(0x12, keyPad.getKeyState());

		keyPad.uninit();
		assertEquals(0, keyPad.getKeyState());
	}

	@Test
	public void turboButtonShowsOnEveryOtherCall() {
		pad.setConnected(true);
		pad.setKeyPressed(KeyEvent.KEYCODE_BUTTON_B, true);
		assertEquals(0x1, keyPad.getKeyState());

		keyPad.setTurbo(true, false);
		int first = keyPad.getKeyState();
		int second = keyPad.getKeyState();
		int third = keyPad.getKeyState();
		// Two calls XOR to 0x1, the bit B alone gave above, and the third call equals the first,
		// so with turbo on the bit flips on every call.
		assertEquals(0x1, first ^ second);
		assertEquals(first, third);
	}
}
