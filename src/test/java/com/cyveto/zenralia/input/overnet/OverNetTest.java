package com.cyveto.zenralia.input.overnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.cyveto.mj.ControllerService;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.GamepadActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Over-net controllers, from UDP datagrams and from the MJ app's controller service. */
@RunWith(RobolectricTestRunner.class)
public class OverNetTest {
	private GamepadActivity activity;
	private ControllerService service;
	private ZenraliaInputManager manager;

	/**
	 * A datagram in UDPDataParser's layout: head "MJ", version 1, controller A status at 4 and its
	 * data (version, -, touch x, touch y) from 6, controller B status at 5 and its data from 102, a
	 * 32-bit timestamp at 54.
	 */
	static byte[] datagram(int head2, int version, long time, int statusA, int touchX, int touchY, int statusB) {
		byte[] d = new byte[110];
		d[0] = 'M';
		d[1] = (byte) head2;
		d[2] = (byte) version;
		d[4] = (byte) statusA;
		d[5] = (byte) statusB;
		d[6] = 1;
		d[8] = (byte) touchX;
		d[9] = (byte) touchY;
		d[102] = 1;
		for (int i = 0; i < 4; i++)
			d[54 + i] = (byte) (time >> (8 * i));
		return d;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() {
		GamepadActivity.resetInputSdk();
		activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
		service = Robolectric.buildService(ControllerService.class).create().get();
		Intent bind = new Intent(ControllerService.ACTION_BIND).setPackage("com.cyveto.mj");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.cyveto.mj", ControllerService.class.getName()), service.onBind(bind));
		manager = ZenraliaInputManager.getZenraliaInputManager();
		manager.AddProtocal(ZenraliaInputManager.Protocol_OverNet);
		manager.Connect(activity, null);
		idle();
	}

	@After
	public void tearDown() {
		manager.Disconnect();
		idle();
	}

	/** Sends the datagram to this machine's port 16169 until the activity has heard line, for up to 10 s. */
	private void sendUntil(byte[] datagram, String line) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		try {
			for (int i = 0; i < 200 && !activity.events.contains(line); i++) {
				socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName("127.0.0.1"), 16169));
				Thread.sleep(50);
				idle();
			}
		} finally {
			socket.close();
		}
		assertTrue(activity.events.toString(), activity.events.contains(line));
	}

	@Test
	public void udpDatagramsAttachControllersAndMoveTouchpad() throws Exception {
		sendUntil(datagram('J', 1, 1000, 0x11, 64, 128, 0x01), "attached zenralia-motion_B");
		assertTrue(activity.events.toString(), activity.events.contains("attached zenralia-motion_A"));
		assertTrue(activity.events.toString(), activity.events.contains("pos zenralia-motion_A " + 64 / 255f + " " + 128 / 255f));
		assertTrue(activity.events.toString(), activity.events.contains("touch zenralia-motion_A true"));

		sendUntil(datagram('J', 1, 1001, 0x01, 64, 128, 0x00), "detached zenralia-motion_B");
		assertTrue(activity.events.toString(), activity.events.contains("touch zenralia-motion_A false"));
	}

	@Test
	public void controllerServiceAttachesPassesTouchKeysAndPoseAndStopUnregisters() throws Exception {
		service.setControllerState(1, ControllerService.STATE_CONNECTED);
		idle();
		assertEquals("[attached zenralia-motion_1]", activity.events.toString());

		float[] sensors = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
		service.sendControllerEvent(1, 2000000000L, 0x1F, true, 0.25f, 0.75f, sensors);
		idle();
		String n = " zenralia-motion_1";
		assertEquals(Arrays.asList("attached" + n, "pos" + n + " 0.25 0.75", "touch" + n + " true",
				"down" + n + " " + KeyEvent.KEYCODE_BUTTON_A, "down" + n + " " + KeyEvent.KEYCODE_BUTTON_X,
				"down" + n + " " + KeyEvent.KEYCODE_BUTTON_B, "down" + n + " " + KeyEvent.KEYCODE_VOLUME_DOWN,
				"down" + n + " " + KeyEvent.KEYCODE_VOLUME_UP), activity.events);
		String pose = "SendControllerDataV2 [-1.0, -2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, -11.0, -12.0, 13.0, 14.0] 2 false";
		assertNotNull(pose, runtimeLine(pose));

		activity.events.clear();
		service.sendControllerEvent(1, 3000000000L, 0x04, false, 0.25f, 0.75f, sensors);
		service.setControllerState(1, ControllerService.STATE_DISCONNECTED);
		idle();
		assertEquals(Arrays.asList("touch" + n + " false", "up" + n + " " + KeyEvent.KEYCODE_BUTTON_A,
				"up" + n + " " + KeyEvent.KEYCODE_BUTTON_X, "up" + n + " " + KeyEvent.KEYCODE_VOLUME_DOWN,
				"up" + n + " " + KeyEvent.KEYCODE_VOLUME_UP, "detached" + n), activity.events);

		manager.Disconnect();
		assertTrue(((Map<?, ?>) ReflectionHelpers.getField(service, "mListeners")).isEmpty());
	}

	private static String runtimeLine(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZenraliaSDK.TAG)) {
			if (item.msg.equals(line))
				return line;
		}
		return null;
	}

	/** Records what UDPDataParser passes on. */
	static class Recorder implements UDPDataParser.IDeviceStatus, ServiceDataParser.IDeviceStatus {
		final List<String> calls = new ArrayList<String>();

		public void onDeviceAConnectStatusChange(boolean status) {
			calls.add("A " + status);
		}

		public void onDeviceBConnectStatusChange(boolean status) {
			calls.add("B " + status);
		}

		public void onDevcieAData(byte[] data) {
			calls.add("A data " + data[3]);
		}

		public void onDeviceBData(byte[] data) {
			calls.add("B data");
		}

		public void onDevcieData(MjControllerEvent event) {
			calls.add("event " + event.getTimestamp());
		}
	}

	@Test
	public void udpParserDropsBadHeadVersionOldTimeAndShortData() {
		Recorder recorder = new Recorder();
		UDPDataParser parser = new UDPDataParser(recorder);
		parser.parse(datagram('J', 1, 5, 0x01, 10, 0, 0));
		assertEquals(Arrays.asList("A true", "A data 10", "B data"), recorder.calls);

		recorder.calls.clear();
		parser.parse(datagram('K', 1, 6, 0x00, 11, 0, 0));
		parser.parse(datagram('J', 2, 7, 0x00, 12, 0, 0));
		parser.parse(datagram('J', 1, 5, 0x00, 13, 0, 0));
		parser.parse(datagram('J', 1, 4, 0x00, 14, 0, 0));
		parser.parse(Arrays.copyOf(datagram('J', 1, 8, 0x00, 15, 0, 0), 109));
		assertEquals(Arrays.asList(), recorder.calls);

		// the timestamp is 32 bits and rises past 2^31
		parser.parse(datagram('J', 1, 0x7FFFFFFFL, 0x01, 16, 0, 0));
		parser.parse(datagram('J', 1, 0x80000000L, 0x00, 17, 0, 0));
		assertEquals(Arrays.asList("A data 16", "B data", "A false", "A data 17", "B data"), recorder.calls);
	}

	static MjControllerEvent event(long timestamp) {
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(1);
		parcel.writeLong(timestamp);
		for (int i = 0; i < 18; i++)
			parcel.writeInt(0);
		parcel.setDataPosition(0);
		MjControllerEvent event = MjControllerEvent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return event;
	}

	@Test
	public void serviceParserPassesOnlyRisingTimestamps() {
		Recorder recorder = new Recorder();
		ServiceDataParser parser = new ServiceDataParser(recorder);
		for (long timestamp : new long[] {10, 10, 9, 11, 0})
			parser.parse(event(timestamp));
		assertEquals(Arrays.asList("event 10", "event 11"), recorder.calls);
	}
}
