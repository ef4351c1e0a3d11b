/*
 * Checks how the bundled map, the user map and ReloadConfig combine, and which entries and values
 * the parser keeps, reusing SystemGamepadTest's helpers for writing maps, connecting and pressing
 * keys. The map-rule tests build a ZenraliaInputConfig directly and call LoadMap, so they parse
 * without a connected manager. A later load replaces an earlier entry of the same class and name,
 * entries missing a required key are dropped, and optional keys fall back to defaults or to lower
 * bounds.
 */
package com.cyveto.zenralia.input;

import static android.view.KeyEvent.ACTION_DOWN;
import static com.cyveto.zenralia.input.SystemGamepadTest.connect;
import static com.cyveto.zenralia.input.SystemGamepadTest.entry;
import static com.cyveto.zenralia.input.SystemGamepadTest.keyMap;
import static com.cyveto.zenralia.input.SystemGamepadTest.mapFile;
import static com.cyveto.zenralia.input.SystemGamepadTest.press;
import static com.cyveto.zenralia.input.SystemGamepadTest.seen;
import static com.cyveto.zenralia.input.SystemGamepadTest.systemSays;
import static com.cyveto.zenralia.input.SystemGamepadTest.userMap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationNormal;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/** The input manager beyond start and stop (user map, manifest switch, adapter state, ReloadConfig, the default map files) and the map's rules. */
@RunWith(RobolectricTestRunner.class)
public class InputMapTest {
	private GamepadActivity activity;

	@Before
	public void setUp() {
		GamepadActivity.resetInputSdk();
		activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ZenraliaInputManager.getZenraliaInputManager().Disconnect();
		SystemGamepadTest.idle();
		// The manifest-switch test writes meta-data into the package info; clearing it keeps later
		// tests from starting with input turned off.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
	}

	@Test
	public void userMapGoesOnTopOfTheBundledOneReplacingTheEntryOfItsClass() throws Exception {
		InputDevice pad = GamepadActivity.addGamepad(31, "Pad");
		InputDevice vrBox = GamepadActivity.addGamepad(32, "VR-BOX");
		// The user entry has the same class and wildcard as a bundled entry, so it replaces that
		// whole entry and not only the key it lists.
		connect(activity, userMap(activity, "user.json", entry("ZenraliaBluetoothHID", "'*'", keyMap(96, 99), "", "")));
		// Drops the attach lines so that only the key lines are compared.
		activity.events.clear();

		press(activity, pad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0);
		press(activity, pad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0, 0);
		press(activity, vrBox, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0, 0);
		// Trace: A (96) becomes 99 from the user map. START (108), which the bundled entry turns
		// into 66 in SystemGamepadTest, now passes through unchanged. VR-BOX still gives 66, so it
		// matches a different bundled entry that the user map left alone.
		assertEquals(asList("down Pad_31 99", "down Pad_31 108", "down VR-BOX_32 66"), seen(activity));
	}

	@Test
	public void reloadConfigLoadsTheFileThenTheUserMapAgain() throws Exception {
		connect(activity, userMap(activity, "user.json", entry("ZenraliaBluetoothHID", "'*'", keyMap(96, 99), "", "")));
		// The reload file brings a wildcard entry mapping 96 to 100 and a HIDSpecial entry for Pad
		// Two mapping 96 to 101; the user map from Connect is then loaded over it.
		ZenraliaInputManager.ReloadConfig(userMap(activity, "reload.json", entry("ZenraliaBluetoothHID", "'*'", keyMap(96, 100), "", "")
				+ "," + entry("HIDSpecial", "'Pad Two'", keyMap(96, 101), "", "")));
		InputDevice one = GamepadActivity.addGamepad(33, "Pad One");
		InputDevice two = GamepadActivity.addGamepad(34, "Pad Two");
		// Devices added after Connect reach the SDK only through the system's device-added
		// message, code 1.
		systemSays(1, 33);
		systemSays(1, 34);

		press(activity, one, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0);
		press(activity, two, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0);
		// Trace: Pad One gets 99, not 100, because user.json's wildcard entry was loaded last and
		// replaced the reload's. Pad Two keeps 101 because user.json has no HIDSpecial entry to
		// replace it.
		assertEquals(asList("attached Pad One_33", "attached Pad Two_34", "down Pad One_33 99", "down Pad Two_34 101"), seen(activity));
	}

	@Test
	public void manifestSwitchFalseTurnsInputOff() {
		Bundle metaData = new Bundle();
		// The flag is set before connect, which is where it takes effect in this test.
		metaData.putBoolean("com.cyveto.zenralia.joystick.use", false);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		InputDevice pad = GamepadActivity.addGamepad(35, "Pad");
		connect(activity, null);

		assertFalse(press(activity, pad, ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0));
		// Raw events, not seen, are compared, so with input off not even an adapter line or an
		// attach line appears.
		assertEquals(asList(), activity.events);
	}

	@Test
	public void bluetoothAdapterStateReachesTheActivity() {
		// The adapter is on before Connect, so the first line is the state read at connect and the
		// broadcast adds the second.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		connect(activity, null);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		// Receivers run on the main looper, so the intent is delivered only once the looper is
		// idled.
		SystemGamepadTest.idle();

		assertEquals(asList("adapter " + BluetoothAdapter.STATE_ON, "adapter " + BluetoothAdapter.STATE_TURNING_OFF), activity.events);
	}

