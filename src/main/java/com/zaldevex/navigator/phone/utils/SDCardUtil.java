/*
 * Reports whether external storage is mounted, counting read-only as mounted, and how many whole
 * megabytes are free on it; the size is 0 when storage is not available.
 */
package com.zaldevex.navigator.phone.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {
	
	/**
	 * 检查SD卡是否可用
	 */
	public static boolean isExternalStorageAvailable() {
		boolean result = false;
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			result = true;
		}
		return result;
	}
	
	public static long getAvailableSize() {
		long size = 0;
		if (isExternalStorageAvailable()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long avaiBlocks = sf.getAvailableBlocksLong();
			long avaiBlockSize = sf.getBlockSizeLong();
			// Free bytes are available blocks times block size, then divided by 1024 twice and
			// truncated: 10000 blocks of 4096 bytes give 40960000 bytes, which is 39 MB.
			size = (avaiBlocks * avaiBlockSize) / 1024 / 1024;       //单位M
		}
		return size;
	}

}
