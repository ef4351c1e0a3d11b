/*
 * Tracks the up or down state of one key and reports changes to the current input manager. A
 * change to up sends key up. A change to down sends key down and records the time. Each later down
 * report while the key is still down sends a long press, once the configured long-press time has
 * passed.
 */
package com.cyveto.zenralia.input.base;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class ZenraliaKeyStatus {
    public int mKeyCode = 0;
    public int mStatus = KEY_UP;
    public long mDownTime = 0;
    public boolean mIsRepeat = false;
    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;
    String mName = null;
    protected
    ZenraliaInputConfig.InputDeviceConfig mConfig = null;
    protected
    ZenraliaInputManagerBaseClass mManager = null;
    public ZenraliaKeyStatus(int keyCode, String name, ZenraliaInputConfig.InputDeviceConfig config){
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
        mConfig = config;
        mKeyCode = keyCode;
        mName = name;
    }
    public void SetKeyStatus(int status){
        // A repeated down report is how a long press gets detected, and it is ignored when there
        // is no config. A repeated up report does nothing.
        if(status != mStatus) {
            if (status == KEY_UP) {
                // key up
                mManager.onKeyUp(mName, mKeyCode);

            } else {
                // key down
                mManager.onKeyDown(mName, mKeyCode);
                mDownTime = System.currentTimeMillis();
            }
            mStatus = status;
        }else{
            if(
                    mStatus==KEY_DOWN &&
                            mConfig != null &&
                            System.currentTimeMillis() - mDownTime > mConfig.inputUsage.getLongPressTime()
                    ) {
                mManager.onKeyLongPress(mName, mKeyCode);
            }
        }
    }
}
