/*
 * Backend for the Unreal type. Instead of calling back into an Activity, it sends key and axis
 * events to the static ZenraliaSDK.OnKeyEvent and OnAxisEvent. Connect parses meta data, loads the
 * Unreal key map, configures the factories and starts their scans. It also starts one Timer that
 * rescans every factory and polls for dropped devices. Disconnect stops that timer under
 * mTimerSync, stops the factory scans, disconnects each device in deviceList and clears the stored
 * Activity and callback. Unlike the Normal backend, Connect here takes no objSyncIsConnect lock
 * and does not refuse a repeat call.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryForUnreal;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZenraliaInputManagerForUnreal  extends ZenraliaInputManagerBaseClass {

	@Override
	public synchronized boolean setCallback(Activity activity) {
		return true;
	}
	
	
	@Override
	protected boolean Connect(Activity activity) {	
	
		// Stored so Connect() can hand it to each factory's StartScan.
		mInitActivity = activity;
		Connect();
		return true;
	}
	
	
	@Override
	public void AddProtocal(String strProtocol) {
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol)){
			// Only Bluetooth gets an Unreal-specific factory; BLE and OverNet share the singletons
			// the Normal backend uses.
			AddDeviceFactory(ZenraliaBluetoothFactoryForUnreal.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:"+strProtocol);
		}
		else if(ZenraliaInputManager.Protocol_OverNet.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
		}
	}
	
	@Override
	public void RemoveProtocal(String strProtocol) {
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol)){
			RemoveDeviceFactory(ZenraliaBluetoothFactoryForUnreal.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:"+strProtocol);
		}
		else if(ZenraliaInputManager.Protocol_OverNet.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
		}
	}
	
	@Override
	public void Connect(Activity activity, String configFileName)
	{
		// Meta data is parsed before the flag is set, so when input is disabled mbIsConnect stays
		// false here, unlike in the Normal backend.
		ParseMetaData(activity);
		if (false == isEnableInputManager) {
			return;
		}
		
		// No check of mbIsConnect, so a repeat call reloads the map, reconfigures the factories
		// and restarts scans; the timer is still created only once.
		mbIsConnect = true;
		mInitActivity = activity;
		super.loadConfigFile(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_UNREAL);
		
        //set factory scan protocol
        for (ZenraliaInputDeviceFactory factory : mFactoryList) {
		    factory.ConfigFactory();
        }
		
		Connect(activity);
	}
	
	@Override
	protected synchronized void Scan() {
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.Scan();
		}
		// 轮询是否设备已经断开
		ScanDisconnetDevices();
	}
	
	// 自动扫描
	@Override
	public void Connect()
	{
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			// StartScan runs on every Connect call, even when the timer already exists.
			factory.StartScan(mInitActivity);
		}
		synchronized (mTimerSync) {
			// The null check keeps one timer alive at a time.
			if (mTimer == null) {
				mTimer = new Timer();
				// With Timer.schedule(task, 1500, 3000), the first scan runs 1.5 s after Connect
				// and each later one 3 s after the previous run, at a fixed delay.
				mTimer.schedule(new TimerTask() {
				
					@Override
					public void run() {
						synchronized(mTimerSync)
						{
							// A run already waiting on the lock when Disconnect nulls mTimer sees
							// null here and skips the scan.
							if (mTimer != null) 
								Scan();
						}
					}
				}, 1500, 3000);
			}
		}
	}

	@Override
	public boolean onKeyDown(String deviceName, int keyCode) {
		ZenraliaSDK.LogTrace("device key " + keyCode + " up, name: " + deviceName);
		Log.d("ZenraliaIputManager", "device key " + keyCode + " up, name: " + deviceName);
		// The last argument is true for a press and false for a release, as in onKeyUp.
		ZenraliaSDK.OnKeyEvent(deviceName, keyCode, true);
		return true;
	}

	@Override
	public boolean onKeyUp(String deviceName, int keyCode) {
		ZenraliaSDK.LogTrace("device key " + keyCode + " up, name: " + deviceName);
		Log.d("ZenraliaIputManager", "device key " + keyCode + " up, name: " + deviceName);
		ZenraliaSDK.OnKeyEvent(deviceName, keyCode, false);
		return true;
	}

	@Override
	public boolean onKeyLongPress(String deviceName, int keyCode) {
		
		// Long presses are consumed but never forwarded to ZenraliaSDK.
		return true;
	}

	@Override
	public boolean onMove(String deviceName, int axis, float x, float y, float z) {
		// Three-axis moves are consumed but never forwarded.
		return true;
	}

	@Override
	public boolean onMove(String deviceName, int axis, float x) {
		float fX = 0;
		// Values within ±1 are sent as 0 and others are divided by 128: x=64 gives 0.5, x=-128
		// gives -1.0, and x=1 gives 0.
		if(Math.abs(x) > 1)
			fX = x / 128;
		ZenraliaSDK.OnAxisEvent(deviceName, axis, fX);
		return true;
	}

	@Override
	public void onBluetoothAdapterStateChanged(int newState)
	{
	}
	@Override
	protected void  onConnected(String deviceName)
	{
		ZenraliaSDK.LogTrace("device connected, name: " + deviceName);
		Log.d("ZenraliaIputManager", "device connected, name: " + deviceName);
	}
	@Override
	protected void onDisConnected(String deviceName)
	{
		ZenraliaSDK.LogTrace("device disconnected, name: " + deviceName);
		Log.d("ZenraliaIputManager", "device disconnected, name: " + deviceName);
	}
	@Override
	public void Disconnect() {
		
		ZenraliaSDK.LogTrace("MojingInputManagerForUnreal::Disconnect>>>>>>>>>>>");
		
		synchronized(mTimerSync)
		{
			try
			{
				if (mTimer != null) {

					// Cancel stops future runs and purge drops the cancelled task; nulling lets a
					// later Connect create a new timer.
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}
			catch(Exception e)
			{
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect cancel timer error!");
			}
		}
			
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after timer!");
		
		// Scanning stops before devices are disconnected.
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.StopScan(mInitActivity);
		}
		
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after stop factory!");
		
		try
		{
			// Each pass takes a fresh iterator and handles only the first entry, so the loop ends
			// only once the map is empty after onDisconnect.
			while (false == deviceList.isEmpty()) {
				Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator();
				if(iter.hasNext())
				{
					Map.Entry<String, ZenraliaInputBase> entry =  iter.next();
					ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: before disconnect: " + entry.getKey());
					onDisconnect(entry.getKey());
					ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: disconnect: " + entry.getKey());
				}
	        }
		}
		catch(Exception e)
		{
			// An exception ends the loop; the clear below then drops any devices still listed.
			e.printStackTrace();
		}

		deviceList.clear();
		
		if (mActivity != null) {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: " + mActivity.getComponentName());
		} else {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: null");
		}
		// References are cleared last so the log above can still read mActivity.
		mInitActivity = null;
		mActivity = null;
		mCallback = null;
		
		ZenraliaSDK.LogTrace("MojingInputManagerForUnreal::Disconnect<<<<<<<<<<<<");
	}
	
	@Override
	protected boolean ReloadConfig(String configFileName) {
		synchronized(objSyncIsConnect)
		{
			if(mbIsConnect)
			{
				ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
				// Same as the Normal reload but with the Unreal map type, the given file first and
				// the user file after it.
				config.LoadMap(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_UNREAL);
				
				if ((mUserConfigFile != null) && !(mUserConfigFile.isEmpty())) {
					config.LoadMap(mUserConfigFile, ZenraliaInputConfig.MAPFILE_TYPE_UNREAL);
				}
			}
		}
		// Returns true whether or not anything was reloaded.
		return true;
	}	
}
