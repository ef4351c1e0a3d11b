/*
 * Drives a controller reached through the controller library over Bluetooth and turns its
 * callbacks into input manager events. _Connect runs a device search, picks the connector whose
 * address matches the bound BluetoothDevice, and connects it through a Controller that calls this
 * object back for joystick, button and status events. connected builds four key states from a
 * fixed key list, and the button callbacks drive those states. Joystick moves pass through the
 * axis translations.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.base.ZenraliaKeyStatus;
import com.zeemote.zc.Controller;
import com.zeemote.zc.DeviceFactory;
import com.zeemote.zc.IDeviceSearch;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.hid.android.IHidEventAdapter;

import java.io.IOException;
import java.util.Vector;

public class Zenralia1 extends ZenraliaInputBase implements IJoystickListener, IButtonListener, IStatusListener {

    public Zenralia1(){
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA1;
        mType = TYPE_PRIVATE;
    }
    BluetoothDevice mBluetoothDevice = null;

    SparseIntArray keyMap = null;
    @Override
    public void Init(String DeviceName,String UniqueName, String connection, Object objDevice){
        // The superclass gets null as the device object, while this class keeps the
        // BluetoothDevice itself for the address match in _Connect.
        super.Init(DeviceName,UniqueName, connection, null);
        mUniqueName = UniqueName;
        mDeviceName = DeviceName;
        mConnection = connection;
        mBluetoothDevice = (BluetoothDevice)objDevice;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }
    int mxOldValue = 0;
    int myOldValue = 0;
    public void joystickMoved(JoystickEvent event) {
        int xValue = event.getX();
        int yValue = event.getY();

        // Only an axis whose value changed is dispatched, with both current values as x and y and
        // the changed value as z. For example, x moving from 0 to 50 while y stays 0 gives one
        // call, (AXIS_X, 50, 0, 50).
        if (xValue != mxOldValue) {
            mxOldValue = xValue;
            dispatchGenericMotionEvent(MotionEvent.AXIS_X, mxOldValue, myOldValue, mxOldValue);

        }
        if (yValue != myOldValue) {
            myOldValue = yValue;
            dispatchGenericMotionEvent(MotionEvent.AXIS_Y, mxOldValue, myOldValue, myOldValue);

        }
    }

    public void buttonPressed(ButtonEvent event)
    {
        int key = event.getButtonGameAction();
        ZenraliaSDK.LogTrace("Button " + key + " down");
        // Game actions 5 through 8 index the four key states built in connected, so action 5
        // drives the menu slot and action 8 drives the home slot. This needs connected to have
        // run.
        mKeyStatus[key-5].SetKeyStatus(ZenraliaKeyStatus.KEY_DOWN);
    }


    public void buttonReleased(ButtonEvent event)
    {
        int key = event.getButtonGameAction();
        ZenraliaSDK.LogTrace("Button " + key + " up");
        mKeyStatus[key-5].SetKeyStatus(ZenraliaKeyStatus.KEY_UP);
    }
    /**
     * Holds the latest battery levels in the order current, maximum, minimum, warning.
     */
    private int batteryStatus[] = new int[4];
    public void batteryUpdate (BatteryEvent event)
    {
        batteryStatus[0] = event.getCurrentLevel();
        batteryStatus[1] = event.getMaximumLevel();
        batteryStatus[2] = event.getMinimumLevel();
        batteryStatus[3] = event.getWarningLevel();
    }

    ZenraliaKeyStatus mKeyStatus[] = new ZenraliaKeyStatus[4];
    public void connected(ControllerEvent event) {
        int[] KeyCodeArry = new int[]
                {
                        KeyEvent.KEYCODE_MENU,
                        KeyEvent.KEYCODE_ENTER,
                        KeyEvent.KEYCODE_BACK,
                        KeyEvent.KEYCODE_HOME,
                };

        // 没有配置映射时保持不变
        for (int iLoop=0;iLoop<mKeyStatus.length;iLoop++){
            int Keycode = KeyCodeArry[iLoop];
            // mKeyMap comes from the superclass. A SparseIntArray returns 0 for a missing key, so
            // 0 is read as having no mapping.
            int DesCode = mKeyMap.get(Keycode);
            if(DesCode == 0){
                DesCode = Keycode;
            }
            mKeyStatus[iLoop] = new ZenraliaKeyStatus(DesCode, mUniqueName, mInputDeviceConfig);

        }
        mbIsDeviceConnect = true;
    }

    public void disconnected(DisconnectEvent event){

    }
    protected boolean _Connect(){
        boolean bZenralia1Connect = false;

        String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(mBluetoothDevice);
        // Refreshes the connector list that getControllerAddr and connect index into. The loop
        // stops at the first matching index that connects, and a failed connect lets it go on to
        // later matches.
        int counts = findAvailableControllers();

        for (int i= 0 ; i< counts; ++i)
        {
            String ControllerAddress = getControllerAddr(i);

            if(mBluetoothDevice.getAddress().equalsIgnoreCase(ControllerAddress))
            {
                if (connect(i))
                {
                    bZenralia1Connect = true;
                    _initAxes();
                    ZenraliaSDK.LogTrace("Connect " + uniqueName + " successfully");
                    break;
                }
                else
                {
                    ZenraliaSDK.LogTrace("Connect " + uniqueName + " failed");
                }

            }
        }
        return bZenralia1Connect;
    }
    protected boolean _Disconnect(){
        mbIsDeviceConnect = false;
        // This lock is static and shared by every instance, so a disconnect and the controller
        // creation in connect never overlap, even across devices.
        synchronized(_controllersMonitors)
        {
            if (_controller != null) {
                // error ends as 0 after a clean disconnect, or as 2 if the library throws. The
                // controller is dropped either way, so the next connect creates a new Controller
                // with a new number.
                error = 0;
                try
                {
                    _controller.disconnect();
                }
                catch (IOException e)
                {
                    error = 2;
                }
            }
            _controller = null;
        }
        return true;
    }

    /**
     * Returns false, so the event is not consumed. This device's moves arrive through
     * joystickMoved instead.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event){
        return false;
    }
    protected void _initAxes(){

        AxisTranslation axisTranslationTemp = null;
        AxisTranslationOriginal axisTranslationOriginalTemp = null;

        // The last translation in the list is taken as the original translation, which receives
        // the default axis values.
        axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
        if(axisTranslationTemp instanceof AxisTranslationOriginal){
            axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
        }

        // 初始化所有Axis
        for(int iLoop=0; iLoop<2; iLoop++) {
            // For axes 0 and 1, each translation that does not use the axis adds that axis with
            // value 0 to the original translation.
            for (AxisTranslation axisTranslation : mAxisTranslationList) {
                if(axisTranslation.isUsedAxis(iLoop)){
                    continue;
                }
                axisTranslationOriginalTemp.addAxisAndAxisValue(iLoop,0);
            }

        }
        for(AxisTranslation axisTranslation : mAxisTranslationList) {
            // Every translation gets the same range for axes 0 and 1.
            axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_X, 128, -127);
            axisTranslation.setOriginalRangeForAxis(MotionEvent.AXIS_Y, 128, -127);
        }
    }
    /**
     * Offers the axis change to each translation in list order. The first translation that handles
     * it ends the loop, and false means none did.
     */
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
        return false;
    }

    private Object _streamConnectorListMonitor = new Object();
    private Vector<IStreamConnector> _streamConnectorList;
    public int findAvailableControllers()
    {
        IDeviceSearch deviceSearch = DeviceFactory.getDeviceSearch();
        try
        {
            // An IOException here is only logged, and the connector list is still read and
            // counted. The stored list is what connect(int) and getControllerAddr use, so this
            // must run before them.
            deviceSearch.findDevices(null);
        }
        catch (IOException e)
        {
            ZenraliaSDK.LogError(e.toString());
        }

        synchronized(_streamConnectorListMonitor)
        {
            _streamConnectorList = deviceSearch.getStreamConnectorList();
            return _streamConnectorList.size();
        }
    }
    /**
     * This counter is static and shared by all instances. Each new Controller takes the next
     * number, starting from 1, and the instance records the number it got in _controllerIndex.
     */
    static int _controllerNext = 1;
    int _controllerIndex = 1;
    private static Object _controllersMonitors = new Object();
    private Controller _controller = null;
    public boolean connect(int ControllerIndex) {

        IStreamConnector streamConnector;
        synchronized(_streamConnectorListMonitor)
        {
            // An index is rejected when no search has run or when it is out of range. The
            // connector is read under the list lock, and the controller is then handled under the
            // shared controller lock.
            if ((_streamConnectorList == null) ||
                    (ControllerIndex < 0) ||
                    (ControllerIndex >= _streamConnectorList.size()))
            {
                return false;
            }
            streamConnector = _streamConnectorList.get(ControllerIndex);
        }
        synchronized(_controllersMonitors) {


            // The Controller is created once per instance and reused until _Disconnect clears it.
            // Listeners are attached only when it is created.
            if (_controller == null) {
                _controller = new Controller(_controllerNext, 1);
                _controller.addJoystickListener(this);
                _controller.addButtonListener(this);
                _controller.addStatusListener(this);

                _controllerIndex = _controllerNext;
                _controllerNext++;
            }

            // Connect the controller to the stream connector
            if (streamConnector.isConnected()) {
                return true;
            }
            return connect(streamConnector);
        }
    }

    private int error;

    /**
     * Records why the last connect failed: 0 for success, 1 for an I/O error, 3 for an illegal
     * state and 4 for a security exception. It needs _controller to be set, which connect(int)
     * does first.
     */
    public synchronized boolean connect(IStreamConnector streamConnector){
        this.error = 0;
        try
        {
            this._controller.connect(streamConnector);
            return true;
        }
        catch (SecurityException e)
        {
            this.error = 4;
            return false;
        }
        catch (IllegalStateException e)
        {
            this.error = 3;
            return false;
        }
        catch (IOException e)
        {
            this.error = 1;
        }
        return false;
    }

    public int getError() {
        return this.error;
    }

    public String getControllerAddr(int index)
    {
        synchronized(_streamConnectorListMonitor){

            if ((_streamConnectorList != null) &&
                    (index >= 0) && (index < _streamConnectorList.size()))
            {
                String uri = null;

                // Connectors that are HID event adapters return a fixed address string without
                // reading a URI.
                if (_streamConnectorList.get(index) instanceof IHidEventAdapter) {
                    return "00:00:00:00:00:00";
                }
                try {
                    uri = _streamConnectorList.get(index).getUri();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                //bt spp format: "btspp://"
                String mac = null;
                if(uri != null)
                {
                    // Takes the 12 characters after the scheme and its two slashes. It splits them
                    // into six two-character groups, joins them with colons and upper-cases the
                    // result, which gives the form _Connect compares against.
                    mac = uri.substring("btspp:".length()+2, "btspp:".length()+2 + 12);
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0 ; i < 6 ; i++)
                    {
                        sb.append(mac.substring(i* 2, i * 2 + 2));
                        if(i <5)
                        {
                            sb.append(":");
                        }
                    }
                    mac = sb.toString();
                    return mac.toUpperCase();
                }
            }

        }

        return null;
    }
}
