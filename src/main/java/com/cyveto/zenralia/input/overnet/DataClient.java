/*
 * Base for transports that feed controller data to an IDataClient. startClient stores the
 * callback, subclasses push payloads through onData or call the callback's other methods, and
 * stopClient ends the transport.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

public abstract class DataClient {

    public interface IDataClient {
        void onData(byte[] Data);

        public void onControllerEventPacket(MjControllerEvent mjControllerEvent);
        public void onControllerStateChanged(int controllerId,  int newState);
    }

    IDataClient _dataCallback = null;

    boolean startClient(IDataClient dataCallback) {
        _dataCallback = dataCallback;
        return true;
    }

    boolean startClient(IDataClient dataCallback, Activity activity) {
        _dataCallback = dataCallback;
        return true;
    }

    abstract boolean stopClient();

    /**
     * With no callback stored, the data is dropped silently.
     */
    protected void onData(byte[] Data) {
        if (null != _dataCallback)
            _dataCallback.onData(Data);
    }
}
