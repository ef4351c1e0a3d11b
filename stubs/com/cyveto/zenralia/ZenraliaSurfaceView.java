/*
 * STAND-IN for the VR runtime's surface view (part of the maker's native runtime, not in these
 * sources): a GLSurfaceView that logs the runtime settings it is given.
 */
package com.cyveto.zenralia;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class ZenraliaSurfaceView extends GLSurfaceView {
	public ZenraliaSurfaceView(Context context) {
		super(context);
	}

	public void setTimeWarp(boolean enable) {
		ZenraliaSDK.LogTrace("setTimeWarp " + enable);
	}

	public void setMultiThread(boolean enable) {
		ZenraliaSDK.LogTrace("setMultiThread " + enable);
	}

	public void setGlassesKey(String key) {
		ZenraliaSDK.LogTrace("setGlassesKey " + key);
	}

	public static void OnSurfaceChanged(int width, int height) {
		ZenraliaSDK.LogTrace("OnSurfaceChanged " + width + " " + height);
	}
}
