/*
 * STAND-IN for the Zeemote controller library's controller event (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

import java.util.EventObject;

/** An event of one controller, its source. */
public class ControllerEvent extends EventObject {
	public ControllerEvent(Object controller) {
		super(controller);
	}
}
