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
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.mudoles.ManufacturerList;

import org.json.JSONObject;

/**
 * VR confirmation dialog drawn for both eyes. With a "sum" extra it asks to confirm a payment.
 * With a "msgKey" extra it shows a message whose confirm choice downloads the app.
 */
public class ZenraliaPayValidationActivity extends ZenraliaVrActivity implements
		ZenraliaInputCallback {
	private ZenraliaSurfaceView mView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init() has already called finish() when neither extra is usable, so no view or renderer
		// is set up.
		if (!init()) {
			return;
		}
		// 创建mRender
		mRender = new ZenraliaPayValidationRender(this);
		((ZenraliaPayValidationRender) mRender).setIsUnity(isUnity);
		((ZenraliaPayValidationRender) mRender).setMsg(msg);

		mView = super.getSurfaceView(); //获取GLSurfaceView
		mView.setTimeWarp(true); //启动异步扭曲
		mView.setMultiThread(true); //打开双线程
        mView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); //RGBA8888，16位深度
		mView.setRenderer(mRender); //设置渲染器
        mView.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 设置成透明
		// Frames are drawn only on request, so every change of the highlighted button must be
		// followed by requestRender(), as the key and stick handlers do.
		mView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY ); //设置render的模式为主动调用(改变后需要手动调用requestRender()来渲染一帧)
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
		setContentView(mView); //View的切换
        // mjSdkGlassesKey 获取
        String key = getGlassesKey();
        mView.setGlassesKey(key);
        setInputListener();
	}
	/**
	 * 获取mjSdkGlassesKey
	 * @return
	 */
	private String getGlassesKey(){
		String key = "";
		//先从SDK获取
        try {
			String json = ZenraliaSDK.GetLastZenraliaWorld("zh");			
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jobj = jsonObject.getJSONObject("Glass");		
			key = jobj.getString("Key");					
		    				
		} catch (Exception e) {
			e.printStackTrace();
		}
		//如果没有获取到，默认为列表第一个
		try {
		// Falls back to the first glass of the first product of the first manufacturer. If that
		// list is empty, the exception is caught and the key stays empty.
		if(key == null || "".equals(key)){
			key = ManufacturerList.getInstance("zh")
					.mManufaturerList.get(0)
					.mProductList.get(0)
					.mGlassList.get(0).mKey;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return key;
	}
	
	private ZenraliaPayValidationRender mRender;
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent replaces msg and isPay. The renderer gets the new text only if it already
		// exists.
		initMsg(intent) ;
		if (mView != null && mRender != null) {
			((ZenraliaPayValidationRender) mRender).setMsg(msg);
		}
		super.onNewIntent(intent);
	}

	private String msg = "";
	private String mjSdkGlassesKey;
	private boolean isUnity = false;
	private boolean init() {
		isUnity = false;
		Intent intent = getIntent();
		if (!initMsg(intent)) {
			return false;
		}
		mjSdkGlassesKey = intent.getStringExtra("mjSdkGlassesKey");
		if(mjSdkGlassesKey == null){
			mjSdkGlassesKey = "";
		}
		isUnity = intent.getBooleanExtra("isUnity", false);
		return true;
	}
	
	/**
	 * A non-empty msgKey wins and makes a plain message with isPay false. Otherwise a non-empty
	 * sum makes a payment. With neither, the activity finishes and false is returned.
	 */
	private boolean initMsg(Intent intent) {

		String sum = intent.getStringExtra("sum");
		String msgKey = intent.getStringExtra("msgKey");
		if (msgKey == null || "".equals(msgKey)) {
			if (sum == null || "".equals(sum)) {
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
	

	private boolean isPay;

	@Override
	protected void onPause() {
		joystick.Disconnect();
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		joystick.Connect(this, null);
	}

	// MJ input
	private ZenraliaInputManager joystick;

	
	private void setInputListener() {

		// 初始化
		joystick = ZenraliaInputManager.getZenraliaInputManager();
		// 加这个是可以连接蓝牙设备，不加时连接 CDEVICE_TYPE_BLUETOOTH类型的手柄不能触发事件
		joystick.AddProtocal("Protocol_Bluetooth");

	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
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

	@Override
	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		boolean result=false;
		switch (keyCode) {
		case 66: // mj回车
		case 96: // 游戏手柄A
		case 104: // 游戏手柄Start
			btnSelected();
			break;
		case 4: // mj 后退
		case 97: // 游戏手柄B
		case 102: // 游戏手柄Back
			callback(false);
			finish();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Only the D-pad keys report the event as consumed; confirm and back act but still
			// return false.
			result=true;
			ValidationTexture.getInstance().btnSelectionChange();
			mView.requestRender();
			break;
		}

		return result;
	}

	private void btnSelected() {
		// Button 2 is confirm; any other selection counts as cancel.
		boolean isContinue = (ValidationTexture.getInstance().getSelectedBtn() == 2);
		if (isPay) {
			callback(isContinue);
			finish();
		} else {
			if (isContinue) {
				// 下载魔镜应用
				MjPaySdkUtil.downloadMjApp(this);
			}
			finish();
		}
	}
	
	/**
	 * True while the stick is back inside the threshold, so one push toggles the selection only
	 * once.
	 */
	private boolean inputFlag = true;
	@Override
	public boolean onZenraliaMove(String deviceName, int stick, float stickPositionx) {
		// 摇杆横向越过阈值时切换一次按钮，回到阈值内后才能再次切换
		if (0 == stick) {
			// A reading of 0.8 toggles once, and later readings above 0.5 are ignored until one
			// falls below 0.5. Exactly 0.5 leaves the flag unchanged.
			if (Math.abs(stickPositionx) > 0.5) {
				if (inputFlag) {
					inputFlag = false;
					ValidationTexture.getInstance().btnSelectionChange();
					mView.requestRender();
				}

			} else if (Math.abs(stickPositionx) < 0.5) {
				inputFlag = true;
			}
		}
		return false;
	}

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float x, float y,
			float z) {

		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back counts as a cancel for a payment.
		if (isPay){
			callback(false) ;
		}
		super.onBackPressed();
	}

	/**
	 * Only payments report back. The result goes to the first running host that has a callback
	 * set, checked in the order MjPaySdk, UnityPlayerActivity, ZenraliaActivity. At most one host is
	 * told, and none if no host is running.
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

}
