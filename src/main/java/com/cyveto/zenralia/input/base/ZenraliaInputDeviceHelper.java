/*
 * Builds string keys for input and Bluetooth devices and lists the devices the system currently
 * reports, optionally only those with one exact name.
 */
package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Names input devices for the managers and factories, and lists the system's input devices.
 */
public class ZenraliaInputDeviceHelper {

	/**
	 * The device's name and its system id: distinct per device, stable while it is connected.
	 */
	public static String getUniqueName(InputDevice device)
	{
		// For example, a device named "Example Gamepad" with id 5 gives "Example Gamepad_5".
		return device.getName() + "_" + device.getId();
	}

	/**
	 * The device's name and its Bluetooth address.
	 */
	public static String getUniqueName(BluetoothDevice device)
	{
		return device.getName() + "_" + device.getAddress();
	}

	/**
	 * The system input devices whose name is exactly this one.
	 */
	public static List<InputDevice> getInputDeviceList(String name)
	{
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (InputDevice device : getAllInputDeviceList())
		{
			// Exact, case-sensitive match. A device without a name never matches, and a null
			// argument throws.
			if (name.equals(device.getName()))
				list.add(device);
		}
		return list;
	}

	public static List<InputDevice> getAllInputDeviceList()
	{
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (int id : InputDevice.getDeviceIds())
		{
			InputDevice device = InputDevice.getDevice(id);
			// An id whose device can no longer be looked up yields null and is left out.
			if (device != null)
				list.add(device);
		}
		return list;
	}
}
