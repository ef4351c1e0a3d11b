package com.cyveto.zenralia.input.controller;

import com.cyveto.zenralia.input.controller.IMjControllerListener;

/** The MJ app's controller service: a client registers a listener under a key of its own. */
interface IMjControllerService {
	void registerListener(int controllerId, String key, IMjControllerListener listener);
	void unregisterListener(String key);
}
