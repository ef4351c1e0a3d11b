/*
 * Builds signed HTTP requests to the payment service for merchant verification, pay tokens,
 * payments and balance lookup, and sends each result back to the caller through one of two routes.
 * Every request method builds its query or JSON from its arguments and the app package name, then
 * appends an MD5 signature made from selected fields plus a key from generateKey. Each AQuery
 * callback turns the server's status and message into a string result code. When MjPaySdk.mIsStart
 * is true, the code goes to MjPaySdk; otherwise it goes to the Unity activity that mContext is an
 * instance of.
 */
package com.zenralia.sdk.pay.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.common.MjConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MjHttp {

	/**
	 * Shared instance: getInstance creates it on the first call only, so the context given later
	 * is ignored and the first context stays in use.
	 */
	private static MjHttp mInstance;
	
	/**
	 * Used for AQuery, the package name, manifest metadata, and the instanceof checks that choose
	 * between UnityPlayerActivity and ZenraliaActivity.
	 */
	private Context mContext;

	public MjHttp(Context context) {
		mContext = context;
	}

	public static MjHttp getInstance(Context context) {
		
		if (mInstance == null) {
			mInstance = new MjHttp(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Checks the merchant credentials with the server and reports 11000 (passed), 11001 (server
	 * said it did not pass), 11002 (incomplete parameters or another failure message) or 00000 (no
	 * response or unreadable JSON).
	 */
	public void merchantVerification(String merchantId, String appId, String appKey){
		
		// A null or empty argument sends 11002 at once and returns before any network call, so no
		// failure-details callback is sent on this path.
		if (merchantId == null||appId==null||appKey==null||"".equals(merchantId)||"".equals(appId)||"".equals(appKey)) {
			
			//参数不完整
			String code = "11002";
			// In the Unity route, a context that is neither activity type gets no callback at all.
			if (MjPaySdk.mIsStart) {
				MjPaySdk.getInstance().onVerifyCallback(code);
			}else {
				if(mContext instanceof UnityPlayerActivity){
					UnityPlayerActivity.onVerifyCallback(code);
				}else if(mContext instanceof ZenraliaActivity){
					ZenraliaActivity.onVerifyCallback(code);
				}
			}
			return;
		}
		AQuery aq = new AQuery(mContext);
		List<String> keysList = new ArrayList<String>();
		keysList.add("merchant_no");
		keysList.add("package_name");
		keysList.add("app_appid");
		keysList.add("app_appkey");
		List<String> valuesList = new ArrayList<String>();
		valuesList.add(merchantId);
		valuesList.add(getPackageName());
		valuesList.add(appId);
		valuesList.add(appKey);
		String verify = "";
		int size = valuesList.size();
		for (int i=0;i<size;i++) {
			verify = verify + valuesList.get(i) +"&";
		}
		keysList.add("open_verify");
		// open_verify is MD5 of the joined values, then generateKey(0), then today's date, so the
		// hash changes every calendar day.
		valuesList.add(MD5Util.MD5(verify.substring(0, (verify.length()-1))+generateKey(0)+getDate()));
		String openId = "{";
		size = keysList.size();
		for (int i=0;i<size;i++) {
			openId = openId + "\""+keysList.get(i)+"\":\""+valuesList.get(i)+"\",";
		}
		openId = openId.substring(0,openId.length() - 1) + "}";
		Map<String, Object> params = new HashMap<String, Object>();
		// The JSON is sent as the single open_id parameter after urlEncode, which keeps ':' as it
		// is and percent-encodes braces and quotes.
		params.put("open_id", urlEncode(openId));
		
		aq.ajax("https://open.paysdk.example/api/developer/merchantverify",params, JSONObject.class,new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				String failedJson = "";
				// This default stays in place if the response is null or a JSONException is thrown
				// while reading status or msg.
				String code = "00000"; // 默认作验证失败
				if (jsonObject != null) {
					try {
						boolean result = jsonObject.getBoolean("status");
						if (result) {
							// 验证通过
							code = "11000";
						} else {
							String msg = jsonObject.getString("msg");
							// The message must match this exact text for 11001; any other failure
							// text gives 11002.
							if (msg.equals("验证不通过")) {
								code = "11001";
							} else {
								code = "11002";
							}
							// failedJson is filled only when status is false, so on success an
							// empty string is still passed to the failure-details callback.
							failedJson = jsonObject.toString();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}  else{
					code = "00000";
				}
				
				if (MjPaySdk.mIsStart) {
					// 接入方式底为m接入
					MjPaySdk.getInstance().onVerifyCallback(code);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else {
					if(mContext instanceof UnityPlayerActivity){
						UnityPlayerActivity.onVerifyCallback(code);
						sendMessageUnity("MjFailedDetailsCallback", failedJson);
					}else if(mContext instanceof ZenraliaActivity){
						ZenraliaActivity.onVerifyCallback(code);
						sendMessageUnity("MjFailedDetailsCallback", failedJson);
					}
				}
			}
		});
	}
	
	/**
	 * 获取支付令牌
	 */
	public void getPayToken(String mMerchantId, String mAppId, String mAppKey,String uid, String sum ,String clientOrder) {
		// Requests a payment token and reports 14000 with the token data, 14001 with the failure
		// JSON, or 00000 when there is no usable response.
		AQuery aq = new AQuery(mContext);
		// 参数结构
		StringBuffer parameter = new StringBuffer();
		parameter.append("merchant_no=").append(mMerchantId);
		parameter.append("&package_name=").append(getPackageName());
		parameter.append("&app_appid=").append(mAppId);
		parameter.append("&app_appkey=").append(mAppKey);
		// Only the order number and user id are URL-encoded in the query; the other values are
		// appended as given.
		parameter.append("&orderno=").append(encodeValue(clientOrder));
		parameter.append("&userid=").append(encodeValue(uid));
		parameter.append("&amount=").append(sum);
		StringBuffer parameterSign = new StringBuffer(); // 签名数据
		// The signature uses the raw, unencoded values in this fixed order followed by
		// generateKey(1), so the order must stay in step with what the server checks.
		parameterSign.append(mMerchantId).append(getPackageName()).append(mAppId)
				.append(mAppKey).append(clientOrder).append(uid)
				.append(sum).append(generateKey(1));
		
		parameter.append("&sign=").append(MD5Util.MD5(parameterSign.toString()));
		String url = "https://mall.api.paysdk.example/api?api=consume.vsdk.paytoken";
		// The base URL already carries the api parameter, so the built parameters are joined to it
		// with '&'.
		url = url +"&"+ parameter.toString();
		
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jsonObject,AjaxStatus status) {
				String data = "";
				String code = "00000"; // 默认作获取支付令牌数据失败
				String failedJson = "";
				if (jsonObject != null) {
					try {
						boolean result = jsonObject.getBoolean("status");
						if (result) {
							// 验证通过
							code = "14000";
							data = jsonObject.getString("data");
						} else {
							code = "14001";
							failedJson = jsonObject.toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (MjPaySdk.mIsStart) {
					// 接入方式底为m接入
					MjPaySdk.getInstance().mjGetPayTokenCallback(code,data);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else {
					// Unity receives the token data before the code, then the failure details,
					// each as a separate message.
					sendMessageUnity("MjGetPayTokenData", data);
					sendMessageUnity("MjGetPayTokenCallback", code);
					sendMessageUnity("MjFailedDetailsCallback", failedJson);
				}
			}
		});
		
	}
	
	/**
	 * 使用魔豆进行支付
	 */
	public void payMobi(String merchantId, String appId, String appKey,String uid, String modou, String serviceArea,
			String payToken,String clientOrder) {
		AQuery aq = new AQuery(mContext);
		// One seconds timestamp is used in both the time parameter and the signature, so both
		// carry the same value.
		int time = (int) (System.currentTimeMillis()/1000);
		String mobile ="13200000000";
		StringBuffer sb = new StringBuffer();
		sb.append("uid=").append(encodeValue(uid));//用户PASSPORT
		sb.append("&mobi=").append(modou);//魔豆数量
		sb.append("&mobile=").append(mobile);//用户注册的手机号
		sb.append("&version=").append("3.0.0-3.00.0112.1112");//APK的版本
		sb.append("&remark=").append("");//该笔订单的备注
		sb.append("&platform=").append("2");// 请求平台
		sb.append("&channel=").append("7");// 渠道号
		sb.append("&appid=").append(appId);// 应用ID
		sb.append("&release_channel=").append("000");//SDK发布/打包渠道号
		sb.append("&time=").append(time);// 秒级时间
		sb.append("&merchantid=").append(merchantId);// 商户号
		sb.append("&appkey=").append(appKey);// 应用KEY
		sb.append("&package_name=").append(getPackageName());// 客户端包名标识
		sb.append("&sdk_version=").append("1.0.1");//SDK的版本  格式：1.0.0
		sb.append("&server_name=").append(encodeValue(serviceArea));//服务器地区名称，如：官服、混服等
		sb.append("&paytoken=").append(payToken);//支付令牌
		sb.append("&client_order=").append(encodeValue(clientOrder));//开发者订单号
		
		StringBuffer sbCode = new StringBuffer();
		// Only time, uid, mobi amount, mobile, version, platform and appid are signed, in this
		// order, followed by generateKey(1); the other query fields are not covered.
		sbCode.append(time).append(uid).append(modou).append(mobile)
				.append("3.0.0-3.00.0112.1112").append("2")
				.append(appId).append(generateKey(1));
		
		sb.append("&sign=").append(MD5Util.MD5(sbCode.toString()));
		
		String url = "https://mall.api.paysdk.example/api?api=consume.vsdk.paymobi";

		String developer_appid = MjPaySdkUtil.getCustomMetaData(mContext,"DEVELOPER_APP_ID");
		// A DEVELOPER_APP_ID metadata value equal to this text switches the request to the
		// consume.vsdkd.paymobi endpoint.
		if (developer_appid.equals("YOUR_TEST_APP_ID")) {
			url = "https://mall.api.paysdk.example/api?api=consume.vsdkd.paymobi";
		}
		
		url = url+"&"+sb.toString();
		
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				String code = "00000";//默认作支付失败
				String failedJson = "";
				if (jsonObject != null) {
					try {
						boolean result = jsonObject.getBoolean("status");
						String msg = jsonObject.getString("message");
						// A successful status with this exact message gives 12004, which is
						// checked before the plain success code 12000.
						if(result && msg != null && msg.equals("测试支付完成")){
							code = "12004"; 
						}else if (result) {// 支付成功
							code = "12000"; 
						}else {
							// The two insufficient-balance messages map to 12002 and 12003;
							// failure JSON is attached only for the general failure 12001.
							if (msg.equals("魔豆数量不足")) {
								code = "12002";
							}else if (msg.equals("魔币数量不足")) {
								code = "12003";
							}else {
								code = "12001";
								failedJson = jsonObject.toString();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onPayCallback(code);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else {
					sendMessageUnity("MjPayCallback", code);
					sendMessageUnity("MjFailedDetailsCallback", failedJson);
				}
			}
		});
	}
	
	/**
	 * 使用魔豆进行支付（api=consume.v3.paymobi）
	 */
	public void payMobiForMjApp(String merchantId, String appId, String appKey,
			String uid, HashMap<String, String> parameter) {
		// Sends a v3 paymobi request whose extra fields come from the parameter map; a missing key
		// is read as null and appended to the query as the text null.
		AQuery aq = new AQuery(mContext);
		int time = (int) (System.currentTimeMillis() / 1000);
		// The app's own version name is used both in the version field and in the signature.
		String versionName = MjPaySdkUtil.getVersionName(mContext);
		StringBuffer parRequest = new StringBuffer();
		parRequest.append("uid=").append(encodeValue(uid));// 用户PASSPORT
		parRequest.append("&mobi=").append(parameter.get("modou"));// 魔豆数量
		parRequest.append("&mobile=").append(parameter.get("mobile"));// 用户注册的手机号
		parRequest.append("&version=").append(versionName);// 魔镜app版本 格式：1.0.0
		parRequest.append("&remark=").append(encodeValue(parameter.get("remark")));// 该笔订单的备注
		parRequest.append("&platform=").append(parameter.get("platform"));// 请求平台
		parRequest.append("&channel=").append(parameter.get("channel"));// 渠道号
		parRequest.append("&appid=").append(appId);// 应用ID
		parRequest.append("&release_channel=").append(
				parameter.get("release_channel"));// SDK发布/打包渠道号
		parRequest.append("&time=").append(time);// 秒级时间
		parRequest.append("&res_id=").append(parameter.get("res_id"));// 商品id
		parRequest.append("&res_type=").append(parameter.get("res_type"));// 商品类型
		parRequest.append("&res_title=").append(encodeValue(parameter.get("res_title")));// 商品名称
		parRequest.append("&business_id=").append(
				parameter.get("business_id"));// 订单业务编号
		parRequest.append("&business_name=").append(
				encodeValue(parameter.get("business_name")));// 订单业务名称

		StringBuffer encryptCode = new StringBuffer();
		// The signature covers time, uid, modou, mobile, version, platform and appid, followed by
		// generateKey(1).
		encryptCode.append(time).append(uid).append(parameter.get("modou"))
				.append(parameter.get("mobile")).append(versionName);
		encryptCode.append(parameter.get("platform")).append(appId)
				.append(generateKey(1));

		parRequest.append("&sign=").append(MD5Util.MD5(encryptCode.toString()));

		String url = "https://mall.api.paysdk.example/api?api=consume.v3.paymobi";
		url = url + "&" + parRequest.toString();

		// The response is read as a plain String and passed to onPayCallback unparsed; when
		// mIsStart is false nothing is reported.
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onPayCallback(result);
				}
			}
		});
	}
	
	/**
	 * 使用魔豆进行支付（api=consume.v3.paymodou）
	 */
	public void payModouForMjApp(String merchantId, String appId,
			String appKey, String uid, HashMap<String, String> parameter) {
		// Same request and signature as payMobiForMjApp, but the amount is sent as modou and the
		// request goes to the consume.v3.paymodou endpoint.
		AQuery aq = new AQuery(mContext);
		int time = (int) (System.currentTimeMillis() / 1000);
		String versionName = MjPaySdkUtil.getVersionName(mContext);
		StringBuffer parRequest = new StringBuffer();
		parRequest.append("uid=").append(encodeValue(uid));// 用户PASSPORT
		parRequest.append("&modou=").append(parameter.get("modou"));// 魔豆数量
		parRequest.append("&mobile=").append(parameter.get("mobile"));// 用户注册的手机号
		parRequest.append("&version=").append(versionName);// 魔镜app版本 格式：1.0.0
		parRequest.append("&remark=").append(encodeValue(parameter.get("remark")));// 该笔订单的备注
		parRequest.append("&platform=").append(parameter.get("platform"));// 请求平台
		parRequest.append("&channel=").append(parameter.get("channel"));// 渠道号
		parRequest.append("&appid=").append(appId);// 应用ID
		parRequest.append("&release_channel=").append(
				parameter.get("release_channel"));// SDK发布/打包渠道号
		parRequest.append("&time=").append(time);// 秒级时间
		parRequest.append("&res_id=").append(parameter.get("res_id"));// 商品id
		parRequest.append("&res_type=").append(parameter.get("res_type"));// 商品类型
		parRequest.append("&res_title=").append(encodeValue(parameter.get("res_title")));// 商品名称
		parRequest.append("&business_id=").append(
				parameter.get("business_id"));// 订单业务编号
		parRequest.append("&business_name=").append(
				encodeValue(parameter.get("business_name")));// 订单业务名称

		StringBuffer encryptCode = new StringBuffer();
		encryptCode.append(time).append(uid).append(parameter.get("modou"))
				.append(parameter.get("mobile")).append(versionName);
		encryptCode.append(parameter.get("platform")).append(appId)
				.append(generateKey(1));

		parRequest.append("&sign=").append(MD5Util.MD5(encryptCode.toString()));

		String url = "https://mall.api.paysdk.example/api?api=consume.v3.paymodou";
		url = url + "&" + parRequest.toString();

		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onPayCallback(result);
				}
			}
		});
	}

	/**
	 * 获取账户余额
	 */
	public void getBalance(String uid) {
		// An empty uid reports 10001 with zero balances and makes no request.
		if ("".equals(uid)){
			//用户未登录
			String code = "10001";
			String msg = "用户未登录";
			String mobi = "0.0";
			String modou = "0.0";
			String result = createModouResult(code, msg,mobi, modou);
			if (MjPaySdk.mIsStart) {
				MjPaySdk.getInstance().onGetBalanceCallback(result);
			}else {
				sendMessageUnity("MjGetBalanceCallback", result);
			}
			return;
		}
		int time = (int) (System.currentTimeMillis() / 1000);
		StringBuffer sb = new StringBuffer();
		sb.append("time=").append(time);
		sb.append("&uid=").append(encodeValue(uid));
		StringBuffer sbCode = new StringBuffer();
		sbCode.append(time).append(uid).append(generateKey(1));
		sb.append("&sign=").append(MD5Util.MD5(sbCode.toString()));

		String url = "https://mall.api.paysdk.example/api/?api=user.getInfo";
		url = url + "&" + sb.toString();
		AQuery aq = new AQuery(mContext);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {
				String code = "00000";//默认失败
				// These defaults produce the JSON reported when the response is null or cannot be
				// parsed.
				String msg = "网络异常";
				String mobi = "0.0";
				String modou = "0.0";
				String failedJson = "";
				if (jsonObject != null) {
					try {
						// The message is read before status, so the server's text goes into the
						// result on both success and failure.
						msg = jsonObject.getString("message");
						boolean result = jsonObject.getBoolean("status");
						if (result) {
							JSONObject json = jsonObject.getJSONObject("data");
							if (json != null) {// 账户魔豆获取成功
								code = "13000";
								// mobi is taken from recharge_modou and modou from gift_modou.
								mobi = json.getString("recharge_modou");
								modou = json.getString("gift_modou");
							} else {
								code = "13001"; // 账户魔豆获取失败
								failedJson = jsonObject.toString();
							}
						} else {
							code = "13001";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String result = createModouResult(code,msg,mobi, modou);
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onGetBalanceCallback(result);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else {
					sendMessageUnity("MjGetBalanceCallback", result);
					sendMessageUnity("MjFailedDetailsCallback", failedJson);
				}
			}
		});
	}

	/**
	 * Packs the four strings into JSON, e.g. {"code":"13000","msg":"...","mobi":"10","modou":"2"};
	 * this string is what the balance callbacks receive.
	 */
	private String createModouResult(String code, String msg,String mobi,String modou) {
		JSONObject jsonO = new JSONObject();
		try {
			jsonO.put("code", code);
			jsonO.put("msg", msg);
			jsonO.put("mobi", mobi);
			jsonO.put("modou", modou);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonO.toString();
	}

	//发送消息给 Unity
	private void sendMessageUnity(String callback,String result) {
		// Nothing is sent when the context is neither activity type.
		if(mContext instanceof UnityPlayerActivity){
			UnityPlayerActivity.unitySendMessage(callback, result);
		}else if(mContext instanceof ZenraliaActivity){
			ZenraliaActivity.unitySendMessage(callback, result);
		}
    }
	
	@SuppressLint("SimpleDateFormat")
	private String getDate(){
		Date d = new Date();   
		// Formats the device's local date, e.g. 2000-01-31, for the verification hash.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(d);
	}
	/**
	 * URL 编码字符串
	 * 
	 * @param str
	 * @return
	 */
	private String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
			// After form encoding, the characters : / ? = & are put back and '+' becomes %20, e.g.
			// "a b=c" becomes "a%20b=c".
			str = str.replaceAll("%3A", ":").replaceAll("%2F", "/")
					.replaceAll("%3F", "?").replaceAll("%3D", "=")
					.replaceAll("%26", "&").replaceAll("\\+", "%20");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * URL 编码查询参数的值（含 &、= 和空格）
	 */
	private String encodeValue(String str) {
		try {
			// Plain form encoding, so '&', '=' and spaces cannot break the query, e.g. "a&b c"
			// becomes "a%26b+c".
			str = URLEncoder.encode(str, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/***
	 * 获取 app 应用包名
	 * 
	 * @return
	 */
	private String getPackageName() {
		return mContext.getPackageName();
	}
	
	//获取与key对称相反数据index下的key
	private String getKey(String key){
		String newKey = "";
		char[] keys = key.toCharArray();
		
		int len = keys.length;
		String tempKey = "";
		for (int i = 0; i < len; i++) {
			// Indexes past the end are skipped, so a key shorter than 37 characters gives fewer
			// than eight picked characters.
			if (i == 36 || i == 32 || i == 29 || i == 24 || i == 23 || i == 18
					|| i == 8 || i == 7) {
				tempKey = tempKey + keys[i];
			}
		}
		tempKey = new StringBuilder(tempKey).reverse().toString();
		String temp1 = tempKey.substring(0, (tempKey.length()) / 2);
		String temp2 = tempKey.substring((tempKey.length() / 2),
				tempKey.length());

		len = (tempKey.length()) / 2;
		for (int i = 0; i < len; i++) {
			if (i % 2 == 1) {
				newKey = newKey + temp2.substring(i, i + 1);
				newKey = newKey
						+ temp1.substring(len - i - 1, (len - i));
			} else {
				newKey = newKey
						+ temp1.substring(len - i - 1, (len - i));
				newKey = newKey + temp2.substring(i, i + 1);
			}
		}
		
		return newKey;
	}
	
	/**
	 * 生产签名的key
	 * @param index 0 使用 aKey，1 使用 bKey，其他返回空串
	 * @return
	 */
	private String generateKey(int index){
		
		// Decrypts MjConfig.apiChar on every call; any index other than 0 or 1 returns an empty
		// string.
		String key = AesUtil.AES_Decrypt(MjConfig.apiChar);// 原始数据
		char[] keys = key.toCharArray();
		String datess = "163616465626062";
		// Each piece produced by splitting on '6' is parsed as a count by aKey and bKey.
		String []dates =  datess.split("6");
		
		String newKey = "";
		if (index == 0) {
			newKey = aKey(keys,dates);
		}else if(index == 1){
			newKey = bKey(keys,dates);
		}
		
		return newKey;
	}
	/**
	 * 生产签名的key,使用代码
	 * @param keys
	 * @param dates
	 * @return
	 */
	private String aKey(char[] keys ,String[] dates){
		// Takes one character per count, at the running total of earlier counts plus this count
		// plus i. For example, counts {2,3} pick keys[2] and keys[6].
		int datesLen=dates.length;
		int ind=0;
		String newKey = "";
		for (int i = 0; i < datesLen; i++) {
			int num = Integer.parseInt(dates[i]);
			newKey +=keys[num+ind+i];
			ind += num;
		}
		return newKey;
	}
	/**
	 * 生产签名的key,使用代码
	 * @param keys
	 * @param dates
	 * @return
	 */
	private String bKey(char[] keys ,String[] dates){
		// Copies each group of count characters and skips one character between groups. For
		// example, counts {2,3} copy keys[0..1] and keys[3..5], leaving start at 5.
		int datesLen=dates.length;
		int ind=0;
		int start = 0;
		String newKey = "";
		for (int i = 0; i < datesLen; i++) {
			int num = Integer.parseInt(dates[i]);
			for (int j = 0; j < num; j++) {
				newKey += keys[ind+j+i];
				start = ind+j+i;
			}
			ind += num;
		}
		int keyLen=keys.length;
		// Skips one more character after the last copied index, then appends the rest of the key;
		// with the example above, copying resumes at keys[7].
		start = start + 2;
		for (int i =start; i < keyLen; i++) {
			newKey += keys[i];
		}
		return newKey;
	}
	
}
