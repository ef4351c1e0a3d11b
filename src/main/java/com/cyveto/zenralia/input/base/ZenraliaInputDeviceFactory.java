/*
 * Builds input device objects by name from the shared input configuration. ConfigFactory must run
 * first: it reads the configuration entries for the connection named in mConnection, loads each
 * entry's class, and maps every device name that entry lists to that class. GetDevice then looks a
 * name up in that map and creates a fresh instance through the no-argument constructor. Subclasses
 * supply the scanning and reconnect behaviour.
 */
package com.cyveto.zenralia.input.base;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import java.util.HashMap;
import java.util.List;

public abstract class ZenraliaInputDeviceFactory {
    private
    ZenraliaInputManagerBaseClass mManager = null;
    public ZenraliaInputDeviceFactory(){
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }

    public boolean IsConnected(String uniqueId){
        return mManager.IsConnected(uniqueId);
    }

    /**
     * Maps each device name to its implementing class; if two entries list the same name, the
     * later entry's class replaces the earlier one.
     */
    HashMap<String, Class<?>> deviceCreator = new HashMap<String, Class<?>>();

    public ZenraliaInputBase GetDevice(String deviceName ){
        ZenraliaInputBase newdevice = null;

        // Returns null when the name is not registered, or when creating or casting the instance
        // fails; such a failure is only printed.
        Class<?> deviceClass = deviceCreator.get(deviceName);
        if(deviceClass != null) {
            try {
                newdevice = (ZenraliaInputBase) deviceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newdevice;
    }

    abstract public void StartScan(Activity context);

    abstract public void Scan();

    abstract public void StopScan(Activity context);

    abstract public void ReconnectSpp(Activity context);

    protected String mConnection = "";
    public void ConfigFactory(){
        ZenraliaInputConfig inputConfig = ZenraliaInputConfig.getZenraliaInputConfig();
        List<ZenraliaInputConfig.InputDeviceConfig> configList = inputConfig.getConfigList(mConnection);
        // The map is cleared first, so rerunning after mConnection changes leaves no names from
        // the previous connection.
        deviceCreator.clear();
        for (ZenraliaInputConfig.InputDeviceConfig deviceConfig : configList) {
            try {
                if(mConnection.equals("bluetoothBLE")){
                }else {
                    // The class is loaded as com.cyveto.zenralia.input.<connection>.<configured
                    // class name>. A class that cannot be found is logged and skipped, and the
                    // other entries still register.
                    Class<?> deviceClass = Class.forName("com.cyveto.zenralia.input." + mConnection + "." + deviceConfig.mClassName);
                    ConfigDevice(deviceClass, deviceConfig);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void ConfigDevice(Class<?> deviceClass, ZenraliaInputConfig.InputDeviceConfig config) {
        // add to map
        for (String name : config.deviceList){
            deviceCreator.put(name, deviceClass);
        }
    }
}
