/*
 * Checks that the system input backend turns controller connects, key presses, stick moves and
 * pauses into native callbacks for callback object 7 and identifier "input". The device and event
 * helpers come from the hgutil InputManagerTest. Each assertion fixes the exact order of
 * callbacks, with the device id first in each array.
 */
package com.hg.framework;

import static com.hg.android.cocos2dx.hgutil.InputManagerTest.connect;
import static com.hg.android.cocos2dx.hgutil.InputManagerTest.key;
import static com.hg.android.cocos2dx.hgutil.InputManagerTest.stick;
import static com.hg.android.cocos2dx.hgutil.InputManagerTest.tellListeners;
import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InputManagerTest extends GameTestCase {

	@After
	public void dispose() {
		// Disposing removes the backend's listeners; the second test shows that events arriving
		// after this produce nothing.
		InputManager.dispose("input");
		idle();
	}

	@Test
	public void aControllerConnectsPressesMovesAndIsResetOnPause() {
		InputManager.configure(7);
		InputManager.create("input", InputBackendSystem.class.getName(), new HashMap<String, String>());
		InputManager.init("input");
		// idle lets init finish registering the backend before any device connects.
		idle();
		connect(5, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		// A key down and a key up each give their own callback for device 5, with the same
		// arguments.
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 5));
		app.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 5));
		// A stick move on device 5 is reported with value 0.5.
		app.onGenericMotionEvent(stick(5, 0.5f));
		// Pausing gives a callback for device 5 before tellListeners(2, 5) adds the last one.
		controller.pause();
		tellListeners(2, 5);

		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, input, [5, Pad, 045e, 028e], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 2, input, [5, 304, 96], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 3, input, [5, 304, 96], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, input, [5, 0, 0.5], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, input, [5], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 1, input, [5], null)"), NativeGame.calls());
	}

	@Test
	public void twoControllersMoveApartAndADisposedBackendHearsNoMore() {
		InputManager.configure(7);
		InputManager.create("input", InputBackendSystem.class.getName(), new HashMap<String, String>());
		InputManager.init("input");
		idle();
		connect(5, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		connect(6, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		app.onGenericMotionEvent(stick(5, 0.5f));
		// Each stick move is reported under its own device id, 5 and then 6.
		app.onGenericMotionEvent(stick(6, 0.5f));
		InputManager.dispose("input");
		idle();
		// Device 7 connects after dispose, so no callback for it appears in the list.
		connect(7, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);

		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, input, [5, Pad, 045e, 028e], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 0, input, [6, Pad, 045e, 028e], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, input, [5, 0, 0.5], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, input, [6, 0, 0.5], null)"), NativeGame.calls());
	}
}
