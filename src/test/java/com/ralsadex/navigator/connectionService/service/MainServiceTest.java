/*
 * Runs MainService against the StandInServer from StandInRule. It checks login, heartbeat, push
 * relay, cached point upload and session renewal by what the server received and what the app
 * started, scheduled or broadcast. Each test builds the service through a ServiceController kept
 * in controller, which tearDown destroys. Robolectric does not run service starts, so await calls
 * deliver to feed starts that resolve to MainService into the controller and to keep the rest in
 * otherStarts. controller must therefore be set before any await that may see such a start.
 */
package com.ralsadex.navigator.connectionService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.imp.ShakeAction;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationCache;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationReport;
import com.ralsadex.navigator.connectionService.conn.NewDecorConnection;
import com.ralsadex.navigator.connectionService.conn.SocketConnection;
import com.ralsadex.navigator.connectionService.system.Machine;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private Application app;
	private StandInServer server;
	/**
	 * Set by each test that builds the service; it stays null in the test that uses only a bare
	 * connection.
	 */
	private ServiceController<MainService> controller;
	/** Service starts that went elsewhere than MainService. */
	private final List<Intent> otherStarts = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = standIn.server;
		// Every test starts with login_status 1, which lets the service connect; one test sets it
		// to 0 to stay offline.
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	@Test
	public void loginBroadcastConnectsLogsInAndStartsHeartbeat() throws Exception {
		// The login id is the account the server hands out for "fid".
		app.sendBroadcast(new Intent("android.intent.action.TCL_LOGIN").putExtra("id", server.account("fid")));
		// AuthenReceiver restarts the service 3 s later
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_VALIDATE_SESSION, start.getAction());
		// The restart intent is replayed by hand into a new service with start id 1, and a
		// scheduled shake alarm marks the end of login.
		controller = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
		await(() -> nextAlarm(MainService.ACTION_SHAKE) != null);
		assertTrue(server.clientOnline());
		assertEquals("<UserNo>41007</UserNo><res>1</res>", server.received("LOGIN").get(0));
		assertFalse(Machine.getSID().isEmpty());
		// The heartbeat alarm repeats every 30000 ms, that is 30 s.
		assertEquals(30000, nextAlarm(MainService.ACTION_SHAKE).interval);
	}

	@Test
	public void heartbeatCarriesPointAndIsAnswered() throws Exception {
		putLocation();
		startLoggedIn();
		// a push answer with a CID that lacks its RES_ prefix has nothing to send; the link stays up
		assertFalse(ITSPConnection.Stub.asInterface(controller.get().onBind(null)).sendPacket("2028", "CARNOTICE", "1", ""));

		// Fires the heartbeat by replaying the saved intent of the alarm into the running service
		// with start id 2.
		controller.withIntent(shadowOf(nextAlarm(MainService.ACTION_SHAKE).operation).getSavedIntent()).startCommand(0, 2);
		// hasShakeResponse is read with a default of false, so the wait ends only once a reply has
		// been recorded.
		await(() -> App.getPreference("hasShakeResponse", false));
		// The heartbeat carries the fix set by putLocation, with speed 0 and the fix time in
		// milliseconds.
		assertEquals("<gpslist><gps><lat>22.5</lat><lng>113.9</lng><speed>0</speed><time>1700000000000</time></gps></gpslist>",
				server.received("SHAKE").get(0));
	}

	@Test
	public void pushIsRelayedWithItsSctAsSent() throws Exception {
		startLoggedIn();
		// The payload has leading whitespace and an escaped ampersand, and both must reach the
		// broadcast unchanged.
		String sct = "\n\t<starttime>2024-05-01 07:30</starttime>\n\t<errormsg>doors &amp; windows</errormsg>\n";
		server.push("2026", "PUSHMENTIONMSG", sct);
		String action = "com.ralsadex.tsp.PUSH_2026";
		// The shadow lists every broadcast sent so far; the test waits for the first one with the
		// push action.
		await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
		Intent push = shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
		assertEquals("<SCT>" + sct + "</SCT>", push.getStringExtra("message"));
	}

	@Test
	public void cachedPointsAreUploadedInBatchesAndDeleted() throws Exception {
		// 150 points, each 0.001 degrees and 30000 ms apart, so no two are equal.
		for (int i = 0; i < 150; i++) {
			LocationCache.addCacheLocation(new LocationReport(22 + i * 0.001, 113, 0, 1700000000000L + i * 30000));
		}
		startLoggedIn();
		// The cache is sent in batches of at most 100 points: 150 give one packet of 100 and one
		// of 50, after which the cache is empty.
		await(() -> server.received("GPSUPLOAD").size() == 2 && !LocationCache.hasCache());
		// Splitting on "<gps>" gives one more piece than there are tags, so 101 pieces mean 100
		// points.
		assertEquals(100, server.received("GPSUPLOAD").get(0).split("<gps>").length - 1);
		assertEquals(50, server.received("GPSUPLOAD").get(1).split("<gps>").length - 1);
	}

	@Test
	public void staleSessionIsValidatedThenRenewedOnceWithin15s() throws Exception {
		SettingUtil.putString(SystemParams.FRIEND_ID, server.account("fid"));
		Machine.setSID("stale");
		// Only create is called, so the session check runs from the start-up of the service
		// itself.
		controller = Robolectric.buildService(MainService.class).create();
		// REQ_GPSUPLOAD with no points checks the session; error 4 -> REQ_LOGIN -> new SID
		await(() -> !Machine.getSID().equals("stale") && !Machine.getSID().isEmpty());
		// The check is an upload with an empty list. It leads to exactly one login and a parameter
		// update request.
		assertEquals("<gpslist></gpslist>", server.received("GPSUPLOAD").get(0));
		assertEquals(1, server.received("LOGIN").size());
		assertTrue(otherStarts.stream().anyMatch(i -> UpdateParamService.ACTION_UPDATE_PARAMS.equals(i.getAction())
				&& new ComponentName(app, UpdateParamService.class).equals(i.getComponent())));

		// a second session-invalid reply within 15 s asks for no new login
		String sid = Machine.getSID();
		// expireSessions makes the server reject the current session again, right after the
		// renewal.
		server.expireSessions();
		// A heartbeat with start id 3 meets the expired session, and the login count and SID must
		// stay as they were.
		controller.withIntent(MainService.createIntent(app, MainService.ACTION_SHAKE)).startCommand(0, 3);
		await(() -> App.getPreference("hasShakeResponse", false));
		assertEquals(1, server.received("LOGIN").size());
		assertEquals(sid, Machine.getSID());
	}

	@Test
	public void missingFriendIdAsksUpdateParamServiceForIt() throws Exception {
		// No friend id is stored here; the test waits for the first start outside MainService.
		controller = Robolectric.buildService(MainService.class).create();
		await(() -> !otherStarts.isEmpty());
		assertEquals(UpdateParamService.ACTION_UPDATE_PARAMS, otherStarts.get(0).getAction());
		assertEquals(new ComponentName(app, UpdateParamService.class), otherStarts.get(0).getComponent());
	}

	@Test
	public void sendOnUnconnectedSocketIsReportedFailed() throws Exception {
		SocketConnection socket = new SocketConnection();
		// The listener is a MainService that is built but never created. controller stays null, so
		// tearDown has nothing to destroy.
		socket.setListener(Robolectric.buildService(MainService.class).get());
		// onCreate is overridden with an empty body, and the socket gets no connect call in this
		// test.
		NewDecorConnection connection = new NewDecorConnection(socket) {
			@Override
			protected void onCreate() {
			}
		}.waitToInit();
		connection.send(new byte[0], new ShakeAction()); // a failed heartbeat asks for a reconnect
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(MainService.ACTION_RECONNECT, shadowOf(app).getNextStartedService().getAction());
		// The connection is destroyed here because tearDown only handles controller.
		connection.destroy();
	}

	@Test
	public void sendWhileDisconnectedCachesPointAndAsksReconnect() throws Exception {
		putLocation();
		SharedPreferencesMgr.saveIntValue(app, "login_status", 0); // no connection is made
		controller = Robolectric.buildService(MainService.class).create();

		// With no connection, the heartbeat point is cached rather than sent.
		controller.withIntent(MainService.createIntent(app, MainService.ACTION_SHAKE)).startCommand(0, 1);
		assertTrue(LocationCache.hasCache());
		Intent reconnect;
		// Other starts queued before the reconnect intent are skipped until it turns up.
		do {
			reconnect = shadowOf(app).getNextStartedService();
		} while (!MainService.ACTION_RECONNECT.equals(reconnect.getAction()));
		assertEquals(MainService.class.getName(), app.getPackageManager().resolveService(reconnect, 0).serviceInfo.name);
		// bound by action, as obd/ParseReportService binds it to answer pushes (ObdReportsTest)
		Intent bind = new Intent("com.ralsadex.navigator.connectionService.ITSPConnection");
		assertEquals(MainService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		ITSPConnection conn = ITSPConnection.Stub.asInterface(controller.get().onBind(bind));
		assertFalse(conn.sendPacket("1003", "RES_FAULTREPORTISSUE", "1", ""));
	}

	private void putLocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5);
		here.setLongitude(113.9);
		here.setTime(1700000000000L);
		// Sets the last known GPS fix of the shadow; these values appear in the heartbeat payload.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Starts the service as AuthenReceiver does and waits until it has logged in. */
	private void startLoggedIn() throws InterruptedException {
		SettingUtil.putString(SystemParams.FRIEND_ID, server.account("fid"));
		controller = Robolectric.buildService(MainService.class,
				MainService.createIntent(app, MainService.ACTION_VALIDATE_SESSION)).create().startCommand(0, 1);
		await(() -> nextAlarm(MainService.ACTION_SHAKE) != null);
	}

	private ShadowAlarmManager.ScheduledAlarm nextAlarm(String action) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Alarms are matched by the action of the intent saved in their PendingIntent. The
			// first match wins, and null means none is scheduled yet.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** Hands the service starts the app made to the running MainService, as the system would. */
	private void deliver() {
		Intent start;
		// Drains the whole start queue on each call, so each recorded start is handled once;
		// starts that resolve to nothing also go to otherStarts.
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo target = app.getPackageManager().resolveService(start, 0);
			if (target != null && MainService.class.getName().equals(target.serviceInfo.name)) {
				controller.withIntent(start).startCommand(0, 0);
			} else {
				otherStarts.add(start);
			}
		}
	}

	/** Runs the main looper and delivers service starts until the condition holds; at most 10 s. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		StandInRule.awaitMain(() -> {
			// Delivering on each poll lets starts the service sends to itself, such as a
			// reconnect, run inside the same service.
			deliver();
			return condition.getAsBoolean();
		});
	}
}
