package com.cyveto.zenralia.input.overnet;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ServiceDataParser {
    public interface IDeviceStatus {
        void onDevcieData(MjControllerEvent mjControllerEvent);
    }

    IDeviceStatus	_IDeviceStatus = null;

    public ServiceDataParser(IDeviceStatus IDeviceStatus)
    {
        _IDeviceStatus = IDeviceStatus;
    }

    long _timestamp = 0;

    void parse(MjControllerEvent mjControllerEvent)
    {
        if(mjControllerEvent.getTimestamp() > _timestamp) {
            _IDeviceStatus.onDevcieData(mjControllerEvent);
            _timestamp = mjControllerEvent.getTimestamp();
        }
    }
}
