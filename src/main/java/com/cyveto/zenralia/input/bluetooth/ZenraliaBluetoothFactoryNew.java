/*
 * Finds game controllers and connects them to mManager. The work starts from four places: the
 * bonded devices of the default Bluetooth adapter, Bluetooth broadcasts, system input-device add
 * and remove callbacks, and a periodic Zenralia 1 timer. StartScan registers the receiver and the
 * input listener, Scan reports the adapter state and runs _Scan, and StopScan cancels the timers
 * and unregisters both. GetDevice looks up each bonded device by name, and its device type picks a
 * path: the HID path matches a system InputDevice and calls onConnect, and the SPP path hands the
 * BluetoothDevice to ReadyToConnect or onConnect. Scans, timer tasks and SPP reconnects all lock
 * objSyncScan, while mSyncTimerScan guards the single pending connect timer.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ZenraliaBluetoothFactoryNew extends ZenraliaInputDeviceFactory implements InputManager.InputDeviceListener {
    private final static String TAG = ZenraliaBluetoothFactoryNew.class.getSimpleName();
    //Use the singleton pattern
    private static ZenraliaBluetoothFactoryNew mFactory = null;

    /**
     * Set by StartScan. isHaveUSBDevice and StopScan read it, and it stays null until StartScan
     * has run.
     */
    private Activity mActivity;

    /**
     * Taken once at construction; every connect, disconnect and adapter-state report in this class
     * goes through this manager.
     */
    private ZenraliaInputManagerBaseClass mManager = null;
    /**
     * Private so that instances come only from getZenraliaBluetoothFactory; mConnection is the
     * inherited connection name, set to "bluetooth".
     */
    private ZenraliaBluetoothFactoryNew() {
        mFactory = this;
        mConnection = CONNECTION;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }


    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static ZenraliaBluetoothFactoryNew getZenraliaBluetoothFactory() {
        if (mFactory == null) {
            mFactory = new ZenraliaBluetoothFactoryNew();
        }
        return mFactory;
    }

    /**
     * Passed as the connection name to every Init call in this class.
     */
    private final String CONNECTION = "bluetooth";
    // For the Zenralia 5 keyboard
    private final String ZENRALIA_5_KEYBOARD = "zenralia5_BL";

    //Bluetooth synchronization object
    private Object objSyncScan = new Object();

    // 1: HID and SPP, 2: HID, 3: SPP
    private int mScanProtocol = 1;

    /**
     * The one pending connect timer. While it is non-null, onBluetoothDeviceConnect drops new
     * connect events, and the task it runs clears it when done.
     */
    Timer mTimerScanOnBluetoothMsg = null;
    /**
     * Lock for mTimerScanOnBluetoothMsg only; the connect task takes it while already holding
     * objSyncScan.
     */
    Object mSyncTimerScan = new Object();
    /**
     * Written only by Scan; broadcast state changes go straight to the manager without updating
     * this field.
     */
    int mBluetoothState = BluetoothAdapter.STATE_ON;

    /**
     * Forwards the state without storing it; being synchronized on the factory keeps the reports
     * from the receiver and from Scan from overlapping.
     */
    synchronized void setBluetoothState(int newState) {
        mManager.onBluetoothAdapterStateChanged(newState);
    }

    //Only handle the class of input devices
    void onBluetoothDeviceConnect(BluetoothDevice device) {
        // Bonded devices of other major classes return here without any timer being created.
        if (device.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING)
            return;
        synchronized (this.mSyncTimerScan) {
            ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
            // While a task is pending, connect events for every device are dropped, including
            // other devices, and the pending task handles only its own device.
            if (this.mTimerScanOnBluetoothMsg != null)
                return;

            this.mTimerScanOnBluetoothMsg = new Timer();
            // Refreshed here, and ScanHIDandSpp recomputes it again when the task actually runs.
            mbIsMustUseSpp = TestIsMustUseSpp();
            // Protocol 1 waits 5 * 1000 = 5000 ms before connecting, and protocol 3 waits 500 ms.
            switch (this.mScanProtocol) {
                case 1:
                    mTimerScanOnBluetoothMsg.schedule(
                            new FindJoyStickTask(this.mTimerScanOnBluetoothMsg,
                                    device, true, mbIsMustUseSpp), 5 * 1000);

                    break;

                case 3:
                    //Quick response to the Zenralia5 keyboard
                    mTimerScanOnBluetoothMsg.schedule(
                            new FindJoyStickTask(this.mTimerScanOnBluetoothMsg,
                                    device, true, mbIsMustUseSpp), 500);
                    break;
            }
            ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
        }
    }

    //Adds or removes a Bluetooth device once the timer fires
    public class FindJoyStickTask extends TimerTask {

        /**
         * The device to add or remove; cleared after the single run.
         */
        private BluetoothDevice mDevice = null;
        /**
         * The timer that owns this task; cancelling it after the run also ends a repeating removal
         * schedule.
         */
        private Timer mTimer = null;
        /**
         * true runs ScanHIDandSpp, false runs RemoveDevice.
         */
        private boolean mIsAdd = true;//Add or delete used to mark this device


        /**
         * The timer passed in must be the one this task is scheduled on, because run cancels it.
         */
        public FindJoyStickTask(Timer timer, BluetoothDevice device, boolean isAdd, boolean bIsMustSpp) {
            this.mTimer = timer;
            this.mDevice = device;
            this.mIsAdd = isAdd;
        }

        @Override
        public void run() {
            ZenraliaSDK.LogTrace(TAG);
            //Locked, control bluetooth connection timer synchronization
            synchronized (objSyncScan) {
                ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
                // Exceptions from the scan or the removal are logged and swallowed, so the timer
                // cleanup below still runs.
                try {
                    if (this.mIsAdd) {
                        ZenraliaSDK.LogTrace(TAG + " FindJoyStickTask: " + mDevice.getName() + mDevice.getAddress());
                        ScanHIDandSpp(this.mDevice, this.mDevice.getName());
                    } else {
                        ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
                        RemoveDevice(this.mDevice);
                    }
                } catch (Exception e) {
                    ZenraliaSDK.LogError(e.toString());
                }

                // Cancelling the owning timer makes every task run once. A removal scheduled with
                // a 1000 ms period therefore does not repeat.
                mTimer.cancel();
                mTimer.purge();
                // The shared field is cleared only if it still holds this task's timer. Removal
                // timers are never stored there, and a newer connect timer created after StopScan
                // is left alone.
                synchronized (mSyncTimerScan) {
                    if (mTimerScanOnBluetoothMsg == mTimer)
                        mTimerScanOnBluetoothMsg = null;
                }
                // Drops the references so a finished task does not hold the device or the timer.
                mTimer = null;
                mDevice = null;
            }
            ZenraliaSDK.LogTrace(TAG);
        }
    }

    //Device removal
    protected void RemoveDevice(BluetoothDevice device) {
        ZenraliaSDK.LogTrace(TAG + " RemoveDevice:>>>>>" + device.getName() + device.getAddress());
        String uniquename = ZenraliaInputDeviceHelper.getUniqueName(device);//Get the uniquename
        if (mManager.IsConnected(uniquename)) {
            //Remove Device From List
            ZenraliaSDK.LogTrace(TAG + " Remove Device from list " + device.getName() + device.getAddress());
            mManager.onDisconnect(uniquename);
        }
        ZenraliaSDK.LogTrace(TAG + " RemoveDevice:<<<<<" + device.getName() + device.getAddress());
    }

    /**
     * Registered on the activity without a handler, so onReceive runs on the main thread; connects
     * and removals are handed to timers instead of running here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only a device that is now BONDED starts the connect timer; BONDING and NONE are
                // ignored.
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + connectState);
                    switch (connectState) {
                        case BluetoothDevice.BOND_BONDED:
                            ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + connectState);
                            onBluetoothDeviceConnect(device);
                            break;
                    }
                }
                break;
                // A missing extra counts as STATE_OFF. The new state is forwarded to the manager
                // without starting a scan.
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action + " - new state" + newState);
                    setBluetoothState(newState);
                }
                break;
                // Included in the intent filter, but no action is taken.
                case BluetoothDevice.ACTION_CLASS_CHANGED: {

                }
                break;
                // Only a bonded device starts the connect timer, through the same path as a
                // finished bond.
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
                    switch (connectState) {
                        case BluetoothDevice.BOND_BONDED:
                            onBluetoothDeviceConnect(device);
                            break;
                    }
                }
                break;
                // Both the disconnect request and the disconnect itself schedule a removal for
                // unbonded and bonded devices; BONDING is ignored.
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
                    switch (connectState) {
                        case BluetoothDevice.BOND_NONE:
                        case BluetoothDevice.BOND_BONDED:
                            ZenraliaSDK.LogTrace(TAG + " RemoveDevice: " + device.getName() + device.getAddress());
                            // Each removal gets its own timer rather than the shared one, so a
                            // pending connect neither blocks a removal nor is blocked by it. The
                            // delay is 0, and the 1000 ms period never repeats because the task
                            // cancels its timer.
                            Timer timer = new Timer();
                            timer.schedule(new FindJoyStickTask(timer, device, false, mbIsMustUseSpp), 0, 1000);
                            break;
                    }
                }
                break;
            }
        }
    };

    /**
     * Keeps registration to once per StartScan and lets StopScan know whether there is anything to
     * unregister.
     */
    boolean isRegisterJoyStickReceiver = false;

    private void RegisterJoyStickReceiver(Activity activity) {

        if (isRegisterJoyStickReceiver == false) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            // The receiver is tied to this activity, and StopScan unregisters it through
            // mActivity, the same object.
            activity.registerReceiver(receiver, intentFilter);
            isRegisterJoyStickReceiver = true;
        }
    }

    /**
     * Set to true in StartScan and to false in StopScan.
     */
    boolean isScanning = false;

    /**
     * Entry point for onInputDeviceAdded. It always returns true, including under protocol 3,
     * where no scan runs.
     */
    boolean ScanHID(int iID) {

        //Bluetooth synchronization
        synchronized (objSyncScan) {
            //With the SPP protocol, HID devices are not scanned
            if (3 == this.mScanProtocol) {
                return true;
            }
            // Refreshed under the lock so that the HID connect paths in _ScanHID see the current
            // set of input devices.
            mbIsMustUseSpp = TestIsMustUseSpp();
            _ScanHID(iID);
            return true;
        }
    }

    /**
     * Connects the system input device with this id if it has a joystick or gamepad source, or is
     * the Zenralia 5 keyboard, and mManager does not know it yet. Returns true only when onConnect
     * accepts it. The name zenralia5_BL selects Zenralia5; anything else becomes ZenraliaHIDGeneral.
     */
    boolean ScanHIDDevice(int iID) {
        // Walks the whole list and tests the sources before the id, so an iID whose device has
        // none of these sources is never connected.
        List<InputDevice> inputdeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();
        int sources = 0;
        for (InputDevice inputDevice : inputdeviceList) {
            if (inputDevice == null)
                continue;
            sources = inputDevice.getSources();

            // As in ScanOtherInputDevice, the only keyboard that passes is the Zenralia 5 keyboard.
            if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
                    ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                    ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD && ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) ||
                    ((sources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)) {
                // Ids are unique within the list, so a matching device that is already connected
                // ends the loop and returns false.
                if (inputDevice.getId() == iID) {
                    String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
                    //If you can not find device in this APP, create a HID device
                    if (!mManager.IsConnected(uniqueName)) {
                        // For the Zenralia 5 keyboard
                        boolean bIsZenralia5 = false;
                        if (ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) {
                            bIsZenralia5 = true;
                        }
                        ZenraliaInputBase myDevice = null;
                        if (bIsZenralia5) {
                            myDevice = new Zenralia5();
                        } else {
                            myDevice = new ZenraliaHIDGeneral();
                        }
                        // The object is filled before onConnect; if onConnect rejects it, the loop
                        // goes on and the method returns false.
                        myDevice.setType(ZenraliaInputBase.TYPE_HID);
                        myDevice.HidID = inputDevice.getId();
                        myDevice.Init(inputDevice.getName(), uniqueName, this.CONNECTION, inputDevice);
                        if (mManager.onConnect(myDevice)) {
                            ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniqueName);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Names not found by GetDevice fall back to ZenraliaBluetoothHID, and the type of the resulting
     * object picks the path. Type 1 has no case here and returns false; it is connected only
     * through ScanZenralia1. Types 3 and 4 take the HID path only, whatever mScanProtocol is.
     */
    boolean ScanHIDDevice(BluetoothDevice bluetoothDevice) {
        // Called by _ScanHID for each bonded peripheral; a null device returns false.
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        boolean bRet = false;
        if (null == bluetoothDevice) {
            ZenraliaSDK.LogTrace(TAG + "<<<<<<<null == bluetoothDevice");
            return bRet;
        }

        // A null result means the name is not a configured device and leads to the fallback below.
        ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());// Device in INI

        if (myDevice == null) {
            myDevice = new ZenraliaBluetoothHID(); //北通设备和其它通用设备 直接搜HID Device
        }

        // A type with no case here leaves bRet false.
        switch (myDevice.mDeviceType) {
            case DeviceType.DEVICE_TYPE_ZENRALIA2:
                ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_ZENRALIA2");
                bRet = ConnectZenralia2(myDevice, bluetoothDevice);
                break;

            case DeviceType.DEVICE_TYPE_ZENRALIA3:
            case DeviceType.DEVICE_TYPE_ZENRALIA4:
                ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_ZENRALIA3 or DEVICE_TYPE_ZENRALIA4");
                bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
                break;
            case DeviceType.DEVICE_TYPE_HID_SPECIAL:
                ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_HID_SPECIAL");
                bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
                break;

            case DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL:
                ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_BLUETOOTH_GENERAL");
                bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
                break;
        }
        return bRet;
    }

    /**
     * Used by ReconnectSpp. An unknown name returns false instead of falling back, and only types
     * 3 and 4 have a path, ConnectZenralia3and4Spp, whatever mScanProtocol and mbIsMustUseSpp are.
     */
    boolean ScanSpp(BluetoothDevice bluetoothDevice) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        boolean bRet = false;
        if (null == bluetoothDevice) {
            ZenraliaSDK.LogTrace(TAG + ">>>>>>>>null == bluetoothDevice");
            return bRet;
        }

        ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());
        if (myDevice == null) {
            ZenraliaSDK.LogTrace(TAG + ">>>>>>>>myDevice == null");
            return bRet;
        }

        switch (myDevice.mDeviceType) {
            case DeviceType.DEVICE_TYPE_ZENRALIA3:
            case DeviceType.DEVICE_TYPE_ZENRALIA4:
                bRet = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
                break;
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<");
        return bRet;
    }

    //Connect through the system's generic Bluetooth HID input device
    boolean ConnectZenraliaOnSpecial(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        List<InputDevice> inputdeviceList = null;
        // Tries the names in array order. A name is used only when exactly one input device
        // carries it; zero or several devices move on to the next name.
        for (String hidName : this.badBluetoothNameList) {
            inputdeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(hidName);
            if (inputdeviceList.size() == 1) {
                String uniquename = ZenraliaInputDeviceHelper.getUniqueName(inputdeviceList.get(0));
                // Already connected counts as success, so repeated scans do not connect the
                // generic device twice.
                if (mManager.IsConnected(uniquename)) {
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.IsConnected true");
                    return true;
                }
                myDevice.setType(ZenraliaInputBase.TYPE_HID);
                myDevice.HidID = inputdeviceList.get(0).getId();
                myDevice.Init(inputdeviceList.get(0).getName(), uniquename, this.CONNECTION, inputdeviceList.get(0));
                // If onConnect rejects the device, the next generic name is tried.
                if (mManager.onConnect(myDevice)) {
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniquename);
                    return true;
                }
            }
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
        return false;
    }

    /**
     * Matches system input devices by the Bluetooth name. Only the first non-null entry decides:
     * already connected, or accepted by onConnect, gives true; rejected gives false; later entries
     * are never tried. An empty list gives false.
     */
    boolean ConnectZenraliaHID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        List<InputDevice> inputdeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(bluetoothDevice.getName());

        for (InputDevice inputDevice : inputdeviceList) {
            if (inputDevice == null)
                continue;

            String uniquename = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
            ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + uniquename);
            // Uses the inherited factory IsConnected, while most other paths here ask
            // mManager.IsConnected.
            if (IsConnected(uniquename) == false) {
                ZenraliaSDK.LogTrace(TAG + " device:" + uniquename + "not in the list");
                myDevice.setType(ZenraliaInputBase.TYPE_HID);
                myDevice.HidID = inputDevice.getId();
                myDevice.Init(inputDevice.getName(), uniquename, this.CONNECTION, inputDevice);
                if (mManager.onConnect(myDevice)) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<");
        return false;
    }


    boolean ConnectZenralia3and4HID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        boolean bRet = false;
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        // The same choice as ConnectDeviceHID, with traces added.
        if (mbIsMustUseSpp) {
            ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp);
            bRet = ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
        } else {
            ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp);
            bRet = ConnectZenraliaHID(myDevice, bluetoothDevice);
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
        return bRet;
    }

    /**
     * The SPP path sets TYPE_PRIVATE and goes through ReadyToConnect rather than onConnect. It returns
     * true even when the device was already connected.
     */
    boolean ConnectZenralia3and4Spp(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        //Can directly through the device to construct a unique name
        String uniquename = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
        ZenraliaSDK.LogTrace(TAG + " unique name is " + uniquename);
        if (IsConnected(uniquename) == false) {

            // Init receives the BluetoothDevice itself rather than an InputDevice, and
            // ReadyToConnect takes over the connection from here.
            myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
            myDevice.Init(bluetoothDevice.getName(), uniquename, this.CONNECTION, bluetoothDevice);
            mManager.ReadyToConnect(myDevice);
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
        return true;
    }

    /**
     * Protocol 1 tries HID and then SPP, and because the SPP path always returns true, protocol 1
     * always returns true. Protocol 2 is HID only, protocol 3 is SPP only, and any other value
     * returns false.
     */
    boolean ConnectZenralia3and4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        boolean bRet = false;
        switch (this.mScanProtocol) {
            case 1:
                bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
                if (bRet)
                    return bRet;
                return ConnectZenralia3and4Spp(myDevice, bluetoothDevice);

            case 2:
                return ConnectZenralia3and4HID(myDevice, bluetoothDevice);

            case 3:
                return ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
        }
        return false;
    }

    /**
     * ConnectZenralia3 and ConnectZenralia4 make the same call; the distinction between the two
     * types ends at the switch in ScanHIDandSpp.
     */
    boolean ConnectZenralia3(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        return ConnectZenralia3and4(myDevice, bluetoothDevice);
    }

    boolean ConnectZenralia4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        return ConnectZenralia3and4(myDevice, bluetoothDevice);
    }

    //Shared HID connection path for Zenralia 2, special HID and general Bluetooth devices
    boolean ConnectDeviceHID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        // When a generic system HID name is present, the device is matched through that generic
        // input device instead of by its own Bluetooth name.
        if (mbIsMustUseSpp) {
            return ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
        } else {
            return ConnectZenraliaHID(myDevice, bluetoothDevice);
        }
    }

    boolean ConnectZenralia2(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        return ConnectDeviceHID(myDevice, bluetoothDevice);
    }

    boolean ConnectHIDSpecial(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        return ConnectDeviceHID(myDevice, bluetoothDevice);
    }

    boolean ConnectHIDBluetoothGeneral(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        return ConnectDeviceHID(myDevice, bluetoothDevice);
    }

    /**
     * Sets TYPE_PRIVATE and ignores the result of onConnect. It always returns true.
     */
    boolean ConnectZenralia1(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        String uniquename = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
        ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + uniquename);
        // FindZenralia1Task reaches this every 5000 ms. Once IsConnected reports the name, later
        // runs do nothing.
        if (IsConnected(uniquename) == false) {
            ZenraliaSDK.LogTrace(TAG + " device:" + uniquename + "not in the list");
            myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
            myDevice.Init(bluetoothDevice.getName(), uniquename, this.CONNECTION, bluetoothDevice);
            mManager.onConnect(myDevice);
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
        return true;
    }

    //Generic system Bluetooth HID device names
    final String[] badBluetoothNameList = new String[]
            {
                    "MTK BT HID",
                    "Broadcom Bluetooth HID"
            };

    /**
     * Returns true as soon as any current input device has exactly, and case-sensitively, one of
     * the names in badBluetoothNameList. It loops over names, then over ids, so with 2 names and N
     * devices it makes at most 2 × N getDevice calls.
     */
    boolean TestIsMustUseSpp() {
        int[] deviceIds = InputDevice.getDeviceIds();//Gets the system who all the input devices
        //	Only need to judge whether there is a bad name in the list of bluetooth
        for (String hidName : this.badBluetoothNameList) {
            for (int i = 0; i < deviceIds.length; i++) {
                // getDevice returns null for an id that has gone away since getDeviceIds, so the
                // null check is needed.
                InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);//Get the device based on the ID
                if (null != inputDevice) {
                    if (inputDevice.getName().equals(hidName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Read by the HID connect paths. onBluetoothDeviceConnect, ScanHID and ScanHIDandSpp refresh
     * it; ScanHIDDevice(BluetoothDevice) reads the last refreshed value.
     */
    boolean mbIsMustUseSpp = false;

    /**
     * Shared by the connect timer task and _Scan. deviceName is the key for GetDevice, and both
     * callers pass device.getName().
     */
    boolean ScanHIDandSpp(BluetoothDevice bluetoothDevice, String deviceName) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        boolean bRet = false;
        // Recomputed on every call, because an input device may have appeared after the timer was
        // scheduled.
        mbIsMustUseSpp = TestIsMustUseSpp();
        ZenraliaInputBase myDevice = super.GetDevice(deviceName);// Device in INI

        if (myDevice == null) {
            myDevice = new ZenraliaBluetoothHID(); //	北通设备和其它通用设备 直接搜HID Device
        }

        // Type 1 has no case and returns false. Types 3 and 4 follow mScanProtocol through
        // ConnectZenralia3and4.
        switch (myDevice.mDeviceType) {
            case DeviceType.DEVICE_TYPE_ZENRALIA2:
                ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA2");
                bRet = ConnectZenralia2(myDevice, bluetoothDevice);
                break;

            case DeviceType.DEVICE_TYPE_ZENRALIA3:
                ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA3");
                bRet = ConnectZenralia3(myDevice, bluetoothDevice);
                break;

            case DeviceType.DEVICE_TYPE_ZENRALIA4:
                ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA4");
                bRet = ConnectZenralia4(myDevice, bluetoothDevice);
                break;
            case DeviceType.DEVICE_TYPE_HID_SPECIAL:
                ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_HID_SPECIAL");
                bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
                break;

            case DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL:
                ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_BLUETOOTH_GENERAL");
                bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
                break;
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
        return bRet;
    }

    /**
     * Only configured names of type Zenralia 1 pass; anything else returns false without touching
     * the manager.
     */
    boolean _ScanZenralia1(BluetoothDevice bluetoothDevice) {
        ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());// Device in INI
        if (myDevice == null) {
            return false;
        }
        if (myDevice.mDeviceType != DeviceType.DEVICE_TYPE_ZENRALIA1) {
            return false;
        }
        return ConnectZenralia1(myDevice, bluetoothDevice);
    }


    /**
     * With a null adapter this run only fetches the default adapter, so the bonded scan waits for
     * the next run 5000 ms later. A disabled adapter does nothing.
     */
    void ScanZenralia1() {
        if (mAdapter != null) {
            if (mAdapter.isEnabled()) {
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();

                for (BluetoothDevice device : devices) {
                    if (null == devices)
                        continue;
                    _ScanZenralia1(device);
                }
            }
        } else {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }

    /**
     * Created lazily by _Scan; StopScan cancels it and clears it.
     */
    Timer mTimerFindZenralia1 = null;

    /*
    * 判断USB State 用于设置界面显示
    * Judgment USB State For the setting interface to display
    * */
    private boolean isHaveUSBDevice() {
        // Any failure, including a missing activity, is reported as no USB device.
        try {
            Context c = mActivity;
            if (c == null) {
                return false;
            }
            UsbManager usbManager = (UsbManager) c.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> devlist = usbManager.getDeviceList();
            // True when at least one USB device of any kind is attached.
            return devlist.size() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    //Don't assume that the BluetoothDevice is a spp or HID device, judging the specific type within the interior interface
    public void _Scan() {
        // Runs under objSyncScan, taken by Scan.
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        // With a null adapter only the adapter is fetched, so bonded devices wait for the next
        // Scan call, while ScanOtherInputDevice and the Zenralia 1 timer still run.
        if (mAdapter != null) {
            if (mAdapter.isEnabled()) {
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();

                for (BluetoothDevice device : devices) {
                    if (null == devices)
                        continue;

                    //Only peripheral devices are handled
                    int deviceclass = device.getBluetoothClass().getMajorDeviceClass();
                    // Same class filter as onBluetoothDeviceConnect, so the same devices are
                    // handled on scan and on connect events.
                    if (deviceclass != BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING)
                        continue;

                    String deviceName = device.getName();
                    ZenraliaSDK.LogTrace(TAG + " _Scan Device:" + deviceName + "  " + deviceclass);
                    // Writes to logcat in addition to the SDK trace.
                    Log.e(TAG, " _Scan Device:" + deviceName + "  " + device.getBluetoothClass().getMajorDeviceClass());
                    ScanHIDandSpp(device, deviceName);
                }
            }
        } else {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Also connects qualifying system input devices that did not come through a bonded-device
        // lookup.
        ScanOtherInputDevice();

        // The timer is reused, and each call adds one more FindZenralia1Task. The first run comes
        // after 500 ms, then one every 5000 ms, and StopScan cancels every task on it.
        if (mTimerFindZenralia1 == null) {
            mTimerFindZenralia1 = new Timer();
        }
        //Start a look every 5 seconds.
        mTimerFindZenralia1.schedule(new FindZenralia1Task(), 500, 5 * 1000);
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
    }

    String[] getUselessInputDeviceNames() {
        // Each element of the JSON array becomes its string form; for example ["pad"] gives
        // {"pad"}. Any exception while parsing returns null, which ScanOtherInputDevice treats as
        // no exclusions.
        String strJson = ZenraliaSDK.GetEliminateBuiltin();
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            String[] ret = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                ret[i] = jsonArray.get(i).toString();
            }
            return ret;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Connects joystick and gamepad devices plus the Zenralia 5 keyboard, and skips all other
     * keyboards. It also skips any device whose name contains one of the excluded names.
     */
    void ScanOtherInputDevice() {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        List<InputDevice> inputdeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();

        int sources = 0;
        boolean bIsZenralia5 = false; // Whether the zenralia 5, if True,  ZenraliaInputType=02,else, ZenraliaInputType=0
        String[] uselessInputdeviceNames = getUselessInputDeviceNames();

        for (InputDevice inputDevice : inputdeviceList) {
            if (inputDevice == null)
                continue;

            // Reset for each device so that the flag set for one keyboard does not carry over to
            // the next device.
            bIsZenralia5 = false;
            sources = inputDevice.getSources();
            // Joystick, gamepad and joystick-class sources pass as they are, a keyboard passes
            // only under the Zenralia 5 name, and every other device is skipped.
            if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
                    ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                    ((sources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)) {

                //do nothing
            } else if ((ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) &&
                    ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)) {
                bIsZenralia5 = true;
            } else
                continue;

            // For the Zenralia 5 keyboard
            if (ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) {
                // A device with joystick sources and the Zenralia 5 name also becomes Zenralia5.
                bIsZenralia5 = true;
            }

            boolean bisUseless = false;
            if (uselessInputdeviceNames != null) {
                for (String inputDeviceName : uselessInputdeviceNames) {
                    // This is a substring test: an excluded name "pad" drops every device whose
                    // name contains "pad", such as "Gamepad X".
                    if (inputDevice.getName().contains(inputDeviceName)) {
                        bisUseless = true;
                        break;
                    }
                }
                if (true == bisUseless)
                    continue;
            }

            String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
            //If you can not find device in this APP, create a HID device
            if (!mManager.IsConnected(uniqueName)) {
                ZenraliaInputBase myDevice = null;
                if (bIsZenralia5) {
                    myDevice = new Zenralia5();

                } else {
                    myDevice = new ZenraliaHIDGeneral();
                }
                myDevice.setType(ZenraliaInputBase.TYPE_HID);
                myDevice.HidID = inputDevice.getId();
                myDevice.Init(inputDevice.getName(), uniqueName, this.CONNECTION, inputDevice);
                // A rejection is not retried here; the next Scan call or input-device add event
                // tries again.
                if (mManager.onConnect(myDevice)) {
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniqueName);
                }
            }
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
    }

    //Timer task that periodically searches the bonded devices for Zenralia 1
    public class FindZenralia1Task extends TimerTask {
        @Override
        public void run() {
            //Bluetooth synchronization
            synchronized (objSyncScan) {
                // Exceptions are logged because an uncaught exception would end the Timer thread
                // and stop all later runs.
                try {
                    ScanZenralia1();
                } catch (Exception e) {
                    ZenraliaSDK.LogError(e.toString());
                }
            }
        }
    }

    /**
     * Only the result for the last bonded peripheral is kept in bIsFound. For example, if A
     * connects and then B fails, the search by iID still runs.
     */
    public void _ScanHID(int iID) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        //Searching for the HID device
        boolean bIsFound = false;
        if (mAdapter != null) {
            if (mAdapter.isEnabled()) {
                Set<BluetoothDevice> devices = mAdapter.getBondedDevices();

                for (BluetoothDevice device : devices) {
                    if (null == devices)
                        continue;

                    //Only peripheral devices are handled
                    int deviceclass = device.getBluetoothClass().getMajorDeviceClass();
                    if (deviceclass != BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING)
                        continue;

                    ZenraliaSDK.LogTrace(TAG + " BluetoothDevice:" + device.getName());
                    bIsFound = ScanHIDDevice(device);
                }
            }
        } else {
            // A null adapter is only fetched here; the search by id below still runs.
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            ZenraliaSDK.LogTrace(TAG + " mAdapter = null");
        }

        if (false == bIsFound) {
            ScanHIDDevice(iID);
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
    }

    /**
     * The default adapter at construction; it is null on hardware without Bluetooth, and the scans
     * then fetch it again instead of scanning.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    //Search to which the Zenralia equipment, and then connect to the device
    @Override
    public void Scan() {
        // The adapter state is pushed to the manager before scanning, so the manager sees the
        // current state first; without an adapter it is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothState = (adapter != null) ? adapter.getState() : BluetoothAdapter.STATE_OFF;
        // The state is only forwarded; this is the one place where mBluetoothState is stored.
        setBluetoothState(mBluetoothState);
        // Holding objSyncScan keeps _Scan from running at the same time as the timer tasks and
        // ReconnectSpp.
        synchronized (objSyncScan) {
            _Scan();
        }
    }

    //Register the receiver and the input device listener
    @Override
    public void StartScan(Activity activity) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        isScanning = true;
        mActivity = activity;

        // Registration failures are logged rather than thrown, so StartScan returns normally with
        // isScanning already true.
        try {
            RegisterJoyStickReceiver(mActivity);

            InputManager inputManager = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
            // With a null handler, listener callbacks are posted on the looper of the thread that
            // calls StartScan.
            if (inputManager != null) {
                // register my Listener. The second parameter (handler) is null;
                inputManager.registerInputDeviceListener(this, null);
            }
        } catch (Exception e) {
            ZenraliaSDK.LogError(TAG + " " + e.toString());
        }
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }


    //Release timers, the receiver and the input device listener
    @Override
    public void StopScan(Activity activity) {
        //Release timer
        synchronized (mSyncTimerScan) {
            // Cancels a connect task that has not started yet. A task that is already running
            // finishes, and its equality check then leaves this field alone.
            if (mTimerScanOnBluetoothMsg != null) {
                mTimerScanOnBluetoothMsg.cancel();
                mTimerScanOnBluetoothMsg.purge();
                mTimerScanOnBluetoothMsg = null;
            }
        }
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        //Stop the periodic Zenralia 1 search
        if (mTimerFindZenralia1 != null) {
            // Stops every FindZenralia1Task added by earlier Scan calls; the next _Scan creates a
            // fresh timer.
            mTimerFindZenralia1.cancel();
            mTimerFindZenralia1.purge();
            mTimerFindZenralia1 = null;
        }


        isScanning = false;

        // Unregisters through mActivity, the activity given to StartScan, and not through the
        // activity argument.
        if (isRegisterJoyStickReceiver) {
            UnregisterJoyStickReceiver(mActivity);
            isRegisterJoyStickReceiver = false;
        }

        // mActivity is null only if StartScan never ran, and then no listener was registered.
        if (mActivity != null) {
            InputManager inputManager = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
            if (inputManager != null) {
                // unregister my Listener
                inputManager.unregisterInputDeviceListener(this);
            }
        }

        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }

    private void UnregisterJoyStickReceiver(Activity activity) {
        if (isRegisterJoyStickReceiver == true) {
            try {
                // unregisterReceiver throws for a receiver that is not registered; the exception
                // is swallowed and the flag stays true.
                activity.unregisterReceiver(receiver);
                isRegisterJoyStickReceiver = false;
            } catch (Exception e) {

            }
        }
    }

    //Remove HID
    void RemoveHIDDevice(int deviceID) {
        // Disconnects by input-device id through the int overload of onDisconnect, unlike
        // RemoveDevice, which uses a unique name.
        mManager.onDisconnect(deviceID);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        Log.d(TAG, "onInputDeviceAdded" + deviceId);
        ZenraliaSDK.LogTrace("onInputDeviceAdded id:" + deviceId);
        // Every added input device triggers a full HID scan; devices without matching sources are
        // skipped by the filters in the scan paths.
        ScanHID(deviceId);
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        // Changes are only logged; no connect or disconnect follows.
        Log.d(TAG, "onInputDeviceChanged" + deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        Log.d(TAG, "onInputDeviceRemoved" + deviceId);
        ZenraliaSDK.LogTrace("onInputDeviceRemoved id:" + deviceId);
        // Removes by id alone, so every device connected with this HidID is covered, whatever its
        // name.
        RemoveHIDDevice(deviceId);
        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }


    @Override
    public void ReconnectSpp(Activity activity) {
        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        //Bluetooth synchronization
        synchronized (objSyncScan) {
            if (mAdapter != null) {
                if (mAdapter.isEnabled()) {
                    Set<BluetoothDevice> devices = mAdapter.getBondedDevices();

                    for (BluetoothDevice device : devices) {
                        if (null == devices)
                            continue;

                        // Each bonded device of type 3 or 4 is offered to the SPP path again.
                        ScanSpp(device);
                    }
                }
            } else {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
        }
    }


}
