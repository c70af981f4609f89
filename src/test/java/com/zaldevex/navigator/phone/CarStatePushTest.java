/*
 * Opens the main screen through MainScreen.open, has the rule's server push a message to the
 * connected app, then waits on the main looper for its effect. One push must produce a
 * notification and the other a logout.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes of the car that TimeoutReminderReceiver handles besides the state (2028/2029) and outcome (2034) ones. */
@RunWith(RobolectricTestRunner.class)
public class CarStatePushTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void remoteStartNoticeShowsANotificationThatOpensTheMainScreen() throws Exception {
		MainScreen.open(standIn.server, 1);
		standIn.server.push("2026", "PUSHMENTIONMSG", "<starttime>2024-05-01 07:30</starttime>");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is handled asynchronously, so the notification list is polled through
		// StandInRule.awaitMain instead of being read at once.
		StandInRule.awaitMain(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("2024-05-01 07:30"));
		// The content intent must name MainActivity2nd, so tapping the notification opens the main
		// screen.
		assertEquals(MainActivity2nd.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void logoutPushWithTheAppsApadLogsOut() throws Exception {
		MainActivity2nd main = MainScreen.open(standIn.server, 1);
		standIn.server.push("1188", "PHONELOGOUT", "");
		StandInRule.awaitMain(main::isFinishing);
		// The default of 1 makes this fail if login_status was left unset rather than cleared to
		// 0.
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", 1));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
