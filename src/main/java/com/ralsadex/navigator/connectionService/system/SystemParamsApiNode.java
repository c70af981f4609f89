/*
 * Maps each node name in the parameter API's XML reply to the system setting it updates.
 * UpdateParamService uses the params field to read and write the setting for each returned node.
 */
package com.ralsadex.navigator.connectionService.system;

import com.ralsadex.navigator.androidlib.param.SystemParams;

public enum SystemParamsApiNode {
	gpstm(SystemParams.GPS_PERIOD),
	gpsdt(SystemParams.GPS_DISTANT),
	usest(SystemParams.USER_STATUS),
	plusservice(SystemParams.PLUS_SERVICE),
	devid(SystemParams.DEVICE_ID),
	friendid(SystemParams.FRIEND_ID),
	tsp_http_host(SystemParams.HTTP_HOST),
	tsp_http_port(SystemParams.HTTP_PORT),
	tsp_tcp_host(SystemParams.TCP_HOST),
	tsp_tcp_port(SystemParams.TCP_PORT),
	xmpphost(SystemParams.XMPP_HOST), 
	xmppport(SystemParams.XMPP_PORT), 
	uploadhost(SystemParams.UPLOAD_HOST), 
	uploadport(SystemParams.UPLOAD_PORT), 
	bdphe(SystemParams.BIND_TEL),
	devsim(SystemParams.DEVICE_SIM),
	backmob(SystemParams.BACK_MOBILE),
	cnum(SystemParams.CALL_CENTER_TEL),
	sonum(SystemParams.SOS_CENTER_TEL),
	spid(SystemParams.SMS_CMD_TEL),
	feeqy(SystemParams.QUERY_CHARGE_TEL),
	comname(SystemParams.COMPANY_NAME),
	comtel(SystemParams.COMPANY_HOTLINE),
	commail(SystemParams.COMPANY_EMAIL),
	comweb(SystemParams.COMPANY_WEBSITE),
	shopinfo(SystemParams.SHOP_INFO),
	feeinfo(SystemParams.FEE_INFO),
	;
	
	public final SystemParams params;
	
	private SystemParamsApiNode(SystemParams params) {
		this.params = params;
	}
	
	/**
	 * Prints each node on its own line by its parameter suffix, which shapes the logged form of
	 * SystemParamsApiResult.
	 */
	public String toString() {
		return "\n" + params.suffix;
	}
}
