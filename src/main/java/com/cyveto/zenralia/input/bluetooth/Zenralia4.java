package com.cyveto.zenralia.input.bluetooth;

import android.view.InputDevice;
import android.view.MotionEvent;

public class Zenralia4 extends Zenralia3{
	public Zenralia4(){
		super();
		mDeviceType = 4;
		mType = 1;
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
				if ((Math.abs(x - mxOldValuef) > 1.0E-006F) || (Math.abs(y - myOldValuef) > 1.0E-006F)) 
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
