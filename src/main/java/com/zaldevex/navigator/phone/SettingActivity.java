/*
 * Runs the settings screen. initView looks up each row and registers this activity as its click
 * listener, and handleOnClick maps the clicked view's id to a target screen, an update check or
 * logout. The security-code, password, phone and authorization rows all open ForgetPwdActivity
 * with a NumUtil type code. The authorization row chooses on or off from
 * MainActivity2nd.authorityStatus, which onResume also reads to pick the switch image. A receiver
 * registered in onCreate and unregistered in onDestroy closes the screen when the logout broadcast
 * arrives.
 */
package com.zaldevex.navigator.phone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.lockline.GestureManagerActivity;
import com.zaldevex.navigator.phone.remotecontrol.SecurityVerifyActivity;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.update.AppVersion;
import com.zaldevex.navigator.phone.update.UpdateMgr;
import com.zaldevex.navigator.phone.update.UpdateTask;
import com.zaldevex.navigator.phone.utils.DataCleanManager;
import com.zaldevex.navigator.phone.utils.FileUtil;
import com.zaldevex.navigator.phone.utils.NumUtil;

import java.io.File;

public class SettingActivity extends BaseActivity implements UpdateTask.OnCheckVerListener
{

	// 界面
	private ImageView returnImg;
	private TextView titleTxt;

	private RelativeLayout personInfoLayout;
	private RelativeLayout modifymobileLayout; // 修改手机号
	private RelativeLayout modifypwdLayout;
	private RelativeLayout resetsecCodeLayout;
	private RelativeLayout confirmControlLayout;
	private View guideView;
	private View updateView;
	private View feedbackView;
	private View clearCacheView;
	private View aboutView;
	private View logoutView;
	private View networkview;
	private View gestureView;
	/**
	 * Message codes that toastHandler turns into toasts; clearCache sends SHOW_TOAST once its
	 * deletion pass ends.
	 */
	public static final int SHOW_TOAST = 1;
	public static final int SHOW_TOAST_NO_DIR = 2;
	private ImageView confirmSwitch;

	public static boolean isConfirmControl = false;

	/** 登录过期的广播接收器 */
	private LogoutReceiver receiver;

