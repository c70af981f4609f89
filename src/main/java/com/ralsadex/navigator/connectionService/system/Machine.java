/*
 * Static accessors for device identity. The serial number and friend id come from system settings,
 * and MD5Util builds keyed hashes of them. The just-started flag and the session id live in app
 * preferences.
 */
package com.ralsadex.navigator.connectionService.system;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.MD5Util;
import com.ralsadex.navigator.connectionService.App;

public class Machine {
	static final String tag = "Machine";
	
	private static final String KEY_JUST_START = "Machine.justStart";
	private static final String KEY_SID = "Machine.sid";
	
	private Machine() {}
	
	
	public static boolean isJustStart() {
		// Reads true until setJustStart has stored a value.
		return App.getPreference(KEY_JUST_START, true);
	}
	
	public static void setJustStart(boolean isJustStart) {
		App.setPreference(KEY_JUST_START, isJustStart);
	}
	
	public static String getSN() {
		return SettingUtil.getString(SystemParams.DEVICE_SN);
	}
	
	public static String getFrid() {
		return SettingUtil.getString(SystemParams.FRIEND_ID);
	}
	
	public static String getAPADForSn() {
		String sn = getSN();
		String key = SettingUtil.getString(SystemParams.MD5_KEY, "MD5_KEY_PLACEHOLDER");
		// Falls back to a built-in key when no MD5 key is stored; getBytes uses the platform
		// default charset, so non-ASCII input hashes according to it.
		String hash = MD5Util.hash(sn.getBytes(), key);
		return hash;
	}
	
	public static String getAPAD() {
		String frid = getFrid();
		String key = SettingUtil.getString(SystemParams.MD5_KEY, "MD5_KEY_PLACEHOLDER");
		// Same steps as getAPADForSn, applied to the friend id; the result fills the apad query
		// value in the update URL.
		String hash = MD5Util.hash(frid.getBytes(), key);
		return hash;
	}
	
	public static void setSID(String sid) {
		App.setPreference(KEY_SID, sid);
	}
	
	public static String getSID() {
		// Returns an empty string when no session id has been stored.
		return App.getPreference(KEY_SID, "");
	}
}
