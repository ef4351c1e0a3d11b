/*
 * Runs the input SDK and then the pay SDK inside Robolectric, with GamepadActivity as the host
 * app. A fake gamepad is registered with the input service. Its key and stick events go through
 * the activity to ZenraliaInputManager, whose callbacks are printed. The pay SDK is then verified
 * and logged in by calling its own callbacks directly, and asked for a pay token. The confirmation
 * activity that request starts is built by hand, drawn to PNG files, and driven with D-pad and B
 * presses. Every step runs idle() so the main looper's queued work finishes before the next step.
 */
package com.cyveto.zenralia.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host app's part, with Robolectric as the Android host: an Activity that connects the input
 * manager and shows what a gamepad gives, then the pay SDK from verification to the confirmation
 * dialog. It asserts nothing; it prints what the SDK called back and writes each dialog as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class SdkExample {

	/** The app's Activity: hands its events to the input manager and prints each callback. */
	public static class GamepadActivity extends Activity implements ZenraliaInputCallback {
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// The input manager sees the event first. Because || short-circuits, the Activity's
			// default key handling runs only when the manager returns false.
			return ZenraliaInputManager.getZenraliaInputManager().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			// Motion events follow the same order as keys: the manager first, then the framework
			// only if the manager declines the event.
			return ZenraliaInputManager.getZenraliaInputManager().dispatchGenericMotionEvent(event)
					|| super.dispatchGenericMotionEvent(event);
		}

		public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
			return print("onZenraliaKeyDown(" + deviceName + ", " + keyCode + ")");
		}

		public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
			return print("onZenraliaKeyUp(" + deviceName + ", " + keyCode + ")");
		}

		public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
			return print("onZenraliaKeyLongPress(" + deviceName + ", " + keyCode + ")");
		}

		public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z) {
			return print("onZenraliaMove(" + deviceName + ", " + axis + ", " + x + ", " + y + ", " + z + ")");
		}

		public boolean onZenraliaMove(String deviceName, int axis, float value) {
			return print("onZenraliaMove(" + deviceName + ", " + axis + ", " + value + ")");
		}

		public void onZenraliaDeviceAttached(String deviceName) {
			print("onZenraliaDeviceAttached(" + deviceName + ")");
		}

		public void onZenraliaDeviceDetached(String deviceName) {
			print("onZenraliaDeviceDetached(" + deviceName + ")");
		}

		public void onBluetoothAdapterStateChanged(int state) {
			print("onBluetoothAdapterStateChanged(" + state + ")");
		}

		public void onTouchPadStatusChange(String deviceName, boolean touched) {
			print("onTouchPadStatusChange(" + deviceName + ", " + touched + ")");
		}

		public void onTouchPadPos(String deviceName, float x, float y) {
			print("onTouchPadPos(" + deviceName + ", " + x + ", " + y + ")");
		}
	}

	/**
	 * Always returns true, so every boolean callback that returns print(...) reports its event as
	 * handled to the input manager.
	 */
	static boolean print(String line) {
		System.out.println("  " + line);
		return true;
	}

	static void idle() {
		// Runs everything queued on the main looper so far, so work the SDKs post (callbacks,
		// started activities) finishes before the test's next step.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and releases a key of the gamepad, handing both events to the activity. */
	static void press(Activity activity, InputDevice pad, int keyCode) {
		// Down and up share one timestamp. Repeat count, meta state, scan code and flags are all
		// 0, and the device id is the pad's (5 in run).
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, pad.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
			// The shadow attaches the InputDevice itself, so event.getDevice() returns the pad and
			// not a lookup by id.
			Shadows.shadowOf(event).setDevice(pad);
			activity.dispatchKeyEvent(event);
			// Idling after each action lets the down be fully handled before the up is sent.
			idle();
		}
	}

	/** Pushes the gamepad's stick to x, handing the motion event to the activity. */
	static void pushStick(Activity activity, InputDevice pad, float x) {
		// A single pointer whose only set axis is AXIS_X. With x = 0.8 this stays inside the pad's
		// declared -1..1 range on that axis.
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		long now = SystemClock.uptimeMillis();
		// The arguments are one pointer, meta and button state 0, precision 1, the pad's id, no
		// edge flags, joystick source and flags 0.
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f,
				pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
		Shadows.shadowOf(event).setDevice(pad);
		activity.dispatchGenericMotionEvent(event);
		idle();
	}

	/** Writes the bitmap that the flat dialog shows as a PNG under target/ and prints its path. */
	static void writeDialog(Activity dialog, String name) throws Exception {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// Assumes the dialog's content holds an ImageView with a BitmapDrawable as its first
		// child. Any other layout fails here with a cast error.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
		// The path is relative to the working directory, and the target directory must already
		// exist, or FileOutputStream throws.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print("dialog drawn: " + file.getAbsolutePath());
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Id 5 and the name give ZenraliaInputDeviceHelper.getUniqueName the value "Example
		// Gamepad_5". The X range is -1 to 1 with no flat, fuzz or resolution.
		InputDevice pad = new InputDevice.Builder().setId(5).setName("Example Gamepad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
				.build();
		// Registers the pad with Robolectric's input service, so the system reports it as a
		// connected device.
		Shadows.shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);

		System.out.println("== Input SDK: a gamepad the system knows");
		// setup() takes the Activity through creation to resumed before the manager is connected
		// to it.
		GamepadActivity activity = Robolectric.buildActivity(GamepadActivity.class).setup().get();
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(activity, null);
		// Connecting may post work; idling runs it before any key is pressed.
		idle();
		System.out.println("-- A, then START (the map turns it into ENTER), then the stick pushed right");
		press(activity, pad, KeyEvent.KEYCODE_BUTTON_A);
		press(activity, pad, KeyEvent.KEYCODE_BUTTON_START);
		pushStick(activity, pad, 0.8f);
		manager.Disconnect();
		idle();

		System.out.println("== Pay SDK");
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(new MjPaySdk.MjPaySdkCallBack() {
			public void mjVerifyCallback(String code) {
				print("mjVerifyCallback(" + code + ")");
			}

			public void mjLoginCallback(String code, String uid) {
				print("mjLoginCallback(" + code + ", " + uid + ")");
			}

			public void mjPayCallback(String code) {
				print("mjPayCallback(" + code + ")");
			}

			public void mjGetBalanceCallback(String result) {
				print("mjGetBalanceCallback(" + result + ")");
			}

			public void mjGetPayTokenCallback(String code, String data) {
				print("mjGetPayTokenCallback(" + code + ", " + data + ")");
			}

			public void mjFailedDetailsCallback(String json) {
				print("mjFailedDetailsCallback(" + json + ")");
			}
		});
		System.out.println("-- merchant verification: this app names no DEVELOPER_* meta-data");
		sdk.mjMerchantVerification(activity);
		System.out.println("-- behind the licence check, as the tests are: the server's success code through the SDK's own callback");
		// mjGetPayToken refuses with 11003 unless mIsVerify is set, and only this call with
		// "11000" sets it.
		sdk.onVerifyCallback("11000");
		// Gives mUserid a non-empty value; otherwise mjGetPayToken answers 10001.
		sdk.mjAutoLogin("20001");
		System.out.println("-- mjGetPayToken opens the flat confirmation dialog");
		// Sum "6", screen type "0". Since "0" is neither "1" nor "2", the SDK targets
		// ZenraliaPayValidationSingleActivity and puts "sum" in the intent.
		sdk.mjGetPayToken(activity, "6", "0", "order-1");
		// Robolectric records started activities without launching them. The dialog is built from
		// this recorded intent so it sees the SDK's extras.
		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		ZenraliaPayValidationSingleActivity dialog =
				Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, opened).setup().get();
		idle();
		writeDialog(dialog, "example-pay-dialog.png");
		System.out.println("-- D-pad right highlights a button, then B cancels");
		press(dialog, pad, KeyEvent.KEYCODE_DPAD_RIGHT);
		writeDialog(dialog, "example-pay-dialog-right.png");
		press(dialog, pad, KeyEvent.KEYCODE_BUTTON_B);
	}
}
