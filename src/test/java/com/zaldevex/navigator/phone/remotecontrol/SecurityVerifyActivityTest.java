/*
 * Drives SecurityVerifyActivity through setting and then resetting the security code against the
 * StandInServer from StandInRule. The stored rider id, mobile and session key tie the app to a
 * server account, and SettingActivity opens the screen in each mode. The test requests an SMS
 * code, waits for the server to issue a new one and submits it with a new code. Each pass checks
 * the success toast, that the server holds the MD5 of the code, that the app keeps that same
 * value, and that the mode's endpoint was called.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.SettingActivity;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityVerifyActivityTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The first field takes the SMS code and the other two take the new code and its repeat;
	 * confirm is pressed at once.
	 */
	private void fill(SecurityVerifyActivity a, String msgcode, String code, String again) {
		((EditText) a.findViewById(R.id.activatecode_edt)).setText(msgcode);
		((EditText) a.findViewById(R.id.safecode_edt)).setText(code);
		((EditText) a.findViewById(R.id.safecode_agin_edt)).setText(again);
		a.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void setAndResetTheSecurityCodeWithTheSmsCode() throws Exception {
		StandInServer server = standIn.server;
		SharedPreferencesMgr.saveStringValue(app, "rider_id", server.account("fid"));
		SharedPreferencesMgr.saveStringValue(app, "mobile", server.account("mobile"));
		SharedPreferencesMgr.saveStringValue(app, "sessionkey", server.newSession());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each case lists the mode passed to StartSecurityVerify, the path the server must see,
		// and the expected toast.
		String[][] cases = {{SecurityVerifyActivity.SETCODE, "/tsphttp/secupassset", "安全码设置成功!"},
				{SecurityVerifyActivity.RESETCODE, "/tsphttp/secupassreset", "安全码重置成功!"}};
		for (String[] c : cases) {
			settings.StartSecurityVerify(c[0]);
			SecurityVerifyActivity a = Robolectric.buildActivity(SecurityVerifyActivity.class,
					shadowOf(app).getNextStartedActivity()).setup().get();
			if (c == cases[0]) { // the checks before any request
				// Empty fields and then codes that do not match are each rejected with a toast
				// before any request is sent.
				fill(a, "", "", "");
				assertEquals(app.getString(R.string.error_input_intent), ShadowToast.getTextOfLatestToast());
				fill(a, "1", "111111", "222222");
				assertEquals(app.getString(R.string.error_input_samecode), ShadowToast.getTextOfLatestToast());
				assertTrue(server.requests().isEmpty());
			}
			// Keeps the last code from before the request, so the wait below ends only on a
			// freshly sent one.
			String before = server.lastSmsCode();
			a.findViewById(R.id.get_code).performClick();
			StandInRule.awaitMain(() -> server.lastSmsCode() != null && !server.lastSmsCode().equals(before));
			Thread.sleep(300); // the app's own handling of the reply
			// The new code is 13579 followed by the length of the mode string.
			fill(a, server.lastSmsCode(), "13579" + c[0].length(), "13579" + c[0].length());
			// Success finishes the screen; idling afterwards lets the toast it posted be shown.
			StandInRule.awaitMain(a::isFinishing);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// The server keeps the MD5 of the code, and the app stores that same hash under
			// secupass_set.
			assertEquals(StandInServer.md5("13579" + c[0].length()), server.account("secupass"));
			assertEquals(server.account("secupass"), SharedPreferencesMgr.getStringValue(app, "secupass_set", ""));
			assertTrue(server.requests().contains(c[1]));
		}
	}
}
