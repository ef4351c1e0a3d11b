/*
 * Shows a VR confirmation dialog, either a payment built from a "sum" extra or a plain message
 * looked up by "msgKey", and acts on the user's choice. onCreate reads the intent and hands the
 * message, Unity flag and screen type to ZenraliaPayValidationRender, which draws the dialog over
 * both eyes. In screen type 1, a Bluetooth joystick connected in onResume moves or confirms the
 * selection held by the shared ValidationTexture singleton. In type 2, the renderer selects by
 * head gaze and calls btnSelected. Payment results go through callback, then the activity
 * finishes.
 */
package com.zenralia.sdk.pay.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.cyveto.zenralia.ZenraliaVrActivity;
import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.mudoles.ManufacturerList;

import org.json.JSONObject;

public class ZenraliaPayValidationActivity extends ZenraliaVrActivity implements ZenraliaInputCallback{

	private String msg = "";
	private String mjSdkGlassesKey;
	private ZenraliaSurfaceView mView;
    private ZenraliaPayValidationRender render;
    private boolean isUnity = false;
    /**
     * 1 means joystick input with on-demand redraws, 2 means continuous redraws with gaze
     * selection, and any other value gets neither.
     */
    private int screenType = 1;
    private ZenraliaInputManager joystick;
    /**
     * Edge flag for the X axis: a push past 0.5 changes the selection once, and the stick must
     * drop below 0.5 before it can change again.
     */
    private boolean axisReleased = true;
    private boolean isPay;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init returns false only after initMsg has already called finish, so no view is set up.
        if(!init())return;
        render = new ZenraliaPayValidationRender(this);
        render.setIsUnity(isUnity);
        render.setMsg(msg);
        render.setScreenType(screenType);
        mView = super.getSurfaceView();
        mView.setTimeWarp(true);
        mView.setMultiThread(false);
        mView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mView.setRenderer(render);
        mView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Gaze mode needs a new frame every vsync to follow the head, while joystick mode redraws
        // only when requestRender is called after a selection change.
        mView.setRenderMode(screenType == 2 ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
        setContentView(mView);
        mView.setGlassesKey(getGlassesKey());
    }
    
