package com.zaldevex.navigator.phone.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存数据
 */
public class DataCleanManager {

	/**
	 * 清除本应用SharedPreference(/data/data/<包名>/shared_prefs)
	 */
	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "shared_prefs"));
	}

	// 只删除目录下的文件, 不处理子目录
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File item : files) {
					item.delete();
				}
			}
		}
	}
}
