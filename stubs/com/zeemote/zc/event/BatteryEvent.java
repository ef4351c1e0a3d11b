/*
 * STAND-IN for the Zeemote controller library's battery event (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

/** The controller's battery: its current level and the levels it is measured against. */
public class BatteryEvent extends ControllerEvent {
	private final int mCurrent;
	private final int mMaximum;
	private final int mMinimum;
	private final int mWarning;

	public BatteryEvent(Object controller, int current, int maximum, int minimum, int warning) {
		super(controller);
		mCurrent = current;
		mMaximum = maximum;
		mMinimum = minimum;
		mWarning = warning;
	}

	public int getCurrentLevel() {
		return mCurrent;
	}

	public int getMaximumLevel() {
		return mMaximum;
	}

	public int getMinimumLevel() {
		return mMinimum;
	}

	public int getWarningLevel() {
		return mWarning;
	}
}
