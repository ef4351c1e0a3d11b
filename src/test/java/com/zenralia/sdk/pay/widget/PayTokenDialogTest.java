/*
 * Drives the pay-token dialog that each screen type opens, by gamepad, touch, stick and gaze, and
 * checks what the game is told. Screen type "0" opens ZenraliaPayValidationSingleActivity, drawn
 * on a flat canvas. "1" and "2" open ZenraliaPayValidationActivity, whose renderer the tests call
 * by hand instead of on a GL thread. Every cancel path answers "token 14002", and a confirm asks
 * for the signed token, which throws IllegalStateException. The VR dialog logs that exception
 * under "ZenraliaSDK", while on a touch in the flat dialog it reaches the test.
 */
package com.zenralia.sdk.pay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.GamepadActivity;
import com.zenralia.sdk.pay.PayTestBase;
import com.zenralia.sdk.pay.utils.MjPaySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The pay token, with its flat, VR and gaze confirmation dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PayTokenDialogTest extends PayTestBase {

	/** The dialog the game's mjGetPayToken opened, of that screen type. */
	private Intent payToken(String screenType) {
		// Verified and logged in, so mjGetPayToken passes its checks and starts the dialog for
		// screenType.
		MjPaySdk sdk = verifiedSdk();
		sdk.mjAutoLogin("u1");
		sdk.mjGetPayToken(game, "6", screenType, "order1");
		return nextStarted(game);
	}

	@Test
	public void flatDialogByKeysTouchAndBack() {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		sdk.mjGetPayToken(game, "6", "0", "order1");
		sdk.onVerifyCallback("11000");
		sdk.mjGetPayToken(game, "6", "0", "order1");
		// Unverified, the call answers 11003; verified but not logged in, it answers 10001.
		assertEquals(Arrays.asList("token 11003 ", "verify 11000", "token 10001 "), answers);
		sdk.mjAutoLogin("u1");
		sdk.mjGetPayToken(game, "6", "0", "order1");
		Intent intent = nextStarted(game);
		// Cleared so the assertions below see only the dialogs' answers.
		answers.clear();
		assertEquals(ZenraliaPayValidationSingleActivity.class.getName(), intent.getComponent().getClassName());
		InputDevice pad = GamepadActivity.addGamepad(5, "Pad");
		ActivityController<ZenraliaPayValidationSingleActivity> c = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup();
		ZenraliaPayValidationSingleActivity dialog = c.get();
		press(dialog, pad, KeyEvent.KEYCODE_BUTTON_A); // nothing highlighted yet
		// Two rights and a left end on a button whose A press answers 14002. Until that press, the
		// dialog stays open.
		press(dialog, pad, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(dialog, pad, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(dialog, pad, KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(dialog.isFinishing());
		press(dialog, pad, KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(dialog.isFinishing());
		assertEquals(Arrays.asList("token 14002 "), answers);
		// The activity is taken down fully before the next dialog is built from the same intent.
		c.pause().stop().destroy();

		// Both buttons share one row, so cancel's vertical middle also serves for the confirm
		// touch below.
		float buttonsMiddle = (ZenraliaPaySdkCanvas.btnCancelTop + ZenraliaPaySdkCanvas.btnCancelBottom) / 2;
		// Once framed, the image sits 38 px right and 30 px down in the window. touch adds the
		// image's window position, so these points stay in image coordinates.
		dialog = framed(Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup().get());
		// 19 px inside cancel's right edge, still on cancel, so it answers 14002.
		touch(dialog, ZenraliaPaySdkCanvas.btnCancelRight - 19, buttonsMiddle);
		dialog = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup().get();
		// Back answers 14002 as well.
		dialog.onBackPressed();
		assertEquals(Arrays.asList("token 14002 ", "token 14002 ", "token 14002 "), answers);
		ZenraliaPayValidationSingleActivity confirming = framed(Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup().get());
		touch(confirming, ZenraliaPaySdkCanvas.btnConfirmLeft - 19, buttonsMiddle); // the gap between the buttons
		// A touch off both buttons does nothing and leaves the dialog open.
		assertFalse(confirming.isFinishing());
		// A touch on confirm asks for the signed token. The exception comes out of
		// dispatchTouchEvent, so the test sees it.
		assertThrows(IllegalStateException.class, () -> touchButton(confirming, true));
	}

	/** The window's frame as native graphics gives a dialog theme: the image inset by (38, 30). */
	private static ZenraliaPayValidationSingleActivity framed(ZenraliaPayValidationSingleActivity dialog) {
		// Padding on the decor view moves the content inward. idle runs the layout pass so the
		// image's window position is updated before any touch.
		dialog.getWindow().getDecorView().setPadding(38, 30, 38, 45);
		idle();
		return dialog;
	}

	private static void stick(ZenraliaPayValidationActivity dialog, InputDevice pad, float x) {
		// Builds a single-pointer joystick ACTION_MOVE with only AXIS_X set. The shadow attaches
		// pad as its device so getDevice returns it, and idle runs whatever the dialog posts.
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords xy = new MotionEvent.PointerCoords();
		xy.setAxisValue(MotionEvent.AXIS_X, x);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {xy}, 0, 0, 1f, 1f, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
		Shadows.shadowOf(e).setDevice(pad);
		dialog.dispatchGenericMotionEvent(e);
		idle();
	}

	/** One frame, as the GL thread would draw it. */
	private static void frame(ZenraliaPayValidationActivity dialog) {
		// Reads the private "render" field and calls onDrawFrame on the test thread with a null
		// GL.
		ZenraliaPayValidationRender render = ReflectionHelpers.getField(dialog, "render");
		render.onDrawFrame(null);
	}

	@Test
	public void vrDialogByGamepadKeysAndStick() {
		Intent intent = payToken("1");
		assertEquals(ZenraliaPayValidationActivity.class.getName(), intent.getComponent().getClassName());
		InputDevice pad = GamepadActivity.addGamepad(6, "Pad");
		ActivityController<ZenraliaPayValidationActivity> c = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup();
		ZenraliaPayValidationActivity dialog = c.get();
		ZenraliaPayValidationRender render = ReflectionHelpers.getField(dialog, "render");
		// The surface calls a GL thread would make, done by hand and in order: created, then a
		// size of 2048 x 1024, before the first frame.
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 2048, 1024);
		frame(dialog);
		List<String> runtime = logs("ZenraliaSDK");
		assertTrue(runtime.toString(), runtime.contains("OnSurfaceChanged 2048 1024"));
		// The last runtime call draws eye textures 1 and 2, the ids that GetEyeTextureParameter
		// gives each eye, with a non-zero overlay texture and flags 0.
		assertTrue(runtime.toString(), runtime.get(runtime.size() - 1).matches("DrawTextureWithOverlay 1 2 [1-9][0-9]* 0"));

		ValidationTexture selection = ValidationTexture.getInstance();
		// The VR dialog starts with cancel (1) selected.
		assertEquals(1, selection.getSelectedBtn());
		// Pushed right to 0.8 and then 0.9, the stick moves the selection to confirm (2). Moved
		// back to 0.1 and then left to -0.8, it returns the selection to 1.
		stick(dialog, pad, 0.8f);
		stick(dialog, pad, 0.9f);
		assertEquals(2, selection.getSelectedBtn());
		stick(dialog, pad, 0.1f);
		stick(dialog, pad, -0.8f);
		assertEquals(1, selection.getSelectedBtn());
		press(dialog, pad, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, selection.getSelectedBtn());
		// A on confirm asks for the token. The exception is logged under "ZenraliaSDK", and no
		// answer is added.
		press(dialog, pad, KeyEvent.KEYCODE_BUTTON_A);
		// confirm asks for the signed pay token, which stops at the signature
		assertTrue(logs("ZenraliaSDK").toString(), logs("ZenraliaSDK").contains("java.lang.IllegalStateException: "
				+ "The pay SDK's request-signing key is not part of these sources"));
		assertEquals(Arrays.asList("verify 11000"), answers);
		c.pause().stop().destroy();

		c = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup();
		// B cancels and finishes; back does the same. Each answers 14002.
		press(c.get(), pad, KeyEvent.KEYCODE_BUTTON_B);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup().get().onBackPressed();
		assertEquals(Arrays.asList("verify 11000", "token 14002 ", "token 14002 "), answers);
	}

	@Test
	public void gazeDialogPressesTheButtonLookedAt() {
		Intent intent = payToken("2");
		// The first pose looks at neither button, so the first frame selects nothing (0).
		ZenraliaSDK.setHeadQuarternion(0.9962f, 0.0503f, 0.0503f, 0.0503f);
		ZenraliaPayValidationActivity dialog = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup().get();
		ZenraliaPayValidationRender render = ReflectionHelpers.getField(dialog, "render");
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 2048, 1024);
		frame(dialog);
		assertEquals(0, ValidationTexture.getInstance().getSelectedBtn());

		// the head turns left and down, onto the middle of the cancel button
		ZenraliaSDK.setHeadQuarternion(0.9854f, -0.0386f, 0.1545f, 0.0595f);
		frame(dialog);
		assertEquals(1, ValidationTexture.getInstance().getSelectedBtn());
		// One second in, the dwell arc has started but not closed, so the dialog stays open.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(String.valueOf(ZenraliaPaySdkCanvas.sweepAngle), ZenraliaPaySdkCanvas.sweepAngle > 0 && ZenraliaPaySdkCanvas.sweepAngle < 360);
		frame(dialog);
		assertFalse(dialog.isFinishing());
		// 2.5 s more completes the arc at 360, and the dwell presses cancel, which finishes the
		// dialog and answers 14002. So the dwell takes more than 1 s and at most 3.5 s.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(360, ZenraliaPaySdkCanvas.sweepAngle);
		assertTrue(dialog.isFinishing());
		assertEquals(Arrays.asList("verify 11000", "token 14002 "), answers);
	}
}
