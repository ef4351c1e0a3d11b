/*
 * Represents one input device: it keeps the device's names and connection string, a connection
 * state, and the key map, device config and axis translations looked up from the shared
 * ZenraliaInputConfig. Init stores the identity and must run before Connect, because Connect first
 * calls getConfig, which looks up by mConnection and mDeviceName. Connect and Disconnect each hold
 * the object's lock, call the subclass hook and set mState from its result. Subclasses supply
 * those hooks and the event dispatch.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

import java.util.ArrayList;

public abstract class ZenraliaInputBase {
    public static final int STATE_UNCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_ERROR = 2;

    /**
     * Connect and Disconnect set this: a failed connect gives STATE_UNCONNECTED, while a failed
     * disconnect gives STATE_ERROR.
     */
    public int mState = STATE_UNCONNECTED;

    /**
     * Picks the fixed config name used by getConfig; any other value makes getConfig look up
     * mDeviceName itself.
     */
    public int mDeviceType = DeviceType.DEVICE_TYPE_UNKNOW;
    public String mUniqueName = null;
    public String mDeviceName = null;
    public String mConnection = null;
    public static int ZENRALIA_PROTOCOL_NOW = 0;
    /**
     * Only TYPE_HID devices fall back to the "*" config when no named config matches.
     */
    public static final int TYPE_HID = 0;
    public static final int TYPE_HID_FIRST = 1;
    public static final int TYPE_PRIVATE = 2;

    public int HidID = -1;
    protected int mType = TYPE_HID;

    public int getType()
    {
        return mType;
    }

    public void setType(int Type)
    {
        mType = Type;
    }

    protected boolean mbIsDeviceConnect = false;

    protected ZenraliaInputManagerBaseClass mManager = null;
    protected String [] mDeviceNameArray;

    public void Init(String DeviceName, String UniqueName, String Connection, Object obj) {
        mUniqueName = UniqueName;
        mDeviceName = DeviceName;
        mConnection = Connection;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }

    public abstract boolean dispatchKeyEvent(KeyEvent event);
    public abstract boolean dispatchGenericMotionEvent(MotionEvent event);

    /**
     * The default reports every sample as not handled.
     */
    public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z){
        return false;
    }

    /**
     * Data of a device that reports over the net or through the MJ app; other devices ignore it.
     */
    public void onDeviceData(byte[] data) {
    }

    public void onDeviceData(MjControllerEvent mjControllerEvent) {
    }

    protected abstract void _initAxes();

    protected abstract boolean _Connect();

    public boolean Connect() {
        synchronized(this) {
            // The config is looked up again on every connect, so map files loaded since the last
            // connect take effect here.
            getConfig();
            if (_Connect()) {
                mState = STATE_CONNECTED;
                return true;
            } else {
                mState = STATE_UNCONNECTED;
                return false;
            }
        }
    }

    protected abstract boolean _Disconnect();

    public boolean Disconnect(){
        synchronized(this) {
            if (_Disconnect()) {
                mState = STATE_UNCONNECTED;
                return true;
            } else {
                mState = STATE_ERROR;
                return false;
            }
        }
    }

    /**
     * Reads mbIsDeviceConnect, not mState; Connect and Disconnect change only mState.
     */
    public boolean isConnected(){
        return mbIsDeviceConnect;
    }

    /**
     * Exact, case-sensitive match against mDeviceNameArray, which a subclass must fill before this
     * is called.
     */
    public boolean IsSupported(String szName) {
        for (String dev : mDeviceNameArray) {
            if (dev.equals(szName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These three are filled by getConfig on each Connect.
     */
    protected ZenraliaInputConfig.InputDeviceConfig mInputDeviceConfig = null;
    protected SparseIntArray mKeyMap = null;
    protected ArrayList<AxisTranslation> mAxisTranslationList = null;

    protected void getConfig() {
        ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
        // Example: DEVICE_TYPE_ZENRALIA3 over connection "BT" asks for the config whose device
        // list holds "Zenralia3" with connection "BT", but for the key map of the first config
        // listing "Zenralia3" whatever its connection, so the two can come from different entries.
        switch (mDeviceType) {
            case DeviceType.DEVICE_TYPE_ZENRALIA4:
                mInputDeviceConfig = config.getConfig("Zenralia4-A", mConnection);
                mKeyMap =  config.getKeyMap("Zenralia4-A");
                break;
            case DeviceType.DEVICE_TYPE_ZENRALIA3:
                mInputDeviceConfig = config.getConfig("Zenralia3", mConnection);
                mKeyMap = config.getKeyMap("Zenralia3");
                break;
            case DeviceType.DEVICE_TYPE_ZENRALIA2:
                mInputDeviceConfig = config.getConfig("Zenralia", mConnection);
                mKeyMap = config.getKeyMap("Zenralia");
                break;
            case DeviceType.DEVICE_TYPE_HID_SPECIAL:
                mInputDeviceConfig = config.getConfig("VR-BOX", mConnection);
                mKeyMap = config.getKeyMap("VR-BOX");
                break;
            case DeviceType.DEVICE_TYPE_ZENRALIA5:
                mInputDeviceConfig = config.getConfig("zenralia5_BL", mConnection);
                mKeyMap = config.getKeyMap("zenralia5_BL");
                break;
            default:
                mInputDeviceConfig = config.getConfig(mDeviceName, mConnection);
                mKeyMap = config.getKeyMap(mDeviceName);
                break;
        }

        // getKeyMap never returns null, so after the fallback mKeyMap is at worst empty; a non-HID
        // device with no match keeps a null config.
        if (mInputDeviceConfig == null) {
            if(mType == TYPE_HID) {
                mInputDeviceConfig = config.getConfig("*", mConnection);
                mKeyMap = config.getKeyMap("*");
            }
        }

        // Without a config, mAxisTranslationList keeps whatever an earlier Connect left, or stays
        // null.
        if (null != mInputDeviceConfig)
        {
            mAxisTranslationList = mInputDeviceConfig.getAxisTranslaotionList();
        }
    }
}
