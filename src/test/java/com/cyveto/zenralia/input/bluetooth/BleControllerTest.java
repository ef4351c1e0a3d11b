/*
 * Runs a BLE controller end to end. It builds the BLE-type manager, feeds the one LE scan callback
 * a device named Zenralia4, brings its GATT link up and reports a service with a notify
 * characteristic. Packets are then pushed into the driver's own GATT callback. packet builds the
 * bytes the driver's check_sum turns back into stick and key values, so each test states plain
 * values and checks the key and move lines that come out.
 */
package com.cyveto.zenralia.input.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.view.KeyEvent;

import com.cyveto.zenralia.input.GamepadActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A BLE controller found by the LE scan, connected over GATT and read from its notifications. */
@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
	private GamepadActivity activity;
	/**
	 * The GATT object the driver opened on the scanned device.
	 */
	private BluetoothGatt gatt;
	/**
	 * The driver's GATT callback, taken from the shadow so tests can call it directly.
	 */
	private BluetoothGattCallback callback;
	private BluetoothGattCharacteristic input;
	private String name;

	/**
	 * A 16-byte packet as the controller sends it: the plain bytes 2, 3, 8 and 9 (x, y, key byte 1,
	 * key byte 2) scattered by the controller's bit table, the inverse of Zenralia4BLE.check_sum.
	 */
	static byte[] packet(int x, int y, int key1, int key2) {
		int[] plain = new int[16];
		plain[2] = x;
		plain[3] = y;
		plain[8] = key1;
		plain[9] = key2;
		byte[] sent = new byte[16];
		// Each of the 96 table rows names a plain byte and bit; set bits are written high bit
		// first into sent bytes 2 to 13, leaving bytes 0, 1, 14 and 15 at 0.
		for (int row = 0; row < 96; row++) {
			if ((plain[Zenralia4BLE.jiami_data_tab[row][0]] >> Zenralia4BLE.jiami_data_tab[row][1] & 1) != 0)
				sent[row / 8 + 2] |= (byte) (1 << (7 - row % 8));
		}
		return sent;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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

	/** Connects the BLE manager, lets the scan find a Zenralia4 and the GATT link come up; returns the device. */
	private BluetoothDevice connectController() {
		// The BLE manager type is requested explicitly and takes only the BLE protocol.
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_For_BLE);
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth_BLE);
		manager.Connect(activity, null);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Zenralia4");
		List<BluetoothAdapter.LeScanCallback> scans =
				new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
		// Exactly one LE scan must be running, so the test can hand the device to that scan's
		// callback.
		assertEquals(1, scans.size());
		// RSSI -40 and an empty scan record; the name Zenralia4 set above is what the driver sees.
		scans.get(0).onLeScan(device, -40, new byte[0]);

		// One GATT per device shows the driver connected once on discovery.
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		// The name is the device name, an underscore and the address.
		name = "Zenralia4_00:11:22:33:44:55";
		assertEquals(activity.events.toString(), "attached " + name, activity.first("attached "));

		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		input = new BluetoothGattCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(input);
		// Robolectric answers the connect() that the driver calls on discovery at once, with a
		// discovery that would find the service again; a controller answers later. So the service
		// is discovered with the callback held back, then reported once.
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		// The callback is held back so the discovery Robolectric triggers cannot reach the driver
		// before the service exists.
		callback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(null);
		shadowGatt.addDiscoverableService(service);
		gatt.discoverServices();
		shadowGatt.removeDiscoverableService(service);
		shadowGatt.setGattCallback(callback);
		callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
		return device;
	}

	private void notify(byte[] value) {
		// The characteristic carries the packet, and the direct callback call then plays a
		// notification arriving.
		input.setValue(value);
		callback.onCharacteristicChanged(gatt, input);
		idle();
	}

	@Test
	public void scanConnectsGattAndNotificationsGiveKeysAndStick() {
		BluetoothDevice device = connectController();

		// menu and enter down (key byte 1 bits 4 and 6), stick x 0xC0 (+64 from the centre 128)
		notify(packet(0xC0, 0x80, 0x50, 0x00));
		assertTrue(activity.events.toString(), activity.events.contains("down " + name + " " + KeyEvent.KEYCODE_MENU));
		assertTrue(activity.events.toString(), activity.events.contains("down " + name + " " + KeyEvent.KEYCODE_ENTER));
		// the map's X axis -1..1 over the driver's -127..128
		assertTrue(activity.events.toString(), activity.events.contains("move " + name + " 0 " + (64f * 2f / 255f)));
		// y 0x40 is 64 below centre, giving -64 × 2 / 255 on axis 1, and key byte 1 at 0 releases
		// menu.
		notify(packet(0xC0, 0x40, 0x00, 0x00));
		assertTrue(activity.events.toString(), activity.events.contains("up " + name + " " + KeyEvent.KEYCODE_MENU));
		assertTrue(activity.events.toString(), activity.events.contains("move " + name + " 1 " + (-64f * 2f / 255f)));

		// The GATT disconnect alone must detach the controller; Disconnect is not called first.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		assertNotNull(activity.events.toString(), activity.first("detached " + name));
	}

	@Test
	public void keyBitsMenuEnterInByteEightBackInByteNine() {
		connectController();
		// every other bit of the two key bytes set: no key
		notify(packet(0x80, 0x80, ~0x50 & 0xFF, ~0x01 & 0xFF));
		// No key line appears, so the other bits of the two key bytes are ignored and a stick at
		// 0x80 adds no down.
		assertEquals(activity.events.toString(), null, activity.first("down "));

		// Each row gives key byte 1, key byte 2 and the key code expected for them.
		int[][] keys = {{0x10, 0, KeyEvent.KEYCODE_MENU}, {0x40, 0, KeyEvent.KEYCODE_ENTER}, {0, 0x01, KeyEvent.KEYCODE_BACK}};
		for (int[] key : keys) {
			activity.events.clear();
			notify(packet(0x80, 0x80, key[0], key[1]));
			// Sending the same packet again adds no second down, since a key held across packets
			// is reported once.
			notify(packet(0x80, 0x80, key[0], key[1]));
			// Both key bytes at 0 release the key.
			notify(packet(0x80, 0x80, 0, 0));
			// Exactly these two lines: a stick held at the centre 0x80 adds no move line.
			assertEquals("[down " + name + " " + key[2] + ", up " + name + " " + key[2] + "]", activity.events.toString());
		}
	}
}
