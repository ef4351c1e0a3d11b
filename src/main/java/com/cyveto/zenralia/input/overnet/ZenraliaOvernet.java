/*
 * Input device for a network motion controller, fed with data pushed by the factory instead of
 * Android events; both Android dispatch methods return false. The MjControllerEvent path turns
 * touchpad position, touch state and key bits into manager calls, reporting only changes. It then
 * sends orientation, acceleration, gyro and recentered orientation to ZenraliaSDK. The byte[] path
 * checks length and version, then reads a status byte and two touch bytes. Both paths keep their
 * last values in fields, so they report edges, and they share _touchStatus.
 */
package com.cyveto.zenralia.input.overnet;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ZenraliaOvernet extends ZenraliaInputBase {

    /**
     * This field is public and mutable. The factory builds every unique name from it, so changing
     * it changes which names lookups use.
     */
    public static String DeviceName = "zenralia-motion";
    static String TAG = ZenraliaOvernet.class.getSimpleName();

    public static final int DEVICE_OVERNET_A = 1;
    public static final int DEVICE_OVERNET_B = 2;
    public static final int UNKNOWN_DEVICE   = -1;

    static final int VER_DATA_POS = 1;
    static final int TOUCH_X_DATA_POS = 3;
    static final int TOUCH_Y_DATA_POS = 4;

    static final byte EXSPECT_VER = 0x01;
    static final int EXSPECT_DATA_LEN = 9; // 数据至少9个字节

    static final int TOUCH_STATUS_DATA_BIT_POS = 16;

    public ZenraliaOvernet() {
        mType = TYPE_PRIVATE;
    }

    @Override
    protected void _initAxes() {
        if(mAxisTranslationList == null)
            return;

        AxisTranslationOriginal axisTranslationOriginalTemp = null;
        // As in the HID device, the last list entry serves as the catch-all that receives
        // unclaimed axes.
        AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
        if(axisTranslationTemp instanceof AxisTranslationOriginal)
        {
            axisTranslationOriginalTemp = (AxisTranslationOriginal) axisTranslationTemp;
        }
        // Only axes 0 and 1 are handled; each translation that does not use one of them adds that
        // axis to the catch-all with value 0.
        for (int i = 0; i < 2; i++)
        {
            for(AxisTranslation axisTranslation : mAxisTranslationList)
            {
                if(!axisTranslation.isUsedAxis(i))
                {
                    axisTranslationOriginalTemp.addAxisAndAxisValue(i, 0);
                }
            }
        }

        for(AxisTranslation axisTranslation : mAxisTranslationList)
        {
            // Every translation, the catch-all included, gets a range of -1 to 1 for both axes.
            axisTranslation.setOriginalRangeForAxis(0, 1.0f, -1.0f);
            axisTranslation.setOriginalRangeForAxis(1, 1.0f, -1.0f);
        }
    }

    @Override
    protected boolean _Connect()
    {
        mbIsDeviceConnect = true;

        return true;
    }

    @Override
    protected boolean _Disconnect()
    {
        mbIsDeviceConnect = false;
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }


    int _touchStatus = 0;

    static final boolean TOUCH_STATUS_DOWN = true;
    static final boolean TOUCH_STATUS_UP   = false;

    static final int TOUCH_STATUS_VALUE = 16;

    int _toucheX = 0;
    int _toucheY = 0;

	float _ftoucheX = 0;
	float _ftoucheY = 0;

	boolean _isClick = false;
	boolean _isHome = false;
	boolean _isApp = false;
	boolean _isVolumeUp = false;
	boolean _isVolumeDown = false;

	@Override
	public		void		onDeviceData(MjControllerEvent mjControllerEvent)
	{
		// Position is reported only when a coordinate moves more than 0.008 from the last reported
		// value. With last 0.500, a new 0.505 is skipped and 0.510 is sent. Because the comparison
		// is against the last reported value, slow drift is reported once it adds up.
		if(Math.abs(mjControllerEvent.getTouchpadX() - _ftoucheX) > 0.008 || Math.abs(mjControllerEvent.getTouchpadY() - _ftoucheY) > 0.008)
		{
			_ftoucheX = mjControllerEvent.getTouchpadX();
			_ftoucheY = mjControllerEvent.getTouchpadY();
			mManager.onTouchPadPos(mUniqueName, _ftoucheX, _ftoucheY);
		}

		// A change away from 1 reports release; any other change reports press.
		if(_touchStatus != mjControllerEvent.getTouched())
		{
			if(_touchStatus == 1)
			{
				mManager.onTouchPadStatusChange(mUniqueName, false);

			}else{
				mManager.onTouchPadStatusChange(mUniqueName, true);
			}
			_touchStatus = mjControllerEvent.getTouched();
		}

		// Bit 0x01 maps to BUTTON_A, 0x02 to BUTTON_X, 0x04 to BUTTON_B, 0x10 to volume up and
		// 0x08 to volume down. A key state of 0x05, for example, means BUTTON_A and BUTTON_B are
		// held.
		boolean isClick = (mjControllerEvent.getKeyState() & 0x01) != 0;
		boolean isHome = (mjControllerEvent.getKeyState() & 0x02) != 0;
		boolean isApp = (mjControllerEvent.getKeyState() & 0x04) != 0;
		boolean isVolumeUp = (mjControllerEvent.getKeyState() & 0x10) != 0;

		boolean isVolumeDown = (mjControllerEvent.getKeyState() & 0x08) != 0;

		// Each button is reported only when its bit changes. The stored state is updated even when
		// onKeyDown skips the manager, so a later switch of IsUseUnityForSVR does not replay old
		// presses.
		if(_isClick != isClick)
		{
			if(isClick)
				onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_A);
			else
				onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_A);

			_isClick = isClick;
		}

		if(_isHome != isHome)
		{
			if(isHome)
				onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_X);
			else
				onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_X);

			_isHome = isHome;
		}

		if(_isApp != isApp)
		{
			if(isApp)
				onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_B);
			else
				onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_B);

			_isApp = isApp;
		}

		if(_isVolumeDown != isVolumeDown)
		{
			if(isVolumeDown)
				onKeyDown(mUniqueName, KeyEvent.KEYCODE_VOLUME_DOWN);
			else
				onKeyUp(mUniqueName, KeyEvent.KEYCODE_VOLUME_DOWN);

			_isVolumeDown = isVolumeDown;
		}

		if(_isVolumeUp != isVolumeUp)
		{
			if(isVolumeUp)
				onKeyDown(mUniqueName, KeyEvent.KEYCODE_VOLUME_UP);
			else
				onKeyUp(mUniqueName, KeyEvent.KEYCODE_VOLUME_UP);

			_isVolumeUp = isVolumeUp;
		}

		// Slots 0-3 hold orientation with X and Y negated, 4-6 acceleration, 7-9 gyro, and 10-13
		// recentered orientation, also with X and Y negated.
		float[] data = new float[14];
		data[0] = -mjControllerEvent.getOrientationX();
		data[1] = -mjControllerEvent.getOrientationY();
		data[2] = mjControllerEvent.getOrientationZ();
		data[3] = mjControllerEvent.getOrientationW();
		data[4] = mjControllerEvent.getAccelX();
		data[5] = mjControllerEvent.getAccelY();
		data[6] = mjControllerEvent.getAccelZ();
		data[7] = mjControllerEvent.getGyroX();
		data[8] = mjControllerEvent.getGyroY();
		data[9] = mjControllerEvent.getGyroZ();
		data[10] = -mjControllerEvent.getRecenteredOrienX();
		data[11] = -mjControllerEvent.getRecenteredOrienY();
		data[12] = mjControllerEvent.getRecenteredOrienZ();
		data[13] = mjControllerEvent.getRecenteredOrienW();

		boolean isRecenter = false;

		// Integer division drops the remainder, so a timestamp of 2,500,000,000 is sent as 2.
		// Recenter is always passed as false here.
		ZenraliaSDK.SendControllerDataV2(data, mjControllerEvent.getTimestamp()/1000000000L, isRecenter);
	}

	void onKeyDown(String deviceName, int keyCode)
	{
		// While ZenraliaSDK.IsUseUnityForSVR() is true, key presses and releases are not sent to
		// the manager at all.
		if(!ZenraliaSDK.IsUseUnityForSVR()){
			mManager.onKeyDown(deviceName, keyCode);
		}
	}
	void onKeyUp(String deviceName, int keyCode)
	{
		if(!ZenraliaSDK.IsUseUnityForSVR()) {
			mManager.onKeyUp(deviceName, keyCode);
		}
	}

    @Override
    public		void		onDeviceData(byte[] data)
    {
        if(data.length < EXSPECT_DATA_LEN)
            return;

        // Only packets whose version byte is 0x01 are accepted.
        if(data[VER_DATA_POS] != EXSPECT_VER)
            return;

        byte deviceStatus = data[0];
        // Masking with 0xff reads the byte as unsigned 0-255, so 0xC8 gives 200 rather than -56.
        int toucheX = data[TOUCH_X_DATA_POS] & 0xff;
        int toucheY = data[TOUCH_Y_DATA_POS] & 0xff;
        // Bit value 16 of the status byte marks a touch, and position is reported only while it is
        // set.
        if((deviceStatus & TOUCH_STATUS_VALUE) == TOUCH_STATUS_VALUE)
        {
            // A move must exceed 2 of 255 steps. The value is then scaled to 0-1, so 200 becomes
            // about 0.784.
            if(Math.abs(toucheX - _toucheX) > 2 || Math.abs(toucheY - _toucheY) > 2)
            {
				float fTouchX = (float)toucheX / 255;
				float fTouchY = (float)toucheY / 255;

                mManager.onTouchPadPos(mUniqueName, fTouchX, fTouchY);
                _toucheX = toucheX;
                _toucheY = toucheY;
            }
        }

        // Here _touchStatus holds 0 or 16, while the MjControllerEvent path stores getTouched(). A
        // release is reported and stored before returning early; a press is reported and then
        // stored below.
        if((deviceStatus & TOUCH_STATUS_VALUE) != _touchStatus)
        {
			if((deviceStatus & TOUCH_STATUS_VALUE) != TOUCH_STATUS_VALUE)
			{
				mManager.onTouchPadStatusChange(mUniqueName, false);
				_touchStatus = deviceStatus & TOUCH_STATUS_VALUE;

				return;
			}else{
				mManager.onTouchPadStatusChange(mUniqueName, true);
			}
        }

		_touchStatus = deviceStatus & TOUCH_STATUS_VALUE;

        return;
    }

    @Override
    public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z) {
        if(mAxisTranslationList == null)
            return false;

        // Unlike the HID device, dispatch stops at the first translation that handles the axis.
        for(AxisTranslation axisTranslation : mAxisTranslationList)
        {
            if(true == axisTranslation.dispatchGenericMotionEvent(AxisID, x, y, z, mManager, mUniqueName))
                break;

        }
        return false;
    }
}
