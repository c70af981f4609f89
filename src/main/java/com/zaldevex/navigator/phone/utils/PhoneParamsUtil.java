/*
 * Builds an identifier for the device from the telephony service. getDeviceSN tries the device ID
 * first and then the subscriber ID. Only when both are empty does it fall back to the current time
 * in milliseconds plus a fixed suffix, and it prints whichever value it picks.
 */
package com.zaldevex.navigator.phone.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 获取手机各项参数
 *
 */
public class PhoneParamsUtil {
	
	/**
     * 获取设备 设备ID or IMEI号(International Mobile Equipment Identity)
     */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 获取国际移动用户识别码
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	/**
	 * When the time fallback is used, each call can return a different value because it depends on
	 * the clock; a time of 1234 ms gives "1234" followed by the suffix.
	 */
	public static String getDeviceSN(Context context) {
		String sn = PhoneParamsUtil.getDeviceId(context);
		if (TextUtils.isEmpty(sn)) {
			sn = PhoneParamsUtil.getSubscriberId(context);
			if (TextUtils.isEmpty(sn)) {
				long curTime = System.currentTimeMillis();
				sn = new StringBuilder(String.valueOf(curTime))
				.append("_www.device.example").toString();
			}
		}
		System.out.println("sn >>>>>>>> " + sn);
		return sn;
	}
	
	
}
