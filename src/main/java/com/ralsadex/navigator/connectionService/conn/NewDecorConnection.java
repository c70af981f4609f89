/*
 * Wraps another Connection and runs its connect and send calls on a dedicated thread with its own
 * Looper, so callers only post messages and never block. The constructor starts the thread. run()
 * creates the handler, calls the subclass hook onCreate and then sets inited, which waitToInit
 * polls for. Pending sends are tracked in a list until the worker handles them. destroy() marks
 * the wrapper dead and posts the teardown onto the same thread, so the teardown runs after any
 * messages already queued.
 */
package com.ralsadex.navigator.connectionService.conn;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.navigator.androidlib.data.Tuple;
import com.ralsadex.navigator.androidlib.os.WeakReferenceHandler;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.service.UpdateParamService;
import com.ralsadex.navigator.connectionService.system.BasicParamUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewDecorConnection extends Thread implements Connection {
    private static final String tag = "NewDecorConnection";

    static final int WHAT_CONNECT = 1001;
    static final int WHAT_SEND = 3003;

    /**
     * Holds sends that were queued but not yet handled, so the teardown can report each one still
     * pending through onSendFailed.
     */
    private CopyOnWriteArrayList<Tuple.TupleOfTwo<byte[], Action>> msgs = new CopyOnWriteArrayList<>();
    private Connection conn;
    /**
     * Set to false by destroy(); send() returns this value.
     */
    private AtomicBoolean alive = new AtomicBoolean(true);
    private DecorHandler subThreadHandler;
    /**
     * Volatile because it is written on the worker thread and polled by waitToInit on the caller's
     * thread.
     */
    private volatile boolean inited;

    /**
     * The thread starts here, so subThreadHandler stays null until run() assigns it; callers
     * should wait with waitToInit before calling connect or destroy.
     */
    public NewDecorConnection(Connection real) {
        this.conn = real;
        start();
    }

    @Override
    public void run() {
        // The Looper must be prepared before DecorHandler is built, so the handler binds to this
        // thread and not to the caller's thread.
        Looper.prepare();
        subThreadHandler = new DecorHandler(NewDecorConnection.this);
        this.onCreate();
        // inited is set only after onCreate returns, so waitToInit also waits for the subclass
        // setup.
        inited = true;
        Looper.loop();
    }

    protected abstract void onCreate();

    /**
     * Busy-waits in 50 ms steps until run() has finished its setup; an interrupt is logged and the
     * loop keeps waiting.
     */
    public NewDecorConnection waitToInit() {
        while (!inited) {
            Logger.d(tag, "inited: " + inited);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.i(tag, "inited: " + true);
        return this;
    }

    @Override
    public void destroy() {
        alive.set(false);
        // Posted instead of run inline, so the real connection is only touched from the worker
        // thread.
        subThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                doDestroy();
            }
        });

    }

    /**
     * Destroys the real connection first, then drops queued work and stops the Looper, which ends
     * run(). Nulling both fields makes a second call do nothing.
     */
    private void doDestroy() {
        try {
            if (conn != null) {
                conn.destroy();
                conn = null;
            }

            if (subThreadHandler != null) {
                clearMessages();
                subThreadHandler.getLooper().quit();
                subThreadHandler = null;
            }
        } catch (Exception ignore) {
        }
    }

    private void clearMessages() {
        // Passing null removes every pending message and callback; sends still listed in msgs are
        // then reported as failed.
        subThreadHandler.removeCallbacksAndMessages(null);
        if (msgs != null && msgs.size() > 0) {
            for (Tuple.TupleOfTwo<byte[], Action> msg : msgs) {
                if (msg.second != null)
                    msg.second.onSendFailed();
            }
            msgs.clear();
        }
    }

    @Override
    public void connect() {
        // Any pending connect request is removed first, so repeated calls collapse into a single
        // doConnect on the worker.
        if (!conn.isConnected()) {
            subThreadHandler.removeMessages(WHAT_CONNECT);
            subThreadHandler.obtainMessage(WHAT_CONNECT).sendToTarget();
        }
    }

    private void doConnect() {
        Logger.d(tag, "ready to connect");
        // A state of -1 or FLAG_ALL lets the real connection connect. The value 0x0f starts
        // UpdateParamService with ACTION_UPDATE_PARAMS instead of connecting. Any other value only
        // logs.
        int settingState = BasicParamUtil.getBasicSettingState();
        switch (settingState) {
            case -1:
            case BasicParamUtil.FLAG_ALL:
                conn.connect();
                break;
            case 0x0f:
                App.getContext().startService(new Intent(App.getContext(), UpdateParamService.class).setAction(UpdateParamService.ACTION_UPDATE_PARAMS));
                break;
            default:
                Logger.d(tag, "lack of settings,won't connect");
                break;
        }
    }

    @Override
    public boolean isConnected() {
        return conn.isConnected();
    }

    @Override
    public boolean send(byte[] buffer, Action onSendResultListener) {
        // The result is the alive flag read before queuing, not whether the bytes were written.
        boolean result = alive.get();
        try {
            Tuple.TupleOfTwo<byte[], Action> msg = new Tuple.TupleOfTwo<>(buffer, onSendResultListener);
            msgs.add(msg);
            subThreadHandler.obtainMessage(WHAT_SEND, msg).sendToTarget();

        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * The real send's return value is not used; the message leaves the pending list once the
     * attempt has run.
     */
    private void doSend(Tuple.TupleOfTwo<byte[], Action> msg) {
        conn.send(msg.first, msg.second);
        msgs.remove(msg);

    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("finalize");
    }

    /**
     * Sends each message to the method of the same name on the referenced wrapper; other message
     * codes are ignored.
     */
    private static class DecorHandler extends WeakReferenceHandler<NewDecorConnection> {

        public DecorHandler(NewDecorConnection ref) {
            super(ref);
        }

        @Override
        protected void handleMessage(NewDecorConnection ref, Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT:
                    ref.doConnect();
                    break;
                case WHAT_SEND:
                    ref.doSend((Tuple.TupleOfTwo<byte[], Action>) msg.obj);
                    break;
            }
        }
    }
}
