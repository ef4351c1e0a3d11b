/*
 * Tracks input devices in a map keyed by unique name and turns their connect, disconnect, key,
 * axis and touchpad activity into callbacks on an Activity. Device factories scan for hardware.
 * Devices enter the map through onConnect or ReadyToConnect and leave through the onDisconnect
 * family, the HID sweep in ScanDisconnetDevices, or Disconnect. Each notice is posted to
 * mActivity's UI thread and delivered under mCallbackSync, so callback methods never overlap.
 * setCallback must run before events can be delivered. Disconnect stops everything and clears the
 * stored activities and callback, so a new setCallback is needed afterwards. loadConfigFile loads
 * button maps from the SDK file, a bundled asset and a user file.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for input managers. Keeps the devices it tracks in deviceList, keyed by unique name, and
 * passes connect, key and motion events to the Activity's ZenraliaInputCallback on the UI thread.
 */
public abstract  class ZenraliaInputManagerBaseClass 
{
	public static final String Protocol_Bluetooth ="Protocol_Bluetooth";
	public static final String Protocol_Bluetooth_BLE ="Protocol_Bluetooth_BLE";
	

	
	/**
	 * Starts as STATE_OFF and is not changed anywhere in this class.
	 */
	protected int mBluetoothState= BluetoothAdapter.STATE_OFF;
	/**
	 * Static, so the value that ParseMetaData reads is shared by every manager instance.
	 */
	protected static boolean isEnableInputManager = true;

	/**
	 * Holds one device per unique name, and a later put under the same name replaces the earlier
	 * device. Every access below locks objsyncdeviceList first.
	 */
	protected HashMap<String, ZenraliaInputBase>  deviceList = new HashMap<String, ZenraliaInputBase>();
	protected Object objsyncdeviceList = new Object();
	
