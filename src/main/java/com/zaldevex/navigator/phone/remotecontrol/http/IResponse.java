/*
 * Read-only view of a reply's result code and message, implemented by BaseResponse.
 */
package com.zaldevex.navigator.phone.remotecontrol.http;

public interface IResponse {

    int getResponseCode();

    String getResponseMessage();
}
