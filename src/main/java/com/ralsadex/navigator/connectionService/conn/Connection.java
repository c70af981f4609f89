/*
 * A connection that can connect, report whether it is connected, send a byte buffer along with an
 * Action, and be torn down, plus a listener for received data, failed connects, status changes and
 * failed sends.
 */
package com.ralsadex.navigator.connectionService.conn;

import com.ralsadex.navigator.connectionService.action.Action;

public interface Connection {
    public boolean send(byte[] buffer, Action action);

    public void connect();

    public boolean isConnected();

    public void destroy();


    public interface ConnectionListener {

        void onReceived(String appId, byte[] bytes);

        void onConnectFailed();

        void onConnectStatusChanged(final Connection connection, boolean isConnected);

        /**
         * 当消息发送失败时会调用此方法
         */
        void onSendFailed(byte[] bytes, Action action);
    }

}
