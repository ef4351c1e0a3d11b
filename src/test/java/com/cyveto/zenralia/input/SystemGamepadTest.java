/*
 * Drives the SDK the way a device would. Devices are registered with Robolectric's input manager,
 * the manager connects with an optional user map written to the cache directory, key and motion
 * events pass through the Activity, and the system's device-added and device-removed messages are
 * faked. The static helpers are shared with InputMapTest, and each runs the main looper after
 * acting so callbacks are recorded before the caller asserts. setUp resets the SDK before building
 * the Activity, and tearDown disconnects and drains the looper so no test sees another test's
 * manager or pending messages.
 */
package com.cyveto.zenralia.input;

import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.MotionEvent.AXIS_LTRIGGER;
import static android.view.MotionEvent.AXIS_RX;
import static android.view.MotionEvent.AXIS_RZ;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static android.view.MotionEvent.AXIS_Z;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Gamepads the system knows, handed on by the app's Activity; then the key, axis and device rules. */
@RunWith(RobolectricTestRunner.class)
public class SystemGamepadTest {
	private GamepadActivity activity;

	@Before
	public void setUp() {
		GamepadActivity.resetInputSdk();
		activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ZenraliaInputManager.getZenraliaInputManager().Disconnect();
		idle();
	}

	static void idle() {
		// Runs every message due on the paused main looper; lines the SDK posts reach events only
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a user map holding these JoyStickTypeListforNormal entries (' stands for ") and returns its path. */
	static String userMap(Context context, String name, String entries) throws IOException {
		// Wraps the entries in a block whose Usage always enables all HID devices, so a user map
		// written here never turns them off.
		return mapFile(context, name, "{'Usage':{'EnableAllHidDevice':true},'JoyStickTypeListforNormal':[" + entries + "]}");
	}

	static String mapFile(Context context, String name, String joyStickConfig) throws IOException {
		File file = new File(context.getCacheDir(), name);
		String json = "{'JoyStickConfig':[" + joyStickConfig + "]}";
		// Swapping the quotes lets tests write JSON without escapes, but a value that needs a real
		// apostrophe cannot be written this way.
		Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** One bluetooth entry of a map; axisMap is empty or "'AxisMap':{...},". */
	static String entry(String className, String names, String keyMap, String axisMap, String usage) {
		// keyMap, axisMap and usage are spliced in raw, so an empty string gives an empty KeyMap
		// list, no AxisMap or an empty InputUsage. names is a list of quoted names, and '*'
		// matches every device in these tests.
		return "{'ClassName':'" + className + "','Connection':'bluetooth','KeyMap':[" + keyMap + "]," + axisMap
				+ "'JoyStickList':[" + names + "],'InputUsage':{" + usage + "}}";
	}

	static String keyMap(int src, int des) {
		// KeyName is always K, since only the codes matter here.
		return "{'KeyName':'K','SrcCode':" + src + ",'DesCode':" + des + "}";
	}

	static void connect(GamepadActivity activity, String userMap) {
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		// A null userMap leaves only the bundled map, under which START arrives as 66 in the tests
		// below.
		manager.Connect(activity, userMap);
		idle();
	}

	/** What the system does when an input device is added (1) or removed (2): tells its device listeners. */
	static void systemSays(int what, int deviceId) {
		// On removal the device leaves the shadow manager first, so a listener that looks it up
		// finds it gone.
		if (what == 2) {
			shadowOf((InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE))
					.removeInputDevice(deviceId);
		}
		// The private method is called by reflection so the listeners the SDK registered hear of
		// the change as they would on a device.
		ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
				ClassParameter.from(int.class, what), ClassParameter.from(int.class, deviceId));
		idle();
	}

	/** The recorded callbacks but the adapter state. */
	static List<String> seen(GamepadActivity activity) {
		List<String> seen = new ArrayList<String>();
		for (String e : activity.events) {
			// Adapter lines are left out because their number and values depend on the Bluetooth
			// state at connect, not on the device under test.
			if (!e.startsWith("adapter ")) {
				seen.add(e);
			}
		}
		return seen;
	}

	static boolean press(GamepadActivity activity, InputDevice device, int action, int keyCode, int repeat, long held) {
		long now = SystemClock.uptimeMillis();
		// held moves downTime that many milliseconds before now; for example, held 1100 makes the
		// key look held for 1.1 s without the test waiting.
		boolean handled = activity.dispatchKeyEvent(GamepadActivity.key(action, keyCode, device, repeat, now - held, now));
		idle();
		return handled;
	}

	/** A stick event of that device: pairs of axis and value. */
	static boolean move(GamepadActivity activity, InputDevice device, float... axisValues) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// Values come as axis, value pairs; an odd number of arguments would index past the end of
		// the array.
		for (int i = 0; i < axisValues.length; i += 2) {
			// Axes not named stay at 0, so every event carries the whole stick, and move with no
			// pairs is a stick at rest.
			coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
		}
		// One pointer with times 0, precision 1, the device's id and joystick source; setDevice
		// then ties the event to the registered device.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, device.getId(), 0, SOURCE_JOYSTICK, 0);
		shadowOf(event).setDevice(device);
		boolean handled = activity.dispatchGenericMotionEvent(event);
		idle();
		return handled;
	}

	/** A gamepad with these -1..1 axes and, last, a 0..1 trigger. */
	static InputDevice pad(int id, String name, int... axes) {
		InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name).setSources(SOURCE_GAMEPAD | SOURCE_JOYSTICK);
		for (int axis : axes) {
			builder.addMotionRange(axis, SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
		}
		// Every pad built here gets a 0..1 trigger after its listed -1..1 axes.
		InputDevice device = builder.addMotionRange(AXIS_LTRIGGER, SOURCE_JOYSTICK, 0f, 1f, 0f, 0f, 0f).build();
		shadowOf((InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE)).addInputDevice(device);
		return device;
	}

	@Test
	public void gamepadAttachesRemapsKeysMovesStickAndDetachesWhenRemoved() {
		InputDevice gamepad = GamepadActivity.addGamepad(21, "Pad");
		connect(activity, null);

		// START (108) arrives as 66 because of the bundled map.
		assertTrue(press(activity, gamepad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0, 0));
		assertTrue(press(activity, gamepad, ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, 0, 0));
		// X and Y come out as separate lines with their axis codes 0 and 1 and unchanged values,
		// since no user map adds an axis set.
		assertTrue(move(activity, gamepad, AXIS_X, 0.5f, AXIS_Y, -0.5f));
		// Code 2 removes the device, which produces the detach line.
		systemSays(2, 21);

		assertEquals(asList("attached Pad_21", "down Pad_21 66", "up Pad_21 66", "move Pad_21 0 0.5", "move Pad_21 1 -0.5",
				"detached Pad_21"), seen(activity));
	}

	@Test
	public void gamepadAttachesOnADeviceWithoutBluetooth() {
		// Even without Bluetooth support the adapter is reported as off, and the gamepad the
		// system already knows still attaches.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		GamepadActivity.addGamepad(31, "Pad");
		connect(activity, null);

		assertEquals(asList("adapter " + BluetoothAdapter.STATE_OFF, "attached Pad_31"), activity.events);
	}

	@Test
	public void keysKeepUnmappedCodesTurnLongPastTheTimeAndUnknownDevicesReturnFalse() {
		InputDevice gamepad = GamepadActivity.addGamepad(22, "Pad");
		// Built but never registered with the input manager, so the SDK never attaches it.
		InputDevice unknown = new InputDevice.Builder().setId(23).setName("Ghost").setSources(SOURCE_GAMEPAD).build();
		connect(activity, null);
		activity.events.clear();

		// SELECT (109) arrives as 4, KEYCODE_BACK; A (96) has no bundled mapping and keeps its
		// code.
		assertTrue(press(activity, gamepad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, 0, 0));
		assertTrue(press(activity, gamepad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0));
		// Held 900 ms with repeat 1 the key gives a second down.
		assertTrue(press(activity, gamepad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1, 900));
		// Held 1100 ms with repeat 2 it gives long instead of down, so this pad's long-press time
		// lies between 900 and 1100 ms.
		assertTrue(press(activity, gamepad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 2, 1100));
		assertTrue(press(activity, gamepad, ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 1200));
		assertFalse(press(activity, unknown, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0));
		assertFalse(move(activity, unknown, AXIS_X, 0.5f));
		// A key event made without any device is declined as well, so it goes on to the Activity's
		// default handling.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));

		assertEquals(asList("down Pad_22 4", "down Pad_22 96", "down Pad_22 96", "long Pad_22 96", "up Pad_22 96"), seen(activity));
	}

	@Test
	public void axisSetSingleAxisAndRawAxesEachGetTheirShareOfOneEvent() throws IOException {
		InputDevice gamepad = pad(24, "Pad", AXIS_X, AXIS_Y, AXIS_Z, AXIS_RX, AXIS_RZ);
		// Trace setup: the axis set sends X (0), Y (1) and the trigger as Z (17) to code 100 over
		// -10..10. The axis list sends RX (12) to 12 over -128..128. RZ (14) is in neither list.
		connect(activity, userMap(activity, "axes.json", entry("ZenraliaBluetoothHID", "'*'", "", "'AxisMap':{'TranslationType':1,"
				+ "'AxisSetList':[{'JoystickToGamepad':0,'DesCode':100,'AxisX':0,'AxisY':1,'AxisZ':17,'AxisValueRangeMax':10,'AxisValueRangeMin':-10}],"
				+ "'AxisList':[{'AxisName':'RX','AxisSrcCode':12,'AxisDesCode':12,'AxisValueRangeMax':128,'AxisValueRangeMin':-128}]},", "")));
		activity.events.clear();

		// Expected: X 0.5 becomes 5.0, Y 0 becomes 0.0, and the trigger at 0 becomes the minimum
		// -10.0. RX 0.5 becomes 64.0 on code 12, and RZ passes through raw as 0.75.
		assertTrue(move(activity, gamepad, AXIS_X, 0.5f, AXIS_RX, 0.5f, AXIS_RZ, 0.75f));
		// Only the trigger changes: 0.25 of 0..1 lands at -10 + 0.25 × 20 = -5.0. RX and RZ keep
		// their values and are not reported again.
		assertTrue(move(activity, gamepad, AXIS_X, 0.5f, AXIS_LTRIGGER, 0.25f, AXIS_RX, 0.5f, AXIS_RZ, 0.75f));

		// Z is the 0..1 trigger: at rest it is the target's minimum.
		assertEquals(asList("move Pad_24 100 5.0 0.0 -10.0", "move Pad_24 12 64.0", "move Pad_24 14 0.75",
				"move Pad_24 100 5.0 0.0 -5.0"), seen(activity));
	}

	@Test
	public void stickAsDpadKeysInFourAndEightDirectionsWithCentreLongPressAndRepeat() throws Exception {
		InputDevice four = pad(25, "Four", AXIS_X, AXIS_Y);
		InputDevice eight = pad(26, "Eight", AXIS_X, AXIS_Y);
		// set is an open JSON object; each entry below closes it with its own JoystickToGamepad
		// and centre keys.
		String set = "'AxisMap':{'TranslationType':1,'AxisList':[],'AxisSetList':[{'DesCode':200,'AxisX':0,'AxisY':1,"
				+ "'AxisValueRangeMax':1,'AxisValueRangeMin':-1,'DPAD_UP':19,'DPAD_DOWN':20,'DPAD_LEFT':21,'DPAD_RIGHT':22,";
		// Four uses mode 1 with no centre key and a 50 ms long press. Eight uses mode 2 with a
		// centre key (23), four diagonal codes, a 60 s long press and a repeat every 3 ms.
		connect(activity, userMap(activity, "dpad.json",
				entry("HIDSpecial", "'Four'", "", set + "'JoystickToGamepad':1,'USEDPAD_CENTER':0}]},", "'LongPressMS':50") + ","
				+ entry("Zenralia2", "'Eight'", "", set + "'JoystickToGamepad':2,'USEDPAD_CENTER':1,'DPAD_CENTER':23,"
						+ "'DPAD_RIGHT_UP':31,'DPAD_RIGHT_DOWN':32,'DPAD_LEFT_UP':33,'DPAD_LEFT_DOWN':34}]},",
						"'LongPressMS':60000,'RepeatSentKeyEvent':true,'RepeatInterval':3")));
		activity.events.clear();

		// The full right stick presses DPAD_RIGHT (22); the device name gains /200 from the set's
		// DesCode.
		move(activity, four, AXIS_X, 1f);
		// Y -1 with X back at 0 releases 22 and presses up (19).
		move(activity, four, AXIS_Y, -1f);
		// At 0.125 on both axes the stick counts as centred, and with USEDPAD_CENTER 0 that only
		// releases 19.
		move(activity, four, AXIS_X, 0.125f, AXIS_Y, 0.125f);
		// |x| is greater than |y|, so four-way mode picks left (21).
		move(activity, four, AXIS_X, -0.75f, AXIS_Y, 0.5f);
		Thread.sleep(60);
		// The stick stays left and the 60 ms sleep passes LongPressMS 50, so this event reports
		// long instead of another down.
		move(activity, four, AXIS_X, -1f, AXIS_Y, 0.5f);
		assertEquals(asList("down Four_25/200 22", "up Four_25/200 22", "down Four_25/200 19", "up Four_25/200 19",
				"down Four_25/200 21", "long Four_25/200 21"), seen(activity));

		activity.events.clear();
		// Positive Y points down, so 0.75, 0.5 is right-down (32).
		move(activity, eight, AXIS_X, 0.75f, AXIS_Y, 0.5f);
		// The 5 ms sleep passes RepeatInterval 3, so the next event in the same direction repeats
		// the down.
		Thread.sleep(5);
		move(activity, eight, AXIS_X, 1f, AXIS_Y, 0.75f);
		// No pairs puts the stick at rest: with USEDPAD_CENTER 1 this releases 32 and presses
		// DPAD_CENTER (23).
		move(activity, eight);
		move(activity, eight, AXIS_Y, -1f);
		// -0.75, -0.5 is left-up (33), after up 19 is released; Four gave plain left for a similar
		// shape.
		move(activity, eight, AXIS_X, -0.75f, AXIS_Y, -0.5f);
		assertEquals(asList("down Eight_26/200 32", "down Eight_26/200 32", "up Eight_26/200 32", "down Eight_26/200 23",
				"up Eight_26/200 23", "down Eight_26/200 19", "up Eight_26/200 19", "down Eight_26/200 33"), seen(activity));
	}

	@Test
	public void zenralia5KeyboardIsTakenOtherKeyboardsAreLeftOut() {
		// Both devices are keyboards by source; only the one named zenralia5_BL is taken.
		InputDevice zenralia5 = GamepadActivity.addInputDevice(27, "zenralia5_BL", SOURCE_KEYBOARD);
		InputDevice keyboard = GamepadActivity.addInputDevice(28, "USB Keyboard", SOURCE_KEYBOARD);
		connect(activity, null);
		// A keyboard announced after Connect is not attached either.
		InputDevice laterKeyboard = GamepadActivity.addInputDevice(29, "BT Keyboard", SOURCE_KEYBOARD);
		systemSays(1, 29);
		// A second zenralia5_BL announced after Connect is attached under its own id, 30.
		GamepadActivity.addInputDevice(30, "zenralia5_BL", SOURCE_KEYBOARD);
		systemSays(1, 30);

		assertTrue(press(activity, zenralia5, ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0));
		assertFalse(press(activity, keyboard, ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0));
		assertFalse(press(activity, laterKeyboard, ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0));
		// Only zenralia5_BL_27 sends a key line; the other keyboards' keys were declined and left
		// no line.
		assertEquals(asList("attached zenralia5_BL_27", "attached zenralia5_BL_30", "down zenralia5_BL_27 19"), seen(activity));
	}
}
