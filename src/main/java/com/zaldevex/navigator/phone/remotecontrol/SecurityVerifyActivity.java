/*
 * Screen where the user gets an SMS code and types a new security code twice, to set or reset it
 * depending on the "type" intent extra. The get-code button starts a TimecountUtils on that button
 * and requests a code, while confirm checks the fields and sends "msgcode|safecode" with codetype
 * through CarStatusManager. Each reply arrives in mListener on the task's worker thread, is parsed
 * as XML by CarstatusParseHandler, and becomes a message for sHandler, which shows toasts on the
 * main thread or opens LoginActivity on result 8008. requestType records whether the pending reply
 * belongs to a get-code request and is reset after each reply. A receiver closes the screen on a
 * logout broadcast.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.LoginActivity;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.CarstatusParseHandler;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.remotecontrol.utils.MD5;
import com.zaldevex.navigator.phone.remotecontrol.utils.Requestinterface;
import com.zaldevex.navigator.phone.remotecontrol.utils.TimecountUtils;
import com.zaldevex.navigator.phone.utils.NumUtil;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import javax.xml.parsers.SAXParserFactory;

public class SecurityVerifyActivity extends Activity
        implements View.OnClickListener, Requestinterface {
    private static final String TAG = "RemoteControl";
    private CarStatusManager carStatusManager;
    private String resultcode;
    private String errormsg = "设置失败，请稍后重试!";
    /**
     * Message codes for sHandler; SUCCESS_SENDCODE and FAILED_NETWORK_DISABLED are handled there
     * but not sent in this class.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int FAILED_NETWORK = 2;
    private static final int FAILED_NETWORK_DISABLED = 3;
    private static final int SUCCESS_SENDCODE = 4;
    /**
     * GETCODE has the same value as FAILED but is only compared with requestType and is never sent
     * as a message.
     */
    private static final int GETCODE = 1;
    private static final int DEFAULTVALUE = -1;
    private String successmsg = "安全码设置成功!";
    public static final String SETCODE = "setcode";
    public static final String RESETCODE = "resetcode";
    private String codetype = RESETCODE;

    private Button confirmBtn;
    private String safecode;
    private String safecodeAgain;
    private String mobile;
    private String msgcode;

    private String titleTxt;// set security code, or reset security code
    private TextView titleText;
    private EditText mActivateCodeEdt;
    private EditText mSecurityEdt;
    private EditText mSecurityAgainEdt;
    private EditText mMobileEdt;
    private Button getCodeBtn;
    private TimecountUtils timeCount;
    private int requestType = DEFAULTVALUE;

    private LogoutReceiver receiver;

    private CarStatusManager.ICarStatusChangeListener mListener = new CarStatusManager.ICarStatusChangeListener() {

        @Override
        public void onCarStatus(String status) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            CarstatusParseHandler handler = new CarstatusParseHandler();
            // Any parse or read failure lands in the catch below, which reports it as a network
            // failure (an empty reply is what a failed request gives).
            try {
                byte[] contentbyte = status.getBytes("utf-8");
                ByteArrayInputStream contentArray = new ByteArrayInputStream(contentbyte);
                factory.newSAXParser().parse(contentArray, handler);
                resultcode = handler.resultcode;
                // "0" means success. A null resultcode throws here and is handled by the catch.
                if (!resultcode.equals("0")) {
                    LogUtils.d(TAG, "errormsg!");
                    // Result 8008 marks the login as lost by saving login_status 0, then asks
                    // sHandler to show the force-quit toast and open the login screen.
                    if(resultcode.equals("8008")){
                        // -- change the status --/
                        SharedPreferencesMgr.saveIntValue(getApplicationContext(), "login_status", 0);

                        sHandler.sendEmptyMessage(NumUtil.SESSIONKEY_FAILED);
                    } else {
                        // The server's own error text replaces the default message before the
                        // FAILED toast shows it.
                        errormsg=handler.errormsg;
                        sHandler.sendEmptyMessage(FAILED);
                        if (requestType == GETCODE) {// get code error, will remove the counter util
                            timeCount.cancel();
                            timeCount.cancelCount();
                        }
                    }
                } else {
                    LogUtils.d(TAG, "success!");
                    // A successful get-code reply shows nothing and keeps the screen open. Only a
                    // set or reset success shows the toast, copies rider_id into first_install,
                    // stores MD5.convert32 of the entered code under secupass_set, and closes the
                    // screen.
                    if (requestType != GETCODE) {
                        sHandler.sendEmptyMessage(SUCCESS);//getcode reuest won't send success msg
                        //first_install
                        String frid = SharedPreferencesMgr.getStringValue(getApplicationContext(), "rider_id", "");
                        SharedPreferencesMgr.saveStringValue(getApplicationContext(), "first_install", frid);
                        //secupass_set
                        SharedPreferencesMgr.saveStringValue(getApplicationContext(), "secupass_set",MD5.convert32(safecode));

                        finish();
                    }
                }
                // Clearing the flag means the next reply is treated as a set or reset result
                // unless get-code is tapped again.
                requestType = DEFAULTVALUE;
            } catch (Exception e) {
                e.printStackTrace();
                failed();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_verify_layout);
        // Only SETCODE selects the set title and message; any other value is handled as a reset.
        codetype = getIntent().getStringExtra("type");
        if (codetype.equals(SETCODE)) {
            titleTxt = getResources().getString(R.string.setcode);
            successmsg = "安全码设置成功!";
        } else {// RESETCODE
            titleTxt = getResources().getString(R.string.resetcode);
            successmsg = "安全码重置成功!";
        }

        initView();
        registerLogoutReceiver();
    }

    private void initView() {
        mActivateCodeEdt = (EditText) findViewById(R.id.activatecode_edt);
        mSecurityEdt = (EditText) findViewById(R.id.safecode_edt);
        mSecurityAgainEdt = (EditText) findViewById(R.id.safecode_agin_edt);
        getCodeBtn = (Button) findViewById(R.id.get_code);
        titleText = (TextView) findViewById(R.id.title_text);
        confirmBtn = (Button) findViewById(R.id.confirm);
        titleText.setText(titleTxt);

        getCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Created after mListener is initialised, so every reply from this manager reaches that
        // listener.
        carStatusManager = new CarStatusManager(this, mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.get_code:// 获取验证码
                requestType = GETCODE;
                // Each tap creates a new counter for the button, with 60010 ms in total and a 1000
                // ms step.
                timeCount = new TimecountUtils(getApplicationContext(), 60 * 1000 + 10, 1000, getCodeBtn);
                timeCount.start();
                // An empty first value and "no_phone" are passed, so the request takes the
                // two-parameter URL builder.
                carStatusManager.getActivateCodeFromTSP("", "no_phone");
                break;

            case R.id.confirm:
                msgcode = mActivateCodeEdt.getText().toString().trim();
                safecode = mSecurityEdt.getText().toString().trim();
                safecodeAgain = mSecurityAgainEdt.getText().toString().trim();

                // The fields are trimmed first, so input made only of spaces counts as empty.
                if (msgcode.equals("") || safecode.equals("") || safecodeAgain.equals("")) {
                    myToast(R.string.error_input_intent);
                    break;
                }

                if (!safecode.equals(safecodeAgain)) {
                    myToast(R.string.error_input_samecode);
                    break;
                }

                // For example "482913|6677" is sent as is. Neither field may contain '|', or
                // SetSecurityCodeTask gets more than two parts and sends nothing.
                String temp = msgcode + "|" + safecode;
                carStatusManager.setSecurityCodeFromTSP(temp, codetype);

                break;
            default:
                break;
        }
    }

    private void myToast(int stringId) {
        Toast toast = Toast.makeText(this, getString(stringId), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void success() {

    }

    @Override
    public void failed() {
        sHandler.sendEmptyMessage(FAILED_NETWORK);
        requestType = DEFAULTVALUE;
        // No countdown exists until the get-code button has been tapped.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount.cancelCount();
        }
    }

    private void registerLogoutReceiver() {
        // The null check keeps a second call from registering another receiver.
        if (receiver == null) {
            receiver = new LogoutReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TCL_LOGOUT");
            filter.addAction("android.intent.action.TCL_FORCE_QUIT");
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterLogoutReceiver() {
        // The exception from unregistering is swallowed, so closing the screen never fails on this
        // step.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                // Suppress exception
            }
        }
    }

    /**
     * Both actions are registered, but onReceive closes the screen only for the logout action.
     */
    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.intent.action.TCL_LOGOUT".equals(action)) {
                SecurityVerifyActivity.this.finish();
            }
        }
    }

    private SHandler sHandler = new SHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * a message that arrives after collection is dropped.
     */
    private static class SHandler extends Handler {
        WeakReference<SecurityVerifyActivity> activityRef = null;

        public SHandler(SecurityVerifyActivity activity) {
            activityRef = new WeakReference<SecurityVerifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // sHandler is created when the activity is constructed, so handleMessage runs on the
            // main thread and can show toasts.
            SecurityVerifyActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case SUCCESS:
                        LogUtils.d(TAG, "success!!!!");
                        Toast.makeText(activity, activity.successmsg, Toast.LENGTH_LONG).show();
                        break;
                    case SUCCESS_SENDCODE:
                        Toast.makeText(activity, "获取验证码请求已发送，请稍后查询短信息！", Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(activity, activity.errormsg, Toast.LENGTH_LONG).show();
                        break;
                    case FAILED_NETWORK:
                        Toast.makeText(activity, "网络获取失败,请稍后重试！", Toast.LENGTH_LONG).show();
                        break;
                    case FAILED_NETWORK_DISABLED:
                        Toast.makeText(activity, "网络未连接,请稍后重试！", Toast.LENGTH_LONG).show();
                        break;
                    case NumUtil.SESSIONKEY_FAILED:
                        Toast.makeText(activity, activity.getResources().getString(R.string.force_quit), Toast.LENGTH_LONG).show();
                        // -- back to login page --/
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK is set on the intent that opens the login screen; this screen
                        // itself is not finished here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
