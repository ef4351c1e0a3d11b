/*
 * Discovers Bluetooth Low Energy controllers and turns matching ones into input objects. StartScan
 * must run first: it stores the activity as context and fetches the BluetoothManager and its
 * adapter. Scan then uses that adapter to start an LE scan with this object as the callback. Each
 * reported device is handled once per scan session through the mLeDevices list, its name is
 * checked against SupportLeNameList, and matches go to CreateDevice. StopScan clears that list so
 * the same devices can be reported again in a later session.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.ArrayList;

public class ZenraliaBluetoothFactoryBLE extends ZenraliaInputDeviceFactory implements BluetoothAdapter.LeScanCallback{
    private static final String 			TAG = ZenraliaBluetoothFactoryBLE.class.getSimpleName();
    /**
     * Taken from ZenraliaInputManager when the singleton is built and never reassigned, so it
     * stays the manager that was current at first access.
     */
    private ZenraliaInputManagerBaseClass	mManager = null;
    private Context mContext;

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public Context getmContext() {
        return mContext;
    }

    private final String[] SupportLeNameList = { "Zenralia5", "Zenralia4","" };
    private final String                CONNECTION = "bluetoothBLE";

    private static ZenraliaBluetoothFactoryBLE mFactory = null;

    /**
     * Lazy singleton without locking; the constructor also assigns mFactory itself.
     */
    public static ZenraliaBluetoothFactoryBLE getZenraliaBluetoothFactory() {
        if (mFactory == null) {
            mFactory = new ZenraliaBluetoothFactoryBLE();
        }
        return mFactory;
    }

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private ArrayList<BluetoothDevice> mLeDevices=new ArrayList<BluetoothDevice>();

    private boolean									mbisStart=false;

    private ZenraliaBluetoothFactoryBLE() {
        mFactory  = this;
        // mConnection is inherited from ZenraliaInputDeviceFactory; the same tag is passed to Init
        // for every device this factory creates.
        mConnection = CONNECTION;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }

    @Override
    public void StartScan(Activity ctx) {
        mContext = ctx;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }
        // The adapter is fetched again on every call, while the manager is cached after the first
        // successful lookup.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }
    }

    @Override
    public void ReconnectSpp(Activity ctx) {

    }

    /**
     * Only a device whose name equals the second list entry (Zenralia4) gets an input object; any
     * other name returns without creating one.
     */
    void CreateDevice(BluetoothDevice device)
    {
        ZenraliaBLE inputdevice = null;
        synchronized (this)
        {
            if(SupportLeNameList[1].compareTo(device.getName()) == 0)
            {
                inputdevice = new Zenralia4BLE();
            }
        }
        if(inputdevice==null)
        {
            return;
        }

        // The key comes from ZenraliaInputDeviceHelper.getUniqueName and goes to Init with the
        // name and connection tag; the input object is passed as its own last argument.
        String key = ZenraliaInputDeviceHelper.getUniqueName(device);
        inputdevice.Init(device.getName(),key,CONNECTION,inputdevice);
        inputdevice.setBluetoothDevice(device);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        String devName = device.getName();
        if(devName==null)
            return;
        // An LE scan can report the same device many times, so only the first report is processed
        // until StopScan clears the list.
        if(mLeDevices.contains(device)==true)
            return;
        mLeDevices.add(device);

        // The list entries are distinct, so a name matches at most one entry and CreateDevice runs
        // at most once per device.
        for (String name : SupportLeNameList)
        {
            if(devName.compareTo(name) == 0)
            {
                CreateDevice(device);
            }
        }
    }

    @Override
    public void Scan() {
        ZenraliaSDK.LogTrace(TAG);
        // Requires StartScan to have set mBluetoothAdapter; the flag tells StopScan that a scan
        // was started.
        mBluetoothAdapter.startLeScan(this);
        mbisStart = true;
    }

    @Override
    public void StopScan(Activity act) {
        mLeDevices.clear();
        // stopLeScan is called only once Scan has set mbisStart.
        if(mbisStart == true) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

}
