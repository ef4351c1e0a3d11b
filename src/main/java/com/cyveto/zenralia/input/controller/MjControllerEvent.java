/*
 * Carries one VR controller report across processes as a Parcel: an id, a timestamp, the key
 * bitmask, touchpad state and position, then four groups of float motion data. An instance can
 * only be built from a Parcel through CREATOR, and it exposes read-only getters. The constructor
 * and writeToParcel must read and write the same fields in the same order and with the same types.
 */
package com.cyveto.zenralia.input.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One report of a VR controller as the MJ app's controller service sends it: keys, touchpad and
 * pose. It crosses the process boundary as a Parcel, its fields in the order written below.
 */
public class MjControllerEvent implements Parcelable {
	private int controllerId;
	/** nanoseconds */
	private long timestamp;
	/** bit 0 click, 1 home, 2 app, 3 volume down, 4 volume up */
	private int keyState;
	/** 1 while the touchpad is touched */
	private int touched;
	private float touchpadX;
	private float touchpadY;
	private float orientationX, orientationY, orientationZ, orientationW;
	private float accelX, accelY, accelZ;
	private float gyroX, gyroY, gyroZ;
	private float recenteredOrienX, recenteredOrienY, recenteredOrienZ, recenteredOrienW;

	/**
	 * Reads in exactly the order writeToParcel writes. Swapping two floats would silently exchange
	 * their values, and a type mismatch would shift every later field.
	 */
	protected MjControllerEvent(Parcel in) {
		controllerId = in.readInt();
		// The timestamp is the only long in the layout; every other field is a 4-byte int or
		// float.
		timestamp = in.readLong();
		keyState = in.readInt();
		touched = in.readInt();
		touchpadX = in.readFloat();
		touchpadY = in.readFloat();
		orientationX = in.readFloat();
		orientationY = in.readFloat();
		orientationZ = in.readFloat();
		orientationW = in.readFloat();
		accelX = in.readFloat();
		accelY = in.readFloat();
		accelZ = in.readFloat();
		gyroX = in.readFloat();
		gyroY = in.readFloat();
		gyroZ = in.readFloat();
		recenteredOrienX = in.readFloat();
		recenteredOrienY = in.readFloat();
		recenteredOrienZ = in.readFloat();
		recenteredOrienW = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(controllerId);
		dest.writeLong(timestamp);
		dest.writeInt(keyState);
		dest.writeInt(touched);
		dest.writeFloat(touchpadX);
		dest.writeFloat(touchpadY);
		dest.writeFloat(orientationX);
		dest.writeFloat(orientationY);
		dest.writeFloat(orientationZ);
		dest.writeFloat(orientationW);
		dest.writeFloat(accelX);
		dest.writeFloat(accelY);
		dest.writeFloat(accelZ);
		dest.writeFloat(gyroX);
		dest.writeFloat(gyroY);
		dest.writeFloat(gyroZ);
		dest.writeFloat(recenteredOrienX);
		dest.writeFloat(recenteredOrienY);
		dest.writeFloat(recenteredOrienZ);
		dest.writeFloat(recenteredOrienW);
	}

	@Override
	public int describeContents() {
		// 0 means the Parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Parcelable requires a public static field with exactly this name; the framework finds it by
	 * that name when unparceling.
	 */
	public static final Creator<MjControllerEvent> CREATOR = new Creator<MjControllerEvent>() {
		@Override
		public MjControllerEvent createFromParcel(Parcel in) {
			return new MjControllerEvent(in);
		}

		@Override
		public MjControllerEvent[] newArray(int size) {
			return new MjControllerEvent[size];
		}
	};

	public int getControllerId() { return controllerId; }
	public long getTimestamp() { return timestamp; }
	public int getKeyState() { return keyState; }
	public int getTouched() { return touched; }
	public float getTouchpadX() { return touchpadX; }
	public float getTouchpadY() { return touchpadY; }
	public float getOrientationX() { return orientationX; }
	public float getOrientationY() { return orientationY; }
	public float getOrientationZ() { return orientationZ; }
	public float getOrientationW() { return orientationW; }
	public float getAccelX() { return accelX; }
	public float getAccelY() { return accelY; }
	public float getAccelZ() { return accelZ; }
	public float getGyroX() { return gyroX; }
	public float getGyroY() { return gyroY; }
	public float getGyroZ() { return gyroZ; }
	public float getRecenteredOrienX() { return recenteredOrienX; }
	public float getRecenteredOrienY() { return recenteredOrienY; }
	public float getRecenteredOrienZ() { return recenteredOrienZ; }
	public float getRecenteredOrienW() { return recenteredOrienW; }
}
