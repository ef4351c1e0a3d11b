/*
 * Filters service events by timestamp before passing them on: only an event newer than the last
 * one forwarded reaches the IDeviceStatus.
 */
package com.cyveto.zenralia.input.overnet;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ServiceDataParser {
    public interface IDeviceStatus {
        void onDevcieData(MjControllerEvent mjControllerEvent);
    }

    IDeviceStatus	_deviceStatus = null;

    public ServiceDataParser(IDeviceStatus deviceStatus)
    {
        _deviceStatus = deviceStatus;
    }

    long _timestamp = 0;

    void parse(MjControllerEvent mjControllerEvent)
    {
        // With a last timestamp of 100, events stamped 90 or 100 are dropped and 101 is forwarded.
        // One timestamp is shared across all controller ids.
        if(mjControllerEvent.getTimestamp() > _timestamp) {
            _deviceStatus.onDevcieData(mjControllerEvent);
            _timestamp = mjControllerEvent.getTimestamp();
        }
    }
}