    /**
     * Uses the key of the current Zenralia world. If that is missing or empty, falls back to the
     * first listed glasses. Returns "" when both lookups fail.
     */
    private String getGlassesKey() {
    	String key = "";
        try{
			// A missing "Glass" object or "Key" throws here and leaves key as "" for the fallback
			// below.
			String json = ZenraliaSDK.GetLastZenraliaWorld("zh");
			
			JSONObject jsonObject = new JSONObject(json);
			JSONObject glass = jsonObject.getJSONObject("Glass");
			key = glass.getString("Key");
        }catch(Exception e){
        	e.printStackTrace();
        }
    	
    	try {
	    	if(key == null || "".equals(key)) {
	    		// Fall back to the first glasses of the first product of the first manufacturer
	    		key = ManufacturerList.getInstance("zh").mManufaturerList.get(0).mProductList.get(0).mGlassList.get(0).mKey;
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return key;
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// May finish the activity if the new intent carries neither a key nor a sum; otherwise the
    	// renderer gets the new text.
    	initMsg(intent);
    	if(render != null && mView != null) {
    		render.setMsg(msg);
    	}
    	super.onNewIntent(intent);
    }
    
    /**
     * Resets the defaults before reading the intent. A missing or non-numeric "screenType" makes
     * parseInt throw, so screenType stays 1.
     */
    private boolean init() {
    	isUnity = false;
    	screenType = 1;
    	Intent intent = this.getIntent();
    	if(!initMsg(intent)) {
    		return false;
    	}
    	mjSdkGlassesKey = intent.getStringExtra("mjSdkGlassesKey");
		if(mjSdkGlassesKey == null) {
			mjSdkGlassesKey = "";
		}
		isUnity = intent.getBooleanExtra("isUnity", false);
		String screenTypeExtra = intent.getStringExtra("screenType");
		try {
			this.screenType = Integer.parseInt(screenTypeExtra);
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return true;
    }
    
    /**
     * A non-empty "msgKey" wins over "sum": with a key present and sum "9.9", the dialog is still
     * a non-payment message. With neither extra, the activity is finished and false is returned.
     */
    private boolean initMsg(Intent intent) {
    	String sum = intent.getStringExtra("sum");
		String msgKey = intent.getStringExtra("msgKey");
		if(msgKey != null && !"".equals(msgKey)) {
			msg = MjI18N.getInstance().getI18NString(msgKey);
			isPay = false;
		} else {
			if(sum == null || "".equals(sum)) {
				finish();
	    		return false;
			}
			isPay = true;
			msg = MjPaySdkUtil.buildPayMsg(sum);
		}
		return true;
    }

    @Override
    protected void onPause() {
    	if(screenType == 1) {
    		joystick.Disconnect();
    	}
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        if(screenType == 1) {
	        joystick = ZenraliaInputManager.getZenraliaInputManager();
	        joystick.AddProtocal("Protocol_Bluetooth");
	        joystick.Connect(this,null);
        }
    }
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // joystick stays null outside screen type 1, so events then go straight to the default
        // dispatch.
        if (joystick != null)
            if (joystick.dispatchGenericMotionEvent(event))
                return true;
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Check if the Joystick/Dpad MotionEvent is handled by ZenraliaManager.
        if (joystick != null)
            if (joystick.dispatchKeyEvent(event))
                return true;
        // If not handled by ZenraliaManager, fall back to the default Joystick/Dpad event dispatching.
        return super.dispatchKeyEvent(event);
    }

	@Override
	public void onZenraliaDeviceAttached(String deviceName) {
	}
	@Override
	public void onZenraliaDeviceDetached(String deviceName) {
	}
	@Override
	public void onBluetoothAdapterStateChanged(int state) {
	}
	@Override
	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		return false;
	}
	@Override
	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		// Back and confirm keys act but still report false; only the left/right selection change
		// reports the key as handled.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_B:// 手柄按钮返回
		case KeyEvent.KEYCODE_BACK:	// 手机按钮返回
		case KeyEvent.KEYCODE_BUTTON_L1:// magic360 Back
			callback(false);
			finish();
			break;
		case KeyEvent.KEYCODE_BUTTON_A:// 手柄按钮确认
		case KeyEvent.KEYCODE_ENTER:// 手机按钮确认
		case KeyEvent.KEYCODE_BUTTON_L2: //magic360 OK
			btnSelected();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ValidationTexture.getInstance().btnSelectionChange();
            mView.requestRender();
            handled = true;
			break;
		}
		return handled;
	}

	@Override
	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		return false;
	}

	/**
	 * Reached from a confirm key, or on the main thread through the renderer's handler when the
	 * gaze dwell ring fills.
	 */
	public void btnSelected() {
		// button 2 is the "continue" button
		boolean isContinue = ValidationTexture.getInstance().getSelectedBtn() == 2;
		// A message dialog has no payment result: continue calls MjPaySdkUtil.downloadMjApp, and
		// either choice closes the dialog.
		if(!isPay) {
			if(isContinue) {
				MjPaySdkUtil.downloadMjApp(this);
			}
			finish();
			return;
		}
		callback(isContinue);
		finish();
	}
	
	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		// For example, values 0.6 then 0.8 change the selection once, and it changes again only
		// after a value below 0.5. A value of exactly 0.5 leaves axisReleased unchanged.
		if(axis == MotionEvent.AXIS_X) {
			if(Math.abs(value) > 0.5) {
				if(axisReleased) {
	            	axisReleased = false;
	            	ValidationTexture.getInstance().btnSelectionChange();
	        		mView.requestRender();
	            }
			} else if(Math.abs(value) < 0.5) {
            	axisReleased = true;
            }
		}
		return false;
	}

	@Override
	public void onTouchPadStatusChange(String deviceName, boolean bisTouched) {
	}

	@Override
	public void onTouchPadPos(String deviceName, float x, float y) {
	}

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float x, float y,
			float z) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// On a payment dialog, back reports a cancel before the default handling closes the
		// activity.
		if(isPay) {
			callback(false);
		}
		super.onBackPressed();
	}
	
	/**
	 * Sends the choice to at most one listener. It checks the SDK host, the Unity activity, the
	 * Zenralia activity and the Daydream activity in that order, and uses the first that is
	 * started and has an inner callback. If none qualifies, the result is dropped.
	 */
	private void callback(boolean isContinue) {
		if(!isPay) {
			return;
		}
		if(MjPaySdk.mIsStart && MjPaySdk
				.getInstance().getInnerCallBack() != null) {
			MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
		}else if(UnityPlayerActivity
				.isStart() && UnityPlayerActivity
				.getInnerCallBack() != null) {
			UnityPlayerActivity.getInnerCallBack()
			.mjGetPayTokenValidationCallback(isContinue);
		}else if(ZenraliaActivity
				.isStart() && ZenraliaActivity
				.getInnerCallBack() != null) {
			ZenraliaActivity.getInnerCallBack()
			.mjGetPayTokenValidationCallback(isContinue);
		}else if(ZenraliaDaydreamActivity
				.isStart() && ZenraliaDaydreamActivity
				.getInnerCallBack() != null) {
			ZenraliaDaydreamActivity.getInnerCallBack()
			.mjGetPayTokenValidationCallback(isContinue);
		}
	}
}
