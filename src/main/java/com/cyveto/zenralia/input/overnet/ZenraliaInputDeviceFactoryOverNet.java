/*
 * Singleton factory that turns overnet controller data into devices in the input manager.
 * StartScan creates both parsers and starts the service client and the UDP client, with this
 * object as their callback. Raw UDP bytes go to UDPDataParser and service events to
 * ServiceDataParser, and both parsers call back into this class. Connect callbacks create and
 * register a ZenraliaOvernet named DeviceName plus a suffix ("_A", "_B" or "_" and the controller
 * id). Data callbacks look that name up in the manager and hand the data over. StopScan uses the
 * clients StartScan created, so it must come after StartScan.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;
import android.util.Log;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ZenraliaInputDeviceFactoryOverNet extends ZenraliaInputDeviceFactory implements DataClient.IDataClient, UDPDataParser.IDeviceStatus, ServiceDataParser.IDeviceStatus {
	private static final String TAG = ZenraliaInputDeviceFactoryOverNet.class.getSimpleName();

	private final String CONNECTION = "overnet";

	private static ZenraliaInputDeviceFactoryOverNet mFactory = null;
	private ZenraliaInputManagerBaseClass mManager = null;

    private DataClient _dataclient = null;
	private DataClient _dataclientService = null;
    private UDPDataParser _udpDataParser = null;
	private ServiceDataParser _serviceDataParser = null;

	private ZenraliaInputDeviceFactoryOverNet() {
		mFactory = this;

        mConnection = CONNECTION;
	}

	public static ZenraliaInputDeviceFactoryOverNet getZenraliaBluetoothFactory() {
		if (null == mFactory) {
			mFactory = new ZenraliaInputDeviceFactoryOverNet();
		}

		// The manager is refreshed on every call, so the factory always reports to the current
		// slave manager.
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();

		return mFactory;
	}

	@Override
	public void StartScan(Activity activity) {
        _udpDataParser = new UDPDataParser(this);

		_serviceDataParser = new ServiceDataParser(this);

		_dataclientService = new ServiceClient();
		_dataclientService.startClient(this, activity);

        _dataclient = new UDPClient();
        _dataclient.startClient(this);
	}


	@Override
	public void Scan() {
	}


	@Override
	public void StopScan(Activity activity) {
        _dataclient.stopClient();
		_dataclientService.stopClient();
	}


	@Override
	public void ReconnectSpp(Activity activity) {

	}

	@Override
	public void onData(byte[] data) {
        _udpDataParser.parse(data);
	}

	@Override
	public void onControllerStateChanged(int controllerId, int newState) {
		Log.i(TAG, "onControllerStateChanged: ctrl id：" + controllerId + "  state:" + newState);
		// State 2001 connects and 2000 disconnects; any other state is only logged. For example,
		// controller 3 with state 2001 registers "zenralia-motion_3".
		if(newState == 2001)
		{
            ConnectStatusChange(true, ZenraliaOvernet.DeviceName + "_" + controllerId);

		}
		if(newState == 2000)
		{
            ConnectStatusChange(false, ZenraliaOvernet.DeviceName + "_" + controllerId);
		}
	}

	@Override
	public void onControllerEventPacket(MjControllerEvent mjControllerEvent) {
		_serviceDataParser.parse(mjControllerEvent);
	}

	@Override
	public		void		onDeviceAConnectStatusChange(boolean bIsConnected)
	{
		ConnectStatusChange(bIsConnected, ZenraliaOvernet.DeviceName + "_A");
	}
	@Override
	public		void		onDeviceBConnectStatusChange(boolean bIsConnected)
	{
		ConnectStatusChange(bIsConnected, ZenraliaOvernet.DeviceName + "_B");
	}

	@Override
	public		void		onDevcieAData(byte[] data)
	{
		onDevcieData(data, ZenraliaOvernet.DeviceName + "_A");
	}
	@Override
	public		void		onDeviceBData(byte[] data)
	{
		onDevcieData(data, ZenraliaOvernet.DeviceName + "_B");
	}

	protected	void		onDevcieData(byte[] data, String strName)
	{
		// Data for a name with no registered device, such as one not yet connected or already
		// disconnected, is dropped.
		ZenraliaInputBase device = mManager.getZenraliaInputDevice(strName);
		if(null != device)
		{
			device.onDeviceData(data);
		}
	}

	protected	void		ConnectStatusChange(boolean bIsConnected, String strName)
	{
		if(true == bIsConnected)
		{
			ZenraliaInputBase device = new ZenraliaOvernet();
			// No device object is passed. The unique name is strName, so later lookups with the
			// same name find this device.
			device.Init(ZenraliaOvernet.DeviceName, strName, CONNECTION, null);
			mManager.onConnect(device);
		}
		else
		{
			mManager.onDisconnect(strName);
		}
	}

    @Override
    public void onDevcieData(MjControllerEvent mjControllerEvent) {
		// This name must match the one built in onControllerStateChanged, so events reach only
		// controllers already announced as connected.
		String deviceName = ZenraliaOvernet.DeviceName + "_" + mjControllerEvent.getControllerId();
		ZenraliaInputBase device = mManager.getZenraliaInputDevice(deviceName);
		if(null != device)
		{
			device.onDeviceData(mjControllerEvent);
		}
    }
}
