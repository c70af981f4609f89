/*
 * Reports which basic connection settings are present as an int built from presence flags, and
 * builds the TCP socket address from stored settings. Presence is judged by getNotNullArray.
 * EasyTool.parseBoolArrayToInt then packs the flags in this order: TCP host, TCP port, HTTP host,
 * HTTP port, friend id.
 */
package com.ralsadex.navigator.connectionService.system;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.EasyTool;
import com.ralsadex.navigator.androidlib.tools.Logger;

import java.net.InetSocketAddress;

public class BasicParamUtil {
	private static final String tag = "BasicParamUtil";
	
	public static final int FLAG_TCP_HOST = 0x01;
	public static final int FLAG_TCP_PORT = 0x01 << 1;
	public static final int FLAG_HTTP_HOST = 0x01 << 2;
	public static final int FLAG_HTTP_PORT = 0x01 << 3;
	public static final int FLAG_FRIEND_ID = 0x01 << 4;
	public static final int FLAG_SN = 0x01 << 5;
	public static final int FLAG_ALL = FLAG_TCP_HOST | FLAG_TCP_PORT | FLAG_HTTP_HOST | FLAG_HTTP_PORT | FLAG_FRIEND_ID;
	
	public static int getBasicSettingState() {
		String tcpHost = SettingUtil.getString(SystemParams.TCP_HOST);
		String tcpPort = SettingUtil.getString(SystemParams.TCP_PORT);
		String httpHost = SettingUtil.getString(SystemParams.HTTP_HOST);
		String httpPort = SettingUtil.getString(SystemParams.HTTP_PORT);
		String frid = SettingUtil.getString(SystemParams.FRIEND_ID);
		String sn = SettingUtil.getString(SystemParams.DEVICE_SN);
		
		// When the TCP host is unset, all four host and port values are replaced by built-in
		// defaults, so in that case only the friend id can show as missing.
		if (tcpHost == null || tcpHost.equals("")) {
			httpHost = "api.navlink.example";
			httpPort = "80";
			tcpHost = "tcp.navlink.example";
			tcpPort = "80";
		}
		
		boolean [] hasParams = getNotNullArray(tcpHost, tcpPort, httpHost, httpPort, frid);
		
		int state = EasyTool.parseBoolArrayToInt(hasParams);
		Logger.d(tag, "state: " + Integer.toBinaryString(state));
		
		return state;
	}
	
	/**
	 * Reads host and port from settings and returns null when the port is not a valid integer or
	 * the socket address cannot be built.
	 */
	public static InetSocketAddress getTcpAddress() {
		InetSocketAddress address = null;
		String defHost = SystemParams.TCP_HOST.defaultValue;
		int defPort = -1;
		
		try {
			defPort = Integer.valueOf(SystemParams.TCP_PORT.defaultValue);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		
		try {
			String host = SettingUtil.getString(SystemParams.TCP_HOST);
			int port = Integer.parseInt(SettingUtil.getString(SystemParams.TCP_PORT));
			address = new InetSocketAddress(host, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}// getTcpAddress()
	
	
	/**
	 * Marks each argument true when it is non-null and holds a non-whitespace character, e.g.
	 * ("a", " ", null) gives [true, false, false], keeping the arguments' length and order.
	 */
	public static boolean[] getNotNullArray(String ... array) {
		boolean [] hasValue = new boolean[array.length];
		for (int i = 0; i < hasValue.length; i++) {
			hasValue[i] = array[i] != null && array[i].trim().length() > 0;
		}
		return hasValue;
	}
}
