/*
 * Pairs each configuration item identifier with the system setting it fills; InitConfigParamsTask
 * walks these values to seed the settings.
 */
package com.ralsadex.navigator.connectionService.system;

import com.ralsadex.navigator.androidlib.param.SystemParams;

public enum ConfigParams {
	DEVICE_SN(TCL_CONFIG_ID.CAR_MACHINE_SN_INFO, SystemParams.DEVICE_SN), 
	TCP_HOST(TCL_CONFIG_ID.NET_TCP_HOST_INFO, SystemParams.TCP_HOST), 
	TCP_PORT(TCL_CONFIG_ID.NET_TCP_PORT_INFO, SystemParams.TCP_PORT), 
	HTTP_HOST(TCL_CONFIG_ID.NET_HTTP_HOST_INFO, SystemParams.HTTP_HOST), 
	HTTP_PORT(TCL_CONFIG_ID.NET_HTTP_PORT_INFO, SystemParams.HTTP_PORT)
	;
	
	/**
	 * Identifiers for the configuration items; each constant is used by exactly one ConfigParams
	 * entry.
	 */
	enum TCL_CONFIG_ID {
		// device SN
		CAR_MACHINE_SN_INFO,
		
		// tcp地址
		NET_TCP_HOST_INFO,
		
		// tcp端口
		NET_TCP_PORT_INFO,
		
		// http地址
		NET_HTTP_HOST_INFO,
		
		// http端口
		NET_HTTP_PORT_INFO;
	}
	
	public final TCL_CONFIG_ID configId;
	public final SystemParams systemParam;
	
	private ConfigParams(TCL_CONFIG_ID configId, SystemParams systemParam) {
		this.configId = configId;
		this.systemParam = systemParam;
	}
}
