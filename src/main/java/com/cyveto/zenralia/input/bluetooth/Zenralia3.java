/*
 * Drives a Bluetooth controller either through the HID path inherited from Zenralia2 or, when
 * mType is TYPE_PRIVATE, over an RFCOMM socket read by a background thread. In private mode
 * Connect loads the config and _Connect builds three key-status objects, then starts readThread,
 * which opens the socket, reads 16-byte packets, unscrambles them with check_sum and turns button
 * bits and two axis bytes into key and motion events. A repeating timer re-sends the last packet
 * while the link is idle, and it disconnects after more than 10 seconds without data while both
 * axes are centred and no button is down. _DisConnect closes the socket, which ends the read loop,
 * and cancels the thread's timers.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaKeyStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Zenralia3 extends Zenralia2 {
	
	

	/**
	 * With TYPE_HID_FIRST none of the TYPE_HID or TYPE_PRIVATE branches in Init, Connect, _Connect
	 * or Disconnect run; they do work only once mType holds one of those two values.
	 */
	public Zenralia3() {
		super();
		mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA3;
		mType = TYPE_HID_FIRST;
	}

	protected BluetoothSocket btSocket = null;
	protected BluetoothDevice mBluetoothDevice = null;
	/**
	 * Set true by readThread.connect only after the socket and its input stream are open, and
	 * cleared by _DisConnect, so Connect can return early on a live link.
	 */
	public boolean isConnected = false;
	/**
	 * Index 0, 1 and 2 follow bits 0, 1 and 2 of packet byte 8; _Connect must fill them before the
	 * first packet, because handleData_NoTimer calls into each entry.
	 */
	protected ZenraliaKeyStatus[] mKeyStatus = new ZenraliaKeyStatus[3];
	

	/**
	 * Runs on the read thread after the socket is up and the idle timer has started; it then marks
	 * the device connected and reports it to the manager.
	 */
	protected void ThisDeviceConnect()
	{
		ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW = TYPE_PRIVATE;
		_initAxes();

		mState = STATE_CONNECTED;
		mbIsDeviceConnect = true;
		mManager.onConnect(this);
	}
	
	protected void ThisDeviceDisConnected()
	{
		mManager.RemoveFromReadyToConnectList(mUniqueName);
	}
	
	@Override
	public void Init(String name, String uniqueName,String connection, Object device) {
		if(TYPE_HID == mType)
			super.Init(name, uniqueName,connection,device);
		else if(TYPE_PRIVATE == mType)
		{
			// Private mode gives the base class no device and keeps the BluetoothDevice here for
			// the RFCOMM socket.
			super.Init(name, uniqueName,connection,null);
			mBluetoothDevice = (BluetoothDevice)device;
		}
		mUniqueName = uniqueName;
		mDeviceName = name;
		mConnection = connection;
		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}

	@Override
	public boolean Connect()
	{
		if(TYPE_HID == mType)
			return super.Connect();
		else if(TYPE_PRIVATE == mType)
		{
			// Connecting is asynchronous, so a first call starts the read thread and returns false
			// with the state UNCONNECTED; the thread later reports success through
			// ThisDeviceConnect.
			if(isConnected)
			{
				return true;
			}
					
			synchronized(this)
			{
				getConfig();
				_Connect();
				
				mState = STATE_UNCONNECTED;
			}
			return false;
			
		}
		return false;				
	}
	
	protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	protected class readThread extends Thread {	
		protected Zenralia3 mZenralia3;
		protected InputStream mInStream;
		protected ZenraliaInputManagerBaseClass mManager = null;
		protected BluetoothDevice mDevice = null;
		
		public readThread(Zenralia3 worker, BluetoothDevice device) {
			// Sets the outer object's mBluetoothDevice, which connect() then reads; mDevice stays
			// null.
			mBluetoothDevice = device;
			mZenralia3 = worker;
			mManager =  ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();			
		}

		protected final int len = 16;
		protected  byte[] readBuffer = new byte[len];

		protected boolean connect() {			
			ZenraliaSDK.LogTrace("Enter Zenralia3::connect thread.");
			try{
				// Tries the service-record socket first and falls back to createRfcommSocket on
				// channel 1 through reflection.
				mZenralia3.btSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);		
			} catch (IOException e) {
				ZenraliaSDK.LogTrace("createRfcommSocketToServiceRecord failed: " + e.toString());
				try {
					mZenralia3.btSocket =	(BluetoothSocket)mBluetoothDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(mBluetoothDevice, 1);					
				} catch (Exception e2) {
					ZenraliaSDK.LogError("createRfcommSocket failed: " + e2.toString());
					ZenraliaSDK.LogError("Leave Zenralia3::connect thread.");
					return false;
				} 
			}

			try {		
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// Discovery is cancelled first because a running discovery slows down or disrupts
				// RFCOMM connects.
				adapter.cancelDiscovery();
				mZenralia3.btSocket.connect();
			} catch (Exception e) {				
				ZenraliaSDK.LogError("Socket connect" + mUniqueName + " failed: " + e.toString());
				mZenralia3.DisConnect();
				mManager.reconnectSpp();
				return false;
			}
			ZenraliaSDK.LogTrace("Socket connect with Zenralia3 successfully");
			// An empty write checks that the output stream can be reached before reading starts.
			if(!writeData(new byte[]{})){
				DisConnect();
				ZenraliaSDK.LogTrace("Leave Zenralia3::connect thread on writeData error.");
				return false;
			}
			

			try {						
				mInStream = mZenralia3.btSocket.getInputStream();	
			} catch (Exception e) {
				ZenraliaSDK.LogError("Socket communicate with Zenralia3 failed: " + e.toString());
				DisConnect();
				ZenraliaSDK.LogError("Leave Zenralia3::connect thread.");
				return false;
			}
			ZenraliaSDK.LogTrace("Leave Zenralia3::connect thread ok.");
			mZenralia3.isConnected = true;
			return true;
		}

		protected long mTime = 0;
		public void run() {			
			
			if(!connect())
				return;
			
			// The idle timer starts before the manager is told of the connection, so idle time
			// counts from here even if no packet ever arrives.
			StartDataObserveTimer();
			mZenralia3.ThisDeviceConnect();
			// Ends when _DisConnect sets btSocket to null or a read throws.
			while(null != mZenralia3.btSocket)
			{
				try {
					int bytesRead = mInStream.read(readBuffer);
					// Only full 16-byte reads are handled; shorter reads are dropped and never
					// joined with the next one.
					if (bytesRead == len)
					{					
						int bytes[] = new int[len];
						for(int i= 0; i< len;i++)
						{
							// Masks to 0..255, so a signed byte -128 becomes 128.
							bytes[i] = readBuffer[i] & 0xFF;
						}
						handleData(check_sum(bytes));
					}
				} catch (Exception e) { 
					// Connection lost.
					if(e.toString().contains("java.io.IOException"))
					{
						try{
							mInStream.close();
						} catch (Exception e2) {
	
						}
					}
					mZenralia3.DisConnect();
					break;
				}
			}
		}		

		/**
		 * Entries 0 and 1 are the centred axis bytes, checked against oldvalue[2] and oldvalue[3];
		 * entry 2 is the released button byte, checked against oldvalue[8].
		 */
		protected final int[] defaultValues={128,128,0};
		public boolean isDefaultKeyAxisValue()
		{
			
			for(int i=0; i < defaultValues.length - 1; i++)
			{
				if(defaultValues[i] != oldvalue[i+2]) return false;
			}
			if(defaultValues[2] != oldvalue[8]) return false;
			return true;
		}
 
		/**
		 * Re-sends the last packet from the timer; key states are set again, but axis events go
		 * out only on change, so repeats send none.
		 */
		public void handleData()
		{
			handleData_NoTimer(oldvalue);
		}
		public Timer timer=null;
		public Timer reconnectTimer=null;
		public Object mTimerSync = new Object();
		protected int mxOldValue=0;
		protected int myOldValue=0;
		/**
		 * Starts centred with no buttons down, so isDefaultKeyAxisValue is true before any packet.
		 */
		protected int[] oldvalue={0,0,128,128,0,0,0,0,0,0,0};
		protected void handleData_NoTimer(int[] bytes)
		{
			// Byte 8 = 0x05 sets bits 0 and 2, pressing keys 0 and 2 (MENU and ENTER unless
			// remapped) and releasing key 1.
			int data = bytes[8];
			mZenralia3.mKeyStatus[0].SetKeyStatus(data & 0x01);
			mZenralia3.mKeyStatus[1].SetKeyStatus((data & 0x02) >> 1 );
			mZenralia3.mKeyStatus[2].SetKeyStatus((data & 0x04) >> 2 );
			int x = bytes[2];
			// Recentres the axis: 0 becomes -128, 128 becomes 0, 255 becomes 127.
			x -= 128;
			
			int y = bytes[3];
			y -= 128;
		
			if(x != mxOldValue)
			{
				mxOldValue = x;
				// Each axis is sent only when it changes, with the changed value also passed as z.
				dispatchGenericMotionEvent(0,mxOldValue, myOldValue, mxOldValue);
			}
			if(y != myOldValue)
			{
				myOldValue = y;
				dispatchGenericMotionEvent(1,mxOldValue, myOldValue, myOldValue);
			}
			
		}
		
		protected void StartDataObserveTimer()
		{
			// mTime marks the newest packet, and the timer measures idle time from it.
			mTime = System.currentTimeMillis();
			synchronized(mTimerSync)
			{
				if(timer != null)
				{
					timer.cancel();
					timer.purge();
					timer=null;
				}
				timer = new Timer();
			}
			
			// First run after 3 seconds, then every 3 seconds.
			timer.schedule(
				new TimerTask() {
					public void run() {
						synchronized(mTimerSync)
						{
							
							try {
								ZenraliaSDK.LogTrace("handleData::timer begin>>>>>>>>>");
								long curTime = System.currentTimeMillis();
								if((curTime - mTime) > mInputDeviceConfig.inputUsage.getLongPressTime())
								{
									// After 12 idle seconds with centred axes and no buttons the
									// link is closed; with a button held the last packet keeps
									// being re-sent.
									if((curTime - mTime > 10000) && (isDefaultKeyAxisValue()))
									{
										
										ZenraliaSDK.LogTrace("handleData::run out of time!");
										timer.cancel();
										timer.purge();
										timer=null;
										DisConnect();																
										ZenraliaSDK.LogTrace("handleData::run out of time end!");										
									}
									else	
										handleData();
								}
							} 
							catch (Exception e) 
							{
								ZenraliaSDK.LogError("Zenralia3 monitor timer error: " + e.toString());
							}
							
						}						
					}
				}, 3000L, 3000L);

		}		
	 /**
	  * Each packet restarts the timer, so mTime resets and a steady stream never counts as idle.
	  */
	 protected void handleData(int[] zenraliaBytes)
	 {
		oldvalue = zenraliaBytes;
		handleData_NoTimer(oldvalue);			
		StartDataObserveTimer();
	 }
	}
	
	protected boolean _Connect()
	{
		if(TYPE_HID == mType)
			return super._Connect();
		else if(TYPE_PRIVATE == mType)
		{
			// Order matches mKeyStatus and the button bits 0, 1, 2.
			final int[] KeyCodeArry= {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK,KeyEvent.KEYCODE_ENTER};
			
			for(int iLoop = 0; iLoop < mKeyStatus.length; iLoop++)
			{
				 final int Keycode = KeyCodeArry[iLoop];    
				 // A mapped value of 0 means no remap, so the raw key code is used.
				 int DesCode = mKeyMap.get(Keycode);
				 if(DesCode != 0)
					 mKeyStatus[iLoop] = new ZenraliaKeyStatus(DesCode, mUniqueName,mInputDeviceConfig);
				 else
					 mKeyStatus[iLoop] = new ZenraliaKeyStatus(Keycode, mUniqueName,mInputDeviceConfig);    
			}
			
			rThread = new readThread(this,mBluetoothDevice);
			rThread.setPriority(Thread.MAX_PRIORITY);
			rThread.start();		
			return true;
		}
		return false;
	}
	
	protected readThread rThread;
	/**
	 * Starts a new read thread without rebuilding mKeyStatus, so it depends on an earlier
	 * _Connect.
	 */
	public void reconnect()
	{
		ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect>>>>>>>");
		ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect::name=" + mUniqueName);
		rThread = new readThread(this,mBluetoothDevice);		
		rThread.setPriority(Thread.MAX_PRIORITY);
		rThread.start();
		ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect<<<<<<<");
	}
	
	public boolean Disconnect()
	{
		mbIsDeviceConnect = false;
		if(TYPE_HID == mType)
			return super.Disconnect();
		else if(TYPE_PRIVATE == mType)
		{
			synchronized(this)
			{
				if(_Disconnect())
				{
					mState = STATE_UNCONNECTED;
					return true;
				}	
				else
				{
					mState = STATE_ERROR;
					return false;
				} 	
			}
		}

		return false;

	}
	
	/**
	 * The private path reports success whatever DisConnect did.
	 */
	protected boolean _Disconnect()
	{
		if(TYPE_HID == mType)
			return super._Disconnect();
		else if(TYPE_PRIVATE == mType)
		{
			this.DisConnect();
			return true;
		}
		return false;
	}
	
	public void DisConnect()
	{
		_DisConnect();
	}

	/**
	 * Uses the same lock as the synchronized blocks in Connect and Disconnect; if not connected it
	 * only removes the device from the manager's ready list.
	 */
	public synchronized void  _DisConnect() {
		ZenraliaSDK.LogTrace("Mojing3::_DisConnect>>>>>>>>>>>");
		if(true == isConnected)
		{
			ZenraliaSDK.LogTrace("Zenralia3::_DisConnect begin!");
			isConnected = false;
			if(btSocket != null)
			{
			   try 
			   {
				   writeEnd();
				   btSocket.close();
				   ZenraliaSDK.LogTrace("Zenralia3::_DisConnect success!");
			   } 
			   catch (Exception e) 
			   {
				   ZenraliaSDK.LogError("Zenralia3::_DisConnect failed:" + e.toString());
			   }
			   // Cleared even when close throws, so the read loop still stops.
			   btSocket = null;					   
			}
			ZenraliaSDK.LogTrace("Zenralia3::_DisConnect end!");
			
			
			mManager.onDisconnectByDevice(mUniqueName);
		}
		else
		{
			ThisDeviceDisConnected();
		}			
		
		if(rThread != null)
		{			
			try {
				if(rThread.reconnectTimer != null)
				{
					rThread.reconnectTimer.cancel();
					rThread.reconnectTimer.purge();
					rThread.reconnectTimer=null;
				}
				if(rThread.timer != null)
				{
					rThread.timer.cancel();
					rThread.timer.purge();
					rThread.timer=null;
					rThread= null;
				}	
				rThread.join(3000);
			} catch (Exception e) {
			}
			
		}
		ZenraliaSDK.LogTrace("Mojing3::_DisConnect<<<<<<<<<<<");
	}
	
	/**
	 * Spreads the 96 bits of bytes 2..13 over the output: bit j of byte i+2, read from bit 7 down,
	 * goes to the byte and bit in table row i*8+j. For example bit 7 of in[2] uses row 0. Bytes 0,
	 * 14 and 15 are copied as they are.
	 */
	public int[] check_sum(int[] in) {
		int[] out = new int[16];
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 8; j++) {
				int n = jiami_data_tab[i * 8 + j][1];
				int m = in[i + 2] & (0x1 << (7 - j));
				if (m != 0) {
					out[jiami_data_tab[i * 8 + j][0]] |= (0x1 << n);
				}
			}
		}

		out[0] = in[0];
		out[0] = in[0];
		out[14] = in[14];
		out[15] = in[15];

		return out;
	}

	final int levelOne = 1;
	final int levelTwo = 2;
	final int levelThree = 3;
	final int levelFour = 4;
	final int levelFive = 5;
	final int levelSix = 6;
	final int levelSeven = 7;
	final int levelEight = 8;
	final int levelNine = 9;
	final int levelTen = 10;
	final int levelEleven = 11;
	final int levelTwelve = 12;
	final int levelThirteen = 13;
	final int levelFourteen = 14;
	final int levelFifteen = 15;
	final int bitIndex7 = 7;
	final int bitIndex6 = 6;
	final int bitIndex5 = 5;
	final int bitIndex4 = 4;
	final int bitIndex3 = 3;
	final int bitIndex2 = 2;
	final int bitIndex1 = 1;
	final int bitIndex0 = 0;
	/**
	 * Rows 0..95 are read; each needs an output byte index below 16.
	 */
	final int[][] jiami_data_tab = Zenralia4BLE.jiami_data_tab;

	protected void writeEnd()
	{
		writeData(new byte[]{});
	}
	
	/**
	 * Returns true when the socket exists and no exception occurs, even if nothing was written;
	 * returns false with no socket or on a write error.
	 */
	protected boolean writeData(byte [] buffer)
	{
		if (btSocket != null)
		{
			try 
			{
				OutputStream os = btSocket.getOutputStream();
				if(os != null && buffer != null) os.write(buffer);
				return true;
			} 
			catch (Exception e)
			{
				ZenraliaSDK.LogError("Send data to Zenralia3 failed: " + e.toString());
				return false;
			}
		}
		
		return false;
	}



	
	/**
	 * Translations are tried in list order until one handles the axis; the result is always false.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z) {
		for (AxisTranslation translation : mAxisTranslationList)
		{
			if(true == translation.dispatchGenericMotionEvent(AxisID, x, y, z, mManager,  mUniqueName)) break;
		}
		return false;

	}
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		return super.dispatchGenericMotionEvent(event);
	}
}
