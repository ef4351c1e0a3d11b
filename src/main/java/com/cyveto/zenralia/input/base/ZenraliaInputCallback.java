package com.cyveto.zenralia.input.base;

/**
 * Receives input and device events, each tagged with the device's name. The two onZenraliaMove
 * overloads carry either a three-axis sample or a single value.
 */
public interface ZenraliaInputCallback {
    /**
     * is called when a key is down.
     */
    boolean onZenraliaKeyDown(String DeviceName, int keyCode);

    /**
     * is called when a key is up.
     */
    boolean onZenraliaKeyUp(String DeviceName, int keyCode);

    /**
     * is called when a key is long pressed.
     */
    boolean onZenraliaKeyLongPress(String DeviceName, int keyCode);

    /**
     * is called when an axis is triggered.
     */
    boolean onZenraliaMove(String DeviceName, int AxisID, float x, float y, float z);

    /**
     * is called when an axis is triggered.
     */
    boolean  onZenraliaMove(String DeviceName,int AxisID,float z);
    /**
     * is called when a device is attached.
     */
    void onZenraliaDeviceAttached(String DeviceName);

    /**
     * is called when a device is detached.
     */
    void onZenraliaDeviceDetached(String DeviceName);

    /**
     * is called when the bluetooth adapter state is changed.
     */
    void onBluetoothAdapterStateChanged(int nState);

    /**
     * is called when the touchpad is touched or released.
     */
    void onTouchPadStatusChange(String DeviceName, boolean bisTouched);

    /**
     * is called when the touch position on the touchpad changes, x and y from 0 to 1.
     */
    void onTouchPadPos(String DeviceName, float x, float y);
}
