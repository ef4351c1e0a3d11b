/*
 * Handles a HID gamepad whose stick positions arrive encoded inside the axis values, unless the
 * device type is Zenralia 4. Joystick move events are decoded into two centered 8-bit readings by
 * onJoystickMotion, getProcData and getCheckSum, and each changed axis is passed through the axis
 * translations. Key events are remapped through mKeyMap and sent to the input manager as down, up
 * or long press. _initAxes sets the original ranges the translations scale from.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

public class Zenralia2  extends ZenraliaHIDGeneral {
    public Zenralia2(){
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA2;
    }
    /**
     * Same name rewrite as HIDSpecial, but to "Zenralia".
     */
    public void Init(String DeviceName,String UniqueName, String connection, Object objDevice){
        // If either name fragment appears anywhere in the reported name, the device is renamed
        // before the superclass sets it up. Any other name passes through unchanged.
        String [] NameList = {
                "MTK BT HID"
                ,"Broadcom Bluetooth HID"
        };
        boolean bIsZenralia2 = false;
        for(String name : NameList){
            if(DeviceName.contains(name)){
                bIsZenralia2 = true;
                break;
            }
        }
        if(bIsZenralia2){
            super.Init("Zenralia", UniqueName, connection, objDevice);
        }
        else {
            super.Init(DeviceName, UniqueName, connection, objDevice);
        }
    }
    protected void _initAxes(){

        AxisTranslation axisTranslationTemp = null;
        AxisTranslationOriginal axisTranslationOriginalTemp = null;

        axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
        if(axisTranslationTemp instanceof AxisTranslationOriginal){
            axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
        }

        // 初始化所有Axis
        for(int iLoop=0; iLoop<2; iLoop++) {
            // An axis gets a default value of 0 in the last, original translation only when no
            // translation in the list uses it.
            boolean bUsed = false;
            for (AxisTranslation axisTranslation : mAxisTranslationList) {
                if(axisTranslation.isUsedAxis(iLoop)){
                    bUsed = true;
                }
            }
            if(!bUsed) {
                axisTranslationOriginalTemp.addAxisAndAxisValue(iLoop,0);
            }

        }
        // A Zenralia 4 over HID gets -1..1 floats (moves go to the superclass handler); over SPP
        // (type 2) the read thread hands on raw -128..127 values. This class sets 2.
        if(DeviceType.DEVICE_TYPE_ZENRALIA4 == mDeviceType && TYPE_PRIVATE != mType){
            for(AxisTranslation axisTranslation : mAxisTranslationList) {
                axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_X,1,-1);
                axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_Y,1,-1);
            }
        }else{
            // This range matches the output of onJoystickMotion, which subtracts 128 from an 8-bit
            // reading.
            for(AxisTranslation axisTranslation : mAxisTranslationList) {
                axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_X,127,-128);
                axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_Y,127,-128);
            }
        }
    }

    protected int mxOldValue = 0;
    protected int myOldValue = 0;

    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        boolean bRet = false;

        ZenraliaSDK.LogTrace("MJ2 dispatchGenericMotionEvent>>>>>>>>>>>>>>>>>>");
        // Only joystick-source move actions are handled. Anything else is logged and returns
        // false.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
        {
            // Joystick device
            switch(event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    if(DeviceType.DEVICE_TYPE_ZENRALIA4 == mDeviceType) {
                        return super.dispatchGenericMotionEvent(event);

                    }
                    // The returned array is the shared mValues field, so x and y are copied out
                    // before the next decode overwrites it.
                    int values[] = onJoystickMotion(event);

                    int x = values[0];
                    int y = values[1];
                    Log.d("x and y","Zenralia2 x= " + x + " y= " + y + "oldx = "+mxOldValue +  "old y = "+myOldValue);

                    ZenraliaSDK.LogTrace("Zenralia2 x= " + x + " y= " + y + "oldx = "+mxOldValue +  "old y = "+myOldValue);
                    // Each changed axis is dispatched with the changed value as z, and when both
                    // axes change, bRet keeps the y result. For example, going from (0,0) to
                    // (10,-5) dispatches (AXIS_X, 10, 0, 10) and then (AXIS_Y, 10, -5, -5).
                    if (x != mxOldValue) {
                        ZenraliaSDK.LogTrace("Zenralia2 x= " + x + "oldx = "+mxOldValue );
                        mxOldValue = x;
                        bRet = dispatchGenericMotionEvent(MotionEvent.AXIS_X, mxOldValue, myOldValue, mxOldValue);
                        ZenraliaSDK.LogTrace("Zenralia2 x= " + x + "oldx = "+mxOldValue );
                    }
                    if (y != myOldValue) {
                        ZenraliaSDK.LogTrace("Zenralia2 y= " + y + "oldy = "+myOldValue );
                        myOldValue = y;
                        bRet = dispatchGenericMotionEvent(MotionEvent.AXIS_Y, mxOldValue, myOldValue, myOldValue);
                        ZenraliaSDK.LogTrace("Zenralia2 y= " + y + "oldy = "+myOldValue );
                    }
                    break;
                default:
                    ZenraliaSDK.LogTrace("MotionEvent with action " + event.getAction());
                    break;
            }
        }
        else
        {
            ZenraliaSDK.LogTrace("MotionEvent with source " + event.getSource());
        }
        ZenraliaSDK.LogTrace("MJ2 dispatchGenericMotionEvent<<<<<<<<<<<<<<");
        return bRet;
    }

    public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z)
    {
        for(AxisTranslation axisTranslation : mAxisTranslationList) {
            if (true == axisTranslation.dispatchGenericMotionEvent(AxisID, x, y, z, mManager, mUniqueName)) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event){


        // The manager is given the event's own device name, not mUniqueName.
        String deviceName = ZenraliaInputDeviceHelper.getUniqueName(event.getDevice());
        int action = event.getAction();
        int currentKeyCode = event.getKeyCode();
        // D-pad keys are consumed here and never reach the manager.
        if(
                KeyEvent.KEYCODE_DPAD_UP == currentKeyCode ||
                        KeyEvent.KEYCODE_DPAD_DOWN == currentKeyCode ||
                        KeyEvent.KEYCODE_DPAD_LEFT == currentKeyCode ||
                        KeyEvent.KEYCODE_DPAD_RIGHT == currentKeyCode
                ){
            return true;

        }

        int keycode = mKeyMap.get(currentKeyCode);

        // 没有配置映射时保持不变
        if(keycode == 0){
            keycode = event.getKeyCode();
        }

        switch (action) {
            case KeyEvent.ACTION_UP:
                return mManager.onKeyUp(deviceName, keycode);

            case KeyEvent.ACTION_DOWN:
                // A first press sends key down. An auto-repeat sends a long press once the key has
                // been held past the configured time, and sends key down again before that.
                if (event.getRepeatCount() == 0) {
                    return mManager.onKeyDown(deviceName, keycode);
                } else {
                    if(event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime()){
                        return mManager.onKeyLongPress(deviceName, keycode);
                    }
                    else{
                        return mManager.onKeyDown(deviceName, keycode);
                    }
                }
        }
        // Any other action is reported as handled without notifying the manager.
        return true;
    }

    protected final int[] mValues = new int[2];
    protected final int mCheckValues[] = new int[2];
    protected int AdcX;

    protected int AdcY;
    protected int sumX;
    protected int[] onJoystickMotion(MotionEvent event){

        mValues[0] = 0;
        mValues[1] = 0;

        try {
            // Each axis float is multiplied by 4096 and truncated, giving the packed integer that
            // getProcData splits into an 8-bit reading and checksum bits.
            mCheckValues[0] = (int)(event.getAxisValue(MotionEvent.AXIS_X) * 4096.0f);
            mCheckValues[1] = (int)(event.getAxisValue(MotionEvent.AXIS_Y) * 4096.0f);

            getProcData(mCheckValues[0], mCheckValues[1]);

            int CheckSum = getCheckSum();

            // On a checksum mismatch or an exception the pair stays 0,0. For example, both axes at
            // 0.0 give readings of 128 and sumX 0, while getCheckSum yields 7, so the pair is 0,0
            // either way.
            if (CheckSum == this.sumX) {
                mValues[0] = AdcX - 128;
                mValues[1] = AdcY - 128;

            }
        }catch (Exception e){
            e.printStackTrace();
            ZenraliaSDK.LogError(e.toString());
        }
        return mValues;
    }
    /**
     * Works on both readings written as 8-character binary strings, with index 0 as the top bit.
     * n1 counts zeros in X at indexes 1, 3, 5 and 7. n2 counts ones in Y at indexes 0, 2, 4 and 6.
     * nor counts the pairs X0/Y1, X2/Y3, X4/Y5 and X6/Y7 that differ. The sum n1 + n2 + 2*nor lies
     * between 0 and 16.
     */
    protected int getCheckSum(){
        int CheckSum = 0;
        String xBits = Integer.toBinaryString(AdcX);
        String yBits = Integer.toBinaryString(AdcY);
        int iPadLeft = 0;
        int len1 = xBits.length();
        int len2 = yBits.length();

        // Padding is needed because toBinaryString drops leading zeros. getProcData masks both
        // readings to 8 bits, so they never need trimming.
        if(len1 < 8){
            for (iPadLeft =0; iPadLeft<8-len1; iPadLeft++){
                xBits = '0' + xBits;
            }
        }
        if(len2 < 8){
            for (iPadLeft =0; iPadLeft<8-len2; iPadLeft++){
                yBits = '0' + yBits;
            }
        }
        // 第一组N1
        int n1=0;

        if(xBits.substring(1,2).equals("0")){
            n1++;
        }
        if(xBits.substring(3,4).equals("0")){
            n1++;
        }
        if(xBits.substring(5,6).equals("0")){
            n1++;
        }
        if(xBits.substring(7,8).equals("0")){
            n1++;
        }

        // 第二组N2
        int n2=0;
        if(yBits.substring(0,1).equals("1")){
            n2++;
        }
        if(yBits.substring(2,3).equals("1")){
            n2++;
        }
        if(yBits.substring(4,5).equals("1")){
            n2++;
        }
        if(yBits.substring(6,7).equals("1")){
            n2++;
        }

        // 不同结果的对数NOR
        int nor=0;
        if(xBits.charAt(0) != yBits.charAt(1)){
            nor++;
        }
        if(xBits.charAt(2) != yBits.charAt(3)){
            nor++;
        }
        if(xBits.charAt(4) != yBits.charAt(5)){
            nor++;
        }
        if(xBits.charAt(6) != yBits.charAt(7)){
            nor++;
        }

        // For example, AdcX 255 and AdcY 0 give n1 0, n2 0 and nor 4, so a checksum of 8.
        CheckSum = n1+n2+nor*2;

        if(CheckSum > 16){

            CheckSum = (CheckSum) - 16;

        }
        return CheckSum;

    }
    /**
     * For each axis, reading bits 0-1 come from packed bits 9-10, bits 2-5 from bits 0-3 and bits
     * 6-7 from bits 7-8. Packed bits 4-6 of X become checksum bits 3-5, and the same bits of Y
     * become checksum bits 0-2.
     */
    protected void getProcData(int xData, int yData){

        // An all-zero input is taken as the centered stick, setting both readings to 128 and the
        // checksum to 0.
        if((xData == 0)&&(yData == 0)){
            this.AdcX = 128;
            this.AdcY = 128;
            this.sumX = 0;


        }else {
            this.AdcX = (xData >> 9) & 0x03;
            this.AdcX |= (xData << 2) & 0x3C;
            this.AdcX |= (xData >> 1) & 0xC0;

            this.sumX = (xData >> 1) & 0x38;

            this.AdcY = (yData >> 9) & 0x03;
            this.AdcY |= (yData << 2) & 0x3C;
            this.AdcY |= (yData >> 1) & 0xC0;

            this.sumX |= (yData >> 4) & 0x07;
        }

    }
}
