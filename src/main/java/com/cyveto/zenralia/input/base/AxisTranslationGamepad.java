/*
 * Turns a two-axis stick into direction-pad key events. Both dispatch paths end in the coordinate
 * overload. It skips samples whose x and y have barely moved, picks a key from either the dead
 * zone around zero or the direction of (x, y), and passes it to checkAndInitKeyState. That method
 * compares the new key with the last one. On a change it sends key up for the old key and key down
 * for the new one; while the key is held it sends long-press and repeat events. mKeyDownLast,
 * mDownTimeLast and mEventTimeLast carry this state from call to call.
 */
package com.cyveto.zenralia.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation{










	/** 方向键居中的键代码 */
	public int		mDPAD_CENTER_DesCode;
	public int		mIS_USE_DPAD_CENTER;
	public int 		mDPAD_UP;	
	public int		mDPAD_DOWN;	
	public int		mDPAD_LEFT;	

	public int		mDPAD_RIGHT;	

	public int		mDPAD_RIGHT_UP;	

	public int		mDPAD_RIGHT_DOWN;	

	public int		mDPAD_LEFT_UP;	

	public int		mDPAD_LEFT_DOWN;
	public  int  	mDPAD_KEYTYPE;
	public int		mAxisXSrcCode; 
	public int 		mAxisYSrcCode;  

	public float			mYOriginalRangeMax;
	public float			mYOriginalRangeMin;
	public long	 			mlongPressTime=-1;
	public long	 			mRepeatInterval=-1;
	public float			mOriginalCenterRange;
	public  boolean	 		mIsRepeat=false;
	public void    setOriginalRangeForAxis(int axisID, float OriginalRangeMax, float OriginalRangeMin){
		
		if(mAxisXSrcCode==axisID){
			 mXOriginalRangeMax=OriginalRangeMax; 
			 mXOriginalRangeMin=OriginalRangeMin;
			 // The dead-zone half-width is a quarter of the X span. For -1..1 it is 0.5, so the
			 // stick counts as centred when |x| and |y| are both below 0.5. Until this runs for
			 // the X axis the width is 0, and the centre key is never chosen.
			 mOriginalCenterRange=(OriginalRangeMax-OriginalRangeMin)*0.25f;
		}else if(mAxisYSrcCode==axisID){
			mYOriginalRangeMax=OriginalRangeMax;	
			mYOriginalRangeMin=OriginalRangeMin;
		}

	}
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		float x=0,y=0;
		// Both axes are read even if only one code is valid. The X code is passed as AxisID so
		// that the overload's axis check succeeds.
		if(mAxisXSrcCode>=0 || mAxisYSrcCode>=0){
			x=event.getAxisValue(mAxisXSrcCode);
			y=event.getAxisValue(mAxisYSrcCode);
			return dispatchGenericMotionEvent(mAxisXSrcCode,x,y,0,zenraliaInputManager,deviceUniqueName);
		}else{
			return false;
		}

	}
	int mKeyDownNow=AxisBase.KEY_CODE_UNKNOWN,mKeyDownLast=AxisBase.KEY_CODE_UNKNOWN;
	long mDownTimeLast=-1,mEventTimeLast=-1;
	protected float  						mxOldValuef=0f;
	protected float  						myOldValuef=0f;
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,
			float z, ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		if(AxisID==mAxisXSrcCode|| AxisID==mAxisYSrcCode){
			Log.d("x and y", "x="+x+" y="+y+"oldx = "+ mxOldValuef+"old y = "+myOldValuef);
			if ((Math.abs(x- mxOldValuef)>FLOAT_PRECISION) ||
					(Math.abs(y- myOldValuef) > FLOAT_PRECISION)) {
				mxOldValuef = x;
				myOldValuef = y;
				// The centre test compares raw values, not getDesRange output, with the dead zone.
				if (x > (-mOriginalCenterRange) && x< mOriginalCenterRange
						&& y > (-mOriginalCenterRange) && y< mOriginalCenterRange	)
				{
					mKeyDownNow = mDPAD_CENTER_DesCode;
				} else {
					if (DPAD_KEYTYPE_8_KEY == mDPAD_KEYTYPE) {
						// Eight-key mode splits the circle into 45-degree sectors by |y/x|. Below
						// tan 22.5 the key is horizontal, above tan 67.5 it is vertical, and in
						// between it is diagonal. Example: x=0.8, y=-0.6 gives 0.75, so the key is
						// RIGHT_UP, because negative y means up. When x is 0 and y is not, the
						// ratio is infinite and the key is up or down.
						float ratio = Math.abs(y / x);
						if (ratio < 0.41421357f)// 三角函数TAN 为22度半为分界线只有左右
						{
							if (x > FLOAT_PRECISION) {
								mKeyDownNow = mDPAD_RIGHT;
							} else {
								mKeyDownNow = mDPAD_LEFT;
							}
						} else if (ratio < 2.4142137f)// 三角函数TAN 为67.5度为分界点有左右上下四个方向
						{
							if (x > FLOAT_PRECISION) {
								if (y > FLOAT_PRECISION) {
									mKeyDownNow = mDPAD_RIGHT_DOWN;
								} else {
									mKeyDownNow = mDPAD_RIGHT_UP;
								}
							} else {
								if (y > FLOAT_PRECISION) {
									mKeyDownNow = mDPAD_LEFT_DOWN;
								} else {
									mKeyDownNow = mDPAD_LEFT_UP;
								}
							}
						} else {
							if (y > FLOAT_PRECISION) {
								mKeyDownNow = mDPAD_DOWN;
							} else {
								mKeyDownNow = mDPAD_UP;
							}
						}

					} else if (Math.abs(y / x) >= 1) {
						if (y > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_DOWN;
						} else {
							mKeyDownNow = mDPAD_UP;
						}
					} else {
						if (x > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_RIGHT;

						} else {
							mKeyDownNow = mDPAD_LEFT;
						}
					}
				}
				// Times come from the wall clock, not from the event's own time.
				checkAndInitKeyState(System.currentTimeMillis(),zenraliaInputManager,deviceUniqueName);
				return true;
			}
			return false;

		}else{
			return false;
		}

	}
	boolean checkAndInitKeyState(long downTime,ZenraliaInputManagerBaseClass zenraliaInputManager,String deviceUniqueName){
		// Key events are addressed by device name plus this translator's target code, for example
		// "pad/3".
		String	keyName=deviceUniqueName+"/"+mDesCode;
		boolean bRet=false;
		// If the key is the same as last time, no up/down pair is sent; only long-press or repeat
		// handling applies.
		if(mKeyDownNow==mKeyDownLast ){
			// A resting centre sends nothing when the centre key is turned off.
			if(mIS_USE_DPAD_CENTER!=AxisSet.USEDPAD_CENTER && mKeyDownNow==mDPAD_CENTER_DesCode ){
				return true;
			}else if(downTime - mDownTimeLast > mlongPressTime){
				zenraliaInputManager.onKeyLongPress(keyName, mKeyDownLast);
				mDownTimeLast=downTime;
				mEventTimeLast=downTime;
				bRet=true;	
			}else if(mIsRepeat){
				long	time=System.currentTimeMillis();
				if(time-mEventTimeLast>=mRepeatInterval){
					zenraliaInputManager.onKeyDown(keyName, mKeyDownLast);
					mEventTimeLast=time;
					bRet=true;	
				}
			}
		}else{
			// No key up is sent on the first change, when nothing was down yet, or for the centre
			// key when the centre is not used as a key.
			if( mKeyDownLast != AxisBase.KEY_CODE_UNKNOWN){
				if(mIS_USE_DPAD_CENTER == AxisSet.USEDPAD_CENTER ||  
					mKeyDownLast!=mDPAD_CENTER_DesCode ){
					Log.d("onKeyUp", deviceUniqueName+" "+mKeyDownLast);
					zenraliaInputManager.onKeyUp(keyName, mKeyDownLast);	
					bRet=true;	
				}
			}
			// The same centre rule decides whether the new key's down is sent. The last key and
			// both times are updated either way, so a suppressed centre still becomes the tracked
			// state.
			if( mIS_USE_DPAD_CENTER == AxisSet.USEDPAD_CENTER ||  
				mKeyDownNow!=mDPAD_CENTER_DesCode ){
				Log.d("onKeyDown", deviceUniqueName+" "+mKeyDownNow);
				zenraliaInputManager.onKeyDown(keyName, mKeyDownNow);	
				bRet=true;	
			}
			mKeyDownLast=	mKeyDownNow;
			mDownTimeLast=downTime;
			mEventTimeLast=downTime;
		}
		return bRet;

	}
	public boolean isUsedAxis(int axisID) {
		return mAxisXSrcCode==axisID || mAxisYSrcCode==axisID;
	}
}
