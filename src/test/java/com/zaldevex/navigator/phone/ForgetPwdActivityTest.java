/*
 * Exercises ForgetPwdActivity against the rule's server. The screen's task is chosen by the int
 * extra "type": 0 and 1 set or reset the security code, 2 changes the login password, 4 the mobile
 * number, 5 and 6 authorise and revoke remote control, and 7 is the first-login setup. Each flow
 * opens the screen, fetches an SMS code with getCode, types digits on the screen's own keypad with
 * type, and confirms with confirmAndWait. It then checks the server's account and the
 * SharedPreferencesMgr values.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account screen, one task per type extra, typed through its own secure keypad, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the rule in loggedIn, so the helpers reach the server directly.
	 */
	private StandInServer server;

	/**
	 * Runs before each test and stores the server's fid as rider_id, its mobile, and a new session
	 * key, so each screen opens as for a logged-in user.
	 */
	@Before
	public void loggedIn() {
		server = standIn.server;
		SharedPreferencesMgr.saveStringValue(app, "rider_id", server.account("fid"));
		SharedPreferencesMgr.saveStringValue(app, "mobile", server.account("mobile"));
		SharedPreferencesMgr.saveStringValue(app, "sessionkey", server.newSession());
	}

	/**
	 * Builds the screen with the given type extra through the full setup lifecycle, so it is ready
	 * for clicks when returned.
	 */
	private Activity open(int type) {
		return Robolectric.buildActivity(ForgetPwdActivity.class,
				new Intent(app, ForgetPwdActivity.class).putExtra("type", type)).setup().get();
	}

	/** Focuses the field and taps the digits on the screen's keypad (its key order is random). */
	private static void type(Activity a, int field, String digits) {
		// The keypad is expected to be visible once a field has taken focus.
		assertTrue(a.findViewById(field).requestFocus());
		KeyboardView pad = a.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// Measuring and laying out the decor view at 480 by 800 gives the keypad's keys the
		// positions that the touch events below aim at.
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// Each character is matched to the key whose first code equals it, and '<' maps to the
		// delete key. For example, "654329<1" types 6, 5, 4, 3, 2 and 9, deletes the 9 and types
		// 1, leaving 654321. A character with no matching key is skipped without error.
		for (char c : digits.toCharArray()) {
			for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
				if (key.codes[0] == (c == '<' ? Keyboard.KEYCODE_DELETE : c)) {
					long t = SystemClock.uptimeMillis();
					// Touches the key's centre with a down event and then an up event 50 ms later,
					// which the keyboard view takes as one press.
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					pad.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
	}

	/** "Get code": the stand-in sends an SMS code, which the user types in. */
	private void getCode(Activity a) throws Exception {
		// The previous code is kept so the wait ends only on a newly issued code, not on one left
		// from an earlier pass in the same test.
		String before = server.lastSmsCode();
		a.findViewById(R.id.get_code).performClick();
		StandInRule.awaitMain(() -> server.lastSmsCode() != null && !server.lastSmsCode().equals(before));
		Thread.sleep(300); // the app's own handling of the reply
		((EditText) a.findViewById(R.id.activatecode_edt)).setText(server.lastSmsCode());
	}

	/** Confirm; success finishes the screen (after its toast and stored values), a refusal only toasts. */
	private static void confirmAndWait(Activity a, boolean success) throws Exception {
		// Toasts shown so far are counted, so a refusal is recognised by a new toast rather than
		// by a latest toast left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.confirm).performClick();
		StandInRule.awaitMain(() -> success ? a.isFinishing() : ShadowToast.shownToastCount() > toasts);
		// Runs the work still queued on the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setAndResetTheSecurityCode() throws Exception {
		// Type 0 sets the code and type 1 resets it. The digits end in the type, so the two passes
		// send different codes, 654320 and then 654321.
		for (int type : new int[] {0, 1}) {
			Activity a = open(type);
			getCode(a);
			type(a, R.id.safecode_edt, "65432" + type);
			type(a, R.id.pwd_edt, "654329<" + type);
			// The delete key removed the 9, so this field now matches the safe-code entry.
			assertEquals("65432" + type, ((EditText) a.findViewById(R.id.pwd_edt)).getText().toString());
			confirmAndWait(a, true);
			assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
			// The server keeps the MD5 digest of the security code, so the expected value hashes
			// the typed code the same way.
			assertEquals(StandInServer.md5("65432" + type), server.account("secupass"));
		}
		// distinct() counts the two paths, one for set and one for reset, however often each was
		// requested.
		assertEquals(2, server.requests().stream().filter(p -> p.matches("/tsphttp/secupass(set|reset)")).distinct().count());
		// only the reset (type 1) stores the code's digest and the first-install mark
		assertEquals(StandInServer.md5("654321"), SharedPreferencesMgr.getStringValue(app, "secupass_set", ""));
		assertEquals(server.account("fid"), SharedPreferencesMgr.getStringValue(app, "first_install", ""));
	}

	/**
	 * Clears login_status, logs in, and returns whether the login screen finished. A refusal ends
	 * the wait with a new toast and returns false.
	 */
	private boolean login(String pwd) throws Exception {
		SharedPreferencesMgr.saveIntValue(app, "login_status", 0);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user)).setText(StandInServer.LOGIN_ID);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login).performClick();
		StandInRule.awaitMain(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login.isFinishing();
	}

	@Test
	public void changeTheLoginPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// The current password is set to a known value, so the change can be checked by logging in
		// with both the old and the new password.
		server.setAccount("password", StandInServer.md5("112233"));
		Activity a = open(2);
		getCode(a);
		type(a, R.id.safecode_edt, "112233");
		type(a, R.id.pwd_edt, "445566");
		type(a, R.id.pwd_edtagain, "445566");
		confirmAndWait(a, true);
		// No log line may contain the digest of either password.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(StandInServer.md5("112233"))
				|| log.msg.contains(StandInServer.md5("445566"))));
		assertFalse(login("112233"));
		assertTrue(login("445566"));
	}

	@Test
	public void forgotPasswordFromTheLoginScreen() throws Exception {
		// An empty session key makes this flow start as if no one were logged in.
		SharedPreferencesMgr.saveStringValue(app, "sessionkey", "");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpwd).performClick();
		Activity a = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.tel_number)).setText(StandInServer.LOGIN_ID);
		getCode(a);
		type(a, R.id.safecode_edt, StandInServer.SECURITY_CODE);
		type(a, R.id.pwd_edt, "778899");
		confirmAndWait(a, true);
		assertEquals(StandInServer.md5("778899"), server.account("password"));
	}

	@Test
	public void changeTheMobileNumber() throws Exception {
		Activity a = open(4);
		((EditText) a.findViewById(R.id.tel_number)).setText("13912345678");
		getCode(a);
		type(a, R.id.safecode_edt, StandInServer.SECURITY_CODE);
		confirmAndWait(a, true);
		assertEquals("13912345678", server.account("mobile"));
		// The new number must reach both the server account and the app's stored mobile.
		assertEquals("13912345678", SharedPreferencesMgr.getStringValue(app, "mobile", ""));
	}

	/** From the main screen, other apps tab → settings → the authorisation row, with the issued and the security code. */
	@Test
	public void authorisingFromTheMainScreenEnablesTheControlsAndRevokingDisablesThem() throws Exception {
		server.setAccount("authorised", "0");
		// Authority state 0 opens the main screen without remote control authorised, so the lock
		// button starts disabled.
		MainActivity2nd main = MainScreen.open(server, 0);
		View lock = MainScreen.tab(main, FragmentCenterControl.class).findViewById(R.id.lock_btn_on);
		assertFalse(lock.isEnabled());
		((GridView) MainScreen.tab(main, FragmentOthers.class).findViewById(R.id.gridview_fragment)).performItemClick(null, 2, 2);
		Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The same settings row first authorises (status 1) and then revokes (status 0). Each pass
		// checks the server flag, the stored athority_state and the lock button on the main screen
		// opened above.
		for (int status : new int[] {1, 0}) { // type 5, then type 6
			settings.findViewById(R.id.confirmcontrol_layout).performClick();
			Activity a = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			getCode(a);
			type(a, R.id.safecode_edt, StandInServer.SECURITY_CODE);
			confirmAndWait(a, true);
			assertEquals(String.valueOf(status), server.account("authorised"));
			assertEquals(status, SharedPreferencesMgr.getIntValue(app, "athority_state", -1));
			assertEquals(status == 1, lock.isEnabled());
		}
	}

	@Test
	public void firstLoginSetsTheSecurityCodeAndAuthorises() throws Exception {
		// An empty secupass and an unauthorised account give the state before any security code
		// was set.
		server.setAccount("secupass", "");
		server.setAccount("authorised", "0");
		// The static is set to 0 here, so the later check for 1 can only be met by this flow.
		MainActivity2nd.authorityStatus = 0;
		Activity a = open(7);
		getCode(a);
		type(a, R.id.safecode_edt, "246810");
		type(a, R.id.pwd_edt, "246810");
		confirmAndWait(a, true);
		assertEquals("1", server.account("authorised"));
		assertEquals(1, MainActivity2nd.authorityStatus);
		assertEquals(StandInServer.md5("246810"), server.account("secupass"));
		assertEquals(server.account("fid"), SharedPreferencesMgr.getStringValue(app, "first_install", ""));
	}

	/**
	 * Mismatched entries must be refused by the screen itself with a toast. No code is fetched, so
	 * the server must record no request at all.
	 */
	@Test
	public void mismatchedEntriesSendNothing() {
		Activity a = open(1);
		type(a, R.id.safecode_edt, "111111");
		type(a, R.id.pwd_edt, "111112");
		a.findViewById(R.id.confirm).performClick();
		assertEquals(app.getString(R.string.error_input_samecode), ShadowToast.getTextOfLatestToast());
		a = open(2);
		type(a, R.id.pwd_edt, "222222");
		type(a, R.id.pwd_edtagain, "222223");
		a.findViewById(R.id.confirm).performClick();
		assertEquals(app.getString(R.string.error_input_pwd), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests().isEmpty());
	}

	/**
	 * A wrong SMS code keeps the screen open with the server's refusal and leaves the account
	 * unauthorised. After the sessions expire, the same confirm forces a logout to LoginActivity.
	 */
	@Test
	public void refusedCodeStaysAndExpiredSessionLogsOut() throws Exception {
		server.setAccount("authorised", "0");
		Activity a = open(5);
		getCode(a);
		((EditText) a.findViewById(R.id.activatecode_edt)).setText("000000".equals(server.lastSmsCode()) ? "111111" : "000000");
		type(a, R.id.safecode_edt, StandInServer.SECURITY_CODE);
		confirmAndWait(a, false);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("0", server.account("authorised"));

		server.expireSessions();
		// The same screen is confirmed again and is now refused because its session is no longer
		// valid.
		confirmAndWait(a, false);
		assertEquals(app.getString(R.string.force_quit), ShadowToast.getTextOfLatestToast());
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", -1));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