	@Test
	public void defaultMapFilesAreReadableCopiesOfTheirAssets() throws Exception {
		// Both calls return a file path; each file must match its asset byte for byte and parse
		// with its own map type.
		String normal = ZenraliaInputManagerBaseClass.GetDefaultInputmapFile(activity);
		String unreal = ZenraliaInputManagerBaseClass.GetDefaultInputmapFileForUnreal(activity);

		assertArrayEquals(read(activity.getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json")), read(new FileInputStream(normal)));
		assertArrayEquals(read(activity.getAssets().open("ZenraliaSDK/InputMap_zenralia_default_for_unreal.json")),
				read(new FileInputStream(unreal)));
		assertTrue(new ZenraliaInputConfig().LoadMap(normal, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
		assertTrue(new ZenraliaInputConfig().LoadMap(unreal, ZenraliaInputConfig.MAPFILE_TYPE_UNREAL));
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			// Reads the whole stream, and the finally block closes it even when reading throws.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void entriesMissingARequiredKeyAndMapsWithoutUsageAreLeftOut() throws Exception {
		ZenraliaInputConfig config = new ZenraliaInputConfig();
		// The bundled map is loaded first so the user map's entries can be checked against entries
		// already in place.
		config.LoadMap(activity.getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json"), ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);

		// Lacks KeyMap, so the entry is dropped and the bundled wildcard entry, which maps 108 to
		// 66, survives.
		String noKeyMap = "{'ClassName':'ZenraliaBluetoothHID','Connection':'bluetooth','JoyStickList':['*'],'InputUsage':{}}";
		// The HIDSpecial entry has an empty KeyMap list and an empty InputUsage yet is kept, so an
		// empty list still counts as present.
		config.LoadMap(userMap(activity, "broken.json", noKeyMap + "," + entry("HIDSpecial", "'Pad'", "", "", "")), 1);
		assertEquals(66, config.getKeyMap("*").get(108));
		assertEquals("HIDSpecial", config.getConfig("Pad", "bluetooth").mClassName);

		// A map with a Usage object and no entries still loads, and EnableAllHidDevice false is
		// read into bEnableAllHidDevice.
		assertTrue(config.LoadMap(mapFile(activity, "off.json", "{'Usage':{'EnableAllHidDevice':false},'JoyStickTypeListforNormal':[]}"), 1));
		assertFalse(config.bEnableAllHidDevice);
		// Without a Usage object LoadMap returns false and adds none of the file's entries, so no
		// config exists for None.
		assertFalse(config.LoadMap(mapFile(activity, "nousage.json", "{'JoyStickTypeListforNormal':["
				+ entry("Zenralia5", "'None'", "", "", "") + "]}"), 1));
		assertNull(config.getConfig("None", "bluetooth"));
	}

	@Test
	public void optionalKeysTakeTheirDefaultsAndUsageIsKeptWithinItsLimits() throws Exception {
		ZenraliaInputConfig config = new ZenraliaInputConfig();
		// Bare has no AxisMap and an empty usage. Full has two axis sets, only the second naming
		// AxisZ, and a usage that sets every optional key.
		config.LoadMap(userMap(activity, "optional.json", entry("HIDSpecial", "'Bare'", "", "", "") + ","
				+ entry("Zenralia2", "'Full'", "", "'AxisMap':{'TranslationType':1,'AxisList':[],'AxisSetList':["
						+ "{'JoystickToGamepad':0,'DesCode':100,'AxisX':0,'AxisY':1,'AxisValueRangeMax':1,'AxisValueRangeMin':-1},"
						+ "{'JoystickToGamepad':0,'DesCode':101,'AxisX':12,'AxisY':13,'AxisZ':14,'AxisValueRangeMax':1,'AxisValueRangeMin':-1}]},",
						"'LongPressMS':10,'RepeatSentKeyEvent':true,'RepeatInterval':1,'UsageType':7")), 1);

		ZenraliaInputConfig.InputDeviceConfig bare = config.getConfig("Bare", "bluetooth");
		List<AxisTranslation> bareAxes = bare.getAxisTranslaotionList();
		// A missing AxisMap yields exactly one AxisTranslationOriginal.
		assertEquals(1, bareAxes.size());
		assertTrue(bareAxes.get(0) instanceof AxisTranslationOriginal);
		// Defaults: long press 3000 ms, no repeat, repeat interval 15 and USAGE_GAMEPAD_5KEY.
		assertEquals(asList(3000, false, 15, ZenraliaInputConfig.InputUsage.USAGE_GAMEPAD_5KEY), asList(bare.inputUsage.getLongPressTime(),
				bare.inputUsage.isRepeatSendKeyEvent(), bare.inputUsage.getRepeatInterval(), bare.inputUsage.mUsage));

		ZenraliaInputConfig.InputDeviceConfig full = config.getConfig("Full", "bluetooth");
		List<AxisTranslation> fullAxes = full.getAxisTranslaotionList();
		// An axis set without AxisZ gets -1 as its Z source code, while a given AxisZ of 14 is
		// kept.
		assertEquals(-1, ((AxisTranslationNormal) fullAxes.get(0)).mAxisZSrcCode);
		assertEquals(14, ((AxisTranslationNormal) fullAxes.get(1)).mAxisZSrcCode);
		// Worked values: LongPressMS 10 comes back as 50 and RepeatInterval 1 as 3, so low values
		// are raised rather than rejected; UsageType 7 ends up as USAGE_GAMEPAD_5KEY, the same as
		// the default.
		assertEquals(asList(50, true, 3, ZenraliaInputConfig.InputUsage.USAGE_GAMEPAD_5KEY), asList(full.inputUsage.getLongPressTime(),
				full.inputUsage.isRepeatSendKeyEvent(), full.inputUsage.getRepeatInterval(), full.inputUsage.mUsage));
	}
}
