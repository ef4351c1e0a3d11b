/*
 * Reuses Zenralia3 but filters joystick move events, forwarding one only when X or Y moved more
 * than FLOAT_PRECISION.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.DeviceType;

public class Zenralia4 extends Zenralia3{
	public Zenralia4(){
		super();
		mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA4;
		mType = TYPE_HID_FIRST;
	}
	
	protected float mxOldValuef = 0;
	protected float myOldValuef = 0;
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{		
		 if(((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) && (event.getAction() == MotionEvent.ACTION_MOVE))
		 {
				float x=event.getAxisValue(MotionEvent.AXIS_X);
				float y=event.getAxisValue(MotionEvent.AXIS_Y);				
				// Compared with the last forwarded values; other sources or actions return false
				// without dispatch.
				if ((Math.abs(x - mxOldValuef) > AxisTranslation.FLOAT_PRECISION) || (Math.abs(y - myOldValuef) > AxisTranslation.FLOAT_PRECISION)) 
				{
					mxOldValuef = x;
					myOldValuef = y;
					
					super.dispatchGenericMotionEvent(event);
					return true;
				}
		 }
		return false;
	}		
	

}
