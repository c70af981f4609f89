/*
 * Android service that owns one socket connection to the server and drives the session over it.
 * The action of each start intent picks the work: reconnect replaces the connection, login and
 * shake send their requests, and login success starts the repeating shake alarm and uploads cached
 * points. Every successful connect triggers a session check. Outgoing requests wait in per-CID
 * queues until a response with the same CID arrives, and the oldest waiter then receives it.
 * Socket callbacks are posted to the main looper, so message handling and connection state changes
 * run there in order.
 */
package com.ralsadex.navigator.connectionService.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.action.ActionFactory;
import com.ralsadex.navigator.connectionService.action.imp.CachedLocationAction;
import com.ralsadex.navigator.connectionService.action.imp.LoginAction;
import com.ralsadex.navigator.connectionService.action.imp.ShakeAction;
import com.ralsadex.navigator.connectionService.action.imp.TransferAction;
import com.ralsadex.navigator.connectionService.action.imp.ValidateSessionAction;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationLogic;
import com.ralsadex.navigator.connectionService.conn.Connection;
import com.ralsadex.navigator.connectionService.conn.NewDecorConnection;
import com.ralsadex.navigator.connectionService.conn.SocketConnection;
import com.ralsadex.navigator.connectionService.error.ErrorCode;
import com.ralsadex.navigator.connectionService.error.ErrorSolutionFactory;
import com.ralsadex.navigator.connectionService.system.Machine;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.ResponseObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;
import com.ralsadex.navigator.connectionService.xml.bean.XmlObjectFactory;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 维持与TSP服务器的TCP连接: 登录, 心跳, 上传缓存的经纬度, 转发推送消息
 */
public class MainService extends Service implements Connection.ConnectionListener {
    private static final String tag = "MainService";

    // AuthenReceiver启动服务的action: 每次连接成功后都会验证session(validateSession), 无需另外处理
    public static final String ACTION_VALIDATE_SESSION = "com.ralsadex.navigator.connectionService.ACTION_VALIDATE_SESSION";
    public static final String ACTION_LOGIN = "com.ralsadex.navigator.connectionService.ACTION_LOGIN";
    public static final String ACTION_LOGIN_SUCCESS = "com.ralsadex.navigator.connectionService.ACTION_LOGIN_SUCCESS";
    public static final String ACTION_SHAKE = "com.ralsadex.navigator.connectionService.ACTION_SHAKE";
    public static final String ACTION_UPLOAD_CACHE_LOCATION = "com.ralsadex.navigator.connectionService.ACTION_UPLOAD_CACHE_LOCATION";
    public static final String ACTION_RECONNECT = "com.ralsadex.navigator.connectionService.ACTION_RECONNECT";

    /**
     * Main-looper handler; callbacks from the socket are reposted through it.
     */
    private Handler handler;
    private NewDecorConnection connection;
    /**
     * Kept so that callbacks from a replaced socket can be told apart from those of the current
     * one.
     */
    private SocketConnection socket;

    // 等待服务器响应的Action, 按CID排队: 同一CID的响应按请求的顺序返回
    private final HashMap<String, LinkedList<Action>> waitingActions = new HashMap<String, LinkedList<Action>>();

    /**
     * Runs on a binder thread for bound clients. Each packet is built from its CID, tagged with
     * the caller's app id, TID and content, and sent as a TransferAction. send is synchronized on
     * the service, so it does not interleave with sends from the main thread.
     */
    private final ITSPConnection.Stub binder = new ITSPConnection.Stub() {
        @Override
        public boolean sendPacket(String appid, String cid, String tid, String sct) {
            TspXmlObject xmlObj = XmlObjectFactory.createXmlObject(cid);
            xmlObj.setAppid(appid);
            xmlObj.set(TspNode.TID, tid);
            xmlObj.set(TspNode.SCT, sct);
            return send(new TransferAction(xmlObj));
        }
    };

