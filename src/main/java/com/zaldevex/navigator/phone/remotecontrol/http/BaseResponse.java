/*
 * Holds a numeric result code and message for a server reply and exposes them through IResponse; a
 * code of SUCCESS_CODE (0) marks success, and any other value marks failure.
 */
package com.zaldevex.navigator.phone.remotecontrol.http;

public class BaseResponse implements IResponse {
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE = -1010;

    private int rsCode;
    private String rsMsg;

    /**
     * Starts at ERROR_CODE, so an instance whose code is never filled in reads as a failure.
     */
    public BaseResponse() {
        rsCode = ERROR_CODE;
    }

    public BaseResponse(int rsCode, String rsMsg) {
        this.rsCode = rsCode;
        this.rsMsg = rsMsg;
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

    public int getResponseCode() {
        return this.rsCode;
    }

    public String getResponseMessage() {
        return this.rsMsg;
    }

    public boolean isRespondingCorrectly() {
        if (this.rsCode == SUCCESS_CODE) {
            return true;
        } else {
            return false;
        }
    }

}
