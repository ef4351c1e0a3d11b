/*
 * Gives the process one shared input facade that forwards every call to a single backend (the
 * slave), which InputManagerFactory picks by type. Both fields are static: the first
 * getZenraliaInputManager call creates the facade and the backend together, and later calls return
 * the same pair whatever type they pass. The static ReloadConfig and
 * getCurrentZenraliaInputManagerSlave reach that same backend. A caller gets the instance, adds
 * protocols, calls Connect, and then passes the Activity's key and motion events through the
 * dispatch methods until Disconnect.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;

/**
 * ZenraliaInputManager是输入设备的管理接口，管理所有的输入设备，处理所有的输入事件，对上层提供统一的接口。
 *
 */
public class ZenraliaInputManager {
	
	public static final int InputManager_Type_Normal = 1;
	public static final int InputManager_Type_For_Unreal = 2;
	/**
	 * The factory gives this type the Normal backend, so it behaves like InputManager_Type_Normal.
	 */
	public static final int InputManager_Type_For_BLE = 3;
	
	public static final String Protocol_Bluetooth = "Protocol_Bluetooth";
	public static final String Protocol_Bluetooth_BLE = "Protocol_Bluetooth_BLE";
	public static final String Protocol_OverNet = "Protocol_OverNet";
	
	public static final int SCAN_PROTOCOL_HID_SPP = 0x1;
	public static final int SCAN_PROTOCOL_HID = 0x2;
	public static final int SCAN_PROTOCOL_SPP = 0x3;
	
	/**
	 * Null until the first getZenraliaInputManager call, and stays null if the factory did not
	 * recognise the type given then.
	 */
	static ZenraliaInputManagerBaseClass mInputManagerSlave = null;
	private static ZenraliaInputManager mManager = null;
	
	
	public static void ReloadConfig(String configFileName)
	{
		// Does nothing until a getZenraliaInputManager call has created the slave.
		if(mInputManagerSlave != null)
			mInputManagerSlave.ReloadConfig(configFileName);
	}
	
	/**
	 * 获取唯一的MojingInputManager实例
	 * 
	 * @return ZenraliaInputManager的实例
	 */
	public static ZenraliaInputManager getZenraliaInputManager(int inputManagerType) {
		if (mManager == null) {
			mManager = new ZenraliaInputManager();			
			// The type is read only here, on the first call; a later call with another type still
			// gets the backend chosen now.
			mInputManagerSlave = InputManagerFactory.getInputManager(inputManagerType);		
		}
		return mManager;
	}
	
	public static ZenraliaInputManager getZenraliaInputManager() {
		if (mManager == null) {
			mManager = new ZenraliaInputManager();			
			// Uses the Normal backend; if this overload runs first, a later typed call cannot
			// change the backend.
			mInputManagerSlave = InputManagerFactory.getInputManager(InputManager_Type_Normal);		
		}
		return mManager;
	}
	
	public static ZenraliaInputManagerBaseClass getCurrentZenraliaInputManagerSlave() {
		// Null before any getZenraliaInputManager call or when the first type was not recognised.
		return mInputManagerSlave;
	}
	
	/**
	 * Every instance method delegates without a null check, so all of them throw
	 * NullPointerException if the first getZenraliaInputManager call passed a type the factory does
	 * not handle.
	 */
	public void AddProtocal(String strProtocol)
	{
		mInputManagerSlave.AddProtocal(strProtocol);
	}
	
	public void RevmoveProtocal(String strProtocol)
	{
		// Forwards to the backend's RemoveProtocal under this method's own spelling.
		mInputManagerSlave.RemoveProtocal(strProtocol);
	}
	
	
	/**
	 * Locks this facade instance only; any locking inside the backend is separate.
	 */
	public synchronized boolean setCallback(Activity activity) {
		return mInputManagerSlave.setCallback(activity);
	}
	public ZenraliaInputCallback getCallback() {
		return mInputManagerSlave.getCallback();
	}
		
	/**
	 * 初始化并开启设备扫描输入设备
	 * @param activity 调用其的Activity
	 */	
	public void Connect(Activity activity, String configFileName)
	{
		// On the Normal and Unreal backends Connect configures the device factories already added,
		// so call AddProtocal first.
		mInputManagerSlave.Connect(activity, configFileName);
	}
	
	/**
	 * 断开所有输入设备
	 */
	public void Disconnect()
	{
		mInputManagerSlave.Disconnect();
	}
	

	/**
	 * 输入处理函数。该函数必须在Activity.dispatchKeyEvent的时候调用
	 * @param event 输入事件
	 * @return 如果SDK决定处理，则返回true，否则返回false
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {		
		return mInputManagerSlave.dispatchKeyEvent(event);
	}
	
	/**
	 * 输入处理函数。该函数必须在Activity.dispatchGenericMotionEvent的时候调用
	 * @param event 输入事件
	 * @return 如果SDK决定处理，则返回true，否则返回false
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {				
		return mInputManagerSlave.dispatchGenericMotionEvent(event);
	}
	
	public boolean	onKeyLongPress(String deviceName, int keyCode)
	{
		return mInputManagerSlave.onKeyLongPress(deviceName, keyCode);
	}
	
	
}
