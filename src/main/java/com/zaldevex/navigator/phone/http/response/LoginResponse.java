/*
 * Carries the fields returned by a login reply on top of BaseResponse's code and message. Every
 * field is a plain string read and written through getters and setters.
 */
package com.zaldevex.navigator.phone.http.response;

import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;

public class LoginResponse extends BaseResponse {
	private String frid;
	private String sn;
	private String mobile;
	private String sessionkey;
	private String gealboxtype;
	private String devicetoken;
	
	/**
	 * Leaves every field null and keeps the inherited ERROR_CODE, so the object reports failure
	 * until a parser or caller fills it in.
	 */
	public LoginResponse(){
		
	}
	
	public LoginResponse(String frid, String sn, String mobile,
			String sessionkey, String gealboxtype, String devicetoken) {
		// super() sets rsCode to ERROR_CODE, so even a fully populated response still fails
		// isRespondingCorrectly until setRsCode(SUCCESS_CODE) is called.
		super();
		this.frid = frid;
		this.sn = sn;
		this.mobile = mobile;
		this.sessionkey = sessionkey;
		this.gealboxtype = gealboxtype;
		this.devicetoken = devicetoken;
	}

	public String getFrid() {
		return frid;
	}

	public void setFrid(String frid) {
		this.frid = frid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGealboxtype() {
		// Each read writes the current value to the debug log under the tag "djj", so frequent
		// callers produce one log line per call.
		LogUtils.d("djj", "gealboxtype=" + gealboxtype);
		return gealboxtype;
	}

	public void setGealboxtype(String gealboxtype) {
		this.gealboxtype = gealboxtype;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}
	
}
