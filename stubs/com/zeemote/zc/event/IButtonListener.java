/*
 * STAND-IN for the Zeemote controller library's button listener (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

public interface IButtonListener {
	void buttonPressed(ButtonEvent event);

	void buttonReleased(ButtonEvent event);
}
