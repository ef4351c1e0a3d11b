package com.zenralia.sdk.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import java.util.HashMap;

public class MjPaySdk {
	private static MjPaySdk instance;
	private static final String TAG = "MjPaySdk";
	private MjPaySdkCallBack callback;
	
	private String mUserid = "";			// mj uid
	private boolean mIsVerify = false; 		// 判断商户号是否通过验证
	private static String mMerchantId = "";	// 商户号
	private static String mAppId = "";		// 开发者(应用)id
	private static String mAppKey = "";		// 开发者(应用)key
	private String mjAppUid = "";	// 魔镜传入的uid，用于自动登录
	
	/**
	 * if the SDK running, it becomes true, else if it not running it is false.
	 */
	public static boolean mIsStart = false; 
		
	private MjPaySdk() {
		mIsStart = true;
		MjConfig.apiChar = new StringBuilder(MjConfig.apiChar).reverse().toString();
	}
	
	public static MjPaySdk getInstance() {
		if (instance == null) {
			instance = new MjPaySdk();
		}
		return instance;
	}
	
	public void syncMjAppInfo(Intent intent) {
		String mjAppUidTemp = MjPaySdkUtil.getUidFromIntent(intent);
		if (mjAppUidTemp != null && !"".equals(mjAppUidTemp)) {
			mjAppUid = mjAppUidTemp;
		}
	}

