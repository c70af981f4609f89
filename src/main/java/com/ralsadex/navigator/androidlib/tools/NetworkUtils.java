package com.ralsadex.navigator.androidlib.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	private NetworkUtils() {}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @param intent the {@link ConnectivityManager#CONNECTIVITY_ACTION} broadcast
	 * @return true when the broadcast tells that no network is left
	 */
	public static boolean isDisconnectEvent(Intent intent) {
		return intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	}
}