    /**
     * Explicit intent for this service; the action string selects the branch taken in
     * onStartCommand.
     */
    public static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(tag, "onCreate");
        // Uses the main looper, not a new thread, so all posted work runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        createConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; it matches no branch and only keeps the
        // service running.
        String action = intent != null ? intent.getAction() : null;
        Logger.d(tag, "onStartCommand: " + action);
        if (ACTION_RECONNECT.equals(action)) {
            // Destroying first clears pending waiters and drops the old socket reference, so late
            // callbacks from that socket are ignored.
            destroyConnection();
            createConnection();
        } else if (ACTION_LOGIN.equals(action)) {
            send(new LoginAction());
        } else if (ACTION_LOGIN_SUCCESS.equals(action)) {
            // Each login success restarts the shake alarm, replacing any existing one, and then
            // uploads cached points right away.
            LocationLogic.startUploadLocation(createIntent(this, ACTION_SHAKE));
            send(new CachedLocationAction());
        } else if (ACTION_SHAKE.equals(action)) {
            send(new ShakeAction());
        } else if (ACTION_UPLOAD_CACHE_LOCATION.equals(action)) {
            send(new CachedLocationAction());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tag, "onDestroy");
        // The alarm is cancelled before the connection is dropped, so it no longer starts this
        // service.
        LocationLogic.stopUploadLocation(createIntent(this, ACTION_SHAKE));
        destroyConnection();
    }

    private void createConnection() {
        socket = new SocketConnection();
        socket.setListener(this);
        // The anonymous subclass connects in its onCreate hook; the value returned by waitToInit
        // is the connection that send and the disconnect handler use.
        connection = new NewDecorConnection(socket) {
            @Override
            protected void onCreate() {
                connect();
            }
        }.waitToInit();
    }

    private void destroyConnection() {
        // Waiters are cleared because their responses cannot arrive on a new connection.
        synchronized (waitingActions) {
            waitingActions.clear();
        }
        socket = null;
        if (connection != null) {
            connection.destroy();
            connection = null;
        }
        App.setConnected(false);
    }

    /**
     * 没有session时登录; 已有session时先验证, session失效时服务器返回错误码, 由ErrorSolution重新登录
     */
    private void validateSession() {
        // An empty session id means there is no login yet.
        if (Machine.getSID().length() == 0) {
            send(new LoginAction());
        } else {
            send(new ValidateSessionAction());
        }
    }

    /**
     * 发送Action的消息, 请求消息的Action等待服务器的响应
     */
    private synchronized boolean send(Action action) {
        TspXmlObject xmlObj = action.getXmlToSend();
        // A null message means the action has nothing to send; onSendFailed is not called in this
        // case.
        if (xmlObj == null) {
            return false;
        }
        String cid = xmlObj.get(TspNode.CID);
        // When not connected, the action is told through onSendFailed and nothing is queued.
        if (connection == null || !connection.isConnected()) {
            Logger.w(tag, "not connected, can't send " + cid);
            action.onSendFailed();
            return false;
        }
        byte[] bytes;
        try {
            // Any encoding exception is logged and the action is dropped without onSendFailed.
            bytes = xmlObj.createBytesToSend();
        } catch (Exception e) {
            Logger.e(tag, "can't create message " + cid + ": " + e);
            return false;
        }
        if (bytes == null) {
            // CID without the REQ_/RES_ prefix: nothing to send
            return false;
        }
        // Only requests are queued, and they are queued before the bytes go out, so a fast
        // response cannot arrive before its waiter exists. Other message kinds are sent without a
        // waiter.
        if (xmlObj instanceof RequestObject) {
            synchronized (waitingActions) {
                // One FIFO queue per CID: if requests A and then B share a CID, the first response
                // with that CID goes to A and the second goes to B.
                LinkedList<Action> queue = waitingActions.get(cid);
                if (queue == null) {
                    queue = new LinkedList<Action>();
                    waitingActions.put(cid, queue);
                }
                queue.add(action);
            }
        }
        return connection.send(bytes, action);
    }

    /**
     * Removes and returns the oldest waiter for the CID, or null when there is none; emptied
     * queues stay in the map.
     */
    private Action pollWaitingAction(String cid) {
        synchronized (waitingActions) {
            LinkedList<Action> queue = waitingActions.get(cid);
            return queue != null ? queue.poll() : null;
        }
    }

    /**
     * 处理服务器发来的消息: 错误码交给ErrorSolution, 响应交给发出请求的Action, 其他消息由ActionFactory匹配
     */
    private void handleMessage(String appId, byte[] bytes) {
        // Bytes that cannot be decoded are dropped silently.
        TspXmlObject xmlObj = XmlObjectFactory.decode(bytes);
        if (xmlObj == null) {
            return;
        }
        xmlObj.setAppid(appId);
        int errCode = xmlObj.getErrorCode();
        // The error solution runs first, and the message is still handed on to an action
        // afterwards.
        if (errCode != ErrorCode.NULL) {
            ErrorSolutionFactory.createErrorSolution(errCode).act(xmlObj);
        }
        Action action = null;
        if (xmlObj instanceof ResponseObject) {
            // A response with no waiter, for example after a disconnect cleared the queues, falls
            // back to ActionFactory.
            action = pollWaitingAction(xmlObj.get(TspNode.CID));
        }
        if (action == null) {
            action = ActionFactory.matchAction(xmlObj);
        }
        action.onReceive(xmlObj);
    }

    @Override
    public void onReceived(final String appId, final byte[] bytes) {
        // Called on the socket's thread; posting keeps message handling and waiter polling on the
        // main thread, in arrival order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(appId, bytes);
            }
        });
    }

    @Override
    public void onConnectFailed() {
        Logger.e(tag, "connect failed");
        // Only flags the server as unavailable; no reconnect is started from here.
        App.setServerAvailable(false);
    }

    @Override
    public void onConnectStatusChanged(final Connection conn, final boolean isConnected) {
        // The check below runs on the main thread, where socket is assigned, so it compares
        // against the current socket.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (conn != socket) {
                    // 已被替换的连接
                    return;
                }
                App.setConnected(isConnected);
                // On connect, the server is marked reachable and the session is validated or a
                // login is sent. On disconnect, all waiters are dropped and the same connection is
                // asked to connect again.
                if (isConnected) {
                    App.setServerAvailable(true);
                    validateSession();
                } else {
                    synchronized (waitingActions) {
                        waitingActions.clear();
                    }
                    // The reconnect uses the same connection object around the same socket, so
                    // that socket's later callbacks still pass the check above.
                    connection.connect();
                }
            }
        });
    }

    @Override
    public void onSendFailed(byte[] bytes, Action action) {
        // The action may be null, in which case the failure is ignored.
        if (action != null) {
            action.onSendFailed();
        }
    }
}
