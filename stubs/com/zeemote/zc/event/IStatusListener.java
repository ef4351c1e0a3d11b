/*
 * STAND-IN for the Zeemote controller library's status listener (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

public interface IStatusListener {
	void connected(ControllerEvent event);

	void disconnected(DisconnectEvent event);

	void batteryUpdate(BatteryEvent event);
}
