package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private StandInServer server;
	private Context app;

	@Before
	public void loggedIn() {
		server = standIn.server;
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesMgr.saveStringValue(app, "rider_id", server.account("fid"));
		SharedPreferencesMgr.saveStringValue(app, "mobile", server.account("mobile"));
		SharedPreferencesMgr.saveStringValue(app, "sessionkey", server.newSession());
	}

	private Activity open(int type) {
		return Robolectric.buildActivity(ForgetPwdActivity.class, new Intent(app, ForgetPwdActivity.class)
				.putExtra("type", type)).setup().get();
	}

	/** Focuses the field and types the digits on the screen's own keypad. */
	private static void type(Activity a, int field, String digits) {
		EditText edit = a.findViewById(field);
		assertTrue(edit.requestFocus());
		KeyboardView pad = a.findViewById(R.id.keyboardview);
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		for (char c : digits.toCharArray()) {
			for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
				if (key.codes[0] == c) {
					long t = SystemClock.uptimeMillis();
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					pad.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
	}

	private void getCode(Activity a) throws Exception {
		String before = server.lastSmsCode();
		a.findViewById(R.id.get_code).performClick();
		StandInRule.awaitMain(() -> server.lastSmsCode() != null && !server.lastSmsCode().equals(before));
		((EditText) a.findViewById(R.id.activatecode_edt)).setText(server.lastSmsCode());
	}

	@Test
	public void resetSecurityCode() throws Exception {
		Activity a = open(1);
		getCode(a);
		type(a, R.id.safecode_edt, "654321");
		type(a, R.id.pwd_edt, "654321");
		assertEquals("654321", ((EditText) a.findViewById(R.id.safecode_edt)).getText().toString());
		a.findViewById(R.id.confirm).performClick();
		StandInRule.awaitMain(a::isFinishing);
		assertEquals(StandInServer.md5("654321"), server.account("secupass"));
		assertTrue(server.requests().contains("/tsphttp/secupassreset"));
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
	}
}
