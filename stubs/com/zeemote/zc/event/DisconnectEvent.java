/*
 * STAND-IN for the Zeemote controller library's disconnect event (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

public class DisconnectEvent extends ControllerEvent {
	public DisconnectEvent(Object controller) {
		super(controller);
	}
}
