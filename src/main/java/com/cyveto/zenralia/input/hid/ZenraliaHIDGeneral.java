/*
 * Adapts a general Android joystick or gamepad InputDevice to the SDK input manager. Init keeps
 * the InputDevice, and _Connect runs _initAxes before marking the device connected. _initAxes
 * gives each joystick motion range to every axis translation that claims it, together with its min
 * and max. An axis no translation claims goes to the trailing AxisTranslationOriginal with its
 * flat value. Joystick ACTION_MOVE events are then offered to every translation, and key events
 * are remapped through mKeyMap and reported to mManager as down, long-press or up.
 */
package com.cyveto.zenralia.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.List;

public class ZenraliaHIDGeneral extends ZenraliaInputBase {

	protected InputDevice mDevice = null;

	@Override
	public void Init(String deviceName, String uniqueName, String connection,
                     Object device) {

		super.Init(deviceName, uniqueName, connection, device);

		// A null device leaves mDevice null, and _initAxes then does nothing, so no axis ranges
		// are set.
		mDevice = (InputDevice) device;

	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(mAxisTranslationList == null)
					return false;

				boolean bRet = false;
				// Every translation sees the event, not just the first that handles it; the result
				// is true if any of them handled it.
				for(AxisTranslation axisTranslation : mAxisTranslationList)
				{
					if(true == axisTranslation.dispatchGenericMotionEvent(event, mManager, mUniqueName))
                    {
                        bRet = true;
                    }
				}
				return bRet;
			}
            else
            {
                ZenraliaSDK.LogTrace("MotionEvent with action " + event.getAction());
            }
		}
        else
        {
            ZenraliaSDK.LogTrace("MotionEvent with source " + event.getSource());
        }

		return false;
	}

	final String XiaomiRemote = "小米语音遥控器";
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

        // The manager is told the name of the event's own device, not mUniqueName.
        String name = ZenraliaInputDeviceHelper.getUniqueName(event.getDevice());

        int action = event.getAction();
        int keycode = event.getKeyCode();
        if (null != mKeyMap)
        {
            keycode = mKeyMap.get(keycode);
            // keymap中没有映射时保留原始键值
            if(keycode == 0)
                keycode = event.getKeyCode();
        }

        if(XiaomiRemote.equals(event.getDevice().getName()) && keycode == KeyEvent.KEYCODE_DPAD_CENTER)
            // 小米语音遥控器上的确定键（DPAD_CENTER）改为ENTER
            keycode = KeyEvent.KEYCODE_ENTER;

        switch (action)
        {
	        case KeyEvent.ACTION_DOWN:
	        	// A repeat count of 0 is the first press. A later repeat counts as a long press
	        	// only once the gap between the event's time and its down time exceeds
	        	// getLongPressTime(). With that set to 500, a repeat at 600 goes to onKeyLongPress
	        	// and one at 300 to onKeyDown.
	        	if(event.getRepeatCount() == 0)
					return mManager.onKeyDown(name, keycode);
				else if(event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime())
					return mManager.onKeyLongPress(name, keycode);
				else
					return mManager.onKeyDown(name, keycode);
	        case KeyEvent.ACTION_UP:
	            return mManager.onKeyUp(name, keycode);
	        // Any other action is consumed by returning true, without notifying the manager.
	        default:
	        	return true;
        }
	}

	@Override
	protected void _initAxes()
	{
		if(mDevice != null && null != mAxisTranslationList)
		{
			AxisTranslationOriginal axisTranslationOriginalTemp = null;
			// The last entry of the list serves as the catch-all for unclaimed axes; if it is not
			// an AxisTranslationOriginal, the temp stays null.
			AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
			if(axisTranslationTemp instanceof AxisTranslationOriginal)
			{
				axisTranslationOriginalTemp = (AxisTranslationOriginal) axisTranslationTemp;
			}

			List<InputDevice.MotionRange> ranges = mDevice.getMotionRanges();
			for (InputDevice.MotionRange range : ranges) {
				if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
				{
					boolean bUsed = false;
					for(AxisTranslation axisTranslation : mAxisTranslationList)
					{
						// Several translations may claim the same axis, and each receives the
						// range; note that the max is passed before the min.
						if(axisTranslation.isUsedAxis(range.getAxis()))
						{
							axisTranslation.setOriginalRangeForAxis(range.getAxis(), range.getMax(), range.getMin());
							bUsed = true;
						}
					}
					if(!bUsed)
					{
						// The unclaimed axis is added with the range's flat value.
						axisTranslationOriginalTemp.addAxisAndAxisValue(range.getAxis(), range.getFlat());
					}
				}
			}
		}
	}

	@Override
	protected boolean _Connect()
	{
		// Axes are set up before the device is flagged connected, so motion dispatch finds its
		// ranges ready.
		_initAxes();

		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect()
	{
		mbIsDeviceConnect = false;
		return true;
	}
}
