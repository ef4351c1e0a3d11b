/*
 * STAND-IN for the Unity engine's player (com.unity3d.player), which is not part of these
 * sources: UnitySendMessage hands a message to a method of a game object; here it is logged
 * under the tag "UnityPlayer", so a run shows what reached the game.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	/**
	 * Unlike Unity, which calls the named method on the game object, this stub only logs the
	 * message.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
