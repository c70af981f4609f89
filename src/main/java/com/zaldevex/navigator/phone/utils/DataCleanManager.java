/*
 * Deletes the entries inside the app's shared_prefs folder, which sits next to the files
 * directory.
 */
package com.zaldevex.navigator.phone.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存数据
 */
public class DataCleanManager {

	/**
	 * 清除本应用SharedPreference(/data/data/<包名>/shared_prefs)下的文件
	 */
	public static void cleanSharedPreference(Context context) {
		File[] files = new File(context.getFilesDir().getParent(), "shared_prefs").listFiles();
		// listFiles gives null when the folder does not exist, so nothing happens in that case.
		if (files != null) {
			for (File item : files) {
				item.delete();
			}
		}
	}
}
