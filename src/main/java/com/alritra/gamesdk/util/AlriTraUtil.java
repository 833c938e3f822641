/*
 * Gathers device, SIM and package details for the SDK, mostly by delegating to CMacAddr2, Http and
 * Util, and turns strings into text-safe encoded form through a native DES routine followed by
 * Base64. The native library is loaded in the static initializer when the class is first used,
 * before desEncode can run. Most getters read the current Activity held by SDKWrapper, so they
 * depend on the wrapper having one.
 */
package com.alritra.gamesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.List;

public class AlriTraUtil {
	static { System.loadLibrary("alritra"); }
	/**
	 * 对字符进行DES编码
	 */
	public static native byte[] desEncode(String item);
	/**
	 * 预处理，先做DES编码，然后进行base64编码
	 * */
	public static String desEncodeString(String item){
		// Null and empty input are returned unchanged, so a caller gets null back for null and ""
		// for "", never an encoded value.
		if( item == null || item.equals("")){
			return item;
		}
		// The raw DES bytes from the native call are Base64-encoded so the result can be carried
		// as a plain string.
		return Base64.encode(desEncode(item));
	}
	
	public static String getDeviceId() {
		return CMacAddr2.getins().getMacAddress();
	}
	public static String getCpuId() {
		return "";
	}
	
	public static String getEncryptMac(){
		return CMacAddr2.getins().getEncryptMac();
	}

	/**
	 * 获取运营商型号
	 */
	public static String getPhoneType(){
		return Util.getPhoneType();
	}

	
	public static String getDeviceName(){
		return android.os.Build.MODEL;
	}
	public static String getPhoneNum(){
		return "";
	}
	
	public static String getIMEI(){
		return Http.getEncryptDeviceId(SDKWrapper.getInstance().getAct());
	}
	
	public static String getIMSI(){
		return Http.getEncryptIMSI(SDKWrapper.getInstance().getAct());
	}
	
	public static String getICCID(){
		return Http.getEncryptICCID(SDKWrapper.getInstance().getAct());
	}
	
	public static String getAndroidId(){
		return Http.getEncryptAndroidId(SDKWrapper.getInstance().getAct());
	}
	
	public static String getSDKVer(){
		return "2";
	}
	
	/**
	 * The SIM counts as valid only when Util.getPhoneType gives a non-empty string; a null result,
	 * or the empty OTHER value for an unrecognised operator, makes this false.
	 */
	public static boolean isValidSIM(){
		String id = AlriTraUtil.getPhoneType();
		return !(TextUtils.isEmpty(id));
	}

	/**   
	 * 获取渠道来源等Meta-data数据    
	 * @return  找不到则返回null    
	 */  
	public static String getMetaValue(Context context, String metaKey) {
	    // Stays null when the context or key is null, the package is not found, the manifest has
	    // no meta-data, or the key has no string value.
	    String metaValue = null;
	    if(context == null || metaKey == null)
	        return metaValue;
	    try {
	        PackageManager packageManager = context.getPackageManager();
	        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if(applicationInfo != null) {
	            if (applicationInfo.metaData != null) {
	            	metaValue = applicationInfo.metaData.getString(metaKey);
	            }
	        }
	    } catch (PackageManager.NameNotFoundException e) {

	    }
	    return metaValue;
	}
	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceStarted(Context context,String serviceName) 
	{
	    ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 50 running services reported are checked, and a match needs the exact
	    // class name.
	    List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(50);
	    for (int i = 0; i < runningService.size(); i++) 
	    {
	        if (serviceName.equals(runningService.get(i).service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	public static String getVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Falls back to "0" when the package lookup throws.
		String version = "0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getPackageName(){
		String result = "";
		try{
			// Returns "" when the package lookup fails.
			result = SDKWrapper.getInstance().getAct().getPackageManager().getPackageInfo(SDKWrapper.getInstance().getAct().getPackageName(),0).packageName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return result;
	}

	public static int getPackageVersionCode(){
		int result = 0;
		try{
			// Returns 0 when the package lookup fails.
			result = SDKWrapper.getInstance().getAct().getPackageManager().getPackageInfo(SDKWrapper.getInstance().getAct().getPackageName(),0).versionCode;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return result;
	}

	
	
	
}
