/*
 * Gives read access to a reply's numeric result code and its message text.
 */
package com.zaldevex.navigator.phone.http.response;

public interface IResponse {
	
	public int getResponseCode();
	
	public String getResponseMessage();

}
