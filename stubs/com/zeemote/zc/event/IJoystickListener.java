/*
 * STAND-IN for the Zeemote controller library's joystick listener (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

public interface IJoystickListener {
	void joystickMoved(JoystickEvent event);
}
