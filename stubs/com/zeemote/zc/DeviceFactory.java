/*
 * STAND-IN for the Zeemote controller library's device factory (com.zeemote.zc), which is not in
 * these sources. Its search lists the devices bonded to the default Bluetooth adapter; each is
 * reached through an RFCOMM socket on the Serial Port Profile.
 */
package com.zeemote.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.Vector;

public class DeviceFactory {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static IDeviceSearch getDeviceSearch() {
		return new BluetoothSearch();
	}

	static class BluetoothSearch implements IDeviceSearch {
		private final Vector<IStreamConnector> mConnectors = new Vector<IStreamConnector>();

		@Override
		public void findDevices(Object listener) throws IOException {
			mConnectors.clear();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled())
				throw new IOException("Bluetooth is off");
			for (BluetoothDevice device : adapter.getBondedDevices())
				mConnectors.add(new BluetoothConnector(device));
		}

		@Override
		public Vector<IStreamConnector> getStreamConnectorList() {
			return mConnectors;
		}
	}

	static class BluetoothConnector implements IStreamConnector {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket = null;

		BluetoothConnector(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public String getUri() {
			return "btspp://" + mDevice.getAddress().replace(":", "");
		}

		@Override
		public synchronized boolean isConnected() {
			return mSocket != null;
		}

		@Override
		public synchronized InputStream open() throws IOException {
			BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
			return socket.getInputStream();
		}

		@Override
		public synchronized void close() throws IOException {
			BluetoothSocket socket = mSocket;
			mSocket = null;
			if (socket != null)
				socket.close();
		}
	}
}
