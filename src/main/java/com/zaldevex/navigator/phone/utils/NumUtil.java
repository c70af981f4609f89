/*
 * Shared integer and string codes, plus two lookups that translate remote-control command codes to
 * serial strings and back. generateSerialnum and serialToControlType cover the same eight pairs in
 * opposite directions. Both store their answer in a static field before logging it through
 * LogUtils and returning it, so every caller shares that field.
 */
package com.zaldevex.navigator.phone.utils;

import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;

public class NumUtil {
	/**
	 * Result codes, separate from the TYPE_ codes below even though their numbers overlap.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int FAILED_NETWORK = 2;
	public static final int FAILED_NETWORK_DISABLED = 3;
	public static final int SUCCESS_SENDCODE = 4;
	public static final int CANCEL_TIME_COUNT = 5;
	public static final int TYPE_SET_SECCODE = 0;
	public static final int TYPE_RESET_SECCODE = 1;
	public static final int TYPE_MODIFY_PWD = 2;
	public static final int TYPE_RESET_PWD = 3;
	public static final int TYPE_MODIFY_PHONE_NUM = 4;
	public static final int TYPE_AUTHORIZATION_ON = 5;
	public static final int TYPE_AUTHORIZATION_OFF = 6;
	public static final int TYPE_AUTHORIZATION_FIRST = 7;

	/**
	 * String codes, compared by text rather than by number.
	 */
	public static final String TYPE_MSGCODE_NO_PHONE_CONTROL = "no_phone_control";
	public static final String TYPE_MSGCODE_HAS_PHONE_MODIFY = "has_phone_modify";
	public static final String TYPE_MSGCODE_HAS_PHONE_DEFAULT = "has_phone_default";
	public static final String TYPE_MSGCODE_NO_PHONE = "no_phone";

	/**
	 * The values callers pass to generateSerialnum as decimal strings.
	 */
	public static final int REMOTE_ENGINE_OPEN = 1;
	public static final int REMOTE_ENGINE_CLOSE = 2;
	public static final int REMOTE_ROB_OPEN = 3;
	public static final int REMOTE_ROB_CLOSE = 4;
	public static final int REMOTE_AIRCONDITION_OPEN = 5;
	public static final int REMOTE_AIRCONDITION_CLOSE = 6;
	public static final int REMOTE_LOCK_OPEN = 7;
	public static final int REMOTE_LOCK_CLOSE = 8;

	public static final int SESSIONKEY_FAILED = 8008;

	/**
	 * Static state written by both lookups and shared across calls and threads.
	 */
	private static String returnValue;
	private static int returnType;
	private static final String TAG = "REMOTE CONTROL";

	/**
	 * The input is parsed with Integer.parseInt, so non-numeric text throws NumberFormatException.
	 * Example: "7" is REMOTE_LOCK_OPEN and gives "0x020001". The lock codes (7, 8) take the 0x02
	 * prefix and the rob codes (3, 4) take 0x03, so the prefixes do not follow the constant order.
	 */
	public static String generateSerialnum(String controlType) {
		switch (Integer.parseInt(controlType)) {
		case NumUtil.REMOTE_ENGINE_OPEN:
			returnValue = "0x010001";
			break;
		case NumUtil.REMOTE_ENGINE_CLOSE:
			returnValue = "0x010000";
			break;
		case NumUtil.REMOTE_LOCK_OPEN:
			returnValue = "0x020001";
			break;
		case NumUtil.REMOTE_LOCK_CLOSE:
			returnValue = "0x020000";
			break;
		case NumUtil.REMOTE_ROB_OPEN:
			returnValue = "0x030001";
			break;
		case NumUtil.REMOTE_ROB_CLOSE:
			returnValue = "0x030000";
			break;
		case NumUtil.REMOTE_AIRCONDITION_OPEN:
			returnValue = "0x040001";
			break;
		case NumUtil.REMOTE_AIRCONDITION_CLOSE:
			returnValue = "0x040000";
			break;
		}
		LogUtils.d(TAG, "generateSerialnum=" + returnValue);
		return returnValue;
	}

	/**
	 * Reverse of generateSerialnum. serialnum must not be null because equals is called on it, and
	 * the match is exact and case-sensitive.
	 */
	public static int serialToControlType(String serialnum) {
		if (serialnum.equals("0x010001")) {
			returnType = NumUtil.REMOTE_ENGINE_OPEN;
		} else if (serialnum.equals("0x010000")) {
			returnType = NumUtil.REMOTE_ENGINE_CLOSE;
		} else if (serialnum.equals("0x020001")) {
			returnType = NumUtil.REMOTE_LOCK_OPEN;
		} else if (serialnum.equals("0x020000")) {
			returnType = NumUtil.REMOTE_LOCK_CLOSE;
		} else if (serialnum.equals("0x030001")) {
			returnType = NumUtil.REMOTE_ROB_OPEN;
		} else if (serialnum.equals("0x030000")) {
			returnType = NumUtil.REMOTE_ROB_CLOSE;
		} else if (serialnum.equals("0x040001")) {
			returnType = NumUtil.REMOTE_AIRCONDITION_OPEN;
		} else if (serialnum.equals("0x040000")) {
			returnType = NumUtil.REMOTE_AIRCONDITION_CLOSE;
		}
		LogUtils.d(TAG, "SerialToType=" + returnType);
		return returnType;

	}

}
