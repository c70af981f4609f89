/*
 * Drives the app's manifest receivers with real sendBroadcast calls and checks which service stops
 * and starts the application shadow records. Each broadcast is processed by idling the main looper
 * before the shadow queues are read. The getNext calls consume those queues in order. Connection
 * state comes from the static App.setConnected flag and the stored friend id, so each test sets
 * them before sending.
 */
package com.ralsadex.navigator.connectionService.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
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
import com.ralsadex.navigator.connectionService.service.UpdateParamService;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	/**
	 * The test application: its manifest receivers get each broadcast and its shadow records
	 * service starts and stops.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void networkLossLogoutAndReconnectBroadcastsStopOrRestartService() throws Exception {
		SettingUtil.putString(SystemParams.FRIEND_ID, "41007");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		App.setConnected(true);
		// With the app online, a connectivity broadcast carrying EXTRA_NO_CONNECTIVITY must stop
		// MainService.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Offline with a connected mobile network, a plain connectivity broadcast asks MainService
		// to reconnect. The intent carries only an action, so resolveService shows that it still
		// reaches MainService.
		App.setConnected(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent reconnect = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_RECONNECT, reconnect.getAction());
		assertEquals(MainService.class.getName(), app.getPackageManager().resolveService(reconnect, 0).serviceInfo.name);

		// The logout broadcast stops MainService.
		app.sendBroadcast(new Intent("android.intent.action.TCL_LOGOUT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// ReconnectReceiver stops the service and starts it again 3 s later
		app.sendBroadcast(new Intent(MainService.ACTION_RECONNECT));
		shadowOf(Looper.getMainLooper()).idle();
		// The restart arrives after the broadcast is handled, so the test waits until a start is
		// queued. That start is explicit and carries no action.
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		assertNull(start.getAction());
	}

	@Test
	public void registrationOnWifiOnlyDeviceAsksParamsThenReconnects() {
		// A null mobile network stands for a device with Wi-Fi only.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no friend id stored, a registration success only starts UpdateParamService by
		// explicit component.
		app.sendBroadcast(new Intent("com.ralsadex.navigator.ACTION_REGISTER_SUCCESS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(app, UpdateParamService.class), shadowOf(app).getNextStartedService().getComponent());

		SettingUtil.putString(SystemParams.FRIEND_ID, "41007");
		// Once a friend id exists, the same broadcast asks MainService to reconnect instead.
		app.sendBroadcast(new Intent("com.ralsadex.navigator.ACTION_REGISTER_SUCCESS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.ACTION_RECONNECT, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void pingWithoutHeartbeatReplyRestartsServiceAndKeepsPoint() {
		// once the service is online, ShakeResponseTask's alarm pings every 3 minutes
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
		App.setConnected(true);
		// The ping intent is taken from the first scheduled alarm and re-sent by hand, so the test
		// does not wait for the alarm.
		Intent ping = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().operation).getSavedIntent();
		// recordResponse marks a reply as received. The next ping then starts nothing and writes
		// hasShakeResponse as false, which the default of true in getPreference proves.
		ShakeResponseTask.recordResponse();
		app.sendBroadcast(ping);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(App.getPreference("hasShakeResponse", true));

		// a point sent with a heartbeat that got no reply
		LocationCache.addTempLocation(new LocationReport(22.5, 113.9, 0, 1700000000000L));
		// This ping finds no reply recorded since the last one, so it stops and restarts
		// MainService, and the point is still in LocationCache afterwards.
		app.sendBroadcast(ping);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(LocationCache.hasCache());
		App.setConnected(false); // a static flag: the next test starts offline
	}
}
