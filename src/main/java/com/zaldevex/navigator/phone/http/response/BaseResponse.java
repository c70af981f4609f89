/*
 * Holds a server reply's result code and message and exposes them through IResponse.
 * isRespondingCorrectly treats only a code equal to SUCCESS_CODE (zero) as success.
 */
package com.zaldevex.navigator.phone.http.response;

public class BaseResponse implements IResponse {
	public final static int ERROR_CODE = -1010;
	public final static int SUCCESS_CODE = 0;
	private int rsCode;
	private String rsMsg;
	
	public BaseResponse() {
		// A default-built response counts as failed until a code is set, because rsCode starts at
		// ERROR_CODE and rsMsg stays null.
		rsCode = ERROR_CODE;
	}
	
	public BaseResponse(int code, String message) {
		rsCode = code;
		rsMsg = message;
	}
	
	public int getRsCode() {
		return rsCode;
	}
	public void setRsCode(int rsCode) {
		this.rsCode = rsCode;
	}
	public String getRsMsg() {
		return rsMsg;
	}
	public void setRsMsg(String rsMsg) {
		this.rsMsg = rsMsg;
	}

	@Override
	public int getResponseCode() {
		return rsCode;
	}

	@Override
	public String getResponseMessage() {
		return rsMsg;
	}
	
	public boolean isRespondingCorrectly() {
		return rsCode == SUCCESS_CODE;
	}

}
