/*
 * Stores the gesture lock switch and pattern through SharedPreferencesMgr. setPwd writes the point
 * indices as one comma-joined string, and getPwd splits and parses it back, so the two methods
 * must keep the same format.
 */
package com.zaldevex.navigator.phone.lockline.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

/**
 * 手势密码的存取：开关状态和连线的点序号（"0,4,8"）都存在 SharedPreferencesMgr 的文件里。
 */
public class LockUtil {
	private static final String KEY_GESTURE_PWD = "gesture_pwd";

	public static boolean getPwdStatus(Context context) {
		return SharedPreferencesMgr.getBooleanValue(context, SharedPreferencesMgr.GESTURE_IS_OPEN, false);
	}

	public static void setPwdStatus(Context context, boolean isOpen) {
		SharedPreferencesMgr.saveBooleanValue(context, SharedPreferencesMgr.GESTURE_IS_OPEN, isOpen);
	}

	/**
	 * 没有存密码时返回空数组。
	 */
	public static int[] getPwd(Context context) {
		String pwd = SharedPreferencesMgr.getStringValue(context, KEY_GESTURE_PWD, "");
		if (TextUtils.isEmpty(pwd)) {
			return new int[0];
		}
		// For example "0,4,8" becomes [0, 4, 8]; a non-numeric item makes Integer.parseInt throw
		// NumberFormatException.
		String[] items = pwd.split(",");
		int[] indexs = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			indexs[i] = Integer.parseInt(items[i]);
		}
		return indexs;
	}

	public static void setPwd(Context context, int[] indexs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indexs.length; i++) {
			// The comma goes before every item but the first, so an empty array is saved as an
			// empty string, which getPwd reads back as an empty array.
			if (i > 0) {
				sb.append(',');
			}
			sb.append(indexs[i]);
		}
		SharedPreferencesMgr.saveStringValue(context, KEY_GESTURE_PWD, sb.toString());
	}

	public static void clearPwd(Context context) {
		SharedPreferencesMgr.saveStringValue(context, KEY_GESTURE_PWD, null);
	}
}
