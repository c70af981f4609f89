package com.ralsadex.navigator.connectionService.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationCache;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationReport;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private static final String ACTION_PING = "com.ralsadex.navigator.connectionService.ACTION_PING";

	@Test
	public void networkLossLogoutAndReconnectBroadcastsStopOrRestartService() throws Exception {
		SettingUtil.putString(SystemParams.FRIEND_ID, "41007");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		App.setConnected(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		App.setConnected(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent reconnect = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_RECONNECT, reconnect.getAction());
		assertEquals(MainService.class.getName(), app.getPackageManager().resolveService(reconnect, 0).serviceInfo.name);

		app.sendBroadcast(new Intent("android.intent.action.TCL_LOGOUT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// ReconnectReceiver stops the service and starts it again 3 s later
		app.sendBroadcast(new Intent(MainService.ACTION_RECONNECT));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = null;
		for (long end = System.currentTimeMillis() + 10000; start == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			start = shadowOf(app).getNextStartedService();
		}
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		assertNull(start.getAction());
	}

	@Test
	public void pingWithoutHeartbeatReplyRestartsServiceAndKeepsPoint() {
		ShakeResponseTask.recordResponse();
		app.sendBroadcast(new Intent(ACTION_PING));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(App.getPreference("hasShakeResponse", true));

		// a point sent with a heartbeat that got no reply
		LocationCache.addTempLocation(new LocationReport(22.5, 113.9, 0, 1700000000000L));
		app.sendBroadcast(new Intent(ACTION_PING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(LocationCache.hasCache());
	}
}
