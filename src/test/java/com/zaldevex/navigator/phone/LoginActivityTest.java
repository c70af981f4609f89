/*
 * Tests LoginActivity against the rule's server. typeAndLogin builds a fresh screen, fills the
 * user and password fields and clicks login, and the tests then wait on the main looper until the
 * screen finishes or a toast appears. Success is checked through the SharedPreferencesMgr values,
 * the TCP port in system settings, the login broadcast and the start of MainActivity2nd. Refusals
 * are checked through toasts and an unchanged login_status. The last tests cover the password eye,
 * the remember box and the server presets opened by a long press on settings.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.TCLPhoneConfigMainActivity;
import com.zaldevex.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns right after the click, so callers that expect a server reply must wait for it
	 * themselves.
	 */
	private LoginActivity typeAndLogin(String user, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user)).setText(user);
		((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void emptyUserNameOrPasswordIsRefusedWithoutARequest() {
		// Each empty field is refused locally, so only the toast changes and the server records no
		// request.
		typeAndLogin("", "x");
		assertEquals(app.getString(R.string.usernull), ShadowToast.getTextOfLatestToast());
		typeAndLogin("u", "");
		assertEquals(app.getString(R.string.passwordnull), ShadowToast.getTextOfLatestToast());
		assertTrue(standIn.server.requests().isEmpty());
	}

	@Test
	public void rightPasswordStoresTheLoginAndOpensTheMainScreen() throws Exception {
		LoginActivity activity = typeAndLogin(StandInServer.LOGIN_ID, StandInServer.PASSWORD);
		StandInRule.awaitMain(activity::isFinishing);
		assertEquals(1, SharedPreferencesMgr.getIntValue(app, "login_status", 0));
		// After login, the stored fuel_grade value equals the account's sn.
		assertEquals(standIn.server.account("sn"), SharedPreferencesMgr.getStringValue(app, "fuel_grade", ""));
		assertEquals(standIn.server.account("fid"), SharedPreferencesMgr.getStringValue(app, "rider_id", ""));
		assertFalse(SharedPreferencesMgr.getStringValue(app, "sessionkey", "").isEmpty());
		// The TCP port written to system settings must be the one the rule's server listens on.
		assertEquals(String.valueOf(standIn.server.tcpPort()),
				Settings.System.getString(app.getContentResolver(), "com.ralsadex.settings.tsp_tcp_port"));
		// Any broadcast with the login action sets the flag, whatever its place among the other
		// broadcasts.
		boolean broadcast = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			broadcast |= "android.intent.action.TCL_LOGIN".equals(i.getAction());
		}
		assertTrue(broadcast);
		assertEquals(MainActivity2nd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a second start goes straight on
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With login_status now 1, a fresh login screen finishes at once and starts
		// MainActivity2nd again.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity2nd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginKeepsThePasswordInsideTheApp() throws Exception {
		LoginActivity activity = typeAndLogin(StandInServer.LOGIN_ID, StandInServer.PASSWORD);
		StandInRule.awaitMain(activity::isFinishing);
		// The password must not be written to the shared system setting, and each login broadcast
		// must be limited to this app's package.
		assertNull(Settings.System.getString(app.getContentResolver(), "com.ralsadex.settings.tsp_user_pwd"));
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.TCL_LOGIN".equals(i.getAction())) {
				assertEquals(app.getPackageName(), i.getPackage());
			}
		}
	}

	@Test
	public void wrongPasswordShowsTheServersRefusalAndStoresNothing() throws Exception {
		typeAndLogin(StandInServer.LOGIN_ID, "wrong");
		// Waits for the first toast, which carries the server's refusal text.
		StandInRule.awaitMain(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The refusal leaves login_status at 0 and starts no activity.
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eyeShowsThePasswordAndRememberIsStored() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = activity.findViewById(R.id.pwd);
		((CheckBox) activity.findViewById(R.id.eyechk)).setChecked(true);
		// Checking the eye box drops the password transformation so the text shows, and unchecking
		// it restores the transformation.
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) activity.findViewById(R.id.eyechk)).setChecked(false);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) activity.findViewById(R.id.chkbox)).setChecked(true);
		// Checking the remember box stores save_pwd as 1 at once, without any login.
		assertEquals(1, SharedPreferencesMgr.getIntValue(app, "save_pwd", 0));
	}

	@Test
	public void longPressOnSettingsOpensThePresetsWhichSwitchTheServer() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.settings).performLongClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TCLPhoneConfigMainActivity.class.getName(), started.getComponent().getClassName());
		TCLPhoneConfigMainActivity presets = Robolectric.buildActivity(TCLPhoneConfigMainActivity.class, started).setup().get();
		TextView label = presets.findViewById(R.id.config_show);
		// The non-official preset writes its HTTP host to system settings. The value is kept to
		// show that the official preset then writes a different host.
		presets.findViewById(R.id.non_offical_config).performClick();
		String nonOfficial = Settings.System.getString(app.getContentResolver(), "com.ralsadex.settings.tsp_http_host");
		assertEquals(app.getString(R.string.fuerda_offical_show), label.getText().toString());
		presets.findViewById(R.id.offical_config).performClick();
		assertFalse(nonOfficial.equals(Settings.System.getString(app.getContentResolver(), "com.ralsadex.settings.tsp_http_host")));
		assertEquals(app.getString(R.string.offical_show), label.getText().toString());
		assertEquals(app.getString(R.string.setsuccess), ShadowToast.getTextOfLatestToast());
	}
}
