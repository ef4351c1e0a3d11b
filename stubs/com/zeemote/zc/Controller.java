/*
 * STAND-IN for the Zeemote controller library's Controller (com.zeemote.zc), which is not in these
 * sources. It opens the link to one controller and turns the reports on its stream into events for
 * its listeners, on a thread of its own. Each report is one byte of type and then its values:
 *   1 joystick: x and y, signed bytes
 *   2 button pressed, 3 button released: the button's game action
 *   4 battery: current, maximum, minimum and warning level, unsigned bytes
 * When the stream ends the link is closed and the status listeners hear disconnected.
 */
package com.zeemote.zc;

import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Controller {
	public static final int REPORT_JOYSTICK = 1;
	public static final int REPORT_BUTTON_PRESSED = 2;
	public static final int REPORT_BUTTON_RELEASED = 3;
	public static final int REPORT_BATTERY = 4;

	private final Vector<IJoystickListener> mJoystickListeners = new Vector<IJoystickListener>();
	private final Vector<IButtonListener> mButtonListeners = new Vector<IButtonListener>();
	private final Vector<IStatusListener> mStatusListeners = new Vector<IStatusListener>();
	private IStreamConnector mConnector = null;

	/**
	 * number: the application's number for this controller; type: the kind of controller. Neither
	 * changes what this stand-in does.
	 */
	public Controller(int number, int type) {
	}

	public void addJoystickListener(IJoystickListener listener) {
		mJoystickListeners.add(listener);
	}

	public void addButtonListener(IButtonListener listener) {
		mButtonListeners.add(listener);
	}

	public void addStatusListener(IStatusListener listener) {
		mStatusListeners.add(listener);
	}

	/**
	 * Opens the link; the status listeners hear connected before the first report is read.
	 * IllegalStateException if this controller is connected already.
	 */
	public synchronized void connect(IStreamConnector connector) throws IOException {
		if (mConnector != null)
			throw new IllegalStateException("Controller is connected already");
		final DataInputStream in = new DataInputStream(connector.open());
		mConnector = connector;
		ControllerEvent event = new ControllerEvent(this);
		for (IStatusListener listener : mStatusListeners)
			listener.connected(event);
		new Thread("Controller") {
			public void run() {
				read(in);
			}
		}.start();
	}

	public synchronized void disconnect() throws IOException {
		IStreamConnector connector = mConnector;
		mConnector = null;
		if (connector != null)
			connector.close();
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				int type = in.readUnsignedByte();
				if (type == REPORT_JOYSTICK) {
					JoystickEvent event = new JoystickEvent(this, in.readByte(), in.readByte());
					for (IJoystickListener listener : mJoystickListeners)
						listener.joystickMoved(event);
				} else if (type == REPORT_BUTTON_PRESSED || type == REPORT_BUTTON_RELEASED) {
					ButtonEvent event = new ButtonEvent(this, in.readUnsignedByte());
					for (IButtonListener listener : mButtonListeners) {
						if (type == REPORT_BUTTON_PRESSED)
							listener.buttonPressed(event);
						else
							listener.buttonReleased(event);
					}
				} else if (type == REPORT_BATTERY) {
					BatteryEvent event = new BatteryEvent(this, in.readUnsignedByte(),
							in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
					for (IStatusListener listener : mStatusListeners)
						listener.batteryUpdate(event);
				}
			}
		} catch (IOException e) {
			// the stream ended or the link was closed
		}
		try {
			disconnect();
		} catch (IOException e) {
		}
		DisconnectEvent event = new DisconnectEvent(this);
		for (IStatusListener listener : mStatusListeners)
			listener.disconnected(event);
	}
}
