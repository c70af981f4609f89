/*
 * Restarts the connection service when the reconnect action arrives. It marks the server
 * available, then on a new thread stops the service, waits 3 s and starts it again.
 */
package com.ralsadex.navigator.connectionService.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.navigator.connectionService.App;

public class ReconnectReceiver extends BroadcastReceiver {
	private static final String RECONNECT_ACTION = "com.ralsadex.navigator.connectionService.ACTION_RECONNECT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ReconnectReceiver", "action=" + intent.getAction());
		String mAction = intent.getAction();
		if (RECONNECT_ACTION.equals(mAction)) {
			reconnect();
		}
	}

	private void reconnect() {
		App.setServerAvailable(true);
		   // reboot service
			new Thread() {
				public void run() {
					App.stopService();
					try {
						// An interrupt only cuts the wait short; App.startService still runs.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					App.startService();
				}
			}.start();
	}
}
