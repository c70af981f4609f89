/*
 * Drives UpdateParamService through its two starts under Robolectric. The first start, with
 * ACTION_UPDATE_PARAMS, fetches system parameters from the rule's server and stores them through
 * SettingUtil, then starts the service again with the done action. The second start is fed that
 * done intent; it broadcasts the changed parameters and schedules a repeating alarm aimed at
 * MainService. The friend id must be stored and the server's parameters set before the first
 * start.
 */
package com.ralsadex.navigator.connectionService.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.navigator.phone.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UpdateParamServiceTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	@Test
	public void updateParamsStoresServerParamsAndRestartsHeartbeat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtil.putString(SystemParams.FRIEND_ID, standIn.server.account("fid"));
		standIn.server.setSysParam("gpstm", "60000");
		standIn.server.setSysParam("spid", "10690000");
		ServiceController<UpdateParamService> controller = Robolectric.buildService(UpdateParamService.class,
				new Intent(UpdateParamService.ACTION_UPDATE_PARAMS)).create().startCommand(0, 1);

		Intent done = null;
		// The fetch finishes off the test thread, so this polls for up to 10 s in 50 ms steps. If
		// nothing arrives, done stays null and the next line fails with a NullPointerException
		// rather than an assertion message.
		for (long end = System.currentTimeMillis() + 10000; done == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			done = shadowOf(app).getNextStartedService();
		}
		assertEquals(UpdateParamService.ACTION_UPDATE_PARAMS_DONE, done.getAction());
		assertEquals("/tsphttp/getsysparm", standIn.server.requests().get(0));
		assertEquals("60000", SettingUtil.getString(SystemParams.GPS_PERIOD));
		// The service stores 100 here although this test sets no distance parameter on the server.
		assertEquals("100", SettingUtil.getString(SystemParams.GPS_DISTANT));
		assertEquals("10690000", SettingUtil.getString(SystemParams.SMS_CMD_TEL));
		assertEquals("", SettingUtil.getString(SystemParams.SMS_CMD_REPORT_TEL)); // a setting of its own

		controller.withIntent(done).startCommand(0, 2);
		// Idling the main looper lets the second start post its broadcast before the broadcast
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent changed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(UpdateParamService.ACTION_PARAMS_CHANGED, changed.getAction());
		assertEquals("60000", changed.getBundleExtra(UpdateParamService.EXTRA_CHANGED_PARAMS).getString(SystemParams.GPS_PERIOD.key));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm repeats at the 60000 ms fetched above, so the heartbeat period follows
		// GPS_PERIOD.
		assertEquals(60000, shadowOf(am).peekNextScheduledAlarm().interval);
		assertEquals(MainService.ACTION_SHAKE, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}
}
