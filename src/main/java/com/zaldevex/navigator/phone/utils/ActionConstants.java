/*
 * Intent action strings kept in one place so that the components that send an action and the ones
 * that receive it use the same value. The values are compile-time constants, so they are copied
 * into each class that uses them, and changing one means recompiling every user.
 */
package com.zaldevex.navigator.phone.utils;

public class ActionConstants {
	
	public static final String MAP_ACTION = "android.intent.action.TCL_MAP";
	public static final String HEALTH_ACTION = "android.intent.action.TCL_HEALTH";
	public static final String VEHICLE_ACTION = "android.intent.action.TCL_VEHICLE";
	public static final String RIDERS_ACTION = "android.intent.action.TCL_RIDERS";
	public static final String CONFIG_ACTION = "android.intent.action.TCL_CONNECTION";
	/**
	 * These values use a package-style namespace instead of the android.intent.action prefix, and
	 * receivers must match them exactly.
	 */
	public static final String FOURSERVICE_ACTION = "com.ralsadex.navigator.action.FOURSERVICE";
	public static final String MSGBOX_ACTION = "com.ralsadex.navigator.action.MSGBOX";
	public static final String PUPKEEP_ACTION = "com.ralsadex.navigator.action.PUPKEEP";
	public static final String LOGIN_ACTION = "android.intent.action.TCL_LOGIN";
	public static final String LOGOUT_ACTION = "android.intent.action.TCL_LOGOUT";
	public static final String FORCE_QUIT_ACTION = "android.intent.action.TCL_FORCE_QUIT";
	public static final String INFO_ACTION = "com.ralsadex.tsp.action.info";
	public static final String PCARTHIEF_ACTION = "android.intent.action.PCARTHIEF";
	public static final String REMOTE_CONTROL_ACTION = "android.intent.action.TCL_REMOTECONTROL";

}
