package com.cyveto.zenralia.input.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.GamepadActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The Unreal manager finds a bonded controller on its timer and hands its input to the runtime. */
@RunWith(RobolectricTestRunner.class)
public class UnrealModeTest {
	private GamepadActivity activity;

	@Before
	public void setUp() {
		GamepadActivity.resetInputSdk();
		activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		ZenraliaInputManager.getZenraliaInputManager().Disconnect();
	}

	/** Waits up to 10 s for a line the runtime logged. */
	private static void awaitRuntime(String line) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZenraliaSDK.TAG)) {
				if (item.msg.equals(line))
					return;
			}
			Thread.sleep(50);
		}
		fail("the runtime never got: " + line);
	}

	/** The controller sends a packet; flush wakes the reader at once. */
	private static void send(BluetoothSocket socket, byte[] packet) throws java.io.IOException {
		shadowOf(socket).getInputStreamFeeder().write(packet);
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	@Test
	public void timerFindsBondedControllerKeysAndAxesReachRuntime() throws Exception {
		BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(bonded).setName("Zenralia4-A");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));

		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_For_Unreal);
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(activity, null);
		String name = "Zenralia4-A_00:11:22:33:44:66";
		awaitRuntime("device connected, name: " + name);

		BluetoothSocket socket = ReflectionHelpers.getField(
				ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().getZenraliaInputDevice(name), "btSocket");
		// key 1 (menu) down, stick x +64 from the centre
		send(socket, BleControllerTest.packet(0xC0, 0x80, 0x01, 0));
		awaitRuntime("OnKeyEvent " + name + " " + KeyEvent.KEYCODE_MENU + " true");
		// the Unreal map's X axis -128..128 over the driver's -128..127, sent on divided by 128
		awaitRuntime("OnAxisEvent " + name + " 0 " + (64f * 256f / 255f) / 128);
		send(socket, BleControllerTest.packet(0xC0, 0x80, 0, 0));
		awaitRuntime("OnKeyEvent " + name + " " + KeyEvent.KEYCODE_MENU + " false");
		// the factory's receiver hears the link go down
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bonded));
		shadowOf(Looper.getMainLooper()).idle();
		awaitRuntime("device disconnected, name: " + name);

		Timer timer = ReflectionHelpers.getField(ZenraliaInputManager.getCurrentZenraliaInputManagerSlave(), "mTimer");
		manager.Disconnect();
		assertNull(ReflectionHelpers.getField(ZenraliaInputManager.getCurrentZenraliaInputManagerSlave(), "mTimer"));
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the scan timer still runs");
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("cancel"));
		}
	}

	@Test
	public void reloadConfigLoadsTheUnrealList() throws Exception {
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_For_Unreal);
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(activity, null);
		File map = new File(activity.getCacheDir(), "reload.json");
		Files.write(map.toPath(), ("{'JoyStickConfig':[{},{'JoyStickTypeListForUnreal':[{'ClassName':'HIDSpecial','Connection':'bluetooth',"
				+ "'KeyMap':[{'KeyName':'K','SrcCode':96,'DesCode':101}],'JoyStickList':['Pad Two'],'InputUsage':{}}]}]}")
				.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		ZenraliaInputManager.ReloadConfig(map.getPath());

		assertEquals(101, ZenraliaInputConfig.getZenraliaInputConfig().getKeyMap("Pad Two").get(96));
	}
}