	/** 长按打开网络连接界面 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Opens the connection screen by action string, the same intent the network row sends;
			// returning true consumes the long press so no click is also delivered.
			startActivity(new Intent("android.intent.action.TCL_CONNECTION"));
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// initView must come after setContentView, because every findViewById in it searches the
		// layout set here.
		initView();
		// Registered here and released in onDestroy, so the logout broadcast can close this screen
		// for as long as it exists.
		registerLogoutReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerLogoutReceiver in onCreate; without it the receiver would stay
		// registered after the activity is gone.
		unregisterLogoutReceiver();
		this.finish();
	}

	// 初始化界面
	@Override
	public void initView()
	{
		returnImg = (ImageView) findViewById(R.id.btn_left);
		confirmSwitch = (ImageView) findViewById(R.id.confirmcontrol_switch);
		returnImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(R.string.settings);

		personInfoLayout = (RelativeLayout) findViewById(R.id.person_info);
		resetsecCodeLayout = (RelativeLayout) findViewById(R.id.reset_seccode);
		modifypwdLayout = (RelativeLayout) findViewById(R.id.modify_pwd_layout);
		modifymobileLayout = (RelativeLayout) findViewById(R.id.modify_moblie_layout);
		confirmControlLayout = (RelativeLayout) findViewById(R.id.confirmcontrol_layout);

		personInfoLayout.setOnClickListener(this);
		resetsecCodeLayout.setOnClickListener(this);
		modifypwdLayout.setOnClickListener(this);
		modifymobileLayout.setOnClickListener(this);
		confirmControlLayout.setOnClickListener(this);

		aboutView = findViewById(R.id.about);
		aboutView.setOnClickListener(this);
		updateView = findViewById(R.id.update);
		updateView.setOnClickListener(this);
		feedbackView = findViewById(R.id.feedback);
		feedbackView.setOnClickListener(this);
		networkview = findViewById(R.id.network);
		networkview.setOnClickListener(this);

		logoutView = findViewById(R.id.logout);
		logoutView.setOnClickListener(this);
		gestureView = findViewById(R.id.gesturesetting);
		gestureView.setOnClickListener(this);
		
		// loadingBar is not declared in this class; it is assigned here so that the showLoadingBar
		// calls in checkUpdate and onCheck have a bar to act on.
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d("djj", "status="+MainActivity2nd.authorityStatus);
		// A status of 0 shows the off image and any other value shows the on image; doing this in
		// onResume refreshes the switch on returning from the screen that changes it.
		if(MainActivity2nd.authorityStatus==0)
		confirmSwitch.setBackground(this.getResources().getDrawable(R.drawable.component_off_use));
		else
			confirmSwitch.setBackground(this.getResources().getDrawable(R.drawable.component_in_use));
	}

	@Override
	public void handleOnClick(View view)
	{
		switch (view.getId())
		{
			case R.id.about:
			// 关于
				showAbout();
				break;
			case R.id.update:
			// 检查更新
				checkUpdate();
				break;
			case R.id.feedback:
			// 意见反馈
				feedback();
				break;
			case R.id.guide:
			// 帮助指南
				showGuide();
				break;
			case R.id.person_info:
			// 个人中心
				startActivity(this, PersonalInfoActivity.class);
				break;
			case R.id.gesturesetting:
				startActivity(this,GestureManagerActivity.class);
				break;
			case R.id.reset_seccode:
			// 重设安全码
				startForgetPwdActivity(NumUtil.TYPE_RESET_SECCODE);
				break;
			case R.id.modify_pwd_layout:
			// 修改登录密码
				startForgetPwdActivity(NumUtil.TYPE_MODIFY_PWD);
				break;
			case R.id.modify_moblie_layout:
				startForgetPwdActivity(NumUtil.TYPE_MODIFY_PHONE_NUM);
				break;
			case R.id.confirmcontrol_layout:
				// Same test as onResume: status 0 requests turning authorization on and any other
				// value requests turning it off, so the row always asks to flip the current state.
				if(MainActivity2nd.authorityStatus==0){
					startForgetPwdActivity(NumUtil.TYPE_AUTHORIZATION_ON);
				}
				else{
					startForgetPwdActivity(NumUtil.TYPE_AUTHORIZATION_OFF);
				}
				break;
			case R.id.network:
				this.startActivity(new Intent("android.intent.action.TCL_CONNECTION"));
				break;
			case R.id.logout:
				logout();
				break;
			case R.id.btn_left:
				finish();
				break;
			
			default:
				break;
		}
	}

	public void showAbout()
	{
		startActivity(this, AboutActivity.class);
	}

	public void checkUpdate()
	{
		// The bar stays visible until onCheck hides it when the update task reports back.
		showLoadingBar(true);
		UpdateTask task = new UpdateTask(this);
		// The listener is set before doUpdateTask starts, so the result is delivered to onCheck.
		task.setOnCheckVerListener(this);
		task.doUpdateTask();
	}

	public void feedback()
	{
		startActivity(this, FeedbackActivity.class);
	}

	public void showGuide()
	{
	}

	public void clearCache()
	{
		// File deletion runs off the main thread. The toast is posted through toastHandler so that
		// it is shown on the main thread.
		new Thread()
		{
			public void run()
			{
				DataCleanManager.cleanSharedPreference(getApplicationContext());
				// The relative path is resolved by FileUtil.getFile. Only regular files directly
				// inside it whose names end in ".apk" are removed, so "a.apk" is deleted while
				// "a.apk.tmp" and any subdirectory are kept.
				String mSdCardPath = "tcl/cartel/apk/";
				FileUtil util = new FileUtil();
				File apkfiledir = util.getFile(mSdCardPath);
			    if (apkfiledir.isDirectory())
			      {
			    	File[] files = apkfiledir.listFiles();
			    	   // listFiles returns null when the directory cannot be read, so the loop is
			    	   // skipped in that case.
			    	   if (files != null)
					      {
						for (File file : files)
						{
							if (file.isFile())
							{
								String filename = file.getName(); // 获取文件名
								LogUtils.d("djj", "filename=" + filename);
								if (filename.endsWith(".apk")) // 比较文件名后缀
								{
									file.delete();
								}
							}
						}
					}
			    }
			    // The done toast is requested whether or not the directory existed or any file was
			    // removed.
			    if (toastHandler != null)
			    	toastHandler.sendEmptyMessage(SHOW_TOAST);
			}
		}.start();
	}
	/**
	 * Created with no looper argument while the activity is being constructed on the main thread,
	 * so handleMessage runs on the main thread even when the message comes from the cleanup
	 * thread.
	 */
	private Handler toastHandler = new Handler()
	{

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case SHOW_TOAST:
			Toast.makeText(SettingActivity.this, "清除完毕！", Toast.LENGTH_SHORT).show();
			break;
		case SHOW_TOAST_NO_DIR:
			Toast.makeText(SettingActivity.this, "NO DIR！", Toast.LENGTH_SHORT).show();
			break;
		}
		}

	};

	public void logout()
	{
		// This activity's own LogoutReceiver also matches this action and will finish the screen.
		// The login_status value of 0 is stored before LoginActivity is started.
		sendBroadcast(new Intent("android.intent.action.TCL_LOGOUT"));// 发送退出广播
		SharedPreferencesMgr.saveIntValue(this, "login_status", 0);
		startActivity(this, LoginActivity.class);
		finish();
	}
	public void StartSecurityVerify(String type)
	{
		Intent myIntent = new Intent();
		myIntent.setClass(SettingActivity.this, SecurityVerifyActivity.class);
		myIntent.putExtra("type", type);
		// FLAG_ACTIVITY_NEW_TASK starts the verification screen as a new task rather than inside
		// the current one.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}
	public void startForgetPwdActivity(int type){
		Intent myIntent = new Intent();
		myIntent.setClass(SettingActivity.this, ForgetPwdActivity.class);
		// The int type tells ForgetPwdActivity which flow to run: security code reset, password
		// change, phone change, or authorization on or off.
		myIntent.putExtra("type", type);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}
	@Override
	public void onCheck(AppVersion newVersion, boolean hasNewVersion)
	{
		// Hides the bar shown by checkUpdate before either branch runs. A newer version starts a
		// download through UpdateMgr; otherwise a toast reports that the app is up to date.
		showLoadingBar(false);
		if (hasNewVersion)
		{
			UpdateMgr mgr = new UpdateMgr(this, newVersion);
			mgr.downloadUpdate();
		}
		else
		{
			Toast.makeText(this, "智能互联已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册登录广播接收器
	 */
	private void registerLogoutReceiver()
	{
		// The null guard keeps a second call from registering a second receiver.
		if (receiver == null)
		{
			receiver = new LogoutReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TCL_LOGOUT");
			filter.addAction("android.intent.action.TCL_FORCE_QUIT");
			this.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 取消注册登录广播接收器
	 */
	private void unregisterLogoutReceiver()
	{
		if (receiver != null)
		{
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// swallowed so onDestroy can finish.
			try
			{
				this.unregisterReceiver(receiver);
			}
			catch (Exception e)
			{
			}
		}
	}

	/** 登录过期的广播接收器 */
	class LogoutReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The filter also accepts the force-quit action, but only the logout action finishes
			// the screen here; any other action is ignored.
			if ("android.intent.action.TCL_LOGOUT".equals(action))
			{
				finish();
			}

		}
	}

}
