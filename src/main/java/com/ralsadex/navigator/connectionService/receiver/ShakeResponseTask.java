/*
 * Watchdog for server shake responses, built on a repeating alarm and a stored flag. start() arms
 * a 3-minute alarm and clears the flag, and recordResponse() sets the flag whenever a response
 * arrives. On each alarm tick, onReceive either clears the flag or, if no response was recorded
 * since the last tick, saves temporary locations and restarts MainService. stop() cancels the
 * alarm and also saves temporary locations.
 */
package com.ralsadex.navigator.connectionService.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationCache;
import com.ralsadex.navigator.connectionService.service.MainService;

/**
 * 根据服务器返回响应判断当前是否在线
 * */
public class ShakeResponseTask extends BroadcastReceiver {
	private static final String tag = "PingTask";
	/**
	 * 3 * 60 * 1000 = 180000 ms between checks.
	 */
	private static final long PERIOD = 3*60*1000;
	
	/**
	 * 服务器是否返回过shake响应</br>
	 */
	private static final String KEY_HAS_SHAKE_RESPONSE = "hasShakeResponse";
	
	private static final String ACTION_PING = "com.ralsadex.navigator.connectionService.ACTION_PING";
	
	//alarm定时请求ping的请求码
	private static final int PING_REQUEST_CODE = 100100100;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Clearing the flag means the next tick needs a fresh response within the following 3
		// minutes.
		boolean hasResponse = App.getPreference(KEY_HAS_SHAKE_RESPONSE, false);
		if (hasResponse) {
			Logger.i(tag, "has response in last 3 minute,no need to reconnect");
			App.setPreference(KEY_HAS_SHAKE_RESPONSE, false);
		} else {
			Logger.e(tag, "lost response from server,ready to reconnect");
			// move temp locations to cache so they are not lost
			LocationCache.moveTempToCache();
			App.stopService();
			Intent startService = new Intent(context, MainService.class);
			context
					.startService(startService);
		}
	}

	/**
	 * 轮询检测shake的响应情况</br>
	 **/
	public static void start() {
		setAlarm(true);
		// The flag is cleared after arming, so responses recorded before this start do not count
		// toward the first tick.
		App.setPreference(KEY_HAS_SHAKE_RESPONSE, false);
	}

	/**
	 * 停止轮询</br>
	 **/
	public static void stop() {
		setAlarm(false);
		// move temp locations to cache so they are not lost
		LocationCache.moveTempToCache();
	}

	/**
	 * 记录最近一段时间接受到服务器的shake响应
	 * */
	public static void recordResponse() {
		App.setPreference(KEY_HAS_SHAKE_RESPONSE, true);
	}

	/**
	 * 取消ping定时器，需要时按登录状态重新设置重复定时
	 **/
	private static void setAlarm(boolean repeated) {
		Context context = App.getContext();
		Intent intentToTrigger = new Intent(ACTION_PING);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				PING_REQUEST_CODE, intentToTrigger,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Any earlier alarm with the same ping intent is cancelled first, so repeated start calls
		// keep a single schedule and stop leaves none.
		am.cancel(sender);

		if (repeated) {
			int login_status = 0;
			login_status = SharedPreferencesMgr.getIntValue(App.getContext(),
					"login_status", 0);
			// The repeating alarm is set only when the stored login_status is 1; otherwise the
			// alarm stays cancelled. When set, it first fires one period from now using RTC, which
			// does not wake a sleeping device.
			if (1 == login_status) {
				Log.d("ShakeResponseTask", "shake alarm work!");
				am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + PERIOD, PERIOD,
						sender);
			} else {
				Log.d("ShakeResponseTask", "shake alarm do nothing!");
			}
		}
	}
	
}
