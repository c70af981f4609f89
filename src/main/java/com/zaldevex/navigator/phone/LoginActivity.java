/*
 * Shows the login form, sends the entered ID and password to the server, and on a good reply
 * stores the session and opens the main screen. onCreate first checks the stored login status and,
 * when a login already succeeded, skips the form by opening the lock screen or the main screen and
 * finishing. login() checks the fields and issues an HTTP GET whose reply comes back through
 * onSuccess or onError. onSuccess parses the XML, broadcasts the credentials within this package,
 * persists them through saveLoginParams and finishes. The isTokenRequest flag records which of the
 * two requests, login or device token, a reply belongs to, since both share the same callbacks.
 */
package com.zaldevex.navigator.phone;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.http.HttpClient;
import com.zaldevex.navigator.phone.http.IHttpResponse;
import com.zaldevex.navigator.phone.http.ServerParams;
import com.zaldevex.navigator.phone.http.response.LoginResponse;
import com.zaldevex.navigator.phone.lockline.LoginLockActivity;
import com.zaldevex.navigator.phone.lockline.util.LockUtil;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.utils.MD5;
import com.zaldevex.navigator.phone.utils.NumUtil;
import com.zaldevex.navigator.phone.utils.TCLPhoneConfigMainActivity;
import com.zaldevex.navigator.phone.utils.XmlParserUtil;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

public class LoginActivity extends BaseActivity implements IHttpResponse{
	