	public void setCallback(MjPaySdkCallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * mj merchant verification
	 * @param mContext
	 */
	public void mjMerchantVerification(Context mContext) {
		// set merchant data
		mMerchantId = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_MERCHANT_ID");
		mAppId = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_ID");
		mAppKey = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_KEY");
		
		MjHttp.getInstance(mContext).merchantVerification(mMerchantId, mAppId, mAppKey);
	}
	
	// set by mjGetPayToken, used by the validation activities
	private MjPaySdkInnerCallBack innerCallBack;
	public MjPaySdkInnerCallBack getInnerCallBack() {
		return innerCallBack;
	}
	
	// PayToken Verification
	public void mjGetPayToken(final Context context, 
			final String sum, String screenType, final String clientOrder) {
		String code = "";
		if (!mIsVerify) { // 商户号未验证
			code = "11003";
			if (callback != null) {
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		
		innerCallBack = new MjPaySdkInnerCallBack() {
			public void mjGetPayTokenValidationCallback(boolean isContinue) {
				if (isContinue) {
					MjHttp.getInstance(context)
					.getPayToken(mMerchantId, mAppId, mAppKey, mUserid, sum, clientOrder);
				} else {
					if (callback != null) {
						callback.mjGetPayTokenCallback("14002", "");
					}
				}
			}
		};	
		
		Intent intent = new Intent();
		if(screenType!= null && "1".equals(screenType)){//1：横板 2:竖版
			intent.setClass(context.getApplicationContext(), ZenraliaPayValidationActivity.class);
		}else{
			intent.setClass(context.getApplicationContext(), ZenraliaPayValidationSingleActivity.class);
		}
		intent.putExtra("sum", sum);
		context.startActivity(intent);
	}
	
	
	/**
	 * 魔镜魔豆支付
	 * @param mContext
	 * @param modou
	 * @param serviceArea
	 * @param payToken 通过 mjGetPayToken 获取到的 token
	 * @param client_order 商户自定义订单号
	 */
	public void mjPayMobi(Context mContext, String modou,  String serviceArea,
			String payToken, String client_order) {
		String code = "";
		if (!mIsVerify) { // 商户号未验证
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		if ("".equals(payToken)) {
			code = "12001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		MjHttp.getInstance(mContext)
		.payMobi(mMerchantId, mAppId, mAppKey, mUserid, modou, serviceArea, payToken, client_order);
	}
	
	/**
	 * 魔镜魔豆支付 V1
	 * @param mContext
	 * @param parameter 支付参数
	 */
	public void mjPayMobiV1(Context mContext, HashMap<String,String> parameter) {
		String code = "";
		if (!mIsVerify) { // 商户号未验证
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		MjHttp.getInstance(mContext)
		.payModouForMjApp(mMerchantId, mAppId, mAppKey, mUserid,parameter);
	}
	
	
	/**
	 * 魔镜魔豆支付 V1
	 * @param mContext
	 * @param parameter 支付参数
	 */
	public void mjPayModouV1(Context mContext, HashMap<String,String> parameter) {
		String code = "";
		if (!mIsVerify) { // 商户号未验证
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		
		MjHttp.getInstance(mContext).payModouForMjApp(mMerchantId, mAppId, mAppKey, mUserid,parameter);
	}
	
	
	/**
	 * 魔镜注册
	 * @param mContext
	 */
	public void mjCallRegister(Context mContext) {
		if (!mIsVerify) { // 商户号未验证
			return;
		}
		
		String packageName = "com.cyveto.mj";
		String activity = "com.cyveto.mj.user.activity.SdkRegisterActivity";
		MjPaySdkUtil.startActivity(mContext, packageName, activity, false);
	}
	
	/**
	 * 魔镜单屏登录
	 * @param mContext
	 */
	public void mjCallSingleLogin(Context mContext) {
		if (!mIsVerify) { // 商户号未验证
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		
		String packageName = "com.cyveto.mj";
		String activity = "com.cyveto.mj.user.activity.SdkSingleLoginActivity";
		MjPaySdkUtil.startActivity(mContext, packageName, activity, false);
	}
	
	/**
	 * 魔镜双屏登录
	 * @param mContext
	 */
	public void mjCallDoubleLogin(Context mContext) {
		if (!mIsVerify) { // 商户号未验证
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		
		String packageName = "com.cyveto.mj";
		String activity = "com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity";
		MjPaySdkUtil.startActivity(mContext, packageName, activity, false);
	}
	
	/**
	 * 魔镜自动登录
	 * @param uid 魔镜uid
 	 */
	public void mjAutoLogin(String uid) {
		if (uid == null) {
			uid = "";
		}
		mUserid = uid;
	}
	
	/**
	 * 魔镜自动登录
	 * uid 从 mjAppUid 获取
 	 */
	public void mjAppAutoLogin() {
		String code = "";
		if (!mIsVerify) { // 商户号未验证
			code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		
		if (mjAppUid == null || "".equals(mjAppUid)) {
			code = "10001";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		
		onLoginCallback(mjAppUid);
	}
	/**
	 * 判断用户是否已登录
	 */
	public boolean mjCheckLogin() {
		if (mUserid == null || "".equals(mUserid)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 魔镜注销
	 */
	public boolean mjLoginOut() {
		mUserid = "";
		return true;
	}
	
	/**
	 * get balance
	 */
	public void mjGetBalance(Context context) {
		MjHttp.getInstance(context).getBalance(mUserid);
	}
	
	public void onLoginCallback(String uid) {
		mUserid = uid;
		if (callback != null) {
			callback.mjLoginCallback("10000", uid);
		}
	}
	
	public void onVerifyCallback(String code) {
		if (code.equals("11000")) {
			mIsVerify = true;
		}
		if (callback != null) {
			callback.mjVerifyCallback(code);
		}
	}
	
	public void mjGetPayTokenCallback(String code, String data) {
		if (callback != null) {
			callback.mjGetPayTokenCallback(code, data);
		}
	}
	
	public void onPayCallback(String code) {
		if (callback != null) {
			callback.mjPayCallback(code);
		}
	}
	
	public void onGetBalanceCallback(String result) {
		if (callback != null) {
			callback.mjGetBalanceCallback(result);
		}
	}
	
	public void mjFailedDetailsCallback(String json) {
		if (json == null || "".equals(json)) {
			Log.i(TAG, "mjFailedDetailsCallback json == null");
			return;
		}
		
		if (callback != null) {
			callback.mjFailedDetailsCallback(json);
		}
	}
	
	public interface MjPaySdkInnerCallBack {
		public void mjGetPayTokenValidationCallback(boolean isContinue);
	}
	
	public interface MjPaySdkCallBack {
		public void mjVerifyCallback(String code);
		public void mjLoginCallback(String code, String uid);
		public void mjPayCallback(String code);
		public void mjGetBalanceCallback(String result);
		
		/**
		 * 获取支付token结果
		 * @param code 结果码
		 * @param data 返回数据
		 */
		public void mjGetPayTokenCallback(String code, String data);
		public void mjFailedDetailsCallback(String json);
	}
	
	
	
}
