/*
 * Builds the server URLs and one POST body used by the client. Host and port are read from system
 * settings on every call and fall back to fixed defaults when empty. The "First" variants read
 * shared preferences instead. Each address method fills a positional format template with host,
 * port and request values. Most of them add an apad value produced by MD5.hash of the identifier.
 */
package com.zaldevex.navigator.phone.http;

import android.provider.Settings;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.MD5;
import com.ralsadex.navigator.connectionService.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServerParams {
	
	public static final String HTTP_HOST = "com.ralsadex.settings.tsp_http_host";
	public static final String HTTP_PORT = "com.ralsadex.settings.tsp_http_port";
	public static final String TCL_SETTINGS_PREFIX = "com.ralsadex.settings.";
	
	private static String ip_def = "tsp.example";
	private static String port_def = "80";
	
	/**
	 * Nothing is cached, so a changed system setting takes effect on the next URL built.
	 */
	public static String getServerIp() {
		String host = Settings.System.getString(App.getContext()
				.getContentResolver(), HTTP_HOST);
		System.out.println("Server-host >>>>>" + host);
		if (TextUtils.isEmpty(host)) {
			host = ip_def;
		}
		return host;
	}

	public static String getServerPort() {
		String port = Settings.System.getString(App.getContext()
				.getContentResolver(), HTTP_PORT);
		System.out.println("Server-port >>>>>" + port);
		if (TextUtils.isEmpty(port)) {
			port = port_def;
		}
		return port;
	}
	
	/**
	 * The default is applied twice: as the preference fallback, and again when a stored value is
	 * the empty string.
	 */
	public static String getServerIpFirst() {
		String host = SharedPreferencesMgr.getStringValue(App.getContext(), "http_ip_first", ip_def);
		System.out.println("Server-host >>>>>" + host);
		if (TextUtils.isEmpty(host)) {
			host = ip_def;
		}
		return host;
	}

	public static String getServerPortFirst() {
		String port = SharedPreferencesMgr.getStringValue(App.getContext(), "http_port_first", port_def);
		System.out.println("Server-port >>>>>" + port);
		if (TextUtils.isEmpty(port)) {
			port = port_def;
		}
		return port;
	}
	
	public static String getServerAddr() {
		return "http://" + getServerIp() + ":" + getServerPort();
	}
	
	public static String getLoginFormatAddr() {
		// Placeholders are positional (%1$s..%5$s), so the argument order in String.format must
		// match the template.
		return "http://%1$s:%2$s/tsphttp/phonelogin?frid=%3$s&passd=%4$s&apad=%5$s";
	}
	
	public static String getDeviceTokenFormatAddr() {
		return "http://%1$s:%2$s/tsphttp/updatedevicetoken?frid=%3$s&devicetoken=&apad=%4$s";
	}
	
	public static String getforgetpwdFormatAddr() {
		return "http://%1$s:%2$s/tsphttp/resetpassword?mobile=%3$s&secupass=%4$s&pwd=%5$s&apad=%6$s";
	}
	
	/**
	 * 返回登录请求URL
	 */
	public static String getLoginAddr(String frid, String pwd) {
		// apad is hashed from the raw frid before URL encoding. If encoding throws, the raw frid
		// is used in the URL.
		String formatStr = getLoginFormatAddr();
		String apad = MD5.hash(frid);
		String encryptedPwd = MD5.encryptPwd(pwd);
		try {
			frid = URLEncoder.encode(frid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format(formatStr, getServerIp(), getServerPort(), frid, encryptedPwd, apad);
	}
	
	/**
	 * 返回注册请求URL
	 */
	public static String getRegisterFormatAddr() {
		return "http://%1$s:%2$s/tsphttp/friendregister";
	}
	
	/**
	 * 返回注册请求URL
	 */
	public static String getRegisterAddr(String sn) {
		String formatStr = getRegisterFormatAddr();
		String addrStr = String.format(formatStr, getServerIp(), getServerPort());
		System.out.println(">>>>>>>> " + addrStr);
		return addrStr;
	}
	
	/**
	 * 返回注册提交数据
	 */
	public static String getRegisterPostData(String name, String pwd, String email) {
		// Each value goes through htmlEncode so characters such as < or & cannot break the XML
		// structure. The res element is always 2.
		String s = "<nick>"+escapeXml(name)+"</nick>";
		String s1 = "<passwd>"+escapeXml(pwd)+"</passwd>";
		String s2 = "<email>"+escapeXml(email)+"</email>";
		return "<?xml version='1.0' encoding='UTF-8'?>" +
				"<sct>" + s + s1 + s2 + "<res>2</res></sct>";
	}
	
	/**
	 * Escapes XML special characters; null stays null.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 返回获取所有驾驶数据格式化请求URL
	 */
	public static String getDriveDataFmtAddr() {
		return "http://%1$s:%2$s/tsphttp/getdrivendata?sn=%3$s&apad=%4$s";
	}
	
	/**
	 * 返回获取所有驾驶数据请求URL
	 */
	public static String getDriveDataAddr(String sn) {
		// sn is inserted as given, without the URL encoding applied to frid in the login and token
		// builders.
		String formatStr = getDriveDataFmtAddr();
		String apad = MD5.hash(sn);
		String addrStr = String.format(formatStr, getServerIp(), getServerPort(), sn, apad);
		System.out.println(">>>>>>>> " + addrStr);
		return addrStr;
	}
	
	/**
	 * 返回指定月份的里程统计数据格式URL
	 */
	public static String getMonthMileageFmtAddr() {
		return "http://%1$s:%2$s/tsphttp/getdrivenmondaymiles?sn=%3$s&apad=%4$s&month=%5$s";
	}
	
	/**
	 * 返回指定月份的里程统计数据URL
	 */
	public static String getMonthMileageAddr(String sn, String month) {
		String formatStr = getMonthMileageFmtAddr();
		String apad = MD5.hash(sn);
		// month is inserted verbatim, so its format is whatever the caller passes, such as the
		// fragment's request-date string.
		String addrStr = String.format(formatStr, getServerIp(), getServerPort(), sn, apad, month);
		System.out.println(">>>>>>>> " + addrStr);
		return addrStr;
	}
	
	/**
	 * 返回指定月份的油耗统计数据格式化URL
	 */
	public static String getMonthFuelFmtAddr() {
		return "http://%1$s:%2$s/tsphttp/getdrivenmondayoilwear?sn=%3$s&apad=%4$s&month=%5$s";
	}
	
	/**
	 * 返回指定月份的油耗统计数据URL
	 */
	public static String getMonthFuelAddr(String sn, String month) {
		String formatStr = getMonthFuelFmtAddr();
		String apad = MD5.hash(sn);
		String addrStr = String.format(formatStr, getServerIp(), getServerPort(), sn, apad, month);
		System.out.println(">>>>>>>> " + addrStr);
		return addrStr;
	}
	
	/**
	 * 返回设置DeviceToken的URL
	 */
	public static String getSetDeviceTokenAddr(String frid) {
		String formatStr = getDeviceTokenFormatAddr();
		// As in getLoginAddr, the hash covers the unencoded frid, and the token field of the
		// template stays empty.
		String apad = MD5.hash(frid);
		try {
			frid = URLEncoder.encode(frid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String addrStr = String.format(formatStr, getServerIp(), getServerPort(), frid, apad);
		System.out.println(">>>>>>>> " + addrStr);
		return addrStr;
	}
}
