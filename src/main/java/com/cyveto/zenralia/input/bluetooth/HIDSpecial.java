/*
 * Tags HID devices as DEVICE_TYPE_HID_SPECIAL and rewrites generic Bluetooth HID stack names
 * before handing initialisation to ZenraliaHIDGeneral.
 */
package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

public class HIDSpecial extends ZenraliaHIDGeneral {
    public HIDSpecial(){
        mDeviceType = DeviceType.DEVICE_TYPE_HID_SPECIAL;
    }
    /**
     * Names containing either of these HID stack names are registered as "VR-BOX". All other names
     * pass through unchanged.
     */
    public void Init(String deviceName, String UniqueName, String connection, Object objDevice){
        String [] NameList = {
                "MTK BT HID"
                ,"Broadcom Bluetooth HID"
        };
        boolean bVRBox = false;
        for(String name : NameList){
            // Case-sensitive substring match, so the stack name may appear anywhere in deviceName;
            // a null deviceName would throw here.
            if(deviceName.contains(name)){
                bVRBox = true;
                break;
            }
        }
        if(bVRBox){
            // Only the display name is replaced; the unique name, connection and device object
            // pass through unchanged.
            super.Init("VR-BOX", UniqueName, connection, objDevice);
        }
        else {
            super.Init(deviceName, UniqueName, connection, objDevice);
        }
    }


}
