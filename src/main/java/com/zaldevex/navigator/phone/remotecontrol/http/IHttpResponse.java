/*
 * Callback pair that receives an HttpClient response body, or an error code and message.
 */
package com.zaldevex.navigator.phone.remotecontrol.http;

public interface IHttpResponse {

    void onSuccess(String data);

    void onError(int errorCode, String errorMessage);
}
