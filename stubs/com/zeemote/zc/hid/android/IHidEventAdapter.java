/*
 * STAND-IN for the Zeemote controller library's HID event adapter (com.zeemote.zc.hid.android),
 * which is not in these sources: a stream connector fed by Android's HID input events instead of a
 * socket. This stand-in's search makes none.
 */
package com.zeemote.zc.hid.android;

public interface IHidEventAdapter {
}
