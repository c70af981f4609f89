/*
 * Broadcast receiver that reacts to connectivity changes, a registration-success action and a test
 * action, and decides when the connection service should reconnect or stop. Both reconnect paths
 * first check that a friend ID is stored and request a parameter update instead when it is
 * missing. They then reconnect only if the app is not connected, the server is marked available
 * and all basic parameters are set. Before that check, the receiver also tries to make a matching
 * APN the preferred one when the mobile network is connected.
 */
package com.ralsadex.navigator.connectionService.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.androidlib.tools.NetworkUtils;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.imp.CachedLocationAction;
import com.ralsadex.navigator.connectionService.action.imp.location.Point;
import com.ralsadex.navigator.connectionService.service.UpdateParamService;
import com.ralsadex.navigator.connectionService.system.BasicParamUtil;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

public class ActionReceiver extends BroadcastReceiver {
	private static final String tag = "ActionReceiver";

	private static final String ACTION_REGISTER_SUCCESS = "com.ralsadex.navigator.ACTION_REGISTER_SUCCESS";
	private static final String testBroadcast = "conn.test.broadcast";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		Logger.d(tag, "onReceive action: " + action);

		// Only a change relative to App.isConnected() is acted on, so repeated broadcasts that
		// report the same state are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			boolean isConnect = !NetworkUtils.isDisconnectEvent(intent);
			boolean isOldConnect = App.isConnected();
			if( isConnect != isOldConnect ){
				onConnectStatusAboutToChange( context, isConnect );
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
		} else if (ACTION_REGISTER_SUCCESS.equals(action)) {
			//check out myID
			if (checkFriendId(context)) {
				reconnect();
			}

		} else if (testBroadcast.equals(action)) {
			Logger.d(tag, "testBroadcast");
			// The func extra selects which test routine runs in executeFunction.
			String func = intent.getStringExtra("func");
			executeFunction(func, intent);
		}
	}

	private static Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Name prefix used in LIKE queries against the APN table, matched as this prefix followed by
	 * %.
	 */
	private final String APN_DEFAULT_NAME = "\ufffd\ufffd3G\ufffd\ufffd\ufffd\u04fb\ufffd\ufffd\ufffd\ufffd\ufffd";

	/**
	 * 移动网络已连接时设置默认APN
	 */
	private void setThreeGNet() {
		ConnectivityManager cManager = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo threeGNet = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// null on a device without a mobile radio
		if (threeGNet == null) {
			return;
		}
		NetworkInfo.State threeGNetState = threeGNet.getState();

		Logger.i(tag, "3gNet:" + threeGNetState.toString());
		// Any other state, such as connecting or disconnected, leaves the APN setting unchanged.
		if (threeGNetState == NetworkInfo.State.CONNECTED) {
			setDefaultApn();
		}
	}

	/**
	 * 显示系统所有APN
	 */
	private void listApn() {
		ContentResolver cr = App.getContext().getContentResolver();

		// Reads the _id and name of every APN row and logs them. A null or empty cursor logs a
		// single fallback message, and the finally block closes the cursor on every path.
		Cursor cursor = cr.query(APN_LIST_URI, new String[] { "_id", "name",
				"apn" }, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int idIndex = cursor.getColumnIndex("_id");
					int nameIndex = cursor.getColumnIndex("name");
					short id = cursor.getShort(idIndex);
					String name = cursor.getString(nameIndex);
					Logger.i("APN,id:" + id + ",name:" + name);
					cursor.moveToNext();
				}
			} else {
				Logger.i("\ufffd\ufffdAPN");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns true when the preferred APN already matches the name prefix or was just set to the
	 * first matching APN row. Returns false when the SIM operator differs, no row matches, or a
	 * query throws.
	 */
	private boolean setDefaultApn() {
		Context context = App.getContext();
		ContentResolver cr = context.getContentResolver();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		/**
		 * 只对运营商46001的卡进行操作
		 */
		String operator = tm.getSimOperator();
		Logger.i(operator);
		boolean result = false;
		// Any other operator code, including an empty string, returns false before the APN tables
		// are touched.
		if (!operator.equals("46001"))
		{
			return result;
		}
		ContentValues values = new ContentValues();
		Cursor cursor = null;

		try {
			cursor = cr.query(APN_LIST_URI, new String[] { "_id", "name", "apn" }, 
					"name LIKE ?" ,new String[] {APN_DEFAULT_NAME+"%"},null);

			if (cursor != null && cursor.moveToFirst()) {
				int _idIndex = cursor.getColumnIndex("_id");
				short _id = cursor.getShort(_idIndex);
				// Only the first matching row is used; its _id becomes the apn_id written to the
				// preferred-APN URI.
				values.put("apn_id", Integer.valueOf(_id));

				/* 得到设定的首选APN更新 */
				Cursor cursor1 = cr.query(PREFERRED_APN_URI, null, "name LIKE ?",
						new String[] { APN_DEFAULT_NAME + "%" }, null);
				// If the current preferred APN already matches the prefix, nothing is written.
				if (cursor1 != null && cursor1.getCount() > 0) {
					cursor1.close();
					result = true;
					return result;
				}
				if (cursor1 != null) {
					cursor1.close();
				}
				// Reached when the preferred-APN query returns null or no matching row.
				cr.update(PREFERRED_APN_URI, values, null, null);
				result = true;

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Called only on a real state change. Gaining a network goes through the friend-ID check and
	 * reconnect, while losing it stops the service outright.
	 */
	private void onConnectStatusAboutToChange(Context context, boolean isConnect) {
		if (isConnect) {
			Logger.i(tag, "sense available network,prepare to connect");
			if (checkFriendId(context)) {
				reconnect();
			}
		} else {
			Logger.e(tag, "sense unavailable network,prepare to disconnect");
			App.stopService();
		}
	}
	
	private void executeFunction(String func, Intent intent){
		// A missing or blank func is ignored, and names compare case-insensitively.
		if (func == null || func.trim().length() == 0) {
			return;
		}
		Logger.d(tag, "excuteFunction : " + func);
		if ("point".equalsIgnoreCase(func)) {
			Point.test();
		} else if ("CachedLocationAction".equalsIgnoreCase(func)) {
			CachedLocationAction.test();
		} else if ("writeSn".equalsIgnoreCase(func)) {
			// The sn extra is stored as received, with no null or blank check.
			String sn = intent.getStringExtra("sn");
			writeSN(sn);
		}
	}
	
	private void reconnect(){
		boolean notConnected = !App.isConnected();
		boolean serverAvailable = App.isServerAvailable();
		boolean paramsAllSet = (BasicParamUtil.getBasicSettingState() == BasicParamUtil.FLAG_ALL);
		Logger.d(tag, "available network" + ", notConnected: "
				+ notConnected + ", serverAvailable: " + serverAvailable
				+ ", paramsAllSet: " + paramsAllSet);
		// Runs before the condition check, so the APN is adjusted even when no reconnect follows.
		setThreeGNet();
		// All three conditions must hold; for example, an app that is already connected skips
		// App.reconnect even when the server is available.
		if ( notConnected && serverAvailable && paramsAllSet) {
			App.reconnect();
		}
	}
	
	/**
	 * 检查myID是否存在,不存在则更新好友ID
	 * 
	 * @param context
	 */
	private boolean checkFriendId(Context context) {
		/**
		 * get mobile ID
		 */
		String myId = SettingUtil.getString(SystemParams.FRIEND_ID);
		// A blank ID counts as missing. The update service is started and the caller gets false,
		// so it does not reconnect on this broadcast.
		if (myId == null || myId.trim().length() == 0) {
			final Intent updateParamsIntent = new Intent(context, UpdateParamService.class)
					.setAction(UpdateParamService.ACTION_UPDATE_PARAMS);
			context.startService(updateParamsIntent);
			return false;
		}
		return true;
	}
	
	private void writeSN(String sn) {
		SettingUtil.putString(SystemParams.DEVICE_SN, sn);
		Logger.i(tag, "sn have reset to: " + sn);
	}
}
