/*
 * STAND-IN for the MJ app's controller service (package com.cyveto.mj, bound with the action
 * com.google.vr.vrcore.controller.BIND_MJSDK), which belongs to another program and is not in
 * these sources. Clients register a listener under a key of their own; what the app learns of its
 * controllers (setControllerState, sendControllerEvent) goes to every listener registered then.
 */
package com.cyveto.mj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyveto.zenralia.input.controller.IMjControllerListener;
import com.cyveto.zenralia.input.controller.IMjControllerService;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControllerService extends Service {
	public static final String ACTION_BIND = "com.google.vr.vrcore.controller.BIND_MJSDK";
	public static final int STATE_DISCONNECTED = 2000;
	public static final int STATE_CONNECTED = 2001;

	private final Map<String, IMjControllerListener> mListeners = new LinkedHashMap<String, IMjControllerListener>();

	private final IMjControllerService.Stub mBinder = new IMjControllerService.Stub() {
		@Override
		public void registerListener(int controllerId, String key, IMjControllerListener listener) {
			synchronized (mListeners) {
				mListeners.put(key, listener);
			}
		}

		@Override
		public void unregisterListener(String key) {
			synchronized (mListeners) {
				mListeners.remove(key);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private List<IMjControllerListener> listeners() {
		synchronized (mListeners) {
			return new ArrayList<IMjControllerListener>(mListeners.values());
		}
	}

	/** A controller connected (STATE_CONNECTED) or went away (STATE_DISCONNECTED). */
	public void setControllerState(int controllerId, int state) throws RemoteException {
		for (IMjControllerListener listener : listeners())
			listener.onControllerStateChanged(controllerId, state);
	}

	/**
	 * A report of one controller. keyState: bit 0 click, 1 home, 2 app, 3 volume down, 4 volume
	 * up; touchX, touchY from 0 to 1; sensors: orientation x, y, z, w, acceleration x, y, z,
	 * gyroscope x, y, z, recentered orientation x, y, z, w (14 values).
	 */
	public void sendControllerEvent(int controllerId, long timestampNs, int keyState, boolean touched,
			float touchX, float touchY, float[] sensors) throws RemoteException {
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(controllerId);
		parcel.writeLong(timestampNs);
		parcel.writeInt(keyState);
		parcel.writeInt(touched ? 1 : 0);
		parcel.writeFloat(touchX);
		parcel.writeFloat(touchY);
		for (int i = 0; i < 14; i++)
			parcel.writeFloat(sensors[i]);
		parcel.setDataPosition(0);
		MjControllerEvent event = MjControllerEvent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		for (IMjControllerListener listener : listeners())
			listener.onControllerEventPacket(event);
	}
}
