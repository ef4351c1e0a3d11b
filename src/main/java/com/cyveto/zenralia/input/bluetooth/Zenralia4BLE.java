/*
 * Takes notifications from a BLE gamepad characteristic and turns each packet into key states and
 * two axis values. onServicesDiscovered looks for the read service and characteristic by UUID,
 * enables notifications on it and calls connect once, which sets mIsCallConnect. onData drops
 * packets until that flag is set. It then widens the bytes to 0..255, reorders their bits with
 * check_sum and passes the result to praseData, which updates three key slots and sends motion
 * events for axes whose value changed. _Connect has to run before packets arrive, because it
 * creates the key slots that praseData writes.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.base.ZenraliaKeyStatus;

import java.util.List;

public class  Zenralia4BLE extends ZenraliaBLE{
	private static final String TAG = Zenralia4BLE.class.getSimpleName();
	private final String UUID_SERVICE_READ = "0000fff0-0000-1000-8000-00805f9b34fb";
	private final String UUID_CHARACTERISTIC_READ = "0000fff4-0000-1000-8000-00805f9b34fb";
	/**
	 * Slots 0, 1 and 2 hold menu, back and enter; they are null until _initKeys fills them.
	 */
	protected ZenraliaKeyStatus[] mKeyStatus = new ZenraliaKeyStatus[3];
	
	/**
	 * Set once the read characteristic is found; it gates onData and keeps connect from being
	 * called more than once.
	 */
	boolean mIsCallConnect = false;
	@Override
	protected void onServicesDiscovered(){
		for (BluetoothGattService service:mBluetoothGattServiceList){
			String uuid = service.getUuid().toString();
			//find info
			if (0 == UUID_SERVICE_READ.compareTo(uuid)){
				List<BluetoothGattCharacteristic> gattCharacteristics =
						service.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
					 uuid = gattCharacteristic.getUuid().toString();
					if (0 == UUID_CHARACTERISTIC_READ.compareTo(uuid)){
						setCharacteristicNotification(gattCharacteristic,true);
						if (false == mIsCallConnect){
							mBluetoothGatt.connect();
							mIsCallConnect = true;
						}
						
					}
				}
			}
			
		}
	}
	public  Zenralia4BLE(){
	}
	@Override
	protected void onData(BluetoothGattCharacteristic characteristic){
		
		//receive data
		if (false == mIsCallConnect){
			return;
		}
		
		
		
		//check data
		byte [] data= characteristic.getValue();
		
		// Masking with 0xFF removes Java's sign extension, so (byte)0xC8, which is -56, becomes
		// 200.
		int InputData[] = new int[data.length];
		for (int iLoop = 0;iLoop<data.length;iLoop++){
			InputData[iLoop] = data[iLoop]&0x00FF;
		}
		// check_sum reads indexes 0 to 15, so a packet shorter than 16 bytes throws here.
		InputData = check_sum( InputData);
		
		praseData(InputData);
		// Logs the raw packet, before the bits are reordered.
		Log.d(TAG, Bytes2HexString(data));
	}
	/**
	 * The last axis values sent, kept so that only changes produce events.
	 */
	protected int mxOldValue = 0;
	protected int myOldValue = 0;
	static final int AXIS_POS_X = 2;
	static final int AXIS_POS_Y = 3;
	static final int BUTTON1_POS = 8;
	static final int BUTTON2_POS = 9;
	static final byte MASK_KEY_ENTER = 0x40;
	static final byte MASK_KEY_BACK = 0x01;
	static final byte MASK_KEY_MENU = 0x10;
	/**
	 * Runs on the reordered 16-entry packet. Axis bytes are centred by subtracting 128, so a raw
	 * 200 gives 72 and a raw 128 gives 0. Each key is its masked bit shifted down to 0 or 1: menu
	 * is Key1 bit 4, back is Key2 bit 0, enter is Key1 bit 6.
	 */
	protected void praseData(int [] data){
		int x =data[AXIS_POS_X] - 128;
		int y = data[AXIS_POS_Y]- 128;
		//process keys
		int Key1 = data[BUTTON1_POS];
		int Key2 = data[BUTTON2_POS];
		

		mKeyStatus[0].SetKeyStatus((Key1 & MASK_KEY_MENU)>>4);
		mKeyStatus[1].SetKeyStatus((Key2 & MASK_KEY_BACK));
		mKeyStatus[2].SetKeyStatus((Key1 & MASK_KEY_ENTER)>>6);
		
		
		//process axes
		Log.e(TAG, "" + this);
		
        // Each event carries both current values plus the changed one, so an unchanged axis
        // produces no event.
        if (x != mxOldValue){
        	mxOldValue = x;
        	dispatchGenericMotionEvent(MotionEvent.AXIS_X,mxOldValue,myOldValue,mxOldValue);
        }
        if (y != myOldValue){
        	myOldValue = y;
        	dispatchGenericMotionEvent(MotionEvent.AXIS_Y,mxOldValue,myOldValue,myOldValue);
        }
	}
	  // Each entry is {output byte index, output bit index} for one input bit
	  static final int jiami_data_tab[][] = 
	  {  
	        {  13 , 7  },  
	        {  12 , 6  },  
	        {  11 , 5  },  
	        {  2 , 1  },  
	        {  2 , 0  },  
	        {  10 , 7  },  
	        {  9 , 6  },  
	        {  8 , 5  },  
	        {  13 , 6  },  
	        {  12 , 5  },  
	        {  11 , 4  },  
	        {  3 , 1  },  
	        {  3 , 0  },  
	        {  10 , 6  },  
	        {  9 , 5  },  
	        {  8 , 4  },  
	        {  13 , 5  },  
	        {  12 , 4  },  
	        {  11 , 3  },  
	        {  4 , 1  },  
	        {  4 , 0  },  
	        {  10 , 5  },  
	        {  9 , 4  },  
	        {  8 , 3  },  
	        {  13 , 4  },  
	        {  12 , 3  },  
	        {  11 , 2  },  
	        {  5 , 1  },  
	        {  5 , 0  },  
	        {  10 , 4  },  
	        {  9 , 3  },  
	        {  8 , 2  },  
	        {  13 , 3  },  
	        {  12 , 2  },  
	        {  11 , 1  },  
	        {  6 , 1  },  
	        {  6 , 0  },  
	        {  10 , 3  },  
	        {  9 , 2  },  
	        {  8 , 1  },  
	        {  13 , 2  },  
	        {  12 , 1  },  
	        {  11 , 0  },  
	        {  7 , 1  },  
	        {  7 , 0  },  
	        {  10 , 2  },  
	        {  9 , 1  },  
	        {  8 , 0  },  
	        {  7 , 7  },  
	        {  5 , 6  },  
	        {  6 , 5  },  
	        {  4 , 4  },  
	        {  2 , 3  },  
	        {  8 , 7  },  
	        {  8 , 6  },  
	        {  3 , 5  },  
	        {  7 , 6  },  
	        {  5 , 5  },  
	        {  6 , 4  },  
	        {  4 , 3  },  
	        {  2 , 2  },  
	        {  9 , 7  },  
	        {  9 , 0  },  
	        {  3 , 4  },  
	        {  7 , 5  },  
	        {  5 , 4  },  
	        {  6 , 3  },  
	        {  4 , 2  },  
	        {  2 , 4  },  
	        {  10 , 1  },  
	        {  10 , 0  },  
	        {  3 , 3  },  
	        {  7 , 4  },  
	        {  5 , 3  },  
	        {  6 , 2  },  
	        {  4 , 5  },  
	        {  2 , 5  },  
	        {  11 , 7  },  
	        {  11 , 6  },  
	        {  3 , 2  },  
	        {  7 , 3  },  
	        {  5 , 2  },  
	        {  6 , 6  },  
	        {  4 , 6  },  
	        {  2 , 6  },  
	        {  12 , 7  },  
	        {  12 , 0  },  
	        {  3 , 6  },  
	        {  7 , 2  },  
	        {  5 , 7  },  
	        {  6 , 7  },  
	        {  4 , 7  },  
	        {  2 , 7  },  
	        {  13 , 1  },  
	        {  13 , 0  },
	        {  3 , 7  }
	  };  
	  final int ConstOne = 1;
	  final int ConstTwo = 2;
	  final int ConstThree = 3;
	  final int ConstFour = 4;
	  final int ConstFive = 5;
	  final int ConstSix = 6;
	  final int ConstSeven = 7;
	  final int ConstEight = 8;
	  final int ConstNine = 9;
	  final int ConstTen = 10;
	  final int ConstEleven = 11;
	  final int ConstTwelve = 12;
	  final int ConstThirteen = 13;
	  final int ConstFourteen = 14;
	  final int ConstFifteen = 15;
	  final int BitIndex0 = 0;
	  final int BitIndex1 = 1;
	  final int BitIndex2 = 2;
	  final int BitIndex3 = 3;
	  final int BitIndex4 = 4;
	  final int BitIndex5 = 5;
	  final int BitIndex6 = 6;
	  final int BitIndex7 = 7;
	  // Rearranges the bits of bytes 2..13 according to jiami_data_tab
	  public   int [] check_sum( int [] in)  
	  {  
	     int [] out =   new   int [ 16 ];  
	     for ( int  i =  0 ; i <  12 ; i ++ )  
	     {  
	          for ( int  j =  0 ; j <  8 ; j ++ )  
	          {  
	               int  n = jiami_data_tab[i*8+j][ 1  ];  
	               int  m = in[i+2]& ( 1 <<( 7 -j));  
	               if  (m !=  0  )  
	               {  
	                   out[jiami_data_tab[i*8+j][ 0  ]] |=( 1 <<n);  
	              }  
	          }  
	     }  
	     out[ 0  ] = in[ 0  ];  
	     out[ 0  ] = in[ 0  ];  
	     out[ 14  ] = in[ 14  ];  
	     out[ 15  ] = in[ 15  ];  
	     return  out;  
	  }  
	/**
	 * Synchronized so that only one caller registers this device with the manager; if the manager
	 * already lists the unique name, nothing changes.
	 */
	@Override
	protected void onConnect(){
		 
		
		Log.e(TAG, "onConnect:"+this);
			synchronized(this){
				if (mManager.IsConnected(mUniqueName)){
					return;
				}					
				mManager.onConnect(this);			
				this.mbIsDeviceConnect = true;
			}
	}
	@Override
	protected void onDisonnect(){
		
		mManager.onDisconnect(mUniqueName, false);
	}
	@Override
	 protected boolean _Disconnect(){
		super._Disconnect();
		return true;
	}
	@Override
	protected boolean _Connect(){
		 _initAxes();
		 _initKeys();
		 return true;
	 }

	 
	 void _initKeys()  {
	  	  // Menu, back and enter, in the slot order praseData uses; a mapped value of 0 means no
	  	  // remap, so the raw code is kept.
	  	  int KeyCodeArry[] = new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER};
	  	  // The loop runs over the three slots, one for each entry of KeyCodeArry.
	  	  for ( int iLoop = 0;iLoop < mKeyStatus.length;iLoop++ ){
	  		  int Keycode = KeyCodeArry[iLoop];
	  		  int DesCode = 0;
	  		  if (null != mKeyMap){
		  		  DesCode = mKeyMap.get(Keycode);
	  		  }
			   if (DesCode != 0){
				   mKeyStatus[iLoop] = new ZenraliaKeyStatus(DesCode,mUniqueName,mInputDeviceConfig);
			   }else{
				   mKeyStatus[iLoop] = new ZenraliaKeyStatus(Keycode,mUniqueName,mInputDeviceConfig);
			   }
	  	  }
	 }
	 @Override
	 protected void _initAxes() {
		 // Expects a non-empty list; X and Y axes that no entry uses are added with value 0 to its
		 // last entry.
		 AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
		    AxisTranslationOriginal axisTranslationOriginalTemp = null;
		    if (axisTranslationTemp instanceof AxisTranslationOriginal)
		        axisTranslationOriginalTemp = (AxisTranslationOriginal) axisTranslationTemp;
		    // AXIS_X and AXIS_Y are 0 and 1, so the loop checks exactly these two axes.
		    for (int axis = MotionEvent.AXIS_X; axis <= MotionEvent.AXIS_Y; axis++) {
		        boolean bUsed = false;
		        for (AxisTranslation axisTranslation : mAxisTranslationList) {
		            if (axisTranslation.isUsedAxis(axis))
		                bUsed = true;
		    	}
		        if (!bUsed)
		            axisTranslationOriginalTemp.addAxisAndAxisValue(axis, 0f);
		    }
		    // The original range is set on every translation, not only on the last one that
		    // received the added axes.
		    for (AxisTranslation axisTranslation : mAxisTranslationList) {
			    axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_X, 128.0f,-127.0f);
			    axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_Y, 128.0f,-127.0f);
		    }
	 }
}
