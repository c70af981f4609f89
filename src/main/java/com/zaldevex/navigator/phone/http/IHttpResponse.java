package com.zaldevex.navigator.phone.http;

public interface IHttpResponse {
	
	
	public static final int TIMEOUT_ERROR_CODE = 1000;
	
	public static final int CONNECT_ERROR_CODE = 1001;
	
	public static final int UNKNOWN_ERROR_CODE = 1002;
	
	public static final int IO_ERROR_CODE = 1003;
	
	/**
	 * The HTTP request was successful.
	 * 
	 * @param response
	 *            : the HTTP response message
	 * @param respContent
	 *            : the HTTP response content
	 */
	public void onSuccess(String response, byte[] respContent);
	
	/**
	 * The HTTP request was failed.
	 * 
	 * @param respCode
	 *            : the HTTP response code
	 * @param error
	 *            : the error message
	 */
	public void onError(int respCode, String error);
}
