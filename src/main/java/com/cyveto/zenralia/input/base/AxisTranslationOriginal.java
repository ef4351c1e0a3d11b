/*
 * Passes raw axis values through unchanged, keyed by the source axis ID rather than by a target
 * code. Each axis has to be registered with addAxisAndAxisValue, which also sets its starting
 * value. The MotionEvent path then reports every registered axis that moved by more than
 * FLOAT_PRECISION and stores the new value.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation{
	
	SparseArray<Float> axisArray =  new SparseArray<Float>();

	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		
		int axisID = 0;
		float oldValue = 0;
		float valueNew = 0;
		for(int i=0; i < axisArray.size(); i++) {
			axisID = axisArray.keyAt(i);
			oldValue = axisArray.valueAt(i);
			valueNew = event.getAxisValue(axisID);
			if(Math.abs(oldValue-valueNew)> FLOAT_PRECISION){
				zenraliaInputManager.onMove(deviceUniqueName,  axisID, valueNew);
				axisArray.setValueAt(i, valueNew);
			}
		}
		return true;
	}
	@Override
	public void setOriginalRangeForAxis(int axisID, float OriginalRangeMax,
			float OriginalRangeMin) {
	}
	/**
	 * Returns false for every axis, and ranges are ignored, so no rescaling ever happens.
	 */
	public boolean isUsedAxis(int axisID) {
		return false;
	}
	public void	addAxisAndAxisValue(int axis,float value){
		axisArray.put(axis, value);
	}
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		zenraliaInputManager.onMove(deviceUniqueName, AxisID, z);
		return true;
	}
}
