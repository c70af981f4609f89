package com.zaldevex.navigator.phone.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files under the external storage (SD card) root.
 */
public class FileUtil {
	private String SDPATH;

	public FileUtil() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * @param fileName path relative to the SD card root, e.g. "tcl/cartel/apk/"
	 */
	public File getFile(String fileName) {
		return new File(SDPATH + fileName);
	}
}
