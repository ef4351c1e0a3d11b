/*
 * Sends one raw source axis (mSrcCode) to one target axis (mDesCode), rescaled by the inherited
 * getDesRange. setOriginalRangeForAxis stores the range as the X range whatever axisID it is
 * given. The MotionEvent path reports only changes larger than FLOAT_PRECISION. The coordinate
 * path reports every call whose axis matches.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * 处理 Axis to Axis 转换Position
 *
 */
public class AxisTranslationAxisToAxis extends AxisTranslation{


	public int mSrcCode;
	
	
	private float					mAxisOrginalValue=-1f;

	private float					mAxisOldValue;

	
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		if(mSrcCode>=0){
		mAxisOrginalValue= event.getAxisValue(mSrcCode);
		// mAxisOldValue starts at 0, so a first reading of exactly 0 is not reported.
		if(Math.abs(mAxisOrginalValue-mAxisOldValue)> FLOAT_PRECISION){
			mAxisOldValue=mAxisOrginalValue;
			zenraliaInputManager.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValue));
			return true;
		}
	
		}
		return false;
	}
	public void setOriginalRangeForAxis(int axisID, float OriginalRangeMax, float OriginalRangeMin) {
		
		mXOriginalRangeMax=OriginalRangeMax;
		mXOriginalRangeMin=OriginalRangeMin;
	}
	public boolean isUsedAxis(int axisID) {
		return mSrcCode==axisID;
	}
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		if(AxisID==mSrcCode){
			// On this path only z carries the value; x and y are ignored.
			zenraliaInputManager.onMove(deviceUniqueName, mDesCode, getDesRange(z));
			return true;
		}else{
			return false;
		}
	
	}

}
