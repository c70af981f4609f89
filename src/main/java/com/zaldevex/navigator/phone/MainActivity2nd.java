/*
 * Main screen with three pages in a ViewPager, each tied to one tab view at the bottom. Clicking a
 * tab changes the page, and changing the page marks its tab. On create, it loads the saved
 * authority state into a static field and opens ForgetPwdActivity in first-authorization mode when
 * the saved rider id differs from the value stored under FIRST_INSTALL. Back shows a dialog whose
 * choices are logout or moving to the background. Logout broadcasts a logout action, and this
 * activity finishes when it receives that action.
 */
package com.zaldevex.navigator.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.NumUtil;
import com.zaldevex.navigator.phone.view.ImgTxtCustomView;
import com.zaldevex.navigator.phone.view.MyDialog;
import com.ralsadex.navigator.androidlib.tools.Logger;

/**
 * 主界面: 车控, 空调, 其他 三个页面, 底部标签栏切换.
 */
public class MainActivity2nd extends FragmentActivity implements View.OnClickListener,
		FragmentCenterControl.OnCenterControlStateChangeListener {

	private static final String TAG = "MainActivity2nd";

	/** 授权车控状态 0=车控关闭 1=车控开启 */
	public static int authorityStatus = 0;

	private ViewPager viewPager;
	/**
	 * tabViews, tabViewIds, tabImgResIds, tabTxtResIds and fragments are parallel arrays: index i
	 * is both tab i and page i, so all of them must keep the same length and order.
	 */
	private ImgTxtCustomView[] tabViews = new ImgTxtCustomView[3];
	private int[] tabViewIds = { R.id.frag01, R.id.frag02, R.id.frag05 };
	private int[] tabImgResIds = { R.drawable.home_btn_selector_2nd,
			R.drawable.air_btn_selector_2nd, R.drawable.other_btn_nomsg_selector_2nd };
	private int[] tabTxtResIds = { R.string.home_2nd,
			R.string.aircondtion_switch_2nd, R.string.other_2nd };
	private Fragment[] fragments = { new FragmentCenterControl(),
			new FragmentAir(), new FragmentOthers() };

	private MyDialog exitDialog;
	private LogoutReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 (control off) when nothing has been saved.
		authorityStatus = SharedPreferencesMgr.getIntValue(this,
				SharedPreferencesMgr.AUTHORITY_STATE, 0);
		Logger.d(TAG, "authorityStatus=" + authorityStatus);
		setContentView(R.layout.mainlayout_2nd);
		initView();
		registerLogoutReceiver();

		// 首次登录: 设置安全码并授权车控
		String riderId = SharedPreferencesMgr.getStringValue(this,
				SharedPreferencesMgr.KEY_RIDER_ID, "");
		// The prompt opens on every creation while the two stored values differ; this activity
		// never writes FIRST_INSTALL itself.
		if (!riderId.equals(SharedPreferencesMgr.getStringValue(this,
				SharedPreferencesMgr.FIRST_INSTALL, ""))) {
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("type", NumUtil.TYPE_AUTHORIZATION_FIRST);
			startActivity(intent);
		}
	}

	private void initView() {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i] = (ImgTxtCustomView) findViewById(tabViewIds[i]);
			tabViews[i].setImageResource(tabImgResIds[i]);
			tabViews[i].setText(getString(tabTxtResIds[i]));
			tabViews[i].setOnClickListener(this);
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager01);
		// A limit of length minus one keeps all three pages attached, so switching tabs does not
		// recreate a page's views.
		viewPager.setOffscreenPageLimit(fragments.length - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// Swipes update the tab marks, and tab clicks go through setCurrentItem, which also
		// reaches this listener.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Page 0 is shown at start without onPageSelected firing, so its tab is marked directly.
		selectTab(0);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelectedCustom(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		// Comparing identity against the tab views maps the clicked view to its page index.
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onCenterControlStateChange(String promptName, String text) {
		Logger.d(TAG, promptName + "=" + text);
	}

	// 返回键: 退出登录或后台运行
	@Override
	public void onBackPressed() {
		// The dialog and its listener are built once and reused on later back presses.
		if (exitDialog == null) {
			exitDialog = new MyDialog(this);
			exitDialog.setOnSelectListener(new MyDialog.OnSelectListener() {
				@Override
				public void onSelect(int position) {
					// Position 1 logs out and position 0 sends the task to the background; any
					// other position does nothing here.
					if (position == 1) {
						logout();
					} else if (position == 0) {
						moveTaskToBack(true);
					}
				}
			});
		}
		exitDialog.show();
	}

	private void logout() {
		// LogoutReceiver listens for this same action, so every instance registered for it
		// finishes as well.
		sendBroadcast(new Intent("android.intent.action.TCL_LOGOUT"));
		// Login status 0 is stored before LoginActivity starts.
		SharedPreferencesMgr.saveIntValue(this, "login_status", 0);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	private void registerLogoutReceiver() {
		receiver = new LogoutReceiver();
		IntentFilter filter = new IntentFilter("android.intent.action.TCL_LOGOUT");
		registerReceiver(receiver, filter);
	}

	/** 退出登录时关闭主界面 */
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
