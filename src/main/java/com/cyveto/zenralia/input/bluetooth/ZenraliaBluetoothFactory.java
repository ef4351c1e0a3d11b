/*
 * A singleton that watches Bluetooth adapter and device broadcasts and turns bonded Bluetooth
 * devices into input devices held by the input manager. StartScan registers the receiver and sets
 * isScanning. Scan and the broadcasts then schedule one FindJoyStickTask per device, each on its
 * own Timer. An add task calls CreateDevice again on every tick while it returns
 * CREATE_PLEASE_RETRY, at most seven times; a remove task calls RemoveDevice once, and each task
 * then cancels its timer. CreateDevice picks the private-protocol path or the HID path from the
 * device type and the matching InputDevices, one call at a time. StopScan clears isScanning, so
 * pending tasks stop at their next tick.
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
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZenraliaBluetoothFactory extends ZenraliaInputDeviceFactory{
	private static ZenraliaBluetoothFactory mFactory =  null;
	private Activity mActivity;
	/**
	 * The first call creates the instance; later calls return the same one.
	 */
	public static ZenraliaBluetoothFactory getZenraliaBluetoothFactory(){
		if (mFactory == null){
			mFactory = new ZenraliaBluetoothFactory();
		}
		
		return mFactory;
	}
	private ZenraliaInputManagerBaseClass mManager = null;
	private final String CONNECTION = "bluetooth";
	private ZenraliaBluetoothFactory(){
		mFactory = this;
		mConnection =  CONNECTION;
		// The manager is looked up once, when the factory is built, and is used for every later
		// call.
		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}
	int mBluetoothState = BluetoothAdapter.STATE_OFF;
	/**
	 * Notifies the manager only when the state really changes, so repeated ON readings from Scan
	 * do not repeat the callback.
	 */
	synchronized void setBluetoothState(int newState){
		if (newState != mBluetoothState){
			mBluetoothState = newState;
			mManager.onBluetoothAdapterStateChanged(mBluetoothState);
		}
	}
	boolean isRegisterJoyStickReceiver = false;
	boolean isScanning = false;
	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth; Scan handles that case.
	 */
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	@Override
	public void StartScan(Activity activity)
	{
		mActivity = activity;
		RegisterJoyStickReceiver(activity);
		isScanning = true;
	}
	
	@Override
	public void ReconnectSpp(Activity activity)
	{
		
	}
	@Override
	public void Scan()
	{
		// Does nothing until StartScan has set isScanning.
		if (isScanning)
		{
			if (mAdapter != null)
			{
				if (mAdapter.isEnabled()){
					setBluetoothState(BluetoothAdapter.STATE_ON);
					Set<BluetoothDevice> devices = mAdapter
							.getBondedDevices();
					int iLoop = 0;
					for (BluetoothDevice device : devices) {
						if (null == devices){
							continue;
						}
						// Each bonded device gets its own timer, started 500 ms after the previous
						// one (0, 500, 1000 ms and so on), and each repeats every 1000 ms.
						Timer timer = new Timer();
						timer.schedule(new FindJoyStickTask(timer,device,true), iLoop++ * 500,
								1000);
					}
				}else{
					setBluetoothState(BluetoothAdapter.STATE_OFF);
				}
			}else
			{
				// With no adapter, the lookup is tried again here and the next Scan call uses the
				// result.
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			}
		}
	}
	@Override
	public void StopScan(Activity activity)
	{
		
		ZenraliaSDK.LogTrace("MojingBluetoothFactory::StopScan>>>>>>>>>>>");
		// Running tasks see this flag on their next tick and cancel their own timers.
		isScanning = false;
		if (isRegisterJoyStickReceiver){
			UnregisterJoyStickReceiver(mActivity);
			isRegisterJoyStickReceiver = false;
		}
		
		ZenraliaSDK.LogTrace("MojingBluetoothFactory::StopScan<<<<<<<<<<<<");
	}
	private void RegisterJoyStickReceiver(Activity activity)
	{
		
		if (!isRegisterJoyStickReceiver)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			// Registered on the activity passed in; StopScan unregisters through the stored
			// mActivity.
			activity.registerReceiver(receiver, intentFilter);
			isRegisterJoyStickReceiver = true;
		}
	}
	private void UnregisterJoyStickReceiver(Activity activity)
	{
		
		ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver>>>>>>>>>>>");
		if (isRegisterJoyStickReceiver)
		{
			try
			{
				activity.unregisterReceiver(receiver);
				isRegisterJoyStickReceiver = false;
			}catch(Exception e)
			{
				ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver:" + e.getMessage());
			}
		}
		
		ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver<<<<<<<<<<<");
	}

	
	/**
	 * In add mode the task retries CreateDevice, using mTries, which starts at 7, as both the try
	 * counter and the value passed along. In remove mode it runs once.
	 */
	public class FindJoyStickTask extends TimerTask{

		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		private int mTries = 7;
		public FindJoyStickTask(Timer timer,BluetoothDevice device,boolean isAdd){
			mTimer = timer;
			mDevice = device;
			mIsAdd = isAdd;
		}
		@Override
		public void run() {
			try {
				if (isScanning){
					if ( mIsAdd){
						ZenraliaSDK.LogTrace("FindJoyStickTask::run>>>>>>>>>>>" + mTries );
						// Only CREATE_PLEASE_RETRY keeps the timer going; CREATE_OK and
						// CREATE_FAILED both end the task.
						if (CreateDevice(mDevice,mTries) == CREATE_PLEASE_RETRY ){
							ZenraliaSDK.LogTrace("FindJoyStickTask::run CREATE_PLEASE_RETRY");
							mTries--;
						}else{
							mTries = 0;
						}
						ZenraliaSDK.LogTrace("FindJoyStickTask::run>>>>>>>>>>>");
					}else{
						RemoveDevice(mDevice);
						mTries = 0;
					}
				}else{
							mTries = 0;
				}




			} catch (Exception e) {
				ZenraliaSDK.LogError(e.toString());
				mTries = 0;
			}

			// Each task owns its timer, so cancelling it stops only this task.
			if (0== mTries){
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
				mDevice = null;
			}
		}
	}
	/**
	 * A bonded ACL connect schedules an add task after 1000 ms that repeats every 3000 ms. A
	 * disconnect or disconnect request schedules an immediate remove task when the bond state is
	 * NONE or BONDED. A change to BONDED schedules an add task after 500 ms that repeats every
	 * 1000 ms.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// If the extra is missing, the state is taken as STATE_OFF.
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action + " - new state" + newState);
				ZenraliaBluetoothFactory.this.setBluetoothState(newState);
				break;
			case BluetoothDevice.ACTION_ACL_CONNECTED: {

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
				if (connectState == BluetoothDevice.BOND_BONDED) {                    
					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer,device,true), 1000,
							3000);
				}
			}
			break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
			case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + connectState);
				if (connectState == BluetoothDevice.BOND_NONE || connectState == BluetoothDevice.BOND_BONDED ) {
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - RemoveDevice: " + device.getName() + device.getAddress());
					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer,device,false), 0,
							1000);
				}
			}
			break;
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {		
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + connectState);
				switch (connectState) {
				case BluetoothDevice.BOND_BONDED:
				{
					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer,device,true), 500,
							1000);}
					break;

				default:  {		 }          					

				}

			}
			break;

			default: {	
			}
			}
		}
	};	
	
	/**
	 * The return codes of CreateDevice; FindJoyStickTask retries only on CREATE_PLEASE_RETRY.
	 */
	protected final static int CREATE_OK = 0;
	protected final static int CREATE_FAILED = 1;
	protected final static int CREATE_PLEASE_RETRY = 2;
	
	/**
	 * The private-protocol path. A device that is already connected, or already waiting in the
	 * manager's ready list, counts as created and is not initialised again. Zenralia3 and
	 * Zenralia4 are only queued with ReadyToConnect; other types are connected through onConnect,
	 * and that call's result decides OK or FAILED.
	 */
	protected int CreateDevice(BluetoothDevice device,ZenraliaInputBase myDevice){

		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
		if (false == IsConnected(uniqueName)){
			if (mManager.IsReadyToConnect(uniqueName)){
				return CREATE_OK;
			}
		 myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
		 myDevice.Init(device.getName(),uniqueName,CONNECTION,device);
		 
		    if (DeviceType.DEVICE_TYPE_ZENRALIA3 == myDevice.mDeviceType ||
		    		DeviceType.DEVICE_TYPE_ZENRALIA4 == myDevice.mDeviceType
		    		){
		    	mManager.ReadyToConnect(myDevice);
		    	return CREATE_OK;
		    }else{		    	
				if (mManager.onConnect(myDevice)){
					return CREATE_OK;
				}else{
					return CREATE_FAILED;
				}
		    }
		} else{
			return CREATE_OK;
		}

	}
	/**
	 * The HID path: the device is initialised as TYPE_HID under the InputDevice's unique name and
	 * handed to onConnect.
	 */
	protected int CreateDevice(InputDevice device,ZenraliaInputBase myDevice){
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
		if (false == IsConnected(uniqueName) ){
			 myDevice.setType(ZenraliaInputBase.TYPE_HID);
			 myDevice.Init(device.getName(),uniqueName,CONNECTION,device);
			 
		
			if (mManager.onConnect(myDevice)){
				return CREATE_OK;
			}else{
				return CREATE_FAILED;
			}
		} else {
			return CREATE_OK;
		}

	}
	Object objSyncCreateDevice = new Object();
	/**
	 * @param device
	 * @param iTryTimes
	 * @return failed or ok or please retry
	 */
	protected int CreateDevice(BluetoothDevice device,int iTryTimes){
		// Serialises creation, since each timer task runs on its own thread.
		synchronized (objSyncCreateDevice) {
			String name = device.getName();
			if (name == null) {
				// A device with no name fails, which also ends its task.
				return CREATE_FAILED;
			}
			// Names other than "Zenralia" (any case) that are already queued count as done.
			if(0 != name.compareToIgnoreCase("Zenralia")){
				if (true == mManager.isInReadyToConnectList(ZenraliaInputDeviceHelper.getUniqueName(device)))
					return CREATE_OK;
			}
			
			int result = CREATE_PLEASE_RETRY;
			// Finds the known device object for this name; null means no model matches the name.
			ZenraliaInputBase myDevice = super.GetDevice(name);
			ZenraliaSDK.LogTrace("CreateDevice::BluetoothDevice>>>>>>>>>>>" + name);
	

			if (null != myDevice   && BluetoothDevice.BOND_BONDED == device.getBondState()){				     	
				if (myDevice.getType() == ZenraliaInputBase.TYPE_PRIVATE){
					return CreateDevice(device,myDevice);
				}
				List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(name);
				if (false == inputDeviceList.isEmpty()  ){

					// When the global protocol is private, Zenralia3 and Zenralia4 use the private
					// path even if an InputDevice is present.
					if ((ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW == ZenraliaInputBase.TYPE_PRIVATE )
							&& ( 
							(DeviceType.DEVICE_TYPE_ZENRALIA3 == myDevice.mDeviceType) ||
							(DeviceType.DEVICE_TYPE_ZENRALIA4 == myDevice.mDeviceType))){
						ZenraliaSDK.LogTrace("CreateDevice::ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW == ZenraliaInputBase.TYPE_PRIVATE>>>>>>>>>>>" + name);
						return CreateDevice(device,myDevice);
					}

					// The result is OK if at least one matching InputDevice was connected here or
					// was already connected; otherwise it stays PLEASE_RETRY.
					for (InputDevice inputDevice : inputDeviceList){
						String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);

						ZenraliaSDK.LogTrace("CreateDevice::>>>>>>>>>>> for (InputDevice inputDevice : inputDeviceList)" + uniqueName);
						if (false == mManager.IsConnected(uniqueName)){
							if (CreateDevice(inputDevice,myDevice) == CREATE_OK){
								ZenraliaSDK.LogTrace("CreateDevice::" + uniqueName + "Create OK!");
								result = CREATE_OK;
							}
						}
						else {
							result = CREATE_OK;
						}
					}
					return result;
				}
				// The task passes mTries, which counts down 7, 6, ... 1, so this fallback applies
				// only on the last two tries (2 and 1).
				if (myDevice.getType() == ZenraliaInputBase.TYPE_HID_FIRST && iTryTimes < 3){
					return CreateDevice(device,myDevice);
				}
				// A HID Zenralia2 or special device with no InputDevice under its own name
				// switches the global protocol to private and looks for exactly one generic HID
				// InputDevice under the listed names.
				if (myDevice.getType() == ZenraliaInputBase.TYPE_HID 
						&& 0 == inputDeviceList.size()
						&& (DeviceType.DEVICE_TYPE_ZENRALIA2 == myDevice.mDeviceType  
						   ||DeviceType.DEVICE_TYPE_HID_SPECIAL == myDevice.mDeviceType)){
					ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW = ZenraliaInputBase.TYPE_PRIVATE;
					
					String[] NameList = {"MTK BT HID","Broadcom Bluetooth HID"}; 
					
					for(String hidName : NameList){

						inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(hidName);
						if (inputDeviceList.size() == 1){
							String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDeviceList.get(0));
							if (false == mManager.IsConnected(uniqueName)){
								return CreateDevice(inputDeviceList.get(0),myDevice);
							}else{
								// A generic HID already held by a Zenralia2 means retry. Any other
								// holder is disconnected, and the device is created again with
								// this device object.
								int iDeviceType = mManager.getDeviceType(uniqueName);
								if (DeviceType.DEVICE_TYPE_ZENRALIA2 == iDeviceType){
									return CREATE_PLEASE_RETRY;
								}
								
								mManager.onDisconnect(uniqueName);
								return CreateDevice(inputDeviceList.get(0),myDevice);
								
							}
							
						}
					}
					return CREATE_PLEASE_RETRY;
				}

			}else if (null == myDevice   && BluetoothDevice.BOND_BONDED == device.getBondState()  &&
					ZenraliaInputConfig.getZenraliaInputConfig().bEnableAllHidDevice ){
				List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();		

				if (false == inputDeviceList.isEmpty()  ){
					for (InputDevice inputDevice : inputDeviceList){
						String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
						
						if (uniqueName.contains("Zenralia")){
							continue;
						}
						if (false == mManager.IsConnected(uniqueName)){
							// One device object for each input device.
							myDevice = new ZenraliaBluetoothHID();
							if (CreateDevice(inputDevice,myDevice) == CREATE_OK){									    		
								result = CREATE_OK;
							}
						}
						else {
							result = CREATE_OK;
						}
						
					}
					return result;
				}

			}
			// Any other case, such as an unbonded device, asks the task to try again.
			return CREATE_PLEASE_RETRY;
		}

	}
	
	/**
	 * Removes the device from the ready-to-connect list first, then disconnects it if it is
	 * connected.
	 */
	protected void RemoveDevice(BluetoothDevice device){
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
		mManager.onDisconnectReadToConnect(uniqueName);
		if (mManager.IsConnected(uniqueName)){
			mManager.onDisconnect(uniqueName);

			return;
		}
	}


}
