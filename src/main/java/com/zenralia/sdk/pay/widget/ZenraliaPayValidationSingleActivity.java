/*
 * Shows a payment or notice confirmation dialog as a full-screen bitmap and lets a gamepad or
 * touch pick cancel or confirm. init reads the Intent: a msgKey selects a localized notice,
 * otherwise a sum makes it a payment, and with neither the activity finishes. Keys and touches
 * update btnSelected and redraw the bitmap through ZenraliaPaySdkCanvas.drawValidation; a
 * confirmed choice goes to btnSelected(), which reports a payment result through callback or, for
 * a notice, may start the app download, then finishes. The input manager is created in onCreate,
 * connected in onResume and disconnected in onPause.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

/**
 * Flat-screen variant: the dialog is a bitmap in an ImageView, inset by the dialog window. Intent rules and
 * callbacks match ZenraliaPayValidationActivity.
 */
public class ZenraliaPayValidationSingleActivity extends Activity implements ZenraliaInputCallback {
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When init returns false it has already called finish, so window and input setup are
		// skipped.
		if(!init()) {// 读取Intent参数
			return;
		}
		this.setTheme(android.R.style.Theme_Dialog);
		// requestWindowFeature must come before setContentView, which setContentViewByCanvas
		// calls, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentViewByCanvas();
		this.getWindow().getDecorView().setBackground(null);	// 清除窗口背景
		
