/*
 * Connects a Bluetooth Low Energy device to the ZenraliaInputBase device model. setBluetoothDevice
 * opens the GATT connection through the manager's current context, so mManager must be non-null
 * when it is called. The callback starts service discovery on connect, caches the discovered
 * services, and sends every characteristic that is read or notified to onData. The hooks
 * onConnect, onDisonnect, onServicesDiscovered and onData are empty and protected, so a subclass
 * can override them. Decoded stick values enter through dispatchGenericMotionEvent(int, float,
 * float, float), which tries each axis translation in turn.
 */
package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * 低功耗蓝牙设备
 */
public class ZenraliaBLE extends ZenraliaInputBase {
    
 	/**
 	 * Little-endian: res[0] is the low byte and res[1] the high byte. Example: {0x34, 0x12} gives
 	 * 0x1234. Only a two-byte array yields a value; shorter and longer arrays return 0.
 	 */
 	public static short  twobytes2short(final byte[] res) {
 		return (res.length == 2) ? (short)((res[1] << 8) & 0xff00 | (res[0]  & 0xff)) : 0;
  	}


	private static final String TAG = ZenraliaBLE.class.getSimpleName();
	
	public ZenraliaBLE()
	{
		mType = DeviceType.DEVICE_TYPE_ZENRALIA_BLE;
	}
	
	@Override
	public 	void	Init(String name,String uniqueName,String connection,Object appData)
	{
		// Passes null in place of appData to the base Init, so whatever the caller supplies is
		// dropped.
		super.Init(name,uniqueName,connection,null);
	}
	
	public void setBluetoothDevice(BluetoothDevice bd)
	{
		mBluetoothDevice = bd;
		// With autoConnect false, this is a direct connection attempt; reconnecting after a drop
		// is left to the callback's connect() call.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mManager.getCurrentContext(), false, mGattCallback);
	}
	
    private static boolean IS_CALL_CONNECT = false; 
    
    protected BluetoothDevice mBluetoothDevice;
    protected BluetoothGatt mBluetoothGatt;
    protected List<BluetoothGattService> mBluetoothGattServiceList;
    
    
    //ZenraliaBLE 回调函数
 	protected final BluetoothGattCallback mGattCallback =new BluetoothGattCallback(){

		@Override
        // 连接状态改变时的回调函数
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        	// Service discovery is requested before onConnect runs, and its result arrives later
        	// through onServicesDiscovered.
        	if (newState == BluetoothProfile.STATE_CONNECTED) 
        	{
                Log.i(TAG, "Connected to GATT server.");
                // 连接成功才能去扫描Service这步头显头盔蓝牙设备驱动决定
                Log.i(TAG, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());
                onConnect();
                
            } 
        	else if(newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // After the hook runs, the same GATT object is asked to reconnect, so a dropped
                // link is retried automatically.
                Log.i(TAG, "Disconnected from GATT server.");
                onDisonnect();
                // 重新连接
                mBluetoothGatt.connect();
            }
        }

        @Override
        // 发现新的服务是的回调
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	// Any status other than success tears the link down through _Disconnect, which closes
        	// the GATT only if mbIsDeviceConnect is set.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
        		// GATT服务被发现时需要做些什么这步头显头盔蓝牙设备驱动决定
        		mBluetoothGattServiceList = mBluetoothGatt.getServices();
        		ZenraliaBLE.this.onServicesDiscovered();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                _Disconnect();
            }
        }

        @Override
        // 读状态数据的回调，调用readCharacteristic()读数据时这个函数会被调用
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        	// Failed reads are dropped. Reads and notifications share onData, so its caller can't
        	// be told apart from the call alone.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
        		// 按照设备驱动定义处理数据
        		onData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        	// 按照设备驱动定义处理数据
        	Log.w(TAG, "onCharacteristicChanged");
    		onData(characteristic);
        }
    };
    
    // 在CharacteristicNotification中对数据进行处理
 	protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
 			boolean enabled) {
 		// mBluetoothGatt stays null until setBluetoothDevice runs; before that, this call only
 		// logs.
 		if (mBluetoothGatt == null) {
 			Log.w(TAG, "BluetoothAdapter not initialized");
 			return;
 		}
 		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
 	}
   
    // 读取状态和其他信息对串口操作
 	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
 		if (mBluetoothGatt == null) {
 			Log.w(TAG, "BluetoothAdapter not initialized");
 			return;
 		}
 		mBluetoothGatt.readCharacteristic(characteristic);
 	}
	
    // 自定义事件通知
	protected void onServicesDiscovered(){ }
	protected void onData(BluetoothGattCharacteristic characteristic){ }
	protected void onConnect(){ }
	protected void onDisonnect(){ }
		
	@Override
	protected void _initAxes() {
	}

	@Override
	protected boolean _Connect() {
		// Only sets the flag; the link itself is made by setBluetoothDevice and the callback.
		mbIsDeviceConnect = true;
		
    	return true;
    	
	}

	@Override
	protected boolean _Disconnect() {
    	// The flag guards the GATT calls, so disconnecting twice, or before _Connect, does nothing
    	// to the GATT.
    	if (mbIsDeviceConnect)
    	{
    		mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
    	}
    	mbIsDeviceConnect = false;
    	return true;
	}
	
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z) {
		
		// The first translation that accepts the axis wins, and the rest of mAxisTranslationList
		// is not tried. An AxisTranslationOriginal early in the list takes every axis, because its
		// coordinate overload always returns true.
		for (AxisTranslation axisTranslation : mAxisTranslationList)
		{
			if (true == axisTranslation.dispatchGenericMotionEvent(AxisID, x, y,z,mManager,mUniqueName))
				return true;
		}
		return false;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both standard event paths return false, so KeyEvents and MotionEvents are never consumed
		// here; input arrives only through the GATT callbacks.
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
	
	
    protected String Bytes2HexString(byte[] b)  
    {  
    	if (null != b && b.length > 0)
    	{
    		// Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF
    		// " with a trailing space. The capacity is only an initial size and grows as needed.
    		final StringBuilder stringBuilder = new StringBuilder(b.length);
    		for (byte byteChar : b)  
                stringBuilder.append(String.format("%02X ", byteChar));  
    		
    		return stringBuilder.toString();
    	}
    	else
    	{
    		// Null and empty arrays both give null rather than an empty string.
    		return null;
    	}
    }
}
