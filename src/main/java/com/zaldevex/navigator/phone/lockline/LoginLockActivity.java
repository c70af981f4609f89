/*
 * Verifies the stored gesture pattern before letting the user in or letting them change it. The
 * "type" extra picks the mode: "login" leads to MainActivity2nd, and any other value, including a
 * missing one, leads to GestureMainActivity. A correct pattern only moves on while the network is
 * connected; otherwise a toast is shown and the screen stays open. "Forget" and "log in with
 * another account" both clear the pattern, the lock flag and the saved login flags, then open
 * LoginActivity.
 */
package com.zaldevex.navigator.phone.lockline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.LoginActivity;
import com.zaldevex.navigator.phone.MainActivity2nd;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.lockline.util.LockUtil;
import com.zaldevex.navigator.phone.lockline.widget.CustomLockView;
import com.zaldevex.navigator.phone.remotecontrol.BaseActivity;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.HttpGetUtil;
import com.zaldevex.navigator.phone.utils.LogUtil;

public class LoginLockActivity extends BaseActivity implements View.OnClickListener
{
	Context context;
	private int[] mIndexs;
	public static final String LOGINTYPE = "login";
	public static final String MODIFYTYPE = "modify";
	
	/**
	 * This default is overwritten in onCreate by the intent extra, so codetype can become null
	 * when the extra is missing.
	 */
	private String codetype=LOGINTYPE;
	private static final String TAG="RemoteControl";
	
	private TextView tvWarn;
	private TextView tvForget;
	private TextView tvLoginOthers;
	private RelativeLayout promptBotom;
	private ImageView titleImg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context =this;
		setContentView(R.layout.activity_loginlock);
		
		// This must run before initView, because initView picks the hint text and the bottom
		// prompt from codetype.
		codetype=getIntent().getStringExtra("type");
		LogUtil.debug(TAG, "codetype="+codetype);

		initView();
		
		// The length check needs at least two stored indexes. With fewer, no completion listener
		// is set, so the screen shows but can never pass.
		mIndexs = LockUtil.getPwd(this);
		//不存在密码就不用验证了！
		if (mIndexs.length > 1)
		{
			final CustomLockView cl = (CustomLockView) findViewById(R.id.cl);
			cl.setmIndexs(mIndexs);
			// The lock view is given the stored pattern, an allowed error count of 4, and
			// setShow(false).
			cl.setErrorTimes(4);
			cl.setStatus(1);
			cl.setShow(false);
			cl.setOnCompleteListener(new CustomLockView.OnCompleteListener()
			{
				@Override
				public void onComplete(int[] indexs)
				{
					// A correct pattern moves on only while the network is connected; when
					// offline, the toast appears and the user must draw again.
					if(HttpGetUtil.isNetworkConnected(context))
					{	
						// LOGINTYPE.equals guards against a null codetype, which falls into the
						// modify branch.
						if(LOGINTYPE.equals(codetype)){
							// 手势密码验证通过，跳到主功能页面
							Intent intent = new Intent(
									getApplicationContext(),
									MainActivity2nd.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}else{
							Intent intentModify = new Intent(getApplicationContext(),
									GestureMainActivity.class);
							intentModify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intentModify);
						}
						// Closes this screen after either launch, so Back from the next screen
						// does not return here.
						finish();
						
					}else{
						Toast.makeText(LoginLockActivity.this, "网络不给力，请检查！", Toast.LENGTH_SHORT).show();

					}
					
				}

				@Override
				public void onError()
				{
					LogUtil.debug("djj", "cl.getErrorTimes()="+cl.getErrorTimes());
					// While the lock view still reports attempts left, the warning shows that
					// count in red. At zero or below, the final message and a toast appear, but
					// nothing here navigates away.
					if (cl.getErrorTimes() > 0)
					{
						tvWarn.setText("密码错误，还可以再输入"+cl.getErrorTimes()+"次");
						tvWarn.setTextColor(getResources().getColor(R.color.red));
					}else
					{
						tvWarn.setText("密码输入错误已超过三次，请重新登录！");
						tvWarn.setTextColor(getResources().getColor(R.color.red));
						Toast.makeText(LoginLockActivity.this, "密码输入错误已超过三次", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

    //初始化界面视图
	private void initView()
	{
		tvWarn = (TextView) getViewById(R.id.tvWarn);
		tvForget = (TextView) getViewById(R.id.tvForget);
		tvLoginOthers = (TextView) getViewById(R.id.tvLoginOthers);
		titleImg = (ImageView) getViewById(R.id.iva);
		promptBotom=(RelativeLayout)getViewById(R.id.prompt_botom);
		
		tvForget.setOnClickListener(this);
		tvLoginOthers.setOnClickListener(this);
		
		// The null check sends a missing type to the modify-style hint, which matches the branch
		// onComplete takes for it.
		if(codetype!=null&&codetype.equals(LOGINTYPE))
		{
			tvWarn.setText("");
			promptBotom.setVisibility(View.VISIBLE);
		}else{
			tvWarn.setText(getResources().getString(R.string.input_orignal_gesture));
			promptBotom.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tvForget :
				returnToLoginPage();
				break;

			case R.id.tvLoginOthers:
				returnToLoginPage();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	private void returnToLoginPage()
	{
		// Clears the pattern and turns the lock flag off, so the next login does not ask for the
		// old gesture.
		LockUtil.clearPwd(this);
		LockUtil.setPwdStatus(context, false);
		//清除登录状态和记住密码标志
		SharedPreferencesMgr.saveIntValue(this,
				"login_status", 0);
		SharedPreferencesMgr.saveIntValue(this,
				"save_pwd", 0);
		// Finishes this screen before starting LoginActivity in a new task, leaving only the login
		// page in front.
		this.finish();
		Intent intentLogin = new Intent(getApplicationContext(),
				LoginActivity.class);
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentLogin);
	}
	
}
