/*
 * A blocking TCP client that connects to the address from BasicParamUtil, retries with growing
 * pauses and then reads framed messages on its own thread. connect() and connectToServer() are
 * synchronized, and the retry loop runs on the caller's thread, sleeping between tries. Once
 * connected, keepListen starts a thread that decodes frames with TspMessageUtil and hands them to
 * the listener. A read or write failure reports a disconnected status and closes the channel.
 * destroy() sets isCanceled, which ends both the retry loop and the read loop.
 */
package com.ralsadex.navigator.connectionService.conn;

import android.content.Context;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.ralsadex.navigator.androidlib.tools.IOUtils;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.androidlib.tools.NetworkUtils;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.system.BasicParamUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketConnection implements Connection {
    private static final String tag = "SocketConnection";

    private static final int MAX_CONNECT_TIMES = 10;

    private boolean isCanceled;

    private SocketChannel channel;

    private ConnectionListener listener;

    /**
     * Counts live instances: it goes up in the constructor and down in finalize, and is used only
     * for logging.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    public SocketConnection() {
        int count = counter.incrementAndGet();
        Logger.i(tag, "just create an instance, now instance count : " + count);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        int count = counter.decrementAndGet();
        Logger.i(tag, "just recycle an instance, now instance count : " + count);
    }

    @Override
    public void destroy() {
        Logger.d(tag, "destroy");
        // Set before disconnecting, so a running retry loop or read thread exits instead of
        // reconnecting.
        isCanceled = true;
        disconnect();
        listener = null;
        channel = null;
    }

    public synchronized void connect() {
        // Any old channel is closed first, so connectToServer opens a fresh one.
        if (!isConnected()) {
            disconnect();
            connectToServer();
        }
    }

    public synchronized void connectToServer() {
        if (!isConnected()) {
            InetSocketAddress addr = BasicParamUtil.getTcpAddress();
            if (addr != null) {
                int connectTimes;
                long sleepTime;
                Logger.d(tag, "try connect to " + addr);
                final Context context = App.getContext();
                connectTimes = 0;
                // The loop also ends as soon as the network is unavailable or the connection is
                // canceled, without calling onConnectFailed.
                while (NetworkUtils.isNetworkAvailable(context) && !isCanceled) {
                    tryToConnect(addr);
                    if (isConnected()) {
                        keepListen();
                        notifyConnectionChanged(true);
                        break;
                    } else if (++connectTimes < MAX_CONNECT_TIMES) {
                        sleepTime = connectTimes * 5 * 1000;
                        Logger.d(tag, "not connected,try to reconnect after " + sleepTime + " ms");
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception ignore) {
                        }

                    } else {
                        // listener is used here without a null check, so setListener must have
                        // been called before connecting.
                        listener.onConnectFailed();
                        break;
                    }

                }

            }
        }
    }

    private void tryToConnect(InetSocketAddress addr) {
        long time = System.currentTimeMillis();
        // A connect is tried only while the stored login_status is 1; otherwise any open channel
        // is closed.
        if (SharedPreferencesMgr.getIntValue(App.getContext(), "login_status", 0) == 1) {
            Logger.i("login is finish");
            try {
                if (channel == null) {
                    openChannel(addr);
                } else {
                    Logger.i("channel had been initialized, reconnect.");
                }
                // A blocking connect with a 10000 ms timeout. The checks after it only log and do
                // not change the outcome.
                channel.socket().connect(addr, 10000);
                if (channel.finishConnect()) {
                    Logger.i("channel finishConnect");
                } else {
                    Logger.i("channel Connect not finish");
                }
                if (channel.isConnected()) {
                    Logger.i("channel connect successful");
                } else {
                    Logger.i("channel not connect");
                }
                if ((channel.socket().isConnected()) && (!channel.socket().isClosed())) {
                    Logger.i("socket connect successful");
                } else {
                    Logger.i("socket connect failed");
                }
                if (channel.socket().isOutputShutdown()) {
                    Logger.i("socket outputstream is closed");

                }
            } catch (Exception e) {
                e.printStackTrace();
                // The failed channel is dropped, so the next try opens a new one.
                disconnect();
                channel = null;
                Logger.e(tag, "take time: " + (System.currentTimeMillis() - time));
            }
        } else {
            disconnect();
            Logger.i("logpout ,so not connect");
        }
    }

    private void openChannel(InetSocketAddress addr) throws Exception {
        try {
            channel = SocketChannel.open();
            // Blocking mode makes the reads in keepListen wait for data instead of returning 0.
            channel.configureBlocking(true);

        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("Can't open channel.", e);
        }
    }

    public synchronized void disconnect() {
        if (channel != null) {
            try {
                // Both the socket and the channel are closed, and the field is nulled whether or
                // not the close throws.
                IOUtils.closeObjects(channel.socket(), channel);
                channel = null;
            } catch (Exception e) {
                e.printStackTrace();
                channel = null;
            }

        }
    }


    private void keepListen() {
        new Thread() {
            @Override
            public void run() {
                try {
                    while (isConnected() && !isCanceled) {
                        // Each frame is an 8-byte length, a 4-byte app id, then that many content
                        // bytes, and the three parts must be read in this order.
                        int length = TspMessageUtil.readMessageLength(channel);

                        String appid = TspMessageUtil.readAppID(channel);

                        byte[] contents = TspMessageUtil.readContent(channel, length);

                        if (listener != null) {
                            listener.onReceived(appid, contents);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read error, including end of stream, ends this thread and reports the
                    // connection as lost, which also disconnects.
                    notifyConnectionChanged(false);
                }
            }
        }.start();
    }


    public boolean send(byte[] bytes, Action onSendResultListener) {
        boolean sent = false;
        if (isConnected()) {

            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                channel.write(byteBuffer);
                Logger.d(tag, "send: " + TspMessageUtil.parseBytesToString(bytes));
                sent = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write is reported as a failed send and as a lost connection.
                if (listener != null)
                    listener.onSendFailed(bytes, onSendResultListener);
                notifyConnectionChanged(false);
            }
        } else {
            Logger.w(tag, "socket is not connected,can't send");
            if (listener != null)
                listener.onSendFailed(bytes, onSendResultListener);
        }

        return sent;
    }


    /**
     * The listener is told first; for a false status the channel is then closed.
     */
    private void notifyConnectionChanged(boolean isConnected) {
        if (listener != null) {
            listener.onConnectStatusChanged(this, isConnected);
        }
        if (!isConnected) {
            disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        // Logs a warning on every false result, including the checks made inside the retry loop.
        boolean isConnected = channel != null && channel.isConnected();
        if (!isConnected)
            Logger.w(tag, "not connected! ");
        return isConnected;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