	/**
	 * Scanned in a loop by Connect, Scan and Disconnect without any lock, so adding or removing
	 * factories while a scan runs is not guarded here.
	 */
	protected List<ZenraliaInputDeviceFactory> mFactoryList = new ArrayList<ZenraliaInputDeviceFactory>();
	/**
	 * Target of runOnUiThread for every notice. While it is null, the post methods return false
	 * and the disconnect methods post nothing.
	 */
	protected Activity mActivity = null;
	/**
	 * Used for asset access in loadConfigFile and as the argument to StopScan. Disconnect sets it
	 * to null.
	 */
	protected Activity mInitActivity = null;
	protected ZenraliaInputCallback mCallback = null;
	/**
	 * Held by each delivered notice while the callback method runs, so a key notice and a detach
	 * notice cannot run at the same time.
	 */
	protected final Object mCallbackSync = new Object();

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller owns both streams.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException
	  {
	    byte[] buffer = new byte[1024];
	    int read;
	    // A read that returns 0 bytes just writes nothing and loops again; only -1 ends the copy.
	    while ((read = in.read(buffer)) != -1) {
	        out.write(buffer, 0, read);
	    }
	  }
	public static String GetDefaultInputmapFile(Context context)
	{
		// Delegates to the private overload with the bundled asset name and returns null if that
		// asset is absent.
		return GetDefaultInputmapFile(context,"InputMap_zenralia_default.json");
		
	}
	public static String GetDefaultInputmapFileForUnreal(Context context)
	{
		// Same lookup as above but for the asset name used in the Unreal map.
		return GetDefaultInputmapFile(context,"InputMap_zenralia_default_for_unreal.json");
	}
	/**
	 * Copies the named asset from the ZenraliaSDK asset folder into the cache directory and returns
	 * its path. Returns null when no asset has exactly that name, when the folder is empty, or
	 * when the copy throws.
	 */
	private static String GetDefaultInputmapFile(Context context,String  strFilename)
	{
		File CacheDir = context.getCacheDir();
     	String cachePath = CacheDir.getPath();
		try
		{
	        Resources r = context.getResources();
	        // Lists only the direct entries of the ZenraliaSDK asset folder. A file inside a
	        // subfolder can therefore never match.
	        String[] ProfileList = r.getAssets().list("ZenraliaSDK");
	        if(ProfileList.length > 0) {
	            AssetManager assetManager = r.getAssets();
	            // copy the matching asset into the cache directory and return its path
	            for (String filename : ProfileList) {
	            	// compareTo returning 0 means an exact, case-sensitive match of the whole
	            	// name.
	            	if(filename.compareTo(strFilename)==0)
	            	{
	            		InputStream in = null;
	                    OutputStream out = null;
	                    
	                    try 
	                    {
	                    	
	                        in = assetManager.open("ZenraliaSDK/"+filename);
	                        File outFile = new File(CacheDir, filename);
	                        // FileOutputStream truncates any earlier copy, so each call rewrites
	                        // the cached file from the asset.
	                        out = new FileOutputStream(outFile);
	                        copyFile(in, out);
	                        in.close();
	                        in = null;
	                        out.flush();
	                        out.close();
	                        out = null;
	                        // Builds the same path that outFile points to, for example cacheDir
	                        // "/data/c" and name "a.json" give "/data/c/a.json".
	                        return cachePath+"/"+filename;
	                    }
	                    catch (IOException e)
	                    {
	                    	
	                    }
	            	}
	               

	               
	            }
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * A stored activity that does not implement ZenraliaInputCallback leaves mCallback null. Events
	 * are still posted to its UI thread but reach no one.
	 */
	public synchronized boolean setCallback(Activity activity)
    {
		// Synchronized on this, so two setCallback calls cannot interleave. Scan and
		// ScanDisconnetDevices share that same lock.
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::setCallback>>>>>>>>>>>");
		ZenraliaInputCallback callback = null;
		if (activity instanceof ZenraliaInputCallback) {
			callback = (ZenraliaInputCallback) activity;
			
		}

        // The callback and activity are replaced before the replay loop below, so onConnected
        // posts to the new activity.
        mCallback = callback;
        mActivity = activity;
        if(activity!=null)
        	ZenraliaSDK.LogTrace("setCallback: callback is " + activity.getComponentName());
        else
        	ZenraliaSDK.LogTrace("setCallback: callback is null");
        
        ZenraliaSDK.LogTrace("setCallback::synchronized before!");
      	synchronized (objsyncdeviceList)
      	{
      		try
      		{
	      		// Replays an attach notice for each device already in the map and reporting
	      		// isConnected, so a newly set callback learns of earlier connections.
	      		Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator(); 
	          	while (iter.hasNext()) 
	          	{ 
					Map.Entry<String, ZenraliaInputBase> entry = iter.next(); 
	          		ZenraliaInputBase device = entry.getValue(); 
	          		if(device.isConnected())
	          		{
	          			String name = entry.getKey(); 
	          			onConnected(name);
	          		}
	          	}
      		}
      		catch(Exception e)
      		{
      			// An exception while iterating ends the replay early. Notices already posted are
      			// still delivered, and the method returns false.
      			return false;
      		}
      	}
      	ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::setCallback<<<<<<<<<");
      	return true;
    }
	/**
	 * Reads the boolean meta-data "com.cyveto.zenralia.joystick.use", which defaults to true. If
	 * the application info or its metaData is null, the dereference below throws into the catch,
	 * and isEnableInputManager keeps its old value.
	 */
	protected  void ParseMetaData(final Activity activity)
	{
		try
        {
        	ApplicationInfo applicationInfo =
                    activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
                    
            if(null==applicationInfo)
            	ZenraliaSDK.LogError("Can not getActivityInfo : ComponentName = " + activity.getComponentName());
            if (applicationInfo.metaData == null) 
            	ZenraliaSDK.LogError("Can not get metaData , ComponentName = " + activity.getComponentName());
            // Reads the key with a default of true, so a manifest that omits it leaves the manager
            // enabled.
            isEnableInputManager = applicationInfo.metaData.getBoolean("com.cyveto.zenralia.joystick.use",true);
        }catch(Exception e)
        {
        	ZenraliaSDK.LogError("Get meta-data error: " + e.toString());
        }
	}
	public ZenraliaInputCallback getCallback()
	{
		// Not locked: a caller may read the callback while another thread is replacing it in
		// setCallback or Disconnect.
		return mCallback;
	}
	public Context getCurrentContext()
	{
		// Returns mInitActivity, which becomes null after Disconnect.
		return mInitActivity;
	}
	
	protected abstract boolean Connect(Activity activity);
	
	protected void AddDeviceFactory(ZenraliaInputDeviceFactory factory)
	{
		// A null factory is ignored rather than stored, which keeps the scan loops free of null
		// checks.
		if(null!=factory)
			mFactoryList.add(factory);
	}
	protected void RemoveDeviceFactory(ZenraliaInputDeviceFactory factory)
	{
		if(null!=factory)
		{
			// Stopping the scan before removal means the factory does not keep scanning once the
			// manager no longer tracks it.
			factory.StopScan(mInitActivity);
			mFactoryList.remove(factory);
		}
			
	}
	public abstract void Connect(Activity activity,String protocol);
	public abstract void AddProtocal(String protocol);
	public abstract void RemoveProtocal(String protocol);
	
	protected abstract boolean ReloadConfig(String userConfig);

	
	
	Timer mTimer= null;

	public Object mTimerSync = new Object();
	protected boolean mbIsConnect = false;
	protected Object objSyncIsConnect = new Object();
	/**
	 * Starts each factory scanning with mActivity, then runs Scan for an immediate pass and HID
	 * sweep. setCallback should already have stored an activity, or Scan skips the factory pass.
	 */
	public void Connect()
	{

		for(ZenraliaInputDeviceFactory factory : mFactoryList)
		{
			factory.StartScan(mActivity);
		}
	

		Scan();
	}
	public void reconnectSpp(){}

	protected void onConnected(final String deviceName)
	{
		// Without an activity there is no UI thread to post to, and the notice is dropped.
		if (mActivity != null) 
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
	        		try
	        		{
	        			
	        			ZenraliaSDK.LogTrace("onConnected::synchronized before!");
	        			synchronized (mCallbackSync)
	        			{
	        				
	        				ZenraliaSDK.LogTrace("onConnected::synchronized>>>>>");
	        				// mCallback is read when the posted task runs, not when it was posted.
	        				// An attach notice that runs after Disconnect has cleared mCallback
	        				// reaches no one.
	        				if(mCallback!=null) 
	        				{
	        					mCallback.onZenraliaDeviceAttached(deviceName);
	        					ZenraliaSDK.LogTrace("bluetooth devcie " + deviceName + " connected, callback is:" + mActivity.getComponentName());
	        				}
	        				ZenraliaSDK.LogTrace("onConnected::synchronized<<<<<");
	        			}
	        		}catch(Exception e)
	        		{
	        			ZenraliaSDK.LogError(e.toString());
	        		}
				}
			});
		}
	
	}
	/**
	 * Adds the device whatever device.Connect returns and posts no attach notice, unlike
	 * onConnect, which stores the device only on success and then notifies.
	 */
	public void ReadyToConnect(ZenraliaInputBase device)
	{
		synchronized (objsyncdeviceList)
		{
			device.Connect();
			ZenraliaSDK.LogTrace("ReadyToConnect::>>>>>>>>>>>" + device.mUniqueName);
			deviceList.put(device.mUniqueName, device);
			ZenraliaSDK.LogTrace("ReadyToConnect::<<<<<<<<<<");
		}
	}

	public boolean isInReadyToConnectList(String name)
	{
		// Answers from map membership alone, exactly as IsConnected does.
		return  IsConnected(name);
	}

	/**
	 * Drops the entry without calling the device's Disconnect and without posting a detach notice.
	 */
	public void RemoveFromReadyToConnectList(String name)
	{
		synchronized (objsyncdeviceList)
		{
			ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::>>>>>>>>>>>" + name);
			deviceList.remove(name);
			ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::<<<<<<<<<<");
		}
	}
	/**
	 * Stores the device only when its Connect returns true, then posts one attach notice. On
	 * failure the map is left as it was and false is returned.
	 */
	public boolean onConnect(ZenraliaInputBase device)
	{
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect>>>>>>>> begain! name="+ device.mUniqueName);
		if(device.Connect())
		{
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect:: " + device.mUniqueName);
			synchronized (objsyncdeviceList)
			{
				deviceList.put(device.mUniqueName, device);
			}

			// Called outside the map lock because it only posts a task; the device is already
			// visible to lookups by then.
			onConnected(device.mUniqueName);
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<< OK! name="+ device.mUniqueName);
			return true;
		}
		else
		{
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<<Connect failed! name="+ device.mUniqueName);
		}
		return false;
	}

	


	/**
	 * The base version returns false without touching deviceList.
	 */
	public boolean RemoveHIDDevice(int iID)
	{
		return false;
	}
	/**
	 * Serializes Scan passes. It is always taken inside the monitor of this, never the other way
	 * round.
	 */
	private  Object scanSync = new Object();
	/**
	 * Factories scan only while an activity is set, but the removed-device sweep always runs.
	 * Locks are taken in the order this, scanSync, then objsyncdeviceList.
	 */
	protected synchronized void Scan(){
		
		synchronized (scanSync)
		{
			// Without an activity the factory pass is skipped, but the HID sweep still runs.
			if(null!=mActivity)
			{
				for (ZenraliaInputDeviceFactory factory : mFactoryList)
				{
					factory.Scan();
				}
			}
			ScanDisconnetDevices();
		}
		
	}
	/**
	 * Sweeps once, 2000 ms later, on a new Timer created for each call and ended after its sweep.
	 * This timer is separate from mTimer, so Disconnect does not cancel it.
	 */
	public void disconnectLater()
	{
		// A daemon flag is not set, so this timer thread lives until cancel runs after the sweep.
		final Timer reconnectTimer = new Timer();
		reconnectTimer.schedule(new TimerTask() {
			public void run() {
				ScanDisconnetDevices();
				reconnectTimer.cancel();
			}
		}, 2000);
	}
	public synchronized void ScanDisconnetDevices()
	{
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices>>>>>>>>>>>");
		// Names are gathered under the lock and disconnected afterwards, because onDisconnect
		// removes map entries. Removing them during this iteration would throw
		// ConcurrentModificationException.
		List<String> removeList = new ArrayList<String>();
			
			synchronized (objsyncdeviceList)
			{
				Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator(); 
				while (iter.hasNext()) 
				{ 

					Map.Entry<String, ZenraliaInputBase> entry =  iter.next(); 
					ZenraliaInputBase device = entry.getValue(); 

					// Only TYPE_HID devices are checked against the system device list; devices of
					// other types stay in the map.
					if(ZenraliaInputBase.TYPE_HID == device.getType() )
					{

						String name = entry.getKey();
						if(isRemoved(name))
						{
							removeList.add(name);
						}
					}
				}

			}


		for (String name : removeList)
		{
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for>>>>>>>>>>");
			// Each onDisconnect takes the map lock again for itself. Another thread can change the
			// map between the sweep and this call, and onDisconnect ignores names already gone.
			onDisconnect(name);
			
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for<<<<<<<<<<");
		}





		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices<<<<<<<<<<");
		
	}

	/**
	 * Unknown names are ignored. A known device is disconnected and removed, and one detach
	 * notice is posted: an SPP device's own Disconnect has already removed and reported it.
	 */
	public void onDisconnect(String name)
	{
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + name);
		synchronized (objsyncdeviceList)
		{
			ZenraliaInputBase device =deviceList.get(name);
			if(device != null)
			{
				device.Disconnect();
				// The notice is posted only if this call actually removed the entry.
				// Device.Disconnect may already have removed and reported the device, and then no
				// second detach notice is sent.
				if(deviceList.remove(name) != null)
					onDisConnected(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:" + name);
			}
		}
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
	}
	/**
	 * @param isCallDeviceDisconnect 是否调用device的disconnect, 用于避免重复调用.
	 */
	public void onDisconnect(String name, boolean isCallDeviceDisconnect)
	{
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + name + " " + isCallDeviceDisconnect);
		synchronized (objsyncdeviceList)
		{
			ZenraliaInputBase device =deviceList.get(name);
			if(device != null)
			{
				if (isCallDeviceDisconnect) {
					device.Disconnect();
				}
				// The detach notice is posted before removal and whenever the device was found.
				// Unlike the one-argument overload, it does not check whether remove succeeded.
				onDisConnected(name);
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:" + name);
			}
		}
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
	}
	public void onDisconnect(int iID)
	{
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + iID);
		synchronized (objsyncdeviceList)
		{
			// Finds the first device whose HidID equals iID. If no device matches, nothing is
			// removed.
			Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator(); 
			while (iter.hasNext()) 
			{ 
				Map.Entry<String, ZenraliaInputBase> entry = iter.next(); 
				if(iID== entry.getValue().HidID)
				{
					// Re-entering onDisconnect takes objsyncdeviceList again, which works because
					// Java monitors are reentrant. The return that follows stops iteration before
					// the removed entry can break the iterator.
					onDisconnect(entry.getValue().mUniqueName);
					return;
				}
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: " + entry.getKey());
			}
		}
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
	}

	/**
	 * Disconnects and removes the device but posts no detach notice. This suits a device that was
	 * added by ReadyToConnect and never announced.
	 */
	public void onDisconnectReadToConnect(String name)
	{
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>");

		synchronized (objsyncdeviceList)
		{
			ZenraliaInputBase device =deviceList.get(name);
			if(device != null)
			{
				device.Disconnect();
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect disconect device:" + name);
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<");
	}
	/**
	 * A name not in the map yields DEVICE_TYPE_UNKNOW rather than null or an exception.
	 */
	public int getDeviceType(String name)
	{
		ZenraliaInputBase device =null;
		synchronized (objsyncdeviceList)
		{
			device =deviceList.get(name);
		}
		if(device != null)
			return device.mDeviceType;
		return DeviceType.DEVICE_TYPE_UNKNOW;
	}
	/**
	 * Returns true when no current system InputDevice has this unique name. With no input devices
	 * present, every name counts as removed.
	 */
	protected boolean isRemoved(String name)
	{
		@SuppressWarnings("deprecation")
		int[] deviceIds = InputDevice.getDeviceIds ();
		for (int i = 0; i < deviceIds.length ; i++)
		{
			@SuppressWarnings("deprecation")
			InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
			if(ZenraliaInputDeviceHelper.getUniqueName(inputDevice).equals(name))
			{
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Removes and announces a device without calling its Disconnect. Used when the device itself
	 * has already dropped the link.
	 */
	public void onDisconnectByDevice(String name)
	{
		ZenraliaSDK.LogTrace("onDisconnectByDevice::>>>>>>>>>>>");
		synchronized (objsyncdeviceList)
		{
			ZenraliaInputBase device =deviceList.get(name);
			if(device != null)
			{
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("onDisconnectByDevice::remove name " + name);
				onDisConnected(name);
			}
		}
		
		ZenraliaSDK.LogTrace("onDisconnectByDevice::<<<<<<<<");
	}

	public boolean IsReadyToConnect(String name)
	{
		return IsConnected(name);
	}

	/**
	 * Answers from map membership, not from the device's own isConnected. A device added through
	 * ReadyToConnect whose Connect failed still counts as connected here.
	 */
	public boolean IsConnected(String name)
	{
		boolean bRet =false;
		synchronized (objsyncdeviceList)
		{
			bRet =deviceList.containsKey(name);
		}
		return bRet;
	}
	protected void onDisConnected(final String deviceName)
	{
		// Taken now: Disconnect clears mCallback before a posted notice runs.
		final ZenraliaInputCallback callback = mCallback;
		// With no activity the notice is dropped, though the caller has already removed the device
		// from the map.
		if(mActivity!=null)
		{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try
	        		{
	        			ZenraliaSDK.LogTrace("onDisConnected::synchronized before!");
	        			synchronized (mCallbackSync)
	        			{
	        				
	        				ZenraliaSDK.LogTrace("onDisConnected::synchronized>>>>>");
	        				if(callback!=null)
	        				{
	        					callback.onZenraliaDeviceDetached(deviceName);
	        					ZenraliaSDK.LogTrace("bluetooth devcie " + deviceName + " disconnected!");
	        				}
	        				ZenraliaSDK.LogTrace("onDisConnected::synchronized<<<<<");
	        			}
	        		}catch(Exception e)
	        		{
	        			ZenraliaSDK.LogError(e.toString());
	        		}
				}
			});
		}
	}
	/**
	 * Unlike the other notices, this runs the callback on the caller's thread, while holding
	 * mCallbackSync, and is not posted to the UI thread.
	 */
	public void onBluetoothAdapterStateChanged(int newState)
	{
		ZenraliaSDK.LogTrace("onBluetoothAdapterStateChanged::synchronized before!");
		synchronized (mCallbackSync)
		{
			ZenraliaSDK.LogTrace("onBluetoothAdapterStateChanged::synchronized>>>>>");
			if(mCallback!=null)
			{
				mCallback.onBluetoothAdapterStateChanged(newState);
			}
			ZenraliaSDK.LogTrace("bluetooth adpter state changed to " + newState);
			ZenraliaSDK.LogTrace("onBluetoothAdapterStateChanged::synchronized<<<<<");
		}
	}
	
	
	protected ZenraliaInputBase getDevice(String name)
	{
		ZenraliaInputBase device =null;
		synchronized (objsyncdeviceList)
		{
			device =deviceList.get(name);
		}
		return device;
	}

	public ZenraliaInputBase getZenraliaInputDevice(String name)
	{
		return getDevice(name);
	}

	/**
	 * Routes a system key event to the tracked device with the same unique name. Events with no
	 * InputDevice, or from untracked devices, return false so the caller can handle them itself.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		InputDevice input = event.getDevice();
		if ( null == input )
			return false;
		ZenraliaInputBase device = getDevice( ZenraliaInputDeviceHelper.getUniqueName(input) );
    	if(device!=null)
    	{
    		return device.dispatchKeyEvent(event);
    		
    	}
    	return false;
	}
	/**
	 * Same routing as dispatchKeyEvent, for joystick and other generic motion events.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		InputDevice input = event.getDevice();
		if ( null == input )
			return false;
		ZenraliaInputBase device = getDevice( ZenraliaInputDeviceHelper.getUniqueName(input) );
    	if(device!=null)
    	{
    		return device.dispatchGenericMotionEvent(event);
    		
    	}
    	return false;
    	
	}
	/**
	 * Returns true once the notice is posted, not whether a callback handled it. It returns false
	 * only when no activity is stored.
	 */
	public boolean onKeyDown(final String deviceName,final int keyCode)
	{
    	ZenraliaSDK.LogTrace("Key " + keyCode+ " Down");
		if(mActivity!=null)
    	{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
		    		try
		    		{
		    			ZenraliaSDK.LogTrace("onKeyDown::synchronized before!");
		    			synchronized (mCallbackSync)
		    			{
		    				
		    				ZenraliaSDK.LogTrace("onKeyDown::synchronized>>>>>");
		    				if(mCallback!=null)
		    				{
		    					// mActivity is read again inside the task. If Disconnect cleared
		    					// it but the callback was set again meanwhile, this trace line
		    					// would throw, and the catch below logs it.
		    					ZenraliaSDK.LogTrace("Key "+keyCode+" Down" + mActivity.getComponentName());
		    					mCallback.onZenraliaKeyDown(deviceName, keyCode);
		    				}
		    				ZenraliaSDK.LogTrace("onKeyDown::synchronized<<<<<<");
		    			}
		    		}catch(Exception e)
		    		{
		    			ZenraliaSDK.LogError(e.toString());
		    		}
				}
			});
    		return true;
    	}
    	return false;
	}
	public boolean onKeyUp(final String deviceName,final int keyCode)
	{
    	ZenraliaSDK.LogTrace("Key " + keyCode + " Up");
    	if(mActivity!=null)
    	{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
		    		try
		    		{
		    			ZenraliaSDK.LogTrace("onKeyUp::synchronized before!");
		    			synchronized (mCallbackSync)
		    			{
		    				
		    				ZenraliaSDK.LogTrace("onKeyUp::synchronized>>>>>");
		    				if(mCallback!=null)
		    				{
		    					
		    					mCallback.onZenraliaKeyUp(deviceName, keyCode);
		    				}
		    				
		    				ZenraliaSDK.LogTrace("onKeyUp::synchronized<<<<<");
		    			}
		    		}catch(Exception e)
		    		{
		    			ZenraliaSDK.LogError(e.toString());
		    		}
				}
			});
    		return true;
    	}
    	return false;
	}
	public boolean onKeyLongPress(final String deviceName,final int keyCode)
	{
    	ZenraliaSDK.LogTrace("Key " + keyCode + " LongPress");
    	if(mActivity!=null)
    	{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
		    		try
		    		{
		    			ZenraliaSDK.LogTrace("onKeyLongPress::synchronized before!");
		    			synchronized (mCallbackSync)
		    			{
		    				ZenraliaSDK.LogTrace("onKeyLongPress::synchronized>>>>>");
		    				if(mCallback!=null)
		    				{
		    					mCallback.onZenraliaKeyLongPress( deviceName,keyCode);
		    				}
		    				ZenraliaSDK.LogTrace("onKeyLongPress::synchronized<<<<<<<<");
		    			}
		    		}catch(Exception e)
		    		{
		    			ZenraliaSDK.LogError(e.toString());
		    		}
				}
			});
    		return true;
    	}
    	return false;
	}
	/**
	 * Overload for three-axis values. The single-value overload below follows the same
	 * post-and-lock pattern.
	 */
	public boolean onMove(final String deviceName, final int axisType,final  float currentX, final  float currentY, final  float currentZ)
	{
    	if(mActivity!=null)
    	{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
		    		try
		    		{
		    			ZenraliaSDK.LogTrace("onMove::synchronized before!");
		    			synchronized (mCallbackSync)
		    			{
		    				ZenraliaSDK.LogTrace("onMove::synchronized>>>>>");
		    				if(mCallback!=null)
		    				{
		    					mCallback.onZenraliaMove(deviceName,axisType, currentX,currentY,currentZ);
		    				}
		    				ZenraliaSDK.LogTrace("onMove::synchronized<<<<<");
		    			}
		    		}catch(Exception e)
		    		{
		    			ZenraliaSDK.LogError(e.toString());
		    		}
				}
			});
    		
    		return true;

    	}
    	return false;
	}
	public boolean onMove(final String deviceName, final int axisType,final  float currentX)
	{
    	if(mActivity!=null)
    	{
			mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
		    		try
		    		{
		    			ZenraliaSDK.LogTrace("onMove::synchronized before!");
		    			synchronized (mCallbackSync)
		    			{
		    				ZenraliaSDK.LogTrace("onMove::synchronized>>>>>");
		    				if(mCallback!=null)
		    				{
		    					mCallback.onZenraliaMove(deviceName,axisType, currentX);
		    				}
		    				ZenraliaSDK.LogTrace("onMove::synchronized<<<<<");
		    			}
		    		}catch(Exception e)
		    		{
		    			ZenraliaSDK.LogError(e.toString());
		    		}
				}
			});
    		
    		return true;

    	}
    	return false;
	}

	/**
	 * Posts like the key notices but writes no trace logs, since touchpad notices can arrive
	 * often.
	 */
	public boolean onTouchPadStatusChange(final String deviceName, final boolean bisTouched)
	{
		if(mActivity!=null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						synchronized (mCallbackSync)
						{
							if(mCallback!=null)
							{
								mCallback.onTouchPadStatusChange(deviceName, bisTouched);
							}
						}
					}catch(Exception e)
					{
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;
	}
	public boolean onTouchPadPos(final String deviceName, final float x, final float y)
	{
		if(mActivity!=null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						synchronized (mCallbackSync)
						{
							if(mCallback!=null)
							{
								mCallback.onTouchPadPos(deviceName, x, y);
							}
						}
					}catch(Exception e)
					{
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Set from userConfig in each loading path, even when userConfig is null or empty.
	 */
	protected String mUserConfigFile = null;
	/**
	 * Loads into the shared ZenraliaInputConfig in three stages: the SDK map file, or the bundled
	 * default if none is named or it fails, then the user map on top. For example, if
	 * GetJoystickFileName throws, newestConfigFile stays null, the default asset loads, bIsMapOK
	 * stays true so the fallback block is skipped, and a non-empty userConfig is loaded last.
	 */
	public void loadConfigFile( String  userConfig,int type)
	{
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		String newestConfigFile = null;
		boolean bIsMapOK = true;

		try
		{
			 // Any exception here leaves newestConfigFile null, which selects the bundled default
			 // below.
			 newestConfigFile = ZenraliaSDK.GetJoystickFileName();
			ZenraliaSDK.LogTrace("get sdk config file:" + newestConfigFile);
		}
		catch (Exception e) {
		}


		if(newestConfigFile ==null || newestConfigFile.isEmpty())
		{
			ZenraliaSDK.LogTrace("load sdk config failed");
			try
			{

				// If mInitActivity is null, this throws into the catch, and no default map is
				// loaded.
				Resources r = mInitActivity.getResources();
				AssetManager assetManager = r.getAssets();

				InputStream in = assetManager.open("ZenraliaSDK/InputMap_zenralia_default.json");
				mUserConfigFile = userConfig;
				// bIsMapOK is not updated from this result, so a failed default load is only
				// logged.
				boolean bret = config.LoadMap(in,type);
				ZenraliaSDK.LogTrace("load user config: " + bret);

			}
			catch (Exception e) {
				ZenraliaSDK.LogError("load default config failed: " + e.toString());
			}

		}
		else {
			bIsMapOK = config.LoadMap(newestConfigFile, type);
			ZenraliaSDK.LogTrace("load sdk config file:"+newestConfigFile);
		}

		// fall back to the bundled default map when the SDK map fails to load
		if(false == bIsMapOK)
		{
			ZenraliaSDK.LogTrace("load sdk config failed");
			try
			{


				Resources r = mInitActivity.getResources();
				AssetManager assetManager = r.getAssets();

				InputStream in = assetManager.open("ZenraliaSDK/InputMap_zenralia_default.json");
				mUserConfigFile = userConfig;
				boolean bret = config.LoadMap(in,type);
				ZenraliaSDK.LogTrace("load user config: " + bret);







			}
			catch (Exception e) {
			}


			ZenraliaSDK.LogTrace("load default configfile");
		}

		

		// Loaded last, so whatever it sets is applied after the SDK or default map, into the same
		// config object.
		if(userConfig!= null && !userConfig.isEmpty())
		{
			ZenraliaSDK.LogTrace("load user config");
			mUserConfigFile = userConfig;
			boolean bret = config.LoadMap(userConfig,type);
			ZenraliaSDK.LogTrace("load user config: " + bret);
		}
		
	}

	/**
	 * Tears down in a fixed order: stop the timer, stop the factory scans, disconnect and drop
	 * every device, then clear the activity and callback references. The references are cleared
	 * last so onDisConnected can still post through mActivity.
	 */
	public void Disconnect()
	{


		synchronized (objSyncIsConnect)
		{

			// Cleared first, under objSyncIsConnect, so code that checks the flag under that lock
			// sees the manager as disconnected before teardown starts.
			mbIsConnect = false;
			ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::Disconnect>>>>>>>>>>>");
			synchronized (mTimerSync) 
			{
				try
				{
					
					if (mTimer!=null) 
					{
						// cancel ends the timer thread and purge drops cancelled tasks. Setting
						// the field to null means a later start must create a new Timer.
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
				}catch(Exception e)
				{
					ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect cancel timer error!");
				}
			}
			
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after timer!");
			for(ZenraliaInputDeviceFactory factory : mFactoryList)
			{
				factory.StopScan(mInitActivity);
			}
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after stop factory!");


			synchronized (objsyncdeviceList)
			{
				try
				{
					// A fresh iterator is taken on each pass and only its first entry is handled,
					// so removing that entry never invalidates an iterator still in use.
					while(false == deviceList.isEmpty())
					{
						Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator();
						if (iter.hasNext())
						{
							Map.Entry<String, ZenraliaInputBase> entry = iter.next();
							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: before disconnect: " + entry.getKey());
							ZenraliaInputBase device = deviceList.get(entry.getKey());
							if (device != null)
							{
								String name = entry.getKey();
								// Only devices that still report isConnected get their Disconnect
								// call and a detach notice; the rest are dropped silently.
								if (device.isConnected())
								{
									device.Disconnect();
									onDisConnected(name);
								}
								deviceList.remove(name);
								ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:" + name);
							}
							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: " + entry.getKey());
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Ensures the map is empty even if an exception stopped the loop above.
				deviceList.clear();
			}

			if (mActivity != null)
			{
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: " + mActivity.getComponentName());
			}
			else
			{
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: null");
			}
			mActivity = null;
			mCallback = null;
			mInitActivity = null;
			ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::Disconnect<<<<<<<<<<<<");
		}
	}



	
	/**
	 * Only logs. Devices are added through the factories, not from this notice.
	 */
	public void onInputDeviceAdded(int deviceId) 
	{  
        Log.d("InputManager", "onInputDeviceAdded"+deviceId);  
    }  
  
    public void onInputDeviceChanged(int deviceId) 
    {  
        Log.d("InputManager", "onInputDeviceChanged"+deviceId);  
    }  
  
    /**
     * A removed system device can only be matched by unique name, so all HID entries are rechecked
     * against the current device list.
     */
    public void onInputDeviceRemoved(int deviceId) 
    {  
        Log.d("InputManager", "onInputDeviceRemoved"+deviceId); 
        ScanDisconnetDevices();
    }  
	
	
}
