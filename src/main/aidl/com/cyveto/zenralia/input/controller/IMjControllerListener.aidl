package com.cyveto.zenralia.input.controller;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

/** What the MJ app's controller service tells a registered client. */
interface IMjControllerListener {
	int getApiVersion();
	void onControllerStateChanged(int controllerId, int newState);
	void onControllerRecentered();
	void onControllerEventPacket(in MjControllerEvent mjControllerEvent);
}