	private ImageView returnImg;
	private TextView titleTxt;
	private TextView forgetTxt;
	private EditText userEdit;
	private EditText pwdEdit;
	private Button loginBtn;
	private CheckBox chkbox;
	private CheckBox eyebox;
	private String loginId;
	private String pwd;
	private String frid;
	private String mobile;
	private String sn;
	private String sessionKey;
	private String gealboxtype;
	private String devicetoken;
	private TextView settings;
	/**
	 * True while the last request sent was the device-token request; login() resets it so
	 * onSuccess can tell which request its reply answers.
	 */
	private boolean isTokenRequest=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Runs before the views are built; if it finishes the activity, initView and initData
		// still run on the inflated layout, but the form is never shown.
		isLogin();
		initView();
		initData();
	}
	
	/**
	 * Reads the login_status that saveLoginParams sets to 1 after a good login. With 1 the user
	 * goes straight on, through the password lock first when it is on, and this activity closes.
	 */
	private void isLogin(){
		if(SharedPreferencesMgr.getIntValue(this, "login_status", 0) == 1){
			// 如果密码锁开启，则先启动密码锁
			if(LockUtil.getPwdStatus(getApplicationContext())){
				StartLockActivity("login");
			}else{
				startActivity(this, MainActivity2nd.class);
			}
			
			finish();
		}
	}
	
	/**
	 * Opens the lock screen with the given type extra; isLogin passes "login".
	 */
	public void StartLockActivity(String type) {
		Intent myIntent = new Intent();
		myIntent.setClass(this, LoginLockActivity.class);
		myIntent.putExtra("type", type);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}

	@Override
	public void initView() {
		returnImg = (ImageView)findViewById(R.id.btn_left);
		returnImg.setVisibility(View.INVISIBLE);
		titleTxt = (TextView)findViewById(R.id.txt_title);
		titleTxt.setText(R.string.login);
		forgetTxt = (TextView)findViewById(R.id.forgetpwd);
		forgetTxt.setOnClickListener(this);
		userEdit = (EditText)findViewById(R.id.user);
		pwdEdit = (EditText)findViewById(R.id.pwd);
		loginBtn = (Button)findViewById(R.id.login);
		loginBtn.setOnClickListener(this);
		chkbox = (CheckBox)findViewById(R.id.chkbox);
		chkbox.setOnCheckedChangeListener(onCheckedListener);
		eyebox = (CheckBox)findViewById(R.id.eyechk);
		eyebox.setOnCheckedChangeListener(onCheckedListener);
		settings = (TextView)findViewById(R.id.settings);
		// A long press opens the configuration screen through onLongClickListener.
		settings.setOnLongClickListener(onLongClickListener);
		settings.setOnClickListener(this);
		// loadingBar is inherited; showLoadingBar shows it while a request is out and hides it in
		// both callbacks.
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	@Override
	protected void initData() {
		// Pre-fills the user field with the ID saved by the last successful login; the field stays
		// empty when none is stored.
		String userId = SharedPreferencesMgr.getStringValue(this, "login_id", "");
		LogUtils.e("djj", "userId="+userId);
		userEdit.setText(userId);
	}

	@Override
	public void handleOnClick(View view) {
		switch(view.getId()){
		case R.id.forgetpwd:
			Intent myIntent = new Intent();
			myIntent.setClass(this, ForgetPwdActivity.class);
			// Passes the reset-password type so the opened screen can tell which flow started it.
			myIntent.putExtra("type", NumUtil.TYPE_RESET_PWD);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			break;
		case R.id.login:
			login();
			break;
		}
	}
	
	public void login(){
		// Marks the coming reply as a login reply before anything is sent.
		isTokenRequest=false;
		// Both inputs are trimmed, so a password of only spaces counts as empty and surrounding
		// spaces are never sent.
		loginId = userEdit.getText().toString().trim();
		pwd = pwdEdit.getText().toString().trim();
		if(loginId.equals("")){
			Toast.makeText(this, getString(R.string.usernull), Toast.LENGTH_SHORT).show();
			return;
		}
		if(pwd.equals("")){
			Toast.makeText(this, getString(R.string.passwordnull), Toast.LENGTH_SHORT).show();
			return;
		}
		// The bar stays up until onSuccess or onError hides it.
		showLoadingBar(true);
		HttpClient client = new HttpClient();
		client.setResponseListener(this);
		// ServerParams builds the GET URL from the ID and password; the reply arrives through the
		// IHttpResponse callbacks below.
		String url = ServerParams.getLoginAddr(loginId,pwd);
		client.doGet(url);
	}
	/**
	 * Sends the device-token request for the current loginId; its reply comes through the same
	 * onSuccess as a login reply, which is why the flag is set first.
	 */
	private void setDeviceToken(){
		isTokenRequest=true;
		System.out.println("set devicetoken ");
		HttpClient client = new HttpClient();
		client.setResponseListener(this);
		String url = ServerParams.getSetDeviceTokenAddr(loginId);
		client.doGet(url);
	}
	
	/**
	 * One listener serves both check boxes, told apart by view ID.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.eyechk:
				eyebox.setChecked(isChecked);
				if(isChecked){
					// Checked shows the password as plain text; unchecked masks it again.
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
			case R.id.chkbox:
				// Only stores the remember flag as 1 or 0 under save_pwd; this class never reads
				// it back.
				isRememberPwd(isChecked);
				break;
			}
		}

		
	};
	
	private void isRememberPwd(boolean isRemember){
		if(isRemember){
			SharedPreferencesMgr.saveIntValue(this, "save_pwd", 1);
		}else{
			SharedPreferencesMgr.saveIntValue(this, "save_pwd", 0);
		}
	}
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			startActivity(LoginActivity.this, TCLPhoneConfigMainActivity.class);
			// Returning true consumes the long press, so the plain click listener on the same view
			// does not also fire.
			return true;
		}
	};

	/**
	 * Writes the login results to the app's preferences and the SN, rider ID and default endpoints
	 * to system settings. Setting login_status to 1 here is what makes isLogin skip the form on
	 * the next launch.
	 */
	private void saveLoginParams(){
		SharedPreferencesMgr.saveStringValue(this, "login_id", loginId);
		SharedPreferencesMgr.saveStringValue(this, "login_pwd", pwd);
		SharedPreferencesMgr.saveStringValue(this, "rider_id", frid);
		SharedPreferencesMgr.saveStringValue(this, "mobile", mobile);
		SharedPreferencesMgr.saveStringValue(this, "fuel_grade", sn);
		SharedPreferencesMgr.saveStringValue(this, "sessionkey", sessionKey);
		SharedPreferencesMgr.saveIntValue(this, "login_status", 1);	
		SharedPreferencesMgr.saveStringValue(this, "gealboxtype", gealboxtype);
		
		// Sets the first HTTP endpoint to a fixed host on port 80 at every login.
		SharedPreferencesMgr.saveStringValue(this, "http_ip_first", "lf.server.example");
		SharedPreferencesMgr.saveStringValue(this, "http_port_first", "80");


		
		ContentResolver cr = getContentResolver();
		// A missing SN is written as an empty string rather than null.
		if(TextUtils.isEmpty(sn)){
			sn = "";
		}
		Settings.System.putString(cr, "com.ralsadex.settings.device_sn", sn);	
		SharedPreferencesMgr.saveStringValue(this, "tsp_user_pwd", pwd);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_user_frid", frid);
		
		// Overwrites the system HTTP and TCP host and port settings with SettingUtil's defaults.
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_http_host", SettingUtil.HTTP_DEF_HOST);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_http_port", SettingUtil.HTTP_DEF_PORT);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_tcp_host", SettingUtil.TCP_DEF_HOST);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_tcp_port", SettingUtil.TCP_DEF_PORT);
	}

	@Override
	public void onSuccess(String response, byte[] respContent) {
		showLoadingBar(false);
		// Only the text body is parsed; respContent is not used.
		LoginResponse resp = XmlParserUtil.parseLoginRespXml(response);
		if(resp.isRespondingCorrectly()){ // 登录成功
			frid = resp.getFrid();
			sn = resp.getSn();
			mobile = resp.getMobile();
			sessionKey=resp.getSessionkey();
			gealboxtype=resp.getGealboxtype();
			devicetoken = resp.getDevicetoken();
			System.out.println("SN --- "+sn+",Mobile --- "+mobile+",type="+gealboxtype);

			// The MD5 of the SN is computed only to be printed.
			String apad = MD5.hash(sn);
			System.out.println("Apad --- "+apad);

			// A token request is sent only when the reply lacks a token and the reply being
			// handled came from a token request. After a login reply isTokenRequest is false, so
			// no token request follows it.
			if (devicetoken == null||"".equals(devicetoken)) {
				if(isTokenRequest)
					setDeviceToken();
			}else{
				System.out.println("no need to set devicetoken ");
			}
			
			// 发送登录广播，携带用户ID、SN和密码
			Intent intent = new Intent("android.intent.action.TCL_LOGIN");
			// setPackage limits delivery to receivers in this app's package, and
			// FLAG_INCLUDE_STOPPED_PACKAGES lets them receive it even while the package is in the
			// stopped state.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setPackage(getPackageName());
			intent.putExtra("id", frid);
			intent.putExtra("sn", sn);
			intent.putExtra("pwd", pwd);
			this.sendBroadcast(intent);
			// Saving comes before the main screen opens, so MainActivity2nd starts with
			// login_status already 1.
			saveLoginParams();
			startActivity(this, MainActivity2nd.class);
			finish();
		}else{ // 登录失败
			// Shows the server's message and leaves the form open for another attempt.
			Toast.makeText(this, resp.getRsMsg(), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onError(int respCode, String error) {
		// Shows the error text as given; respCode is not used.
		showLoadingBar(false);
		Log.d("LoginActivity", "error="+error);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
