/*
 * Backend for the Normal and BLE types: it maps the three protocol names to shared device
 * factories and, on Connect, reads the Activity's meta data, loads the normal key map, configures
 * the registered factories and starts scanning once setCallback accepts the Activity. Connect and
 * ReloadConfig both hold objSyncIsConnect; while mbIsConnect is true a second Connect returns at
 * once. ReloadConfig reloads maps only while that flag is set.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

public class ZenraliaInputManagerForNormal extends ZenraliaInputManagerBaseClass {
	
	
	
	@Override
	protected boolean Connect(Activity activity) {	
		// Scanning starts only when the callback is accepted; otherwise this returns false and no
		// scan begins.
		if(setCallback(activity)) {
			Connect();
			return true;
		} else {
			return false;
		}
	}
	
	
	
	@Override
	public void AddProtocal(String strProtocol) {
		// Protocol strings other than the three constants are ignored.
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol)){
			// Each protocol maps to a factory singleton, so adding the same protocol twice passes
			// the same object to AddDeviceFactory.
			AddDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal add protocal:"+strProtocol);
		}
		else if(ZenraliaInputManager.Protocol_OverNet.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
		}
		
	}
	@Override
	public void RemoveProtocal(String strProtocol) {
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol)){
			// Removes the same singleton that AddProtocal registered for this name.
			RemoveDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal remove protocal:"+strProtocol);
		}
		else if(ZenraliaInputManager.Protocol_OverNet.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
		}
	}
	@Override
	public void Connect(Activity activity, String configFileName)
	{
		synchronized(objSyncIsConnect)
		{
			
			ZenraliaSDK.LogTrace("MojingInputManagerForNormal::Connect>>>>>>>>>>>");
			
			if (mbIsConnect) {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect call connect again without calling disconnect<<<<<<<<<");
				return;
			}
			
			// The flag is set before the enable check, so when meta data disables input,
			// mbIsConnect stays true and later Connect calls also return early.
			mbIsConnect = true;
			mInitActivity = activity;
			ParseMetaData(activity);
			
			if (false == isEnableInputManager) {
				return;
			}
			
			// The key map is loaded before the factories are configured and scanning starts.
			super.loadConfigFile(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
			
            //set factory scan protocol
            for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			    factory.ConfigFactory();
            }

			// Registers the Activity as callback and, if that succeeds, starts the scan.
			Connect(activity);
			
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect activity: " + activity.getComponentName());
			ZenraliaSDK.LogTrace("MojingInputManagerForNormal::Connect<<<<<<<<<<");
		}
	}

	@Override
	protected boolean ReloadConfig(String configFileName) {
		synchronized(objSyncIsConnect)
		{
			if(mbIsConnect)
			{
				ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
				// The given file loads first and the user file second, so the user file's mappings
				// are loaded last.
				config.LoadMap(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
				
				if ((mUserConfigFile != null) && !(mUserConfigFile.isEmpty())) {
					config.LoadMap(mUserConfigFile, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
				}
			}
		}
		// Returns true even when not connected and nothing was loaded.
		return true;
	}	
	
}
