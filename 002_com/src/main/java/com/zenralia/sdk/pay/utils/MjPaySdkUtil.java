package com.zenralia.sdk.pay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

public class MjPaySdkUtil {

	public static String getUidFromIntent(Intent intent) {
		if (intent == null) {
			return "";
		}
		
		String uid = "";
		// The intent processed if the parameter glassversion belongs to MJ.
		String glassversion = intent.getStringExtra("glassversion");
		
		if (glassversion != null && !"".equals(glassversion)) {
			uid = intent.getStringExtra("uid");
			if (uid == null || "-1".equals(uid)) {
				uid = "";
			}
		} 
		return uid;
	}
	
	/**
	 * 获取在mainifest.xml中的开发者商户号信息
	 * @param context
	 * @param metadataKey
	 * @return 返回在mainifest.xml中的开发者商户号信息，如果没有，则返回空字符串
	 */
	public static String getCustomMetaData(Context context, String metadataKey) {
		String metadataValue = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object obj = applicationInfo.metaData.get(metadataKey);
			if (obj != null) {
				metadataValue = obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			metadataKey = "";
		}

		return metadataValue;
	}

	public static int dip2px(Context context, float dipValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dipValue * scale + 0.5f);  
	}

	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = null;
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
	
	public static String buildPayMsg(String sum) {
		return MjI18N.getInstance().getPayMsgI18NString(sum);
	}
	
	/**
	 * translate mean to string 
	 * 10000	登录成功
		10001	用户未登录
		11000	商户验证成功
		11001	商户验证失败
		11002	商户验证参数错误或请求过期
		11003	商户未验证
		12000	支付成功
		12001	支付失败
		12002	魔豆不足
		12003	魔币不足
		12004	测试支付成功
		13000	获取数据成功
		13001	获取数据失败
		14000	获取token成功
		14001	获取token失败
		14002	用户取消支付操作
		00000	网络异常
	 * @param code
	 * @return
	 */
	public static String translateCodeToString(String code) {
		String result = "";
		
		if (code == null) {
			result = "";
		} else if (code.equals("00000")) {
			result = "网络异常";
		} else if (code.equals("10000")) {
			result = "登录成功";
		} else if (code.equals("10001")) {
			result = "用户未登录";
		} else if (code.equals("11000")) {
			result = "商户验证成功";
		} else if (code.equals("11001")) {
			result = "商户验证失败";
		} else if (code.equals("11002")) {
			result = "商户验证参数错误或请求过期";
		} else if (code.equals("11003")) {
			result = "商户未验证";
		} else if (code.equals("12000")) {
			result = "支付成功";
		} else if (code.equals("12001")) {
			result = "支付失败";
		} else if (code.equals("12002")) {
			result = "魔豆不足";
		} else if (code.equals("12003")) {
			result = "魔币不足";
		} else if (code.equals("12004")) {
			result = "测试支付成功";
		} else if (code.equals("13000")) {
			result = "获取数据成功";
		} else if (code.equals("13001")) {
			result = "获取数据失败";
		} else if (code.equals("14000")) {
			result = "获取token成功";
		} else if (code.equals("14001")) {
			result = "获取token失败";
		} else if (code.equals("14002")) {
			result = "用户取消支付操作";
		} else {
			result = code;
		}
		
		return result;
	}
	
	/**
	 * 打开指定应用的 Activity，未安装时提示安装
	 * @param context
	 * @param packageName
	 * @param activityName
	 * @param isUnity
	 */
	public static void startActivity(Context context, String packageName, String activityName, boolean isUnity) {
		if (context == null || packageName == null || "".equals(packageName) || activityName == null
				|| "".equals(activityName)) {
			return;
		}
		
		if (!checkApp(context, packageName)) { // 未安装App
			notifyTheInstallation(context, packageName, activityName, isUnity);
			return;
		}
		
		try {
			Intent mIntent = new Intent();
			ComponentName comp = new ComponentName(packageName, activityName);
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");

			mIntent.putExtra("packageName", context.getPackageName());
			
			context.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private static void notifyTheInstallation(Context context, String packageName, String activityName, boolean isUnity) {
		if (activityName == null) {
			return;
		}

		Class clazz = null;
		if (activityName.contains("SdkRegisterActivity")) { // 注册
			clazz = ZenraliaPayValidationSingleActivity.class;
		} else if (activityName.contains("SdkSingleLoginActivity")) { // 单屏登陆
			clazz = ZenraliaPayValidationSingleActivity.class;
		} else if (activityName.contains("SdkDoubleLoginActivity")) { // 双屏登陆
			clazz = ZenraliaPayValidationActivity.class;
		}
		
		String msgKey = "installation";
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), clazz);
		intent.putExtra("msgKey", msgKey);
		intent.putExtra("isUnity", isUnity);
		context.startActivity(intent);
	}

	private static boolean checkApp(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	public static void downloadMjApp(Context context) {
		Uri uri = Uri.parse("http://app.vendor.example/");  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		context.startActivity(intent);	
	}
}
