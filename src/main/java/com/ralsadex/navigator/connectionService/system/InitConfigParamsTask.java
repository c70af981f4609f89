/*
 * Seeds device settings on a background thread. Each ConfigParams entry's setting is written with
 * its default value. Then, if no callback number is set, it is copied from the bound phone number.
 */
package com.ralsadex.navigator.connectionService.system;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;

public class InitConfigParamsTask extends Thread {
	private static final String tag = "InitConfigParamsTask";
	
	@Override
	public void run() {
		initConfigParams();
		initCallbackNumber();
	}
	
	public static void initConfigParams() {
		ConfigParams[] params = ConfigParams.values();
		for (ConfigParams param : params) {
			String value = getConfigValue(param);
			Logger.i(tag, param.name() + ": " + value);
			
			// Entries whose default is null are skipped, leaving the stored setting as it was.
			if (value != null) {
				SettingUtil.putString(param.systemParam, value);
			}
		}
	}
	
	public static void initCallbackNumber() {
		// Empty means null or whitespace only; a non-blank callback number is kept.
		String bindTel = SettingUtil.getString(SystemParams.BACK_MOBILE);
		if (isEmptyStr(bindTel)) {
			String defaultCallBackNum = SettingUtil.getString(SystemParams.BIND_TEL);
			SettingUtil.putString(SystemParams.BACK_MOBILE, defaultCallBackNum);
		}
	}
	
	private static boolean isEmptyStr(String str) {
		return str == null || str.trim().length() == 0;
	}
	
	private static String getConfigValue(ConfigParams param) {
		return param.systemParam.defaultValue;
	}
}