        // Sets the joystick field that onResume, onPause and both dispatch methods dereference, so
        // it has to run during onCreate.
        setInputListener();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Re-reads the extras for a reused instance and redraws with the current highlight; the
		// screen size measured in onCreate is reused.
		initMsg(intent);
		if (imageView != null) 
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
		super.onNewIntent(intent);
	}
	
	private void setContentViewByCanvas() {
		imageView = new ImageView(this);
		// Selection 0 draws the dialog with neither button highlighted.
		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
		setContentView(imageView);
	}
	
	/**
	 * Only an explicit landscape orientation counts; square or undefined orientations get the
	 * portrait layout.
	 */
	private boolean isLandscape()
	{
		Configuration conf = getResources().getConfiguration();
        switch(conf.orientation)
        {
          case Configuration.ORIENTATION_PORTRAIT:    //竖向
        	  return false;
          case Configuration.ORIENTATION_LANDSCAPE:   //横
        	  return true;
          default:
        	  return false;
        }
	}
	
	/**
	 * Full display size in pixels, used as the bitmap size for every redraw.
	 */
	private int screenWidth, screenHeigh;
	private String msg = "";
	private boolean init() {
		if (!initMsg(getIntent())) {
			return false;
		}
		getScreenSize();
		return true;
	}
	
	private boolean initMsg(Intent intent) {
		String sum = intent.getStringExtra("sum");
		String msgKey = intent.getStringExtra("msgKey");
		// A non-empty msgKey wins even when a sum is present; only when msgKey is null or empty is
		// sum required, e.g. sum "6" with no msgKey gives a payment message.
		if (msgKey == null || "".equals(msgKey)) {
			if(sum == null || "".equals(sum)) {
	    		finish();
	    		return false;
	    	}
			isPay = true;
			msg = MjPaySdkUtil.buildPayMsg(sum);
		} else {
			msg = MjI18N.getInstance().getI18NString(msgKey);
			isPay = false;
		}
		
		return true;
	}
	private void getScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(metric);    
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）    
        screenHeigh = metric.heightPixels;  // 屏幕高度（像素） 
	}
	

	@Override
	protected void onPause() {
		// Paired with Connect in onResume so the manager is bound only while the dialog is in the
		// foreground.
		joystick.Disconnect();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		joystick.Connect(this, null);
	}

	// MJ input
	private ZenraliaInputManager joystick;
	
	private void setInputListener() {

		// 初始化
		joystick = ZenraliaInputManager.getZenraliaInputManager();
		// 加这个是可以连接蓝牙设备，不加时连接CDEVICE_TYPE_BLUETOOTH类型的手柄不能触发事件
		joystick.AddProtocal("Protocol_Bluetooth");

	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// The input manager sees each event first; anything it consumes never reaches the default
		// Activity handling.
		if (joystick.dispatchGenericMotionEvent(event)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (joystick.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onBluetoothAdapterStateChanged(int state) {

	}

	@Override
	public void onZenraliaDeviceAttached(String deviceName) {
	}

	@Override
	public void onZenraliaDeviceDetached(String deviceName) {
	}

	@Override
	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		return false;
	}

	@Override
	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		return false;
	}

	/**
	 * 0 means no button highlighted, 1 cancel, 2 confirm; it is independent of ValidationTexture's
	 * selection.
	 */
	private int btnSelected = 0;	
	@Override
	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		boolean result = false;
		switch (keyCode) {
		// Confirm keys act on the highlighted button; with nothing highlighted btnSelected()
		// ignores them.
		case KeyEvent.KEYCODE_ENTER:  //mj回车
		case KeyEvent.KEYCODE_BUTTON_A:  //游戏手柄A
		case KeyEvent.KEYCODE_BUTTON_L2:  //magic360 OK
			btnSelected();
			break;
		case KeyEvent.KEYCODE_BACK:  //mj 后退
		case KeyEvent.KEYCODE_BUTTON_B:  //游戏手柄B
		case KeyEvent.KEYCODE_BUTTON_L1:  //magic360 Back
			// Back keys report a declined payment (callback does nothing for notices) and close
			// the dialog; result stays false.
			callback(false);
			finish();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Both directions toggle between the two buttons: from 0 the first press highlights
			// cancel, then 1 and 2 alternate, e.g. 0 to 1 to 2 to 1.
			if (btnSelected == 0) {
				btnSelected = 1;
			} else if (btnSelected == 1) {
				btnSelected = 2;
			} else if (btnSelected == 2) {
				btnSelected = 1;
			}
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
			result = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (btnSelected == 0) {
				btnSelected = 1;
			} else if (btnSelected == 1) {
				btnSelected = 2;
			} else if (btnSelected == 2) {
				btnSelected = 1;
			}
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
			result = true;
			break;
		}
		// Only the direction keys report the key as handled.
		return result;
	}

	private void btnSelected() {
		if (btnSelected == 0) {
			return ;
		}
		// Only confirm (2) counts as continuing; cancel passes false.
		boolean isContinue = (btnSelected == 2);
		if (isPay) {
			callback(isContinue);
			finish();
		} else {
			// For a notice, confirm starts the app download and cancel just closes.
			if (isContinue) {
				// 下载魔镜应用
				MjPaySdkUtil.downloadMjApp(this);
			}
			finish();
		}
	}
	

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		return false;
	}

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float x, float y,
			float z) {
		return false;
	}

	@Override
	public void onTouchPadStatusChange(String deviceName, boolean bisTouched) {
	}

	@Override
	public void onTouchPadPos(String deviceName, float x, float y) {
	}
	
	/**
	 * Last touch position converted into image coordinates.
	 */
	float touchX = 0f;
	float touchY = 0f;
	
	/**
	 * Button under the finger at ACTION_DOWN, reset to 0 when the gesture ends.
	 */
	int downBtnType = 0;
	public boolean onTouchEvent(MotionEvent event) {
		// The button bounds are in bitmap coordinates; the dialog window insets the image.
		int[] imageAt = new int[2];
		imageView.getLocationInWindow(imageAt);
        touchX =  event.getX() - imageAt[0];
        touchY =  event.getY() - imageAt[1];
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
	            // Hit tests use strict inequalities against the static button bounds on
	            // ZenraliaPaySdkCanvas, so a touch exactly on an edge misses.
	            if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight && touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY<ZenraliaPaySdkCanvas.btnCancelBottom) {
	            	btnSelected = 1;
	            	imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
	        	} else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX <ZenraliaPaySdkCanvas.btnConfirmRight && touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY <ZenraliaPaySdkCanvas.btnConfirmBottom) {
	        		btnSelected = 2;
	        		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
	        	} 
	            // A press that misses both buttons leaves btnSelected as it was, so downBtnType
	            // takes the earlier highlight.
	            downBtnType = btnSelected;
				break;
			case MotionEvent.ACTION_MOVE:
				// 仅当手指仍停留在按下时的按钮上才保持高亮
				if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight && touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY<ZenraliaPaySdkCanvas.btnCancelBottom && downBtnType == 1) {
					imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
	        	} else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX <ZenraliaPaySdkCanvas.btnConfirmRight && touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY <ZenraliaPaySdkCanvas.btnConfirmBottom && downBtnType == 2) {
	        		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, btnSelected, isLandscape()));
	        	} else {
	        		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
	        	}
				break;
			case MotionEvent.ACTION_UP:
	            boolean isSelected = false;
				// Releasing over either button selects it even if the press began elsewhere.
				if (touchX > ZenraliaPaySdkCanvas.btnCancelLeft && touchX < ZenraliaPaySdkCanvas.btnCancelRight && touchY > ZenraliaPaySdkCanvas.btnCancelTop && touchY<ZenraliaPaySdkCanvas.btnCancelBottom) {
	            	btnSelected = 1;
	            	isSelected = true;
	        	} else if (touchX > ZenraliaPaySdkCanvas.btnConfirmLeft && touchX <ZenraliaPaySdkCanvas.btnConfirmRight && touchY > ZenraliaPaySdkCanvas.btnConfirmTop && touchY <ZenraliaPaySdkCanvas.btnConfirmBottom) {
	        		btnSelected = 2;
	        		isSelected = true;
	        	}
	            if (isSelected) {
	            	btnSelected();
	            } else {

	        		// btnSelected keeps its earlier value, so a later confirm key still acts on it
	        		// although nothing is drawn highlighted.
	        		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeigh, msg, 0, isLandscape()));
	            }
	            downBtnType = 0;
	            break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
		}	
		// Returns false for every action.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Notices report nothing; the default back handling then finishes the activity.
		if (isPay){
			callback(false) ;
		}
		super.onBackPressed();
	}

	/**
	 * Same dispatch rule as in ZenraliaPayValidationActivity: payments only, first running host with
	 * a callback.
	 */
	private void callback(boolean isContinue) {
		if (!isPay) {
			return ;
		}
		
		if (MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
			MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isContinue) ;
		} else if (UnityPlayerActivity.isStart()&& UnityPlayerActivity.getInnerCallBack() != null) {
			UnityPlayerActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue) ;
		} else if (ZenraliaActivity.isStart() && ZenraliaActivity.getInnerCallBack()!=null) {
			ZenraliaActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue) ;
		}
	}
	
	/**
	 * True when the dialog came from a sum, false for a msgKey notice; callback and btnSelected()
	 * branch on it.
	 */
	private boolean isPay;
}
