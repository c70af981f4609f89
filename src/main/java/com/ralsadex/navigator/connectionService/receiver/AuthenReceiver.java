/*
 * Handles login and logout broadcasts. A login stores the supplied friend ID and restarts the
 * connection service with a session validation; a logout stops the service.
 */
package com.ralsadex.navigator.connectionService.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

public class AuthenReceiver extends BroadcastReceiver {
	private final String TAG = AuthenReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, action);
		// Action names compare case-insensitively.
		if (action.equalsIgnoreCase("android.intent.action.TCL_LOGIN")) {
			String myID = intent.getStringExtra("id");

			// An empty or absent id keeps the previously stored friend ID.
			if (myID != null && !myID.isEmpty()) {
				// set friendId to local
				SettingUtil.putString(SystemParams.FRIEND_ID, myID);
			}
			// The sn extra is only logged, not stored.
			String sn = intent.getStringExtra("sn");
			Log.i(TAG, "Authen log in,friend_id:" + myID + ",sn:" + sn);
			relogin(context);

		} else if (action.equalsIgnoreCase("android.intent.action.TCL_LOGOUT")) {
			Log.i(TAG, "Authen log out.");

			App.stopService();
		}

	}

	private void relogin(Context context) {
		// Set before the restart thread runs, so the server already counts as available when the
		// service comes back.
		App.setServerAvailable(true);
		   // reboot service
			new Thread() {
				// The 3 s pause runs on a new thread, which keeps onReceive from blocking the main
				// thread Android calls it on. An interrupted sleep is logged, and the service
				// start still follows.
				public void run() {
					App.stopService();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent loginIntent = new Intent(MainService.ACTION_VALIDATE_SESSION);
				    loginIntent.setClass(context, MainService.class);
				    context.startService(loginIntent);					
				}
			}.start();
	}

}
