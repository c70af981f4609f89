/*
 * Reads and writes SystemParams values as strings in Android's Settings.System table, keyed by
 * each parameter's key, with number and boolean helpers on top. Numeric reads parse the string as
 * a double and narrow it to the type of the supplied default. Booleans are stored as "1" and "0".
 */
package com.ralsadex.navigator.connectionService.system;

import android.content.ContentResolver;
import android.provider.Settings;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;

import java.lang.reflect.Method;

public class SettingUtil {
	public static String HTTP_DEF_HOST = "api.navlink.example";
	public static String HTTP_DEF_PORT = "80";
	public static String TCP_DEF_HOST = "tcp.navlink.example";
	public static String TCP_DEF_PORT = "80";
	
	public static String getString(SystemParams param) {
		// An unset setting falls back to the parameter's own default value.
		return getString(param, param.defaultValue);
	}
	
	public static String getString(SystemParams param, String def) {
		String value = Settings.System.getString(getResolver(), param.key);
		if (value == null)
			value = def;
		return value;
	}
	
	public static void putString(SystemParams param, String value) {
		boolean success = Settings.System.putString(getResolver(), param.key, value);
		Logger.i("SettingUtil", String.format("update params,key:%s, value: %s, success:%b", param.key, value, success));
	}
	
	/**
	 * The default's runtime class decides the return type, which is why it must be non-null; e.g.
	 * stored "12.7" with an Integer default of 0 yields 12.
	 */
	public static <T extends Number> T getNumber(SystemParams param, T def) {
		if (def == null) {
			throw new IllegalArgumentException("def value can not be null");
		}
		
		String valueStr = getString(param);
		return parseStrToNum(valueStr, def);
	}
	
	public static void putBoolean(SystemParams param, boolean value) {
		putString(param, parseBoolToStr(value));
	}
	
	public static boolean getBoolean(SystemParams param, boolean def) {
		String valueStr = getString(param);
		// getString already substitutes the parameter default, so def applies only when that
		// default is itself null; any stored value other than "1" reads as false.
		return valueStr != null ? parseStringToBool(valueStr) : def;
	}
	
	private static <T extends Number> T parseStrToNum(String valueStr, T def) {
		Double result;
		
		try {
			// Text that is not a number returns def instead of throwing.
			result = Double.parseDouble(valueStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return def;
		}
		
		return parseNumberByType(result, def);
	}
	
	/**
	 * Narrowing truncates toward zero and wraps for small types, e.g. 300.0 with a Byte default
	 * becomes 44.
	 */
	private static <T extends Number> T parseNumberByType(Double num, T def) {
		Object newNum = num;
		
		if  (def instanceof Byte) {
			newNum = num.byteValue();
		} else if (def instanceof Short) {
			newNum = num.shortValue();
		} else if (def instanceof Integer) {
			newNum = num.intValue();
		} else if (def instanceof Long) {
			newNum = num.longValue();
		} else if (def instanceof Float) {
			newNum = num.floatValue();
		} else if (def instanceof Double) {
			// do nothing now
		} else {
			// reflect some other Number subclass
			try {
				// Other Number types are converted through a public static valueOf(double) when
				// they have one; any reflection failure returns def.
				Method method = def.getClass().getMethod("valueOf", double.class);
				newNum = method.invoke(def.getClass(), num);
				newNum = (Number) newNum;
			} catch (Exception e) {
				e.printStackTrace();
				newNum = def;
			}
		}
		
		return (T) newNum;
	}
	
	private static String parseBoolToStr(boolean bool) {
		return bool ? "1" : "0";
	}
	
	private static boolean parseStringToBool(String valueStr) {
		return "1".equals(valueStr);
	}
	
	private static ContentResolver getResolver() {
		return App.getContext().getContentResolver();
	}
}
