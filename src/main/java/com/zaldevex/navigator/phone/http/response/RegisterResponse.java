/*
 * Carries the frid string from a registration reply alongside BaseResponse's code and message.
 */
package com.zaldevex.navigator.phone.http.response;

public class RegisterResponse extends BaseResponse {
	private String frid;

	public RegisterResponse(){
		
	}
	
	/**
	 * Sets only frid; the result code stays at ERROR_CODE until it is set separately.
	 */
	public RegisterResponse(String frid){
		this.frid = frid;
	}
	
	public String getFrid() {
		return frid;
	}

	public void setFrid(String frid) {
		this.frid = frid;
	}
	
	
}
