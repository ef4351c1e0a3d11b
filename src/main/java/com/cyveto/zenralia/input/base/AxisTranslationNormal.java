/*
 * Maps up to three raw source axes onto one target code and reports them together through a
 * three-value onMove, each rescaled with its own original range. setOriginalRangeForAxis sends a
 * range to X, Y or Z by matching the axis code, and the first match wins; a range that is never
 * set stays at -100..100. The MotionEvent path caches the readings and reports only when one of
 * them moves by more than FLOAT_PRECISION. The coordinate path reports whenever the axis ID
 * belongs to this translator.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 *  处理单轴和双轴以上需要赚换的axis 数据
 *
 */
public class AxisTranslationNormal extends AxisTranslation{

	public int			mAxisXSrcCode; 
	public int 			mAxisYSrcCode;
	public int		    mAxisZSrcCode;
	public float			mYOriginalRangeMax = 100f;
	public float			mYOriginalRangeMin = -100f;
	public float			mZOriginalRangeMax = 100f;
	public float			mZOriginalRangeMin = -100f;

	/**
	 * Slots 0, 1 and 2 hold X, Y and Z. A slot whose source code is negative is never read and
	 * stays 0, so it never triggers a report.
	 */
	private final float[]					mAxisOrginalValues=new float[3];

	private final float[]					mAxisOldValues=new float[3];

	public void    setOriginalRangeForAxis(int axisID, float OriginalRangeMax, float OriginalRangeMin){
		
		if(mAxisXSrcCode==axisID){
			 mXOriginalRangeMax=OriginalRangeMax; 
			 mXOriginalRangeMin=OriginalRangeMin;
		}else if(mAxisYSrcCode==axisID){
			mYOriginalRangeMax=OriginalRangeMax;	
			mYOriginalRangeMin=OriginalRangeMin;
		}else if(mAxisZSrcCode==axisID){
			mZOriginalRangeMax=OriginalRangeMax;	
			mZOriginalRangeMin=OriginalRangeMin;
		}

	}
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		if(mAxisXSrcCode>=0){
			mAxisOrginalValues[0]= event.getAxisValue(mAxisXSrcCode);
		}
		if(mAxisYSrcCode>=0){
			mAxisOrginalValues[1]= event.getAxisValue(mAxisYSrcCode);
		}
		if(mAxisZSrcCode>=0){
			mAxisOrginalValues[2]= event.getAxisValue(mAxisZSrcCode);
		}
		// A change on any one axis resends all three values, not just the one that moved.
		if(Math.abs(mAxisOrginalValues[0]-mAxisOldValues[0])> FLOAT_PRECISION
				||Math.abs(mAxisOrginalValues[1]-mAxisOldValues[1])> FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[2]-mAxisOldValues[2])> FLOAT_PRECISION){
			mAxisOldValues[0]=mAxisOrginalValues[0];
			mAxisOldValues[1]=mAxisOrginalValues[1];
			mAxisOldValues[2]=mAxisOrginalValues[2];
			// Each value is scaled with its own axis's original range.
			zenraliaInputManager.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValues[0]), 
					getDesRange(mAxisOrginalValues[1], mYOriginalRangeMax, mYOriginalRangeMin),
					getDesRange(mAxisOrginalValues[2], mZOriginalRangeMax, mZOriginalRangeMin));
			return true;
		}
		return false;
	}
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		// Unlike the MotionEvent path, this path has no change filter, so a repeated identical
		// value is reported again.
		if(AxisID==mAxisXSrcCode || AxisID==mAxisYSrcCode || AxisID==mAxisZSrcCode){
			zenraliaInputManager.onMove(deviceUniqueName, mDesCode, getDesRange(x), 
					getDesRange(y, mYOriginalRangeMax, mYOriginalRangeMin),
					getDesRange(z, mZOriginalRangeMax, mZOriginalRangeMin));
			return true;
		}
		return false;
	}
	public boolean isUsedAxis(int axisID) {
		return axisID==mAxisXSrcCode || axisID==mAxisYSrcCode || axisID==mAxisZSrcCode;
	}
}
