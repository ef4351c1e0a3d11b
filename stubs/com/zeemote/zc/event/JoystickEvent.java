/*
 * STAND-IN for the Zeemote controller library's joystick event (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

/** Where the controller's stick stands: x and y from -128 to 127, 0 in the middle. */
public class JoystickEvent extends ControllerEvent {
	private final int mX;
	private final int mY;

	public JoystickEvent(Object controller, int x, int y) {
		super(controller);
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
