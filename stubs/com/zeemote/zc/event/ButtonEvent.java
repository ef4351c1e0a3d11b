/*
 * STAND-IN for the Zeemote controller library's button event (com.zeemote.zc.event), which is not in
 * these sources.
 */
package com.zeemote.zc.event;

/** A button pressed or released, named by the game action it stands for. */
public class ButtonEvent extends ControllerEvent {
	private final int mGameAction;

	public ButtonEvent(Object controller, int gameAction) {
		super(controller);
		mGameAction = gameAction;
	}

	public int getButtonGameAction() {
		return mGameAction;
	}
}
