/*
 * Success and failure callbacks for the outcome of a network request.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

/**
 * 功能描述:网络接口
 */
public interface Requestinterface
{
    void success();

    void failed();
}
