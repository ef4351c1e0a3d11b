/*
 * Helpers for the pay SDK. They read a user id from a launch intent and the app's meta-data or
 * version name, convert dp to px, and map result codes to Chinese text. They also launch
 * activities of the MJ app when it is installed, or a prompt asking to install it when it is not.
 * Launch failures are printed and swallowed, so callers get no error back.
 */
package com.zenralia.sdk.pay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

public class MjPaySdkUtil {
	/**
	 * 从Intent中获取用户id，未携带glassversion或uid为-1时返回空串
	 * 
	 * @param intent
	 * @return
	 */
	public static String getUidFromIntent(Intent intent) {
		// A null intent, a missing or empty "glassversion", or a uid of "-1" all give "". For
		// example, glassversion "2" with uid "42" gives "42".
		if (intent == null) {
			return "";
		}
		String uid = "";
		String glassversion = intent.getStringExtra("glassversion");
		if(glassversion != null && !"".equals(glassversion)){
			uid = intent.getStringExtra("uid");
			if (uid == null || "-1".equals(uid)) {
				uid = "";
			}
		}
		return uid;
	}
	
	public static String getCustomMetaData(Context context, String metadataKey) {
		String metadataValue = "";
		// Any failure, including an app that declares no meta-data at all, lands in the catch and
		// returns "".
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object obj = applicationInfo.metaData.get(metadataKey);
			if (obj != null) {
				// Meta-data values may be ints or booleans; toString turns, for example, an int
				// 123 into "123".
				metadataValue = obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			metadataKey = "";
		}

		return metadataValue;
	}
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel. For example,
		// 3dp at density 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
		return (int) (dipValue * scale + 0.5f);
	}
	
	public static String getVersionName(Context context){
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			 // getPackageName()是你当前类的包名
			PackageInfo packInfo = null;
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;  
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any lookup failure the result stays "".
		return version;
	}
	
	public static String buildPayMsg(String sum){
		// The text follows the default locale through MjI18N, unlike translateCodeToString, whose
		// texts are always Chinese.
		return MjI18N.getInstance().getPayMsgI18NString(sum);
	}
	
	public static String translateCodeToString(String code){
		String result = "";
		if(code == null){
			result = "";
		}else if(code.equals("00000")){
			result = "网络异常";
		}else if(code.equals("10000")){
			result = "登录成功";
		}else if(code.equals("10001")){
			result = "用户未登录";
		}else if(code.equals("11000")){
			result = "商户验证成功";
		}else if(code.equals("11001")){
			result = "商户验证失败";
		}else if(code.equals("11002")){
			result = "商户验证参数错误或请求过期";
		}else if(code.equals("11003")){
			result = "商户未验证";
		}else if(code.equals("12000")){
			result = "支付成功";
		}else if(code.equals("12001")){
			result = "支付失败";
		}else if(code.equals("12002")){
			result = "魔豆不足";
		}else if(code.equals("12003")){
			result = "魔币不足";
		}else if(code.equals("12004")){
			result = "测试支付成功";
		}else if(code.equals("13000")){
			result = "获取数据成功";
		}else if(code.equals("13001")){
			result = "获取数据失败";
		}else if(code.equals("14000")){
			result = "获取token成功";
		}else if(code.equals("14001")){
			result = "获取token失败";
		}else if(code.equals("14002")){
			result = "用户取消支付操作";
		}else{
			// Unknown codes come back unchanged, and null gives "".
			result = code;
		}
		return result;
	}
	
	/**
	 * 启动已安装应用中的activity，未安装时提示安装
	 * @param context
	 * @param activityName
	 * @param isUnity
	 */
    public static void startMjAppActivity(Context context,String activityName, boolean isUnity) {
    	// A null context or a null or empty activity name does nothing, with no prompt and no
    	// callback.
    	if(context == null || activityName == null || "".equals(activityName)){
    		return;
    	}
        String packageName = checkMjApp(context);
        if (packageName == null || "".equals(packageName)) {
        	// Not installed: the install prompt is chosen by the activity name, and names it does
        	// not recognise show nothing.
        	notifyTheInstallation(context, packageName, activityName, isUnity);
        } else {
            // The service is started through the application context before the MJ app's activity
            // is opened.
            context.getApplicationContext().startService(new Intent(context.getApplicationContext(), AIDLService.class));
            try {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName(packageName, activityName);
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_VIEW);
                // The MJ app receives the caller's package name as the "packageName" extra.
                intent.putExtra("packageName", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed start is only printed; the caller is not told.
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Like startMjAppActivity, but with a caller-given package checked by checkApp, and without
	 * starting AIDLService first.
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
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(packageName, activityName);
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_VIEW);

			intent.putExtra("packageName", context.getPackageName());
			
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean checkApp(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Only a missing package means false; any other exception propagates to the caller.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
    private static void notifyTheInstallation(Context context, String packageName, String activityName, boolean isUnity){
    	
    	if(activityName==null)
    		return;
    	Class clazz = null;
    	// Register and single login both use the single-screen activity; double login uses the
    	// two-screen one. Matching is by substring of the activity name.
    	if(activityName.contains("SdkRegisterActivity")){
    		clazz = ZenraliaPayValidationSingleActivity.class;
    	} else if(activityName.contains("SdkSingleLoginActivity")){
    		clazz = ZenraliaPayValidationSingleActivity.class;
    	}else if(activityName.contains("SdkDoubleLoginActivity")){
    		clazz = ZenraliaPayValidationActivity.class;
    	}
    	// No prompt for another activity name, as for none.
    	if(clazz==null)
    		return;
    	
    	String msgKey = "installation";
    	Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), clazz);
		// "installation" is one of the keys MjI18N.getI18NString translates; "isUnity" is passed
		// through unchanged.
		intent.putExtra("msgKey", msgKey);
		intent.putExtra("isUnity", isUnity);
		context.startActivity(intent);
    }

    /**
     * 判断应用是否安装，返回已安装的包名，都未安装时返回null
     * 
     * @param context
     * @return
     */
    private static String checkMjApp(Context context) {
        // The full MJ app package is tried first, then the mini one. The first installed one is
        // returned, or null when neither is.
        String packageName = "com.cyveto.mj";
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageName = "com.cyveto.mj.mini";
            try {
				context.getPackageManager().getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				packageName = null;
			}
        }
        return packageName;
    }
    
    /**
     * 打开应用下载页面
     */
    public static void downloadMjApp(Context context){
    	Uri uri = Uri.parse("http://download.example/");
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	// Nothing here catches ActivityNotFoundException, so on a device with no app for this view
    	// intent the exception reaches the caller.
    	context.startActivity(intent);
    }
}
