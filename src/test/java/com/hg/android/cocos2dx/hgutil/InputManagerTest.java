/*
 * Checks that the input backend tells the native side, in order, about a controller connecting,
 * its button presses, its stick moves, the reset on pause and its disconnect. Devices are added
 * through Robolectric's shadow input manager and announced through the framework's device-listener
 * handlers, reached by reflection. Each test starts the backend under module "input" with init and
 * clears the recorded native calls, so only what follows is compared. The module is disposed after
 * every test.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.util.ReflectionHelpers;

public class InputManagerTest extends GameTestCase {

	@After
	public void dispose() {
		InputManager.dispose("input");
	}

	/** Adds a device to the system and, when the game is running, tells the system's device listeners (message 1 added, 2 removed). */
	public static void connect(int id, String name, int sources) {
		android.hardware.input.InputManager system = (android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE);
		// Every device gets the same vendor and product ids, which the expected connect call shows
		// as four hex digits, 045e and 028e.
		shadowOf(system).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(name).setVendorId(0x45e).setProductId(0x28e).setSources(sources).build());
		tellListeners(1, id);
	}

	public static void tellListeners(int message, int id) {
		// Reads InputManagerGlobal's private list of registered device-listener handlers by
		// reflection. Each handler gets a message with the device id as arg1, and the loop sends
		// nothing while the list is empty.
		List<Handler> listeners = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
		for (Handler listener : listeners) listener.obtainMessage(message, id, 0).sendToTarget();
		idle();
	}

	private void init() {
		// Clearing NativeGame right after starting the backend drops whatever init itself
		// reported.
		InputManager.init(InputBackendSystem.class.getName(), "input", new HashMap<String, String>());
		idle();
		NativeGame.clear();
	}

	public static KeyEvent key(int action, int deviceId) {
		// A button-A press with scan code 304 from the gamepad source. The expected calls carry
		// 304 and 96, the value of KEYCODE_BUTTON_A. Setting the shadow's device ties the event to
		// the connected device with that id.
		KeyEvent event = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, deviceId, 304, 0, InputDevice.SOURCE_GAMEPAD);
		shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
		return event;
	}

	public static MotionEvent stick(int deviceId, float x) {
		// One pointer with only AXIS_X set to x, from the joystick source. Only the device id
		// links it to a pad, and the axis test sends ids 5 and 6 without connecting either.
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void aControllerConnectsPressesMovesAndIsResetOnPause() {
		init();
		// Connecting after init is what produces the connected call at the head of the expected
		// list.
		connect(5, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 5));
		app.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 5));
		app.onGenericMotionEvent(stick(5, 0.5f));
		// The pause gives jniResetKeys, and the expected order has it before pad 5's disconnect.
		controller.pause();
		tellListeners(2, 5);
		// After dispose, connecting pad 6 must add nothing: the expected list ends with the
		// disconnect of 5.
		InputManager.dispose("input");
		idle();
		connect(6, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);

		assertEquals(Arrays.asList(
				"InputManager.jniFireOnDeviceConnected(input, 5, Pad, 045e, 028e)",
				"InputManager.jniFireOnButtonPressed(input, 5, 304, 96)",
				"InputManager.jniFireOnButtonReleased(input, 5, 304, 96)",
				"InputManager.jniFireOnAxisChanged(input, 5, 0, 0.5)",
				"InputManager.jniResetKeys(input)",
				"InputManager.jniFireOnDeviceDisconnected(input, 5)"), NativeGame.calls());
	}

	@Test
	public void keysOfOtherDevicesReachTheGameAsInternal() {
		// The keyboard is connected before init and has only the keyboard source, so no connect
		// call is expected. Its button-A press arrives with device <internal> and 96 in both code
		// slots instead of scan code 304.
		connect(3, "Keyboard", InputDevice.SOURCE_KEYBOARD);
		init();
		app.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 3));
		assertEquals(Arrays.asList("InputManager.jniFireOnButtonPressed(input, <internal>, 96, 96)"), NativeGame.calls());
	}

	@Test
	public void anUnchangedAxisIsNotReportedAgainForThatPad() {
		init();
		// Two equal x values on pad 5 give one call, yet the same value on pad 6 is still
		// reported, so the last axis value is kept per device id.
		app.onGenericMotionEvent(stick(5, -1f));
		app.onGenericMotionEvent(stick(5, -1f));
		app.onGenericMotionEvent(stick(6, -1f));
		assertEquals(Arrays.asList("InputManager.jniFireOnAxisChanged(input, 5, 0, -1.0)",
				"InputManager.jniFireOnAxisChanged(input, 6, 0, -1.0)"), NativeGame.calls());
	}
}
