/*
 * STAND-IN for the Zeemote controller library's stream connector (com.zeemote.zc), which is not
 * in these sources: the link to one controller, here a bonded Bluetooth device reached over SPP.
 */
package com.zeemote.zc;

import java.io.IOException;
import java.io.InputStream;

public interface IStreamConnector {
	/** "btspp://" and the device's Bluetooth address without colons. */
	String getUri() throws IOException;

	boolean isConnected();

	/** Opens the link and returns the stream the controller reports on. */
	InputStream open() throws IOException;

	void close() throws IOException;
}
