/*
 * STAND-IN for the Zeemote controller library's device search (com.zeemote.zc), which is not in
 * these sources.
 */
package com.zeemote.zc;

import java.io.IOException;
import java.util.Vector;

public interface IDeviceSearch {
	/**
	 * Finds the controllers that can be connected. The search is done when this returns, so the
	 * listener is not called; callers pass null.
	 */
	void findDevices(Object listener) throws IOException;

	/** What the last findDevices found. */
	Vector<IStreamConnector> getStreamConnectorList();
}
