/*
 * Runs one screen that serves several flows: setting or resetting a security code, changing a
 * password, binding a phone number, and switching remote car control on or off. The flow is chosen
 * by the integer "type" extra of the starting Intent. onCreate uses dueType to show the rows that
 * flow needs and attaches a randomly chosen custom keyboard to the secret fields. The code button
 * requests an SMS code and starts a countdown, and the confirm button has dueOK send a "|"-joined
 * payload through CarStatusManager. requestType records which request is pending, so mListener can
 * interpret the XML reply; user feedback goes through SHandler messages.
 */
package com.zaldevex.navigator.phone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.remotecontrol.CarStatusManager;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.CarstatusParseHandler;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.remotecontrol.utils.MD5;
import com.zaldevex.navigator.phone.remotecontrol.utils.Requestinterface;
import com.zaldevex.navigator.phone.remotecontrol.utils.TimecountUtils;
import com.zaldevex.navigator.phone.utils.KeyboardBuilder;
import com.zaldevex.navigator.phone.utils.NumUtil;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * @Description 忘记密码
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener,
        Requestinterface {

    /**
     * Log tag passed to LogUtils and Log calls in this class.
     */
    private static final String TAG = "RemoteControl";
    /**
     * Sentinel held in requestType when no request is pending; mListener restores it after every
     * reply, including replies that throw while parsing.
     */
    private static final int DEFAULTVALUE = -1;
    /**
     * requestType marker for an SMS code request; mListener checks it to skip the success path and
     * to stop the countdown when the server rejects the code request.
     */
    private static final int GETCODE = 1001;
    private EditText phoneEdt, verifycodeEdt, safecodeEdt, newpwdEdt, newpwdAgainEdt;
    private TextView getCodeBtn, titleText;
    private Button confirmBtn;
    private KeyboardBuilder keyboardBuilder;
    private RelativeLayout msgcodeLayout, phonenumLayout, safecodeLayout, pwdLayout, pwdAgainLayout;
    /**
     * errormsg is overwritten with the server's message before a FAILED message is posted, and
     * SHandler reads it when it shows the toast; successmsg is shown for SUCCESS.
     */
    private String errormsg = "设置失败，请稍后重试!", successmsg = "设置成功!";
    /**
     * Set to GETCODE in onClick or to the flow type in dueOK, then read by mListener when the
     * reply arrives.
     */
    private int requestType = DEFAULTVALUE;
    /**
     * Read once from the "type" extra (default 0) and used by dueType, onClick and dueOK to pick
     * the flow.
     */
    private int intentType = 0;
    private ImageView pwdIconImg, safecodeIconImg;
    private CarStatusManager carStatusManager;
    /**
     * Recreated on every code-button tap; cancelled in onDestroy and when a code request fails.
     */
    private TimecountUtils timeCount;
    /**
     * resultcode keeps the result code of the last parsed reply; the value "0" is treated as
     * success.
     */
    private String resultcode,  safecode;

    /**
     * Views must be looked up before dueType runs, because dueType changes their visibility, hints
     * and filters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_layout);
        intentType = getIntent().getIntExtra("type", 0);
        titleText = (TextView) findViewById(R.id.title_text);
        phoneEdt = (EditText) findViewById(R.id.tel_number);
        verifycodeEdt = (EditText) findViewById(R.id.activatecode_edt);
        safecodeEdt = (EditText) findViewById(R.id.safecode_edt);
        newpwdEdt = (EditText) findViewById(R.id.pwd_edt);
        newpwdAgainEdt = (EditText) findViewById(R.id.pwd_edtagain);
        getCodeBtn = (TextView) findViewById(R.id.get_code);
        confirmBtn = (Button) findViewById(R.id.confirm);
        msgcodeLayout = (RelativeLayout) findViewById(R.id.code_layout);
        phonenumLayout = (RelativeLayout) findViewById(R.id.layout_phonenum);
        safecodeLayout = (RelativeLayout) findViewById(R.id.layout_safecode);
        pwdLayout = (RelativeLayout) findViewById(R.id.layout_pwd);
        pwdAgainLayout = (RelativeLayout) findViewById(R.id.layout_pwd_again);
        pwdIconImg = (ImageView) findViewById(R.id.icon_pwd);
        safecodeIconImg = (ImageView) findViewById(R.id.icon_safecode);

        getCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        dueType(intentType);
        // Keeps the system soft keyboard hidden, so the registered fields take input from the
        // custom KeyboardView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        KeyboardView keyboardViewCustom = (KeyboardView) findViewById(R.id.keyboardview);

        // Math.random() gives a value in [0,1), which becomes [0,3) after scaling; the cast gives
        // 0..2 and adding 1 gives 1..3. For example, 0.72 becomes 2.16, then 2, then 3, which
        // selects the third key layout. Each time the screen opens, one of three key layouts is
        // picked.
        int rand = (int) (Math.random() * 3) + 1;
        LogUtils.d(TAG, "rand=" + rand);
        switch (rand) {
            case 1:
                keyboardBuilder = new KeyboardBuilder(this,
                        keyboardViewCustom,
                        R.xml.keys_customer_layout_1
                );
                break;
            case 2:
                keyboardBuilder = new KeyboardBuilder(this,
                        keyboardViewCustom,
                        R.xml.keys_customer_layout_2
                );
                break;
            case 3:
            case 4:
                keyboardBuilder = new KeyboardBuilder(this,
                        keyboardViewCustom,
                        R.xml.keys_customer_layout_3
                );
                break;
        }
        // Only the security-code field and the two password fields are attached to the custom
        // keyboard; the phone and SMS-code fields are not registered.
        keyboardBuilder.registerEditText(safecodeEdt);
        keyboardBuilder.registerEditText(newpwdEdt);
        keyboardBuilder.registerEditText(newpwdAgainEdt);
        // Created last and given mListener, which receives the server's XML reply for both code
        // requests and modify requests.
        carStatusManager = new CarStatusManager(this, mListener);
    }

    /**
     * Back first closes the custom keyboard if it is showing; only when the keyboard is hidden
     * does Back close the screen.
     */
    @Override
    public void onBackPressed() {
        if (keyboardBuilder != null
                && keyboardBuilder.isCustomKeyboardVisible()) {
            LogUtils.d(TAG, "keyboardBuilder!=null");
            keyboardBuilder.hideCustomKeyboard();
        } else {
            ForgetPwdActivity.this.finish();
        }
    }

    /**
     * Shows or hides the five input rows and sets the title, hints, length filters and icons for
     * the chosen flow. An unmatched type leaves the layout as inflated. The field reuse here must
     * match dueOK, which compares and reads these same EditTexts.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @TargetApi(16)
    private void dueType(int type) {
        switch (type) {
            // For setting a code, newpwdEdt becomes the "enter code again" field, limited to 6
            // characters; dueOK compares it with safecodeEdt.
            case NumUtil.TYPE_SET_SECCODE:
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdAgainLayout.setVisibility(View.GONE);
                newpwdEdt.setHint(R.string.hint_set_code_again);
                newpwdEdt.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(6)
                });
                titleText.setText(R.string.setcode);
                safecodeIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd));
                pwdIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd_again));
                break;
            case NumUtil.TYPE_RESET_SECCODE:
                // reset pwd
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdAgainLayout.setVisibility(View.GONE);
                newpwdEdt.setHint(R.string.hint_set_code_again);
                titleText.setText(R.string.resetcode);
                newpwdEdt.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(6)
                });
                safecodeIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd));
                pwdIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd_again));
                break;
            // For a password change, safecodeEdt holds the old password (up to 50 characters), and
            // both new-password rows are shown so dueOK can compare them.
            case NumUtil.TYPE_MODIFY_PWD:
                // modify pwd
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdAgainLayout.setVisibility(View.VISIBLE);
                safecodeEdt.setHint(R.string.old_pwd);
                safecodeEdt.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(50)
                });
                titleText.setText(R.string.modify_pwd);
                safecodeIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_lock));
                pwdIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_lock));
                break;
            // This is the only flow, besides binding a phone number, that shows the phone row;
            // onClick uses that visibility to choose the code-request type.
            case NumUtil.TYPE_RESET_PWD:
                // modify default phone-number and reset pwd
                phonenumLayout.setVisibility(View.VISIBLE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdAgainLayout.setVisibility(View.GONE);
                titleText.setText(R.string.title_reset_pwd);
                break;
            // The phone field asks for the new number; no password rows are needed because dueOK
            // sends only phone, code and security code.
            case NumUtil.TYPE_MODIFY_PHONE_NUM:
                // bind install phone-number
                phonenumLayout.setVisibility(View.VISIBLE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                pwdAgainLayout.setVisibility(View.GONE);
                phoneEdt.setHint(R.string.new_phone_num);
                titleText.setText(R.string.bind_phone_num);
                safecodeIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd));
                break;
            case NumUtil.TYPE_AUTHORIZATION_ON:
                // confirm remote control on
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                pwdAgainLayout.setVisibility(View.GONE);
                titleText.setText(R.string.confirmcontrol_on);
                break;
            case NumUtil.TYPE_AUTHORIZATION_OFF:
                // confirm remote control off
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                pwdAgainLayout.setVisibility(View.GONE);
                titleText.setText(R.string.confirmcontrol_off);
                break;
            // For first-time setup, the second row repeats the code, as in the set flow, but no
            // 6-character filter is applied here.
            case NumUtil.TYPE_AUTHORIZATION_FIRST:
                // set safe code on first login
                phonenumLayout.setVisibility(View.GONE);
                msgcodeLayout.setVisibility(View.VISIBLE);
                safecodeLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);
                newpwdEdt.setVisibility(View.VISIBLE);
                pwdAgainLayout.setVisibility(View.GONE);
                newpwdEdt.setHint(R.string.hint_set_code_again);
                titleText.setText(R.string.setcode);
                pwdIconImg.setImageDrawable(getResources().getDrawable(R.drawable.draw_pwd_again));
                break;
        }
    }

    /**
     * Stops the countdown started by the code button; timeCount stays null if no code was ever
     * requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                //获取验证码
                requestType = GETCODE;
                // Runs for 60010 ms with 1000 ms ticks, which gives about sixty one-second updates
                // on getCodeBtn.
                timeCount = new TimecountUtils(getApplicationContext(), 60000 + 10, 1000, getCodeBtn);
                timeCount.start();
                // There are three code-request kinds. The phone-binding flow sends the typed
                // number with HAS_PHONE_DEFAULT. Any other flow that shows the phone row (the
                // password-reset flow) uses HAS_PHONE_MODIFY. All remaining flows use NO_PHONE,
                // and the text of the hidden phone field is still passed.
                if (intentType == NumUtil.TYPE_MODIFY_PHONE_NUM) {
                    carStatusManager.getActivateCodeFromTSP(
                            phoneEdt.getText().toString().trim(),
                            NumUtil.TYPE_MSGCODE_HAS_PHONE_DEFAULT);
                } else if (phonenumLayout.getVisibility() == View.VISIBLE) {
                    carStatusManager.getActivateCodeFromTSP(
                            phoneEdt.getText().toString().trim(),
                            NumUtil.TYPE_MSGCODE_HAS_PHONE_MODIFY);
                } else {
                    carStatusManager.getActivateCodeFromTSP(
                            phoneEdt.getText().toString().trim(),
                            NumUtil.TYPE_MSGCODE_NO_PHONE);
                }
                break;
            case R.id.confirm:
                dueOK(intentType);
                break;
        }

    }

    /**
     * Validates the input where the flow needs it, then joins the fields with "|" in a fixed order
     * per flow and sends them with modifyRequest. requestType is set to the flow type before
     * validation, even when a mismatch toast stops the request.
     */
    private void dueOK(int type) {
        StringBuilder sb = new StringBuilder();
        requestType = type;
        switch (type) {
            case NumUtil.TYPE_SET_SECCODE:
            case NumUtil.TYPE_RESET_SECCODE:
                //1.设置密码|重置密码
                if (!safecodeEdt.getText().toString().trim().equals(
                        newpwdEdt.getText().toString().trim())) {
                    myToast(R.string.error_input_samecode);
                } else {
                    sb.append(verifycodeEdt.getText().toString().trim())
                            .append("|")
                            .append(safecodeEdt.getText().toString().trim());
                    carStatusManager.modifyRequest(sb.toString(), type);
                }
                break;
            // Both new-password fields must match; the payload is SMS code, old password and new
            // password, in that order.
            case NumUtil.TYPE_MODIFY_PWD// 2.修改密碼
            :
                if (!newpwdEdt.getText().toString().trim().equals(
                        newpwdAgainEdt.getText().toString().trim())) {
                    myToast(R.string.error_input_pwd);
                } else {
                    sb.append(verifycodeEdt.getText().toString().trim())
                            .append("|")
                            .append(safecodeEdt.getText().toString().trim())
                            .append("|")
                            .append(newpwdEdt.getText().toString().trim());
                    carStatusManager.modifyRequest(sb.toString(), type);
                }
                break;
            // The payload has four fields: phone, SMS code, security code and new password. No
            // match check is done.
            case NumUtil.TYPE_RESET_PWD// 修改绑定手机号
            :
                sb.append(phoneEdt.getText().toString().trim())
                        .append("|")
                        .append(verifycodeEdt.getText().toString().trim())
                        .append("|")
                        .append(safecodeEdt.getText().toString().trim())
                        .append("|")
                        .append(newpwdEdt.getText().toString().trim());
                carStatusManager.modifyRequest(sb.toString(), type);
                break;
            // The payload is the new phone, the SMS code and the security code; mListener stores
            // the phone under "mobile" on success.
            case NumUtil.TYPE_MODIFY_PHONE_NUM// 绑定安装手机号
            :
                sb.append(phoneEdt.getText().toString().trim())
                        .append("|")
                        .append(verifycodeEdt.getText().toString().trim())
                        .append("|")
                        .append(safecodeEdt.getText().toString().trim());
                carStatusManager.modifyRequest(sb.toString(), type);
                break;

            // A trailing 1 asks the server to enable control; the "off" case below sends 0 in the
            // same position.
            case NumUtil.TYPE_AUTHORIZATION_ON// 授权车控开
            :
                sb.append(verifycodeEdt.getText().toString().trim())
                        .append("|")
                        .append(safecodeEdt.getText().toString().trim())
                        .append("|")
                        .append(1);
                carStatusManager.modifyRequest(sb.toString(), type);
                break;

            case NumUtil.TYPE_AUTHORIZATION_OFF// 解除车控
            :
                sb.append(verifycodeEdt.getText().toString().trim())
                        .append("|")
                        .append(safecodeEdt.getText().toString().trim())
                        .append("|")
                        .append(0);
                carStatusManager.modifyRequest(sb.toString(), type);
                break;

            // As in the set flow, both entries must match before the SMS code and security code
            // are sent.
            case NumUtil.TYPE_AUTHORIZATION_FIRST:
                if (!safecodeEdt.getText().toString().trim().equals(
                        newpwdEdt.getText().toString().trim())) {
                    myToast(R.string.error_input_samecode);
                } else {
                    sb.append(verifycodeEdt.getText().toString().trim())
                            .append("|")
                            .append(safecodeEdt.getText().toString().trim());
                    carStatusManager.modifyRequest(sb.toString(), type);
                }
                break;
        }
    }

    /**
     * Looks up the string resource and shows it as a long toast.
     */
    private void myToast(int msg) {
        Toast toast = Toast.makeText(this, getString(msg)
                , Toast.LENGTH_LONG
        );
        toast.show();
    }

    /**
     * Left empty; replies are handled in mListener.
     */
    @Override
    public void success() {
    }

    /**
     * Shows the network-failure toast through sHandler rather than directly.
     */
    @Override
    public void failed() {
        Log.d("RemoteControl", "onfailed!");
        if (sHandler != null) {
            sHandler.sendEmptyMessage(NumUtil.FAILED_NETWORK);
        }
    }

    /**
     * Built while the activity is being constructed, so it is bound to the Looper of that thread.
     */
    private SHandler sHandler = new SHandler(this);

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep the
     * screen alive; messages that arrive after the activity is collected are dropped.
     */
    private static class SHandler extends Handler {
        //使用弱引用避免Handler泄露
        WeakReference<ForgetPwdActivity> activityRef = null;

        public SHandler(ForgetPwdActivity activity) {
            activityRef = new WeakReference<ForgetPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ForgetPwdActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case NumUtil.SUCCESS:
                        Toast.makeText(activity,
                                        activity.successmsg,
                                        Toast.LENGTH_LONG
                        ).show();
                        break;
                    case NumUtil.FAILED:
                        Toast.makeText(activity,
                                        activity.errormsg,
                                        Toast.LENGTH_LONG
                        ).show();
                        break;
                    case NumUtil.FAILED_NETWORK:
                        Toast.makeText(activity, "网络获取失败,请稍后重试！",
                                Toast.LENGTH_LONG).show();
                        break;
                    case NumUtil.FAILED_NETWORK_DISABLED:
                        Toast.makeText(activity, "网络未连接,请稍后重试！",
                                Toast.LENGTH_LONG).show();
                        break;
                    case NumUtil.SUCCESS_SENDCODE:
                        Toast.makeText(activity, "获取验证码请求已发送，请稍后查询短信息！",
                                Toast.LENGTH_LONG).show();
                        break;
                    // Restores the code button after the countdown was cancelled, so the user can
                    // request another code.
                    case NumUtil.CANCEL_TIME_COUNT:
                        activity.getCodeBtn.setText("重新获取验证码");
                        activity.getCodeBtn.setEnabled(true);
                        activity.getCodeBtn.setClickable(true);
                        break;
                    // The session is no longer valid. LoginActivity is started in a new task and
                    // this screen is closed.
                    case NumUtil.SESSIONKEY_FAILED://强制退出
                        Toast.makeText(activity, activity.getResources().getString(R.string.force_quit),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * Parses each XML reply with CarstatusParseHandler and acts on its result code. If the reply
     * has no result code, the equals call throws, and the catch block reports a network failure.
     */
    private CarStatusManager.ICarStatusChangeListener mListener
            = new CarStatusManager.ICarStatusChangeListener() {
        @Override
        public void onCarStatus(String xml) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            CarstatusParseHandler handler = new CarstatusParseHandler();
            try {
                // The reply is encoded as UTF-8 bytes so the SAX parser reads it from a byte
                // stream.
                byte[] sByte = xml.getBytes("utf-8");
                ByteArrayInputStream sByteArrayInputStream = new ByteArrayInputStream(
                        sByte);
                SAXParser parser = factory.newSAXParser();
                parser.parse(sByteArrayInputStream, handler);
                resultcode = handler.resultcode;
                if (!resultcode.equals("0")) {
                    LogUtils.d(TAG, "errormsg!");
                    // Result "8008" clears "login_status" to 0 and forces a logout; any other
                    // nonzero code shows the server's message.
                    if (resultcode.equals("8008")) {
                        SharedPreferencesMgr.saveIntValue(
                                ForgetPwdActivity.this,
                                "login_status", 0
                        );
                        sHandler.sendEmptyMessage(NumUtil.SESSIONKEY_FAILED);
                    } else {
                        errormsg = handler.errormsg;
                        sHandler.sendEmptyMessage(NumUtil.FAILED);
                        // timeCount is not null here, because onClick creates it before sending
                        // the code request; it is stopped and the button is re-enabled.
                        if (requestType == GETCODE) {
                            timeCount.cancel();
                            timeCount.cancelCount();
                            if (sHandler != null) {
                                sHandler.sendEmptyMessage(NumUtil.CANCEL_TIME_COUNT);
                            }
                        }
                    }
                    LogUtils.d(TAG, "failed!requestType=" + requestType);
                } else {
                    LogUtils.d(TAG, "success!requestType=" + requestType);
                    // A successful code request only resets requestType, and the countdown keeps
                    // running. Every other flow shows success and closes the screen.
                    if (requestType != GETCODE) {
                        sHandler.sendEmptyMessage(NumUtil.SUCCESS);
                        // After a reset or first-time setup, the stored "rider_id" is copied into
                        // "first_install", and the MD5.convert32 value of the entered code is
                        // saved under "secupass_set".
                        if (requestType == NumUtil.TYPE_RESET_SECCODE || requestType == NumUtil.TYPE_AUTHORIZATION_FIRST) {
                            String riderId = SharedPreferencesMgr.getStringValue(
                                    getApplicationContext(),
                                    "rider_id", "");
                            SharedPreferencesMgr.saveStringValue(
                                    getApplicationContext(),
                                    "first_install", riderId);
                            SharedPreferencesMgr.saveStringValue(
                                    getApplicationContext(),
                                    "secupass_set",
                                    MD5.convert32(safecodeEdt.getText().toString().trim()));
                        } else if (requestType == NumUtil.TYPE_MODIFY_PHONE_NUM) {
                            SharedPreferencesMgr.saveStringValue(ForgetPwdActivity.this, "mobile", phoneEdt.getText().toString().trim());
                        }
                        // Authorization changes update the static MainActivity2nd.authorityStatus
                        // and are then announced by sendAuthorizationState. First-time setup also
                        // counts as enabling control.
                        if (requestType == NumUtil.TYPE_AUTHORIZATION_OFF) {// 解除车控
                            MainActivity2nd.authorityStatus = 0;
                            sendAuthorizationState(0);
                            LogUtils.d(TAG, "status="
                                    + MainActivity2nd.authorityStatus);
                        } else if (requestType == NumUtil.TYPE_AUTHORIZATION_ON || requestType == NumUtil.TYPE_AUTHORIZATION_FIRST) {// 授权
                            MainActivity2nd.authorityStatus = 1;
                            sendAuthorizationState(1);
                            LogUtils.d(TAG, "status="
                                    + MainActivity2nd.authorityStatus);
                        }
                        ForgetPwdActivity.this.finish();
                    }
                }
                // Clears the pending request so a late or repeated reply is not treated as the
                // same request.
                requestType = DEFAULTVALUE;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a parse failure, clears the pending request, shows a
                // network-failure toast and re-enables the code button.
                requestType = DEFAULTVALUE;
                if (sHandler != null) {
                    sHandler.sendEmptyMessage(NumUtil.FAILED_NETWORK);
                    sHandler.sendEmptyMessage(NumUtil.CANCEL_TIME_COUNT);
                }
            }
        }
    };

    /**
     * 发送授权车控状态广播 车控开关状态通知 0=车控关闭 1=车控开启
     */
    private void sendAuthorizationState(int status) {
        // The status is stored under "athority_state". The broadcast Intent carries no extras, so
        // the value reaches other components only through this preference.
        SharedPreferencesMgr.saveIntValue(getApplicationContext(),
                "athority_state", status);
        Intent ifscarstatusreturn = new Intent(
                "com.intent.carstatus.rrturn");
        sendBroadcast(ifscarstatusreturn);
    }
}
