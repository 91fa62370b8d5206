/*
 * Static helpers that describe the app and the device: text for feedback and share posts, the
 * Android ID, a coarse mobile network label, and the installed version name and code. The text
 * helpers use a different mention string when the user's type is 1. The version helpers read this
 * package's PackageInfo.
 */
package com.galvatix.pp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bean.PPUser;
import com.galvatix.pp.application.MyApplication;

public class MobileInfo {
public static String getMobileInfo(PPUser mWeiBoUser,Context context){
	String ppInfo = "@demo-app";
	if(mWeiBoUser.getType() == 1) 
	    ppInfo =  " @示例应用";
	// The feedback text is the topic tag, the mention, the Android release in parentheses and the
	// version name followed by "版". An unknown version name leaves that part empty.
	return "#示例应用意见反馈# " + ppInfo+" (android"+Build.VERSION.RELEASE + ") " + getVersionName(context)+"版";
}
public static String getSharePP(PPUser mWeiBoUser){
    String ppInfo = "@demo-app";
    if(mWeiBoUser.getType() == 1) 
        ppInfo =  " @示例应用";
    return "定时发送微博、多平台随心刷，示例应用全都有~！嘿，赶紧下载一个吧~ " + ppInfo+" http://app.example/index.html";
}
public static String getMobileId(){
		// Reads Settings.Secure ANDROID_ID through the application-wide instance, so callers need
		// no context.
		String mDeviceID = Settings.Secure.getString(
				MyApplication.getInstance().getContentResolver(), "android_id");
		
	return mDeviceID;
}

public static String getNetWorkType(){
	TelephonyManager tm = (TelephonyManager)MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	int netType = tm.getNetworkType();
	// Any network type other than UMTS, GPRS or EDGE, including LTE and unknown, is reported as
	// "CDMA".
	String type="CDMA";
	if(netType==TelephonyManager.NETWORK_TYPE_UMTS){
		type = "WCDMA";
	}
	else if(netType ==TelephonyManager.NETWORK_TYPE_GPRS){
		type = "GPRS";
	}
	else if(netType ==TelephonyManager.NETWORK_TYPE_EDGE){
		type = "EDGE";
	}
	return type;
}

public static String getVersionName(Context context){  
    String versionName="";   
    PackageManager pm=context.getPackageManager();   
    try {   
        PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);   
        versionName=pi.versionName;   
    } catch (PackageManager.NameNotFoundException e) {   
        e.printStackTrace();   
    }   
    return versionName;
}  

public static int getVersionCode(Context context){  
    int versionCode=1;   
    PackageManager pm=context.getPackageManager();   
    try {   
        PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);   
        versionCode=pi.versionCode;   
    } catch (PackageManager.NameNotFoundException e) {   
        e.printStackTrace();   
    }   
    return versionCode;
}  
}
