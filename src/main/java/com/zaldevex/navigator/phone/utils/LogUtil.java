/*
 * Debug logging hook whose method body is empty, so calls do nothing.
 */
package com.zaldevex.navigator.phone.utils;

public class LogUtil {

	private static final boolean DEBUGABLE = false;
	
	public static void debug(String tag, String msg){
	}
}
