/*
 * Static helpers read and write typed values (String, int, float, boolean) in one app-private
 * SharedPreferences file, and the public constants name the keys and status codes callers pass to
 * them. Every getter and saver first obtains that file through getSharedPreferences. Savers then
 * take a new Editor from getEditor, put one value and commit it. The class keeps no state of its
 * own, so no call depends on an earlier one.
 */
package com.zaldevex.navigator.phone.remotecontrol.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMgr {
	/**
	 * Every method here uses this single file name, so all keys below share one namespace, and two
	 * constants with the same string value would overwrite each other's data.
	 */
	public static final String PREFS_NAME = "prefs_file";

	/**
	 * The string values, not the constant names, identify entries on disk. Renaming a constant is
	 * harmless, but changing its string leaves previously saved data unreachable under the new
	 * key.
	 */
	public static final String KEY_LOGIN_STATUS = "login_status";
	public static final String KEY_LOGIN_ID = "login_id";
	public static final String KEY_LOGIN_PWD = "login_pwd";
	
	public static final String KEY_REPORT_ID = "report_id";
	public static final String KEY_RIDER_ID = "rider_id";
	
	public static final String KEY_FUEL_PRICE = "fuel_price";
	public static final String KEY_FUEL_GRADE = "fuel_grade";
	public static final String KEY_MOBILE = "mobile";
	
	public static final String KEY_CARSTATUS = "save_carstatus";
	public static final String KEY_POWERSTAT = "save_powerstat";
	public static final String KEY_ENGINESTATE = "save_enginestat";
	public static final String KEY_CARONOFFSTAT = "save_destatus";
	public static final String KEY_VOLTAGE = "save_voltage";
	public static final String KEY_CARBOOTSTAT = "save_carbootstat";
	public static final String KEY_CARDOORSTAT = "save_cardoorstat";
	public static final String KEY_CARDOORSTATEBL = "save_cardoorstatbl";
	public static final String KEY_CARDOORSTATEBR = "save_cardoorstatbr";
	public static final String KEY_CARDOORSTATEFL = "save_cardoorstatfl";
	public static final String KEY_CARDOORSTATEFR = "save_cardoorstatfr";
	public static final String KEY_HANDBRAKE = "save_handbrakestat";
	public static final String KEY_LIGHTSTATUS = "save_lightstat";
	public static final String KEY_AGROBSTAT = "save_agrobstat";
	public static final String KEY_ACSTAT = "save_acstat";
	public static final String KEY_BLOWSTAT = "save_blowstat";
	public static final String KEY_CYCLESTAT = "save_cyclestat";
	public static final String KEY_AIRSTATUS_SWITCH = "save_airstatus_switch";
	public static final String KEY_AIRSTATUS_TEMP = "save_airstatus_temp";
	public static final String KEY_AIRSTATUS_WIND = "save_airstatus_wind";
	public static final String KEY_AIRSTATUS_DEFROST = "save_airstatus_defrost";
	public static final String KEY_AIRSTATUS_DEFROST_AFTER = "save_airstatus_defrost_after";
	public static final String KEY_LIGHTSTATUS_FROG = "save_lightstat_frog";
	public static final String KEY_LIGHTSTATUS_HIGHBEAM = "save_lightstat_highbeam";
	public static final String KEY_LIGHTSTATUS_LOWBEAM = "save_lightstat_lowbeam";
	public static final String KEY_LIGHTSTATUS_POS = "save_lightstat_pos";
	
	public static final String KEY_REMOTECONTROL_SETSTATUS_ENGINE_ON = "save_setstatus_engine";
	public static final String KEY_REMOTECONTROL_SETSTATUS_LOCK_ON = "save_setstatus_lock";
	public static final String KEY_REMOTECONTROL_SETSTATUS_AIR_ON = "save_setstatus_air";
	public static final String KEY_REMOTECONTROL_SETSTATUS_TEMP = "save_setstatus_temp";
	public static final String KEY_REMOTECONTROL_SETSTATUS_CYCLE = "save_setstatus_cycle";
	public static final String KEY_REMOTECONTROL_SETSTATUS_AC = "save_setstatus_ac";
	public static final String KEY_REMOTECONTROL_SETSTATUS_BLOW = "save_setstatus_blow";
	public static final String KEY_REMOTECONTROL_SETSTATUS_ROB_ON = "save_setstatus_rob";
	
	/**
	 * Int codes for the progress of a status query. Nothing in this class reads or writes them, so
	 * callers choose the key and store them with saveIntValue.
	 */
	public static final int CARSTATUS_QUERYING = 0;
	public static final int CARSTATUS_SUCCESS = 1;
	public static final int CARSTATUS_FAILED = 2;
	
	/**
	 * Values do not follow declaration order: FINISH is 2, FAILED is 3 and INIT is 4. Compare
	 * against these constants rather than relying on ordering or range checks between neighbours.
	 */
	public static final int SETSTATUS_OPENING = 0;
	public static final int SETSTATUS_CLOSING = 1;
	public static final int SETSTATUS_FAILED = 3;
	public static final int SETSTATUS_FINISH = 2;
	public static final int SETSTATUS_INIT = 4;
	
	public static final String KEY_SESSIONKEY = "sessionkey";
	
	public static final String KEY_GEARBOX = "gealboxtype";
	
	public static final String KEY_HTTP_IP = "http_ip_first";
	public static final String KEY_HTTP_PORT = "http_port_first";

	public static final String HTTP_HOST = "tsp_http_host";
	public static final String HTTP_PORT = "tsp_http_port";
	
	public static final String TCP_HOST = "tsp_tcp_host";
	public static final String TCP_PORT = "tsp_tcp_port";

	public static final String FIRST_INSTALL = "first_install";
	
	public static final String KEY_SAVE_PWD = "save_pwd";
	
	public static final String AUTHORITY_STATE = "athority_state";
	public static final String SECUPASS_SET = "secupass_set";
	
	public static final String GESTURE_IS_OPEN = "gesture_is_open";
	
	/**
	 * Android caches the SharedPreferences instance per file name within a process, so calling
	 * this on every get or save returns the same object. MODE_PRIVATE limits the file to this
	 * app's user ID.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}
	
	/**
	 * Getters return defValue only when the key is absent. If the key holds another type, such as
	 * a String read through getIntValue, SharedPreferences throws ClassCastException instead of
	 * returning the default.
	 */
	public static String getStringValue(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}
	
	public static int getIntValue(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}
	
	public static float getFloatValue(Context context, String key, float defValue) {
		return getSharedPreferences(context).getFloat(key, defValue);
	}
	
	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}
	
	/**
	 * commit writes to disk synchronously and blocks the calling thread until the write finishes,
	 * so saving five keys in a row means five separate writes. The other savers follow the same
	 * pattern.
	 */
	public static void saveStringValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void saveIntValue(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void saveFloatValue(Context context, String key, float value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public static void saveBooleanValue(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
}
