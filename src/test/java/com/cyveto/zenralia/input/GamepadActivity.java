/*
 * Plays the host app in Robolectric tests: its dispatch methods hand every key and motion event to
 * the SDK's manager first, and events keeps what the SDK calls back. The static helpers prepare
 * what the SDK sees. Tests call resetInputSdk before building the Activity, then register devices
 * through addInputDevice or addGamepad. key builds events bound to such a device, so the SDK can
 * tell which controller sent them.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part in the input tests: an Activity that hands its events to the input manager
 * and records every callback it gets as one line.
 */
public class GamepadActivity extends Activity implements ZenraliaInputCallback {
	/**
	 * Lines are kept in arrival order. Tests compare the list whole or search it with first, and
	 * clear it to drop lines an earlier step produced.
	 */
	public final List<String> events = new ArrayList<String>();

	/** Forgets the SDK's singletons, so that the next manager starts as an app's first one. */
	public static void resetInputSdk() {
		// Robolectric runs tests in one JVM, so static fields would carry a manager from one test
		// into the next unless cleared here.
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mInputManagerSlave", null);
		ReflectionHelpers.setStaticField(ZenraliaInputConfig.class, "mConfig", null);
		// Set back to true so each test begins with input enabled, whatever an earlier test left
		// in this flag.
		ReflectionHelpers.setStaticField(ZenraliaInputManagerBaseClass.class, "isEnableInputManager", true);
		// Each factory class is loaded by its full name and its mFactory cleared; a name that no
		// longer resolves makes loadClass throw, failing every setUp that calls this.
		for (String factory : new String[] {"bluetooth.ZenraliaBluetoothFactoryNew", "bluetooth.ZenraliaBluetoothFactoryBLE",
				"bluetooth.ZenraliaBluetoothFactoryForUnreal", "overnet.ZenraliaInputDeviceFactoryOverNet"}) {
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(GamepadActivity.class.getClassLoader(),
					"com.cyveto.zenralia.input." + factory), "mFactory", null);
		}
	}

	/** Adds an input device with the given sources and a -1..1 X and Y stick to the system. */
	public static InputDevice addInputDevice(int id, String name, int sources) {
		// Both stick axes run from -1 to 1 with flat, fuzz and resolution all 0, so the device
		// description itself adds no dead zone.
		InputDevice device = new InputDevice.Builder().setId(id).setName(name).setSources(sources)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
				.build();
		InputManager im = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		// Registering with the shadow InputManager puts the device in the system's device list,
		// which is where the SDK finds controllers already present when it connects.
		Shadows.shadowOf(im).addInputDevice(device);
		return device;
	}

	public static InputDevice addGamepad(int id, String name) {
		return addInputDevice(id, name, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
	}

	/** A key event of that device; Robolectric's events name their device only when told. */
	public static KeyEvent key(int action, int keyCode, InputDevice device, int repeat, long downTime, long eventTime) {
		// Meta state, scan code and flags are 0 and the source is gamepad; repeat, downTime and
		// eventTime let a caller fake a key that has been held.
		KeyEvent event = new KeyEvent(downTime, eventTime, action, keyCode, repeat, 0, device.getId(), 0, 0,
				InputDevice.SOURCE_GAMEPAD);
		Shadows.shadowOf(event).setDevice(device);
		return event;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only when the SDK declines does the Activity's default handling run, so a true result
		// from the SDK shows it took the event.
		return ZenraliaInputManager.getZenraliaInputManager().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return ZenraliaInputManager.getZenraliaInputManager().dispatchGenericMotionEvent(event)
				|| super.dispatchGenericMotionEvent(event);
	}

	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		// ArrayList.add always returns true, so every callback tells the SDK the event was
		// handled.
		return events.add("down " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		return events.add("up " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		return events.add("long " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z) {
		// Floats print with Java's default conversion, for example 0.5f as 0.5 and 5f as 5.0; the
		// expected strings in the tests use that form.
		return events.add("move " + deviceName + " " + axis + " " + x + " " + y + " " + z);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		return events.add("move " + deviceName + " " + axis + " " + value);
	}

	public void onZenraliaDeviceAttached(String deviceName) {
		events.add("attached " + deviceName);
	}

	public void onZenraliaDeviceDetached(String deviceName) {
		events.add("detached " + deviceName);
	}

	public void onBluetoothAdapterStateChanged(int state) {
		events.add("adapter " + state);
	}

	public void onTouchPadStatusChange(String deviceName, boolean touched) {
		events.add("touch " + deviceName + " " + touched);
	}

	public void onTouchPadPos(String deviceName, float x, float y) {
		events.add("pos " + deviceName + " " + x + " " + y);
	}

	/** The first recorded line that starts with prefix, or null. */
	public String first(String prefix) {
		// Searches in recording order, so when one kind of event occurs more than once the
		// earliest line wins.
		for (String e : events) {
			if (e.startsWith(prefix)) {
				return e;
			}
		}
		return null;
	}
}
