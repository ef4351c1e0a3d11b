/*
 * Holds the pay SDK's state behind a lazily created singleton. The state is the verified flag, the
 * logged-in user id, the merchant credentials and the host's MjPaySdkCallBack. Calls must come in
 * order: mjMerchantVerification, then onVerifyCallback("11000") sets the flag, then a user id is
 * set by mjAutoLogin or onLoginCallback, and only then do pay-token and payment requests reach
 * MjHttp. Before that they answer the callback with 11003 or 10001. mjGetPayToken starts a
 * confirmation activity and stores an inner callback; its answer either fetches the token or
 * reports 14002. The on* methods relay results to the host's callback and skip silently when none
 * is set.
 */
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
	/**
	 * An empty string means no user is logged in. Every payment gate and mjCheckLogin test this
	 * field.
	 */
	private String mUserid = "";
	/**
	 * Becomes true only in onVerifyCallback with "11000". No shown code sets it back to false.
	 */
	private boolean mIsVerify = false;
	public static boolean mIsStart = false;
	/**
	 * The three credentials are static, filled by mjMerchantVerification, and passed on to every
	 * MjHttp request.
	 */
	private static String mMerchantId = "";
	private static String mAppId = "";
    private static String mAppKey = "";
    //保存从Intent同步过来的账号
    private String mjAppUid = "";
    /**
     * Replaced on every mjGetPayToken call, so only the latest request's answer is acted on.
     */
    private MjPaySdkInnerCallBack innerCallBack;
	
    private  MjPaySdk(){
    	mIsStart = true;
    	// Reverses MjConfig.apiChar in place. The constructor is private and getInstance builds it
    	// once while instance is unset, so the reversal happens once.
    	MjConfig.apiChar=new StringBuilder(MjConfig.apiChar).reverse().toString();
    }
    
	public static MjPaySdk getInstance(){
		if(instance==null){
			instance = new MjPaySdk();
        }
		return instance;
	}
	
	public void syncMjAppInfo(Intent intent){
		String mjAppUidTemp = MjPaySdkUtil.getUidFromIntent(intent);
		// An intent with no usable uid leaves the previously synced account unchanged.
		if(mjAppUidTemp != null && !"".equals(mjAppUidTemp)){
			this.mjAppUid = mjAppUidTemp;
		}
	}
	
	public void setCallback(MjPaySdkCallBack callback){
		this.callback = callback;
	}
	
	public void mjMerchantVerification(Context mContext){
		// Missing meta-data keys come back from getCustomMetaData as "", so verification still
		// runs with empty credentials.
		mMerchantId = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_MERCHANT_ID");
		mAppId = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_ID");
	    mAppKey = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_KEY");
	    // Nothing is returned here; mIsVerify changes only when onVerifyCallback later receives
	    // "11000".
	    MjHttp.getInstance(mContext).merchantVerification(mMerchantId, mAppId, mAppKey);
	}
	
	public MjPaySdkInnerCallBack getInnerCallBack(){
		return innerCallBack;
	}
	
	public void mjGetPayToken(final Context context, final String sum,String screenType ,final String clientOrder){
		String code = "";
		// Verification is checked before login, so an unverified caller always gets 11003, even
		// when no user is logged in.
		if(!mIsVerify){
			code = "11003";
			if(callback != null){
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		if("".equals(mUserid)){
			code = "10001";
			if(callback != null){
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		// The amount and client order are captured here; getInnerCallBack hands this object to
		// whoever answers the confirmation dialog.
		innerCallBack = new MjPaySdkInnerCallBack() {
			
			@Override
			public void mjGetPayTokenValidationCallback(boolean isContinue) {
				// true sends the token request with the stored credentials and user id; false
				// reports 14002 with empty data.
				if(isContinue){
					MjHttp.getInstance(context).getPayToken(mMerchantId, mAppId, mAppKey, mUserid, sum,clientOrder);
				}else{
					if(callback != null){
						callback.mjGetPayTokenCallback("14002", "");
					}
				}
			}
		};
		Intent intent = new Intent();
		// Only "1" and "2" select the two-screen activity and are passed on as "screenType"; null
		// or any other value, such as "0", selects the single-screen one.
		if(screenType != null && ("1".equals(screenType) || "2".equals(screenType))){
			intent.putExtra("screenType", screenType);
			intent.setClass(context.getApplicationContext(), ZenraliaPayValidationActivity.class);
		}else{
			intent.setClass(context.getApplicationContext(), ZenraliaPayValidationSingleActivity.class);
		}
		intent.putExtra("sum", sum);
		context.startActivity(intent);
	}
	
	
	/**
	 * Three gates in order: verified (11003), logged in (10001), then a non-empty pay token
	 * (12001). Only after all three is the request sent.
	 */
	public void mjPayMobi(Context mContext, String modou, String serviceArea, String payToken, String client_order){
		String code = "";
		if(!mIsVerify){
			code = "11003";
			if(callback != null)
				callback.mjPayCallback(code);
			return;
		}
		if("".equals(mUserid)){
			code = "10001";
			if(callback != null){
				callback.mjPayCallback(code);
			}
			return;
		}
		if("".equals(payToken)){
			code = "12001";
			if(callback != null){
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payMobi(mMerchantId, mAppId, mAppKey, mUserid, modou,serviceArea,payToken, client_order);
		
	}
	
	/**
	 * Same verify and login gates as mjPayMobi, but no pay-token check; the parameter map is
	 * passed on as it is.
	 */
	public void mjPayMobiV1(Context mContext, HashMap<String, String> parameter){
		String code = "";
		if(!mIsVerify){
			code = "11003";
			if(callback != null)
				callback.mjPayCallback(code);
			return;
		}
		if("".equals(mUserid)){
			code = "10001";
			if(callback != null){
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payMobiForMjApp(mMerchantId, mAppId, mAppKey, mUserid, parameter);
	}
	
	public void mjPayModouV1(Context mContext, HashMap<String, String> parameter){
		String code = "";
		if(!mIsVerify){
			code = "11003";
			if(callback != null)
				callback.mjPayCallback(code);
			return;
		}
		if("".equals(mUserid)){
			code = "10001";
			if(callback != null){
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payModouForMjApp(mMerchantId, mAppId, mAppKey, mUserid, parameter);
	}
	
	
	/**
	 * Unlike the login calls, an unverified register request returns silently with no callback.
	 */
	public void mjCallRegister(Context mContext){
		if(!mIsVerify){
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext, "com.cyveto.mj.user.activity.SdkRegisterActivity", false);
	}
	
	public void mjCallSingleLogin(Context mContext){
		if(!mIsVerify){
			String code = "11003";
			if(callback != null)
				callback.mjLoginCallback(code, "");
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext, "com.cyveto.mj.user.activity.SdkSingleLoginActivity", false);
	}
	
	public void mjCallDoubleLogin(Context mContext){
		if(!mIsVerify){
			String code = "11003";
			if(callback != null)
				callback.mjLoginCallback(code, "");
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext, "com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity", false);
	}
	
	public void mjAutoLogin(String uid){
		// null is stored as "", which mjCheckLogin treats as logged out. No login callback is
		// fired here.
		if(uid == null){
			uid = "";
		}
		this.mUserid = uid;
	}
	
	@Deprecated
	public void mjAppAutoLogin() {
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null)
				callback.mjLoginCallback(code, "");
			return;
		}
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			String code = "10001";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
		}
	}
	
	public void syncMjAppLoginState(){
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null)
				callback.mjLoginCallback(code, "");
			return;
		}
		// Uses the account last stored by syncMjAppInfo. On success onLoginCallback stores it in
		// mUserid and reports 10000 with it.
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			String code = "10001";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
		}
	}
	
	public boolean mjCheckLogin(){
		if(mUserid == null || "".equals(mUserid)){
			return false;
		}
		return true;
	}
	
	public boolean mjLoginOut(){
		mUserid = "";
		return true;
	}

	public void mjGetBalance(Context mContext) {
	    // Has no verify or login gate; an empty mUserid is sent as it is.
	    MjHttp.getInstance(mContext).getBalance(mUserid);
	}
	
	public void onLoginCallback(String uid){
		this.mUserid = uid;
		if(callback != null){
			callback.mjLoginCallback("10000", uid);
		}
	}
	
	public void onVerifyCallback(String code){
		// Every code reaches the host callback, but only "11000" changes state, and a later
		// failure code does not clear an earlier success.
		if(code.equals("11000")){
			mIsVerify = true;
		}
		if(callback != null){
			callback.mjVerifyCallback(code);
		}
	}
	
	public void mjGetPayTokenCallback(String code, String data){
		if(callback != null){
			callback.mjGetPayTokenCallback(code, data);
		}
	}
	
	public void onPayCallback(String code) {
		if(callback != null){
			callback.mjPayCallback(code);
		}
	}
	
	public void onGetBalanceCallback(String result){
		if(callback != null){
			callback.mjGetBalanceCallback(result);
		}
	}
	
	public interface MjPaySdkCallBack {
		/**
		 * 商户验证回调接口
		 * @param code 11000：验证成功<br/>其他:验证失败
		 */
		public void mjVerifyCallback(String code);
		/**
		 * 登录回调接口
		 * @param code 提示码
		 * @param uid 用户唯一id，没有登录时为空
		 */
		public void mjLoginCallback(String code, String uid);
		
		/**
		 * 支付接口
		 * @param code 提示码：<br>
		 * 12000:	支付成功<br>
		 * 12001:	支付失败
		 */
		public void mjPayCallback(String code);
		/**
		 * 获取蘑豆接口
		 * @param result 蘑豆余额
		 */
		public void mjGetBalanceCallback(String result);
		
		/**
		 * 获取pay token接口
		 * @param code 提示码：<br>
		 * 14000:	获取token成功<br>
		 * 14001:	获取token失败<br>
		 * param data pay token
		 */
		public void mjGetPayTokenCallback(String code, String data);
		
		public void mjFailedDetailsCallback(String json);
	}
	
	public void mjFailedDetailsCallback(String json){
		// A null or empty json is only logged; the host callback is not called.
		if(json != null && !"".equals(json)){
			if(callback != null){
				callback.mjFailedDetailsCallback(json);
			}
		}else{
			Log.i(TAG,"mjFailedDetailsCallback json == null");
		}
	}
	
	/**
	 * 支付二次验证回调接口
	 */
	public interface MjPaySdkInnerCallBack {
		public void mjGetPayTokenValidationCallback(boolean isContinue);
	}
}
