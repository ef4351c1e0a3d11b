/*
 * Gives the general HID gamepad handling the Bluetooth general device type, set in the
 * constructor.
 */
package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * 通用蓝牙手柄：a Bluetooth gamepad that the map names in no other entry (the map's "*" entry).
 */
public class ZenraliaBluetoothHID extends ZenraliaHIDGeneral {
	public ZenraliaBluetoothHID() {
		mDeviceType = DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL;
	}
}
