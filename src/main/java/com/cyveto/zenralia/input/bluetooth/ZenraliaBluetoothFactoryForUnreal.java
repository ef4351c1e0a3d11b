/*
 * Tracks bonded Bluetooth controllers and hands them to the input manager. StartScan sets
 * isScanning and registers a broadcast receiver once; Scan, while scanning, reports the adapter
 * state and tries every bonded device. The receiver turns adapter-state, ACL and bond broadcasts
 * into state updates or a FindJoyStickTask on its own Timer, which calls CreateDevice or
 * RemoveDevice and repeats while creation asks for a retry. CreateDevice looks up an input object
 * by name through the base factory and either queues it with the manager or connects it. StopScan
 * clears isScanning, which makes pending tasks stop, and unregisters the receiver.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZenraliaBluetoothFactoryForUnreal extends ZenraliaInputDeviceFactory {

    private static ZenraliaBluetoothFactoryForUnreal mFactory = null;

    /**
     * Lazy singleton without locking; the constructor also assigns mFactory itself.
     */
    public static ZenraliaBluetoothFactoryForUnreal getZenraliaBluetoothFactory() {
        if (mFactory == null) {
            mFactory = new ZenraliaBluetoothFactoryForUnreal();
        }
        return mFactory;
    }

    /**
     * Taken from ZenraliaInputManager when the singleton is built, and used for every state
     * change, connect and disconnect.
     */
    private ZenraliaInputManagerBaseClass mManager = null;

    private final String        CONNECTION = "bluetooth";

    private ZenraliaBluetoothFactoryForUnreal() {
        mFactory = this;
        mConnection = CONNECTION;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }

    /**
     * Last adapter state forwarded to the manager; it starts as STATE_OFF, so the first STATE_ON
     * from Scan or the receiver is passed on.
     */
    int mBluetoothState = BluetoothAdapter.STATE_OFF;
    /**
     * The manager is notified only when the state differs, so repeated STATE_ON reports from each
     * Scan call don't repeat the callback; synchronized keeps the compare and update together
     * across threads.
     */
    synchronized void setBluetoothState (int newState) {
        if (newState != mBluetoothState) {
            mBluetoothState = newState;
            mManager.onBluetoothAdapterStateChanged(mBluetoothState);
        }
    }

    /**
     * Set on registration and cleared on unregistration, so the receiver is registered at most
     * once between StartScan and StopScan.
     */
    boolean isRegisterJoyStickReceiver =false;
    /**
     * Set by StartScan and cleared by StopScan; while it is false Scan does nothing and every
     * FindJoyStickTask stops on its next run.
     */
    boolean isScanning = false;

    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void StartScan(Activity ctx) {

        isScanning = true;
        // A later StartScan while registered only sets isScanning again.
        if (!isRegisterJoyStickReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            ctx.registerReceiver(receiver, intentFilter);
            isRegisterJoyStickReceiver = true;
        }
    }

    @Override
    public void Scan() {
        // Scan ignores the result code, so a device that needs a retry is simply tried again on
        // the next Scan call.
        if (isScanning) {
            if (null != mAdapter) {
                if (mAdapter.isEnabled()) {
                    setBluetoothState(BluetoothAdapter.STATE_ON);

                    Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                    for (BluetoothDevice device : devices) {
                        if (null == devices)
                            continue;
                        CreateDevice(device);
                    }
                } else
                    setBluetoothState(BluetoothAdapter.STATE_OFF);
            }else{
                // With no adapter the call only fetches the default one; devices are tried on the
                // next Scan.
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
    }

    @Override
    public void StopScan (Activity ctx) {

        // Pending FindJoyStickTasks see this on their next run and cancel their timers without
        // touching the device.
        isScanning  = false;

        if (isRegisterJoyStickReceiver) {
            UnregisterJoyStickReceiver(ctx);
            isRegisterJoyStickReceiver = false;
        }
    }

    @Override
    public void ReconnectSpp(Activity ctx) {

    }

    /**
     * Checks the flag so unregisterReceiver, which throws for a receiver that isn't registered, is
     * only called after registration.
     */
    private void UnregisterJoyStickReceiver(Activity ctx) {
        if(isRegisterJoyStickReceiver) {
            ctx.unregisterReceiver(receiver);
            isRegisterJoyStickReceiver = false;
        }
    }

    /**
     * Runs on its own Timer. In add mode it retries CreateDevice while that returns
     * CREATE_PLEASE_RETRY, and in remove mode it calls RemoveDevice once. Example with the
     * receiver's schedule of 500 ms delay and 1000 ms period: a device that keeps needing a retry
     * is tried at 500, 1500 and 2500 ms, mTries drops from 3 to 0, and the timer is cancelled.
     */
    public class FindJoyStickTask extends TimerTask {

        private BluetoothDevice mDevice = null;
        private Timer mTimer = null;
        private boolean mIsAdd = true;
        /**
         * Number of add attempts allowed; any result other than CREATE_PLEASE_RETRY, CREATE_FAILED
         * included, ends the task at once.
         */
        private int mTries = 3;

        public FindJoyStickTask(Timer timer, BluetoothDevice device, boolean isAdd){
            mTimer = timer;
            mDevice = device;
            mIsAdd = isAdd;
        }

        @Override
        public void run() {
            try {
                if (isScanning) {
                    if (mIsAdd) {
                        if (CreateDevice(mDevice) == CREATE_PLEASE_RETRY)
                            mTries --;
                        else
                            mTries = 0;
                    } else {
                        RemoveDevice(mDevice);
                        mTries = 0;
                    }
                }else{
                    mTries = 0;
                }

            }catch(Exception e){
                // Any exception is logged and ends the task, so the timer does not keep firing.
                ZenraliaSDK.LogError(e.toString());
                mTries = 0;
            }

            // Cancel and purge stop further runs; clearing the fields drops the references to the
            // timer and device.
            if(mTries == 0) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mDevice = null;
            }
        }
    }

    /**
     * Each device action reads EXTRA_DEVICE and acts only when the device is bonded; adapter
     * changes go straight to setBluetoothState.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // A missing extra is treated as STATE_OFF.
                    int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action + " - new state" + newState);
                    setBluetoothState(newState);
                } break;
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
                    // Creation starts after 500 ms and repeats each second while CreateDevice asks
                    // for a retry.
                    if (connectState == BluetoothDevice.BOND_BONDED) {
                        Timer timer = new Timer();
                        timer.schedule(new FindJoyStickTask(timer, device, true), 500, 1000);
                    }
                }
                break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + connectState);
                    // BOND_BONDING and any other state are ignored; becoming bonded starts the
                    // same add task as an ACL connect.
                    switch (connectState) {
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_BONDED: {
                            Timer timer = new Timer();
                            timer.schedule(new FindJoyStickTask(timer, device, true), 500, 1000);
                        }
                    }
                }
                break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
                    // Removal runs immediately with no retry; a device that is no longer bonded is
                    // not removed through this path.
                    if (connectState == BluetoothDevice.BOND_BONDED) {
                        ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - RemoveDevice: " + device.getName() + device.getAddress());
                        Timer timer = new Timer();
                        timer.schedule(new FindJoyStickTask(timer, device, false), 0, 1000);
                    }
                }
                break;
                // ACTION_CLASS_CHANGED is not in the filter registered by StartScan, so this case
                // is not reached through that registration.
                case BluetoothDevice.ACTION_CLASS_CHANGED:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result codes of CreateDevice: FindJoyStickTask retries only on CREATE_PLEASE_RETRY, and Scan
     * ignores them.
     */
    protected static final int CREATE_OK = 0;
    protected static final int CREATE_FAILED = 1;
    protected static final int CREATE_PLEASE_RETRY = 2;

    /**
     * Connects an input object unless its unique key is already connected, which also counts as
     * CREATE_OK. The object is marked TYPE_PRIVATE and initialised with the name, key, connection
     * tag and BluetoothDevice. ZENRALIA3 and ZENRALIA4 types go to ReadyToConnect, so a later
     * CreateDevice for that key returns early through isInReadyToConnectList.
     */
    protected int CreateDevice(BluetoothDevice device, ZenraliaInputBase myDevice) {
        String key = ZenraliaInputDeviceHelper.getUniqueName(device);
        if (!IsConnected(key)) {
            myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
            myDevice.Init(device.getName(), key, CONNECTION, device);

            // device types 3 and 4 are queued instead of connected right away
            if (DeviceType.DEVICE_TYPE_ZENRALIA3 == myDevice.mDeviceType ||
                    DeviceType.DEVICE_TYPE_ZENRALIA4 == myDevice.mDeviceType) {
                mManager.ReadyToConnect(myDevice);
                return CREATE_OK;
            }

            // Other types connect now; a false from onConnect gives CREATE_FAILED, which ends a
            // FindJoyStickTask without further tries.
            return mManager.onConnect(myDevice) ? CREATE_OK: CREATE_FAILED;
        }
        return CREATE_OK;
    }

    /**
     * Lock shared by the Scan path and the timer tasks, so creation for a device never runs in two
     * threads at once.
     */
    Object objSyncCreateDevice = new Object();
    protected int CreateDevice(BluetoothDevice device) {
        synchronized (objSyncCreateDevice) {
            String name = device.getName();

            // A device already queued by the two-argument CreateDevice needs no further work.
            if (true == mManager.isInReadyToConnectList(ZenraliaInputDeviceHelper.getUniqueName(device)))
                return CREATE_OK;

            // No input object for this name gives a retry code, so a timer task tries it at most
            // twice more.
            ZenraliaInputBase myDevice = super.GetDevice(name);
            if (null == myDevice) {
                return CREATE_PLEASE_RETRY;
            }

            // Only TYPE_PRIVATE and TYPE_HID_FIRST are connected here; unbonded devices and every
            // other type end in CREATE_PLEASE_RETRY.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                if (myDevice.getType() == ZenraliaInputBase.TYPE_PRIVATE) {
                    return CreateDevice(device, myDevice);
                }

                // Input devices the system lists under the Bluetooth name; the list is used only
                // by the TYPE_HID check below.
                List<InputDevice> list = ZenraliaInputDeviceHelper.getInputDeviceList(name);
                if (myDevice.getType() == ZenraliaInputBase.TYPE_HID_FIRST) {
                    return CreateDevice(device, myDevice);
                } else if (myDevice.getType() == ZenraliaInputBase.TYPE_HID && 0 == list.size()) {
                    // With no input device under this name and mDeviceType 2, probe the listed HID
                    // names; exactly one match sets the Zenralia2 number to 1.
                    if (myDevice.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA2) {
                        String[] NameList = {"MTK BT HID", "Broadcom Bluetooth HID"};
                        for (String hidName : NameList) {
                            list = ZenraliaInputDeviceHelper.getInputDeviceList(hidName);
                            // Each name is checked on its own and the loop doesn't stop, so a
                            // single match on either name sets the number.
                            if (list.size() == 1)
                                ZenraliaSDK.NativeSetZenralia2Number(1);
                        }
                    }
                }
                return CREATE_PLEASE_RETRY;
            }
            return CREATE_PLEASE_RETRY;
        }
    }

    protected void RemoveDevice(BluetoothDevice device) {
        // Disconnects through the manager only when it reports the key as connected; otherwise the
        // single run of a remove task does nothing.
        String key = ZenraliaInputDeviceHelper.getUniqueName(device);
        if(mManager.IsConnected(key))
            mManager.onDisconnect(key);
    }

}
