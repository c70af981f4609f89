/*
 * Holds constant numeric ids, paired with Android package names, for a set of related apps, so
 * other code can refer to an app by id or by package. Ids 10001 to 10009 form one series and 20001
 * and 20002 another.
 */
package com.zaldevex.navigator.phone.update;

/**
 * cartel app index info 
 */
public class CartelAppInfo {
	
	public static final int CARTEL_STARTER_ID 			= 10001;
	public static final String CARTEL_STARTER_PACKAGE 	= "com.ralsadex.navigator.phone";
	
	public static final int CARTEL_NAVIGATOR_ID			= 10002;
	public static final String CARTEL_NAVIGATOR_PACKAGE	= "com.ralsadex.phonenavi";
	
	public static final int CARTEL_RIDERS_ID			= 10003;
	public static final String CARTEL_RIDERS_PACKAGE	= "com.ralsadex.navigator.riders";
	
	public static final int CARTEL_SHOP_ID				= 10004;
	public static final String CARTEL_SHOP_PACKAGE		= "com.example.com.tcl.navigator.fourservice.mainactivity";
	
	public static final int CARTEL_BURGLAR_ID			= 10005;
	public static final String CARTEL_BURGLAR_PACKAGE	= "com.ralsadex.navigator.pcarantithief";
	
	public static final int CARTEL_REMINDER_ID			= 10006;
	public static final String CARTEL_REMINDER_PACKAGE	= "com.ralsadex.navigator.upkeep";
	
	public static final int CARTEL_MESSAGE_ID			= 10007;
	public static final String CARTEL_MESSAGE_PACKAGE	= "com.ralsadex.navigator.msgbox";
	
	public static final int CARTEL_HEALTH_ID			= 10008;
	public static final String CARTEL_HEALTH_PACKAGE	= "";
	
	public static final int CARTEL_VEHICLE_ID			= 10009;
	
	/**
	 * Ids in the 20000 range have no package constant beside them, and 20002 is declared before
	 * 20001.
	 */
	public static final int CARTEL_REMOTECONTROL_ID		= 20002;
	
	public static final int CARTEL_REGISTER_ID			= 20001;
}
