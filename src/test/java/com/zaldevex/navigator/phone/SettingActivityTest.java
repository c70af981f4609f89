package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zaldevex.navigator.phone.lockline.GestureManagerActivity;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings hub and the screens its rows open: about, personal data; and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns null when the click started nothing, so the caller's next call on the intent throws
	 * and the test fails.
	 */
	private Intent click(SettingActivity s, int row) {
		s.findViewById(row).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private int switchImage(SettingActivity s) {
		// Returns the drawable resource the switch background was created from, so the on and off
		// images can be told apart by id.
		return shadowOf(s.findViewById(R.id.confirmcontrol_switch).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenTheirScreensAndTheSwitchFollowsTheAuthorisation() {
		MainActivity2nd.authorityStatus = 0;
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = controller.get();
		assertEquals(R.drawable.component_off_use, switchImage(s));
		// Pairs each row id with the type extra it should pass while unauthorised. The
		// confirm-control row passes 5 here and 6 once authorised.
		int[][] rows = {{R.id.reset_seccode, 1}, {R.id.modify_pwd_layout, 2}, {R.id.modify_moblie_layout, 4},
				{R.id.confirmcontrol_layout, 5}};
		for (int[] row : rows) {
			Intent started = click(s, row[0]);
			assertEquals(ForgetPwdActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(row[1], started.getIntExtra("type", -1));
		}
		MainActivity2nd.authorityStatus = 1; // authorised meanwhile
		// Pausing and resuming makes the activity read the changed static again and redraw the
		// switch.
		controller.pause().resume();
		assertEquals(R.drawable.component_in_use, switchImage(s));
		assertEquals(6, click(s, R.id.confirmcontrol_layout).getIntExtra("type", -1));
		assertEquals(PersonalInfoActivity.class.getName(), click(s, R.id.person_info).getComponent().getClassName());
		assertEquals(GestureManagerActivity.class.getName(), click(s, R.id.gesturesetting).getComponent().getClassName());
		assertEquals("android.intent.action.TCL_CONNECTION", click(s, R.id.network).getAction());

		// The shadow only records the started intent and does not run the activity, so the about
		// intent is fed to a new controller.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(s, R.id.about)).setup().get();
		TextView version = about.findViewById(R.id.txt_app_version);
		// The about screen formats the version into app_version, and a long click on it starts the
		// same action as the network row.
		assertEquals(app.getString(R.string.app_version, "1.0"), version.getText().toString());
		version.performLongClick();
		assertEquals("android.intent.action.TCL_CONNECTION", shadowOf(app).getNextStartedActivity().getAction());
		// Resets the static so later tests in the same process see the unauthorised value.
		MainActivity2nd.authorityStatus = 0;
	}

	@Test
	public void personalDataShowsTheAccountAndNullAsUnknown() throws Exception {
		StandInServer server = standIn.server;
		// The rider id and a fresh session are saved first because the personal data screen
		// requests the account with them.
		SharedPreferencesMgr.saveStringValue(app, "rider_id", server.account("fid"));
		SharedPreferencesMgr.saveStringValue(app, "sessionkey", server.newSession());
		// The email column is set to the literal string null, which the screen should show as its
		// unknown text.
		server.setAccount("email", "null");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, click(s, R.id.person_info)).setup().get();
		TextView nickname = info.findViewById(R.id.txt_nickname);
		// The account arrives asynchronously, so the test waits for the nickname and reads the
		// other fields after it.
		StandInRule.awaitMain(() -> nickname.getText().length() > 0);
		assertEquals(server.account("nickname"), nickname.getText().toString());
		assertEquals(server.account("fid"), ((TextView) info.findViewById(R.id.txt_rider_no)).getText().toString());
		assertEquals("男", ((TextView) info.findViewById(R.id.txt_gender)).getText().toString());
		assertEquals(server.account("licensenum"), ((TextView) info.findViewById(R.id.txt_license_no)).getText().toString());
		assertEquals("未知", ((TextView) info.findViewById(R.id.txt_email)).getText().toString());
	}

	@Test
	public void logoutBroadcastsAndReturnsToLogin() {
		// Sets the logged-in status so the check below can see logout change it to 0. The default
		// of -1 there tells a missing key apart.
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), click(s, R.id.logout).getComponent().getClassName());
		// The logout broadcast is the first one sent in this test, which is why it is read at
		// index 0.
		assertEquals("android.intent.action.TCL_LOGOUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", -1));
		assertTrue(s.isFinishing());
	}
}
