package com.ralsadex.navigator.androidlib.param;

/**
 * every constant in this enum is mapping to database data which can used for
 * get data from system settings easy
 * 
 * 
 */
public enum SystemParams {

	DEVICE_ID("device_id"),
	
	DEVICE_SIM("device_sim"),

	DEVICE_SN("device_sn"),

	FRIEND_ID("friend_id"),

	NICKNAME("nickname"),

	/**
	 * <code>active_time</code>
	 */
	ACTIVE_TIME("active_time"),

	/**
	 * <code>rider_id</code>
	 */
	RIDER_ID("rider_id"),

	/**
	 * <code>bind_tel</code>
	 */
	BIND_TEL("bind_tel"),

	/**
	 * user status
	 */
	USER_STATUS("user_status"),

	/**
	 * <code>plus_service</code>
	 */
	PLUS_SERVICE("plus_service"),

	/**
	 * <code>tsp_http_host</code>
	 */
	HTTP_HOST("tsp_http_host"),
	/**
	 * <code>tsp_http_port</code>
	 */
	HTTP_PORT("tsp_http_port"),
	/**
	 * <code>tsp_tcp_host</code>
	 */
	TCP_HOST("tsp_tcp_host"),
	/**
	 * <code>tsp_tcp_port</code>
	 */
	TCP_PORT("tsp_tcp_port"),
	/**
	 * <code>tsp_xmpp_host</code>
	 */
	XMPP_HOST("tsp_xmpp_host"),
	/**
	 * <code>tsp_xmpp_port</code>
	 */
	XMPP_PORT("tsp_xmpp_port"),
	
	/**
	 * <code>tsp_upload_host</code>
	 */
	UPLOAD_HOST("tsp_upload_host"),
	/**
	 * <code>tsp_upload_port</code>
	 */
	UPLOAD_PORT("tsp_upload_port"),
	/**
	 * <code>upload_upkeepsetting_success</code>
	 */
	UPLOAD_UPKEEP_SETTING("upload_upkeepsetting_success"),

	/**
	 * <code>call_center_tel</code>
	 */
	CALL_CENTER_TEL("call_center_tel"),

	/**
	 * <code>sos_center_tel</code>
	 */
	SOS_CENTER_TEL("sos_center_tel"),

	/**
	 * <code>tsp_sms_command_tel</code>
	 */
	SMS_CMD_TEL("tsp_sms_command_tel"),
	
	/**
	 * <code>tsp_sms_report_tel</code>
	 */
	SMS_CMD_REPORT_TEL("tsp_sms_report_tel"),
	
	/**
	 * <code>query_charge_tel</code>
	 */
	QUERY_CHARGE_TEL("query_charge_tel"),

	/**
	 * <code>system_version</code>
	 */
	SYSTEM_VERSION("system_version"),

	/**
	 * <code>mcu_version</code>
	 */
	MCU_VERSION("mcu_version"),

	/**
	 * <code>dvd_version</code>
	 */
	DVD_VERSION("dvd_version"),

	/**
	 * <code>car_guard_time_begin</code>
	 */
	CAR_GUARD_BEGIN_TIME("car_guard_time_begin"),

	/**
	 * <code>car_guard_time_end</code>
	 */
	CAR_GUARD_END_TIME("car_guard_time_end"),

	/**
	 * record setting state
	 */
	SETTING_REGISTED("registed"),

	/**
	 * <code>gps_period</code>
	 */
	GPS_PERIOD("gps_period", "30000"),

	/**
	 * <code>gps_distant</code>
	 */
	GPS_DISTANT("gps_distant", "30"),
	/**
	 * boot on start app key
	 */
	BOOT_APP1("boot_on_start1"),

	/**
	 * boot on start app key
	 */
	BOOT_APP2("boot_on_start2"),

	/**
	 * open engine alert enable state
	 */
	CARSAFE_IGNITE("carsafe_ignite_engine"),
	/**
	 * open door alert enable state
	 */
	CARSAFE_OPEN_DOOR("carsafe_open_door"),
	/**
	 * tied alert enable state
	 */
	CARSAFE_TIED_ALERT("carsafe_tied_alert"),
	/**
	 * tied alert time
	 */
	CARSAFE_TIED_ALERT_TIME("carsafe_tied_alert_time"),
	/**
	 * company name;
	 */
	COMPANY_NAME("company_name"),
	/**
	 * company hotline
	 */
	COMPANY_HOTLINE("company_hotline"),
	/**
	 * the company`s Email
	 */
	COMPANY_EMAIL("company_email"),
	/**
	 * the company`s Website
	 */
	COMPANY_WEBSITE("company_website"),

	/**
	 * shop info
	 */
	SHOP_INFO("shop_info"),

	/**
	 * back mobile
	 */
	BACK_MOBILE("back_mobile"),
	
	/**
	 * md5 key
	 */
	MD5_KEY("tsp_http_MD5key", "YOUR_MD5_KEY"),
	
	/**
	 * fee info
	 */
	FEE_INFO("fee_info"),
	/**
	 * Constants given only a suffix get an empty string as their default value.
	 */
	;

	public final String key;

	/**
	 * The bare name without PREFIX.
	 */
	public final String suffix;

	/**
	 * Never null. It is the empty string when no default is given.
	 */
	public final String defaultValue;

	/**
	 * Must stay a compile-time constant. Enum constructors run before other static fields are set,
	 * and only constants can be read then.
	 */
	public static final String PREFIX = "com.ralsadex.settings.";

	private SystemParams(String suffix) {
		this(suffix, "");
	}

	private SystemParams(String suffix, String defaultValue) {
		// For example, PREFIX + "gps_period" gives "com.ralsadex.settings.gps_period".
		this.key = PREFIX + suffix;
		this.suffix = suffix;
		this.defaultValue = defaultValue;
	}
}
