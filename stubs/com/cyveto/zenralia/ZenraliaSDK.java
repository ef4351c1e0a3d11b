/*
 * STAND-IN for the maker's native VR runtime (libzenralia), which is not part of these sources.
 * It logs every call that reaches the runtime under the tag "ZenraliaSDK", so a run shows what the
 * SDK handed on; it has no newer joystick map, no built-in devices to leave out, no entered world,
 * and a display whose head pose is the identity until setHeadQuarternion turns it.
 */
package com.cyveto.zenralia;

import android.util.Log;

import java.util.Arrays;

public class ZenraliaSDK {
	public static final String TAG = "ZenraliaSDK";
	/** Size of each eye texture of the stand-in display. */
	public static final int EYE_TEXTURE_SIZE = 1024;

	/** The head pose as w, x, y, z. */
	private static final float[] sHeadQuat = {1f, 0f, 0f, 0f};

	public static void LogTrace(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogError(String msg) {
		Log.e(TAG, msg);
	}

	/** The runtime's newer joystick map file: none. */
	public static String GetJoystickFileName() {
		return null;
	}

	/** JSON array of the built-in input devices to leave out: none. */
	public static String GetEliminateBuiltin() {
		return "[]";
	}

	public static boolean IsUseUnityForSVR() {
		return false;
	}

	/** The world last entered, as JSON: none. */
	public static String GetLastZenraliaWorld(String lang) {
		return "";
	}

	public static void OnKeyEvent(String deviceName, int keyCode, boolean down) {
		Log.i(TAG, "OnKeyEvent " + deviceName + " " + keyCode + " " + down);
	}

	public static void OnAxisEvent(String deviceName, int axis, float value) {
		Log.i(TAG, "OnAxisEvent " + deviceName + " " + axis + " " + value);
	}

	public static void NativeSetZenralia2Number(int number) {
		Log.i(TAG, "NativeSetZenralia2Number " + number);
	}

	public static void SendControllerData(byte[] data, int length) {
		Log.i(TAG, "SendControllerData " + Arrays.toString(Arrays.copyOf(data, length)));
	}

	public static void SendControllerDataV2(float[] data, long timestamp, boolean isRecenter) {
		Log.i(TAG, "SendControllerDataV2 " + Arrays.toString(data) + " " + timestamp + " " + isRecenter);
	}

	public static void SetOverlayPosition(float x, float y, float width, float height) {
		Log.i(TAG, "SetOverlayPosition " + x + " " + y + " " + width + " " + height);
	}

	public static void DrawTextureWithOverlay(int leftEyeTex, int rightEyeTex, int overlayTex, int flags) {
		Log.i(TAG, "DrawTextureWithOverlay " + leftEyeTex + " " + rightEyeTex + " " + overlayTex + " " + flags);
	}

	/** Eye 1 is the left eye, eye 2 the right one. */
	public static EyeTextureParameter GetEyeTextureParameter(int eye) {
		EyeTextureParameter p = new EyeTextureParameter();
		p.m_EyeTexID = eye;
		p.m_Width = EYE_TEXTURE_SIZE;
		p.m_Height = EYE_TEXTURE_SIZE;
		return p;
	}

	/** Copies the head pose into q as w, x, y, z. */
	public static void getLastHeadQuarternion(float[] q) {
		synchronized (sHeadQuat) {
			System.arraycopy(sHeadQuat, 0, q, 0, 4);
		}
	}

	/** Turns the stand-in display's head to the pose w, x, y, z. */
	public static void setHeadQuarternion(float w, float x, float y, float z) {
		synchronized (sHeadQuat) {
			sHeadQuat[0] = w;
			sHeadQuat[1] = x;
			sHeadQuat[2] = y;
			sHeadQuat[3] = z;
		}
	}

	/**
	 * [0..3] origin x, y, z, w; [4..7] current x, y, z, w. Writes into [8], [9] where the current
	 * view direction, relative to the origin, points on a 90 degree screen, 0..1 from the top left.
	 */
	public static void getDirectionalInScreen(float[] a) {
		// relative rotation r = conj(origin) * current, as w, x, y, z
		float ow = a[3], ox = -a[0], oy = -a[1], oz = -a[2];
		float cw = a[7], cx = a[4], cy = a[5], cz = a[6];
		float rw = ow * cw - ox * cx - oy * cy - oz * cz;
		float rx = ow * cx + ox * cw + oy * cz - oz * cy;
		float ry = ow * cy - ox * cz + oy * cw + oz * cx;
		float rz = ow * cz + ox * cy - oy * cx + oz * cw;
		// forward (0, 0, -1) turned by r
		float fx = -2f * (rx * rz + rw * ry);
		float fy = -2f * (ry * rz - rw * rx);
		float fz = -(1f - 2f * (rx * rx + ry * ry));
		if (fz >= 0f) {
			a[8] = -1f;
			a[9] = -1f;
			return;
		}
		a[8] = 0.5f + 0.5f * (fx / -fz);
		a[9] = 0.5f - 0.5f * (fy / -fz);
	}
}
