/*
 * Looks for a process whose name equals the given package name in the running-process list and
 * reports whether that process is in the foreground.
 */
package com.zaldevex.navigator.phone.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppRunningForegroundUtil {

	/**
	 * 判断应用(进程名即包名)是否运行在前台
	 */
	public static boolean isRunningForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The first exact name match decides, so a process with a ':' suffix never matches.
			// Only IMPORTANCE_FOREGROUND gives true.
			if (process.processName.equals(packageName)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
