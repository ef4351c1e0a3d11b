/*
 * Gives each pay test a clean process state and a recorder for the SDK's answers. Before each
 * test, resetPaySdk clears the static state of MjPaySdk, MjHttp, ValidationTexture,
 * ZenraliaPaySdkCanvas, UnityPlayerActivity and the input SDK, then builds a plain game Activity.
 * After each test, the input manager disconnects and the head pose returns to the identity. The
 * callback methods turn every answer into one line of answers, so a test can assert the whole
 * sequence at once. The helpers feed Robolectric's package manager and main looper and hand in
 * keys and touches the way a device would.
 */
package com.zenralia.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.GamepadActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.widget.ValidationTexture;
import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part in the pay tests: a fresh SDK, a game Activity, and a callback that records
 * every answer as one line.
 */
public abstract class PayTestBase implements MjPaySdk.MjPaySdkCallBack {
	/**
	 * Holds one line per callback, in arrival order: the kind, then the code, then any uid or data
	 * after a space. An empty uid leaves a trailing space, as in "login 11003 ".
	 */
	protected final List<String> answers = new ArrayList<String>();
	protected Activity game;

	@Before
	public void resetPaySdk() {
		// Static fields keep their values from one test to the next, so each singleton is nulled
		// and rebuilt on first use. Without this, one test's login, verification or selection
		// would leak into the next.
		ReflectionHelpers.setStaticField(MjPaySdk.class, "instance", null);
		MjPaySdk.mIsStart = false;
		ReflectionHelpers.setStaticField(MjHttp.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ValidationTexture.class, "m_Instance", null);
		// Zeroed so that the two-calls-late texture release starts with nothing kept.
		ValidationTexture.m_FormerTextures[0] = 0;
		ValidationTexture.m_FormerFormer[0] = 0;
		// No gaze point and no dwell arc, so gaze selection starts idle.
		ZenraliaPaySdkCanvas.trackerXY = null;
		ZenraliaPaySdkCanvas.sweepAngle = 0;
		// Sets the eight fields btnCancelLeft through btnConfirmBottom to 0f, so no button exists
		// until a dialog draws one.
		for (String b : new String[] {"Cancel", "Confirm"}) {
			for (String side : new String[] {"Left", "Top", "Right", "Bottom"}) {
				ReflectionHelpers.setStaticField(ZenraliaPaySdkCanvas.class, "btn" + b + side, 0f);
			}
		}
		ReflectionHelpers.setStaticField(UnityPlayerActivity.class, "mIsStart", false);
		GamepadActivity.resetInputSdk();
		// setup runs create, start and resume, so the game is a resumed Activity from which the
		// SDK can start others.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void turnHeadBackAndDisconnect() {
		// The head pose is static, so it is undone here; otherwise a gaze test's turned head would
		// aim the next test's dialog.
		ZenraliaInputManager.getZenraliaInputManager().Disconnect();
		ZenraliaSDK.setHeadQuarternion(1f, 0f, 0f, 0f);
	}

	/** The SDK started by the game, verified as MjHttp reports the server's success code. */
	protected MjPaySdk verifiedSdk() {
		// The callback is set before onVerifyCallback, so "verify 11000" is the first answer
		// recorded. Pay and login calls made before that call answer 11003.
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		sdk.onVerifyCallback("11000");
		return sdk;
	}

	/** Sets the app's meta-data; a null value is left out. */
	protected static void setMetaData(String merchantId, String appId, String appKey) {
		Bundle metaData = new Bundle();
		String[] keys = {"DEVELOPER_MERCHANT_ID", "DEVELOPER_APP_ID", "DEVELOPER_APP_KEY"};
		String[] values = {merchantId, appId, appKey};
		// A null value leaves its key out entirely, as if the app declared no such meta-data.
		for (int i = 0; i < 3; i++) {
			if (values[i] != null) {
				metaData.putString(keys[i], values[i]);
			}
		}
		// The bundle is written into the package info that Robolectric's package manager hands
		// out, replacing any earlier bundle.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
	}

	protected static void installPackage(String packageName) {
		// Only the package name is set; that is enough for the package to show as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The next Activity the game started, or null. */
	protected Intent nextStarted(Activity from) {
		// Each call takes one intent off Robolectric's queue, so a second call returns the next
		// intent, or null if there is none.
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** A gamepad's key pressed and released on the activity. */
	protected static void press(Activity activity, InputDevice pad, int keyCode) {
		// Down and up share one timestamp. idle then runs whatever the key handlers posted to the
		// main looper before the test asserts.
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(GamepadActivity.key(KeyEvent.ACTION_DOWN, keyCode, pad, 0, now, now));
		activity.dispatchKeyEvent(GamepadActivity.key(KeyEvent.ACTION_UP, keyCode, pad, 0, now, now));
		idle();
	}

	/** A touch down and up at x, y of the flat dialog's image as it is shown in its window. */
	protected static void touch(Activity dialog, float x, float y) {
		// The first child of the content view is the dialog's image. Its window position converts
		// image coordinates into the window coordinates that dispatchTouchEvent expects, so the
		// padding added by framed moves the touch along with the image.
		View image = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		int[] at = new int[2];
		image.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
	}

	/** A touch on the middle of the flat dialog's cancel or confirm button as it is drawn. */
	protected static void touchButton(Activity dialog, boolean confirm) {
		// Takes the middle of the drawn bounds; for example, left 100 and right 300 give x 200.
		// Before the dialog draws, all bounds are 0 and the touch lands on the image's top-left
		// corner.
		float x = confirm ? ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight
				: ZenraliaPaySdkCanvas.btnCancelLeft + ZenraliaPaySdkCanvas.btnCancelRight;
		float y = confirm ? ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom
				: ZenraliaPaySdkCanvas.btnCancelTop + ZenraliaPaySdkCanvas.btnCancelBottom;
		touch(dialog, x / 2, y / 2);
	}

	protected static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lines logged under tag, each as "message". */
	protected static List<String> logs(String tag) {
		// Keeps only the message, dropping level and tag, so tests can compare plain strings in
		// logging order.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	public void mjVerifyCallback(String code) {
		answers.add("verify " + code);
	}

	public void mjLoginCallback(String code, String uid) {
		answers.add("login " + code + " " + uid);
	}

	public void mjPayCallback(String code) {
		answers.add("pay " + code);
	}

	public void mjGetBalanceCallback(String result) {
		answers.add("balance " + result);
	}

	public void mjGetPayTokenCallback(String code, String data) {
		answers.add("token " + code + " " + data);
	}

	public void mjFailedDetailsCallback(String json) {
		answers.add("failed " + json);
	}
}
