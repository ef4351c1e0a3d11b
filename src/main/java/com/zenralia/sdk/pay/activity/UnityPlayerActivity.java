/*
 * Gives a Unity game's host Activity the static entry points the pay SDK reports to. Each result
 * is forwarded by UnitySendMessage to the game object "MjPaySdk", under a method name chosen per
 * result. isStart tells whether any instance has been created.
 */
package com.zenralia.sdk.pay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.zenralia.sdk.pay.utils.MjPaySdk.MjPaySdkInnerCallBack;

/**
 * Host activity of a Unity game that uses the pay SDK without MjPaySdk. The SDK reports its
 * results here and they reach the game as Unity messages. The Zenralia and Daydream hosts are
 * this activity under their own names.
 */
public class UnityPlayerActivity extends Activity {
	/** The game object that receives the SDK's messages. */
	private static final String GAME_OBJECT = "MjPaySdk";
	/**
	 * Static and only ever set to true: after the first onCreate in the process it stays true,
	 * even once that Activity is gone.
	 */
	private static boolean mIsStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsStart = true;
	}

	public static boolean isStart() {
		return mIsStart;
	}

	/**
	 * The hosts open no payment dialog of their own, so no answer is awaited.
	 */
	public static MjPaySdkInnerCallBack getInnerCallBack() {
		return null;
	}

	public static void onLoginCallback(String uid) {
		// The uid is sent before the success code "10000", so the game already has the uid when it
		// handles the login callback.
		unitySendMessage("MjLoginData", uid);
		unitySendMessage("MjLoginCallback", "10000");
	}

	public static void onVerifyCallback(String code) {
		unitySendMessage("MjVerifyCallback", code);
	}

	public static void unitySendMessage(String callback, String result) {
		// Every message goes to the same game object; only the method name and the string argument
		// change.
		UnityPlayer.UnitySendMessage(GAME_OBJECT, callback, result);
	}
}
