/*
 * STAND-IN for the VR runtime's base activity (part of the maker's native runtime, not in these
 * sources): an Activity that makes one ZenraliaSurfaceView for its subclass to render into.
 */
package com.cyveto.zenralia;

import android.app.Activity;
import android.os.Bundle;

public class ZenraliaVrActivity extends Activity {
	private ZenraliaSurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new ZenraliaSurfaceView(this);
	}

	public ZenraliaSurfaceView getSurfaceView() {
		return mSurfaceView;
	}
}
