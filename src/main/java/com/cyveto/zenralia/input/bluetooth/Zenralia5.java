package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

public class Zenralia5 extends ZenraliaHIDGeneral {
	

	/**
	 * Always type 6; Init registers under the name "Zenralia5", not the deviceName passed in.
	 */
	public Zenralia5() {
		mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA5;
	}

	@Override
	public void Init(String deviceName,String uniqueName,String connection,Object device) {
		super.Init("Zenralia5", uniqueName, connection, device);
	}

}
