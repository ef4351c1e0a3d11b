/*
 * Binds to a controller service in another app and forwards its callbacks to an IDataClient.
 * startClient stores the callback in static sDataCallback and starts the bind. Once the service
 * connects, the static listener is registered, and its state-change and event-packet callbacks are
 * passed on to sDataCallback. stopClient unregisters, unbinds and clears the callback, so any
 * later callbacks are dropped. The connection, service handle and listener are static, so all
 * instances share one binding.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.zenralia.input.controller.IMjControllerListener;
import com.cyveto.zenralia.input.controller.IMjControllerService;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ServiceClient	extends DataClient {
	static final String TAG = "ServiceClient";

	Activity _activity = null;

	/**
	 * This field is static so the static listener can reach it, which means the most recent
	 * startClient replaces any earlier callback.
	 */
	static	IDataClient sDataCallback = null;

	@Override
    boolean startClient(IDataClient dataCallback, Activity activity)
	{
		super.startClient(dataCallback);

		_activity = activity;

		sDataCallback = dataCallback;
		bindService(_activity);

        return true;
    }

    @Override
    boolean stopClient()
    {
        if(_activity != null)
            unbindService(_activity);
		sDataCallback = null;
		_activity = null;
        return false;
    }

	private static IMjControllerService mService = null;


	private static ServiceConnection connection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IMjControllerService.Stub.asInterface(service);
			try {
				// The listener is registered under the class name, the same key that unbindService
				// passes to unregisterListener.
				mService.registerListener(0, ServiceClient.class.getName(), listener);
                Log.i(TAG, "onServiceConnected!!!");

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private static void bindService(Activity activity) {
		Log.i(TAG, "bindService!!!");
		Intent intent = new Intent();
		intent.setAction("com.google.vr.vrcore.controller.BIND_MJSDK");

		intent.setPackage("com.cyveto.mj");
		intent.putExtra("isZenraliaSdk", true);
		// BIND_AUTO_CREATE starts the service if it is not running. A false result means no
		// matching service was found; only a warning is logged, and startClient still returns
		// true.
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			Log.w(TAG, "ServiceApp 'com.cyveto.mj' not found!");
		}
	}

	private static void unbindService(Activity activity) {
		if (mService != null) {

			try {
				mService.unregisterListener(ServiceClient.class.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		try {
			// Android throws if the connection was never bound, for example after a failed bind;
			// catching it lets stopping always finish.
			activity.unbindService(connection);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static final IMjControllerListener.Stub listener = new IMjControllerListener.Stub() {

		@Override
		public void onControllerStateChanged(int controllerId, int newState)
				throws RemoteException {
			Log.i(TAG, "onControllerStateChanged get data!!!");
			if(sDataCallback != null)
				sDataCallback.onControllerStateChanged(controllerId, newState);
		}

		@Override
		public int getApiVersion() throws RemoteException {
			return 0;
		}

		@Override
		public void onControllerRecentered() throws RemoteException {

		}

		@Override
		public void onControllerEventPacket(MjControllerEvent mjControllerEvent)
				throws RemoteException {

			if(sDataCallback != null)
				sDataCallback.onControllerEventPacket(mjControllerEvent);

		}
	};

}
