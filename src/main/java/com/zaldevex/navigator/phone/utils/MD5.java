package com.zaldevex.navigator.phone.utils;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.navigator.phone.remotecontrol.utils.HttpGetUtil;

public class MD5 {

	/**
	 * 签名(apad), key 为系统设置的 MD5 key; 未登录时 data 为 null, 与 URL 中一样按 "null" 签名
	 */
	public static String hash(String data) {
		return com.zaldevex.navigator.phone.remotecontrol.utils.MD5.hash(String.valueOf(data),
				SettingUtil.getString(SystemParams.MD5_KEY), HttpGetUtil.UTF_8);
	}

	/**
	 * 登录密码, 与修改密码时的 MD5.convert32 相同
	 */
	public static String encryptPwd(String pwd) {
		return com.zaldevex.navigator.phone.remotecontrol.utils.MD5.convert32(pwd);
	}
}
