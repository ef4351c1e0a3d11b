/*
 * Runs one full lifecycle through the Activity. It registers a gamepad, connects with only the
 * Bluetooth protocol and no user map, then checks that the attach, key-down and detach callbacks
 * arrive with one device name.
 */
package com.cyveto.zenralia.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** An app's Activity starts and stops the input manager with the bundled map. */
@RunWith(RobolectricTestRunner.class)
public class InputManagerTest {
	private GamepadActivity activity;

	@Before
	public void setUp() {
		GamepadActivity.resetInputSdk();
		activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Disconnecting in tearDown stops the manager even when an assertion failed partway
		// through the test.
		ZenraliaInputManager.getZenraliaInputManager().Disconnect();
	}

	@Test
	public void connectAttachesGamepadPassesKeyAndDisconnectDetaches() {
		InputDevice gamepad = GamepadActivity.addGamepad(7, "Generic Gamepad");
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(activity, null);
		// Robolectric's main looper is paused, so work posted during Connect runs only when it is
		// idled here.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		String attached = activity.first("attached ");
		assertNotNull(activity.events.toString(), attached);
		// The name is checked only by its prefix because the SDK appends the device id, for
		// example Pad_21 elsewhere.
		String name = attached.substring("attached ".length());
		assertTrue(name, name.startsWith("Generic Gamepad"));

		long now = SystemClock.uptimeMillis();
		assertTrue(activity.dispatchKeyEvent(GamepadActivity.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, gamepad, 0, now, now)));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Reusing the name taken from the attach line ties the key event to the same attached
		// device.
		assertEquals("down " + name + " " + KeyEvent.KEYCODE_BUTTON_A, activity.first("down "));

		manager.Disconnect();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("detached " + name, activity.first("detached "));
	}
}
