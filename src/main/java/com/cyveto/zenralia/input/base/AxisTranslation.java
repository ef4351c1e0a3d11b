package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/***游戏手柄按键处理方式,参考ps3,比如DPAD一个4个键，DPAD一组连续的摇杆数据***/
public abstract class AxisTranslation{
	/**
	 * Smallest change that counts as movement; smaller differences are treated as equal and send
	 * no event.
	 */
	public static final float FLOAT_PRECISION= 1.0e-6f;
	public String mdeviceUniqueName;
	public static final int AXIS_UNKOWN				= -1;
	/***** 摇杆转化的数据范围 ******/
	/** 摇杆的目标最大值 */
	public float			mRangeMax;
	/** 摇杆的目标最小值 */
	public float			mRangeMin;

	protected int			mDesCode;
	/*****需要保存的原始数据*****/
	/** 原始摇杆x 数据的最大值 */
	public float			mXOriginalRangeMax = 100f;
	/** 原始摇杆x 数据的最小值 */
	public float			mXOriginalRangeMin = -100f;
	
	public abstract void    setOriginalRangeForAxis(int axisID, float OriginalRangeMax, float OriginalRangeMin);
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName);
	/**
	 * Default for translations that take pre-split values; returns false so callers try the next
	 * translation.
	 */
	public boolean dispatchGenericMotionEvent(int AxisID,float x, float y,float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName){
		return false;
	}
	public abstract boolean isUsedAxis(int axisID);
	public float	getDesRange(float src){
		return getDesRange(src, mXOriginalRangeMax, mXOriginalRangeMin);
	}
	public float	getDesRange(float src, float OriginalRangeMax, float OriginalRangeMin){
		float value=0;
		
		// Maps the original range's centre onto the target's centre; a range that spans zero (a
		// stick) keeps zero as its centre. Example: original 0..1 and target -1..1 give
		// 0.75 -> 0.5; -100..100 and -1..1 give 50 -> 0.5. Equal original max and min divide by
		// zero and give Infinity or NaN.
		float center = (OriginalRangeMin < 0 && OriginalRangeMax > 0) ? 0 : (OriginalRangeMax+OriginalRangeMin)/2;
		value=(src-center)*(mRangeMax-mRangeMin)/(OriginalRangeMax-OriginalRangeMin)+(mRangeMax+mRangeMin)/2;
		return value;
	}
	/** 摇杆转化为DPAD的方式是4键 */
	public final static int DPAD_KEYTYPE_4_KEY = 1;
	/** 
	 * 摇杆转化为DPAD的方式是8键
	 * 需要一组连续的摇杆数据
	 */
	public final static int DPAD_KEYTYPE_8_KEY = 2;


}
