/*
 * Drives the gesture lock through its screens under Robolectric. It fakes touch strokes on the
 * lock grid and reads each launched screen off the application's queue of started activities. The
 * helpers share that queue: started pops the next start and checks its class, next builds that
 * activity from the popped intent, and lockScreen opens the lock screen directly with a chosen
 * type extra. Most tests first seed the lock status and pattern through LockUtil. They then assert
 * on the stored pattern, on which activity starts next and on the warning text shown.
 */
package com.zaldevex.navigator.phone.lockline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaldevex.navigator.phone.LoginActivity;
import com.zaldevex.navigator.phone.MainActivity2nd;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.SettingActivity;
import com.zaldevex.navigator.phone.lockline.util.LockUtil;
import com.zaldevex.navigator.phone.lockline.widget.CustomLockView;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock driven as a user does: switch, draw on the grid, unlock at start, change, forget. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	/**
	 * Grid points count row by row from the top-left, so 0,1,2,5,8 is the top row followed by the
	 * right column, five points in all.
	 */
	private static final int[] PATTERN = {0, 1, 2, 5, 8};
	private final Application app = RuntimeEnvironment.getApplication();

	/** Touches the grid's points in order (0..8 row by row) with one stroke. */
	private static void draw(Activity activity, int... points) {
		// Idling first lets queued main-thread work, such as layout, run before the view's width
		// and height are read.
		shadowOf(Looper.getMainLooper()).idle();
		CustomLockView cl = (CustomLockView) activity.findViewById(R.id.cl);
		// The grid is taken as three square cells centred in the view. For example, a 900x1200
		// view gives cell 300, left 0 and top (1200-900)/2 = 150.
		float cell = Math.min(cl.getWidth(), cl.getHeight()) / 3f;
		float left = (cl.getWidth() - cell * 3) / 2, top = (cl.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Point p sits in column p%3 and row p/3 and is hit at the cell centre. With the
			// numbers above, point 5 lands at x = 0+300*2.5 = 750 and y = 150+300*1.5 = 600.
			float x = left + cell * (points[i] % 3 + 0.5f), y = top + cell * (points[i] / 3 + 0.5f);
			// Every event shares down time t and steps one millisecond later. The first event is
			// DOWN and the rest are MOVE, so the points form one continuous stroke.
			cl.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			// UP is sent at the last point's position to end the stroke, so a single-point call
			// sends DOWN and then UP at the same spot.
			if (i == points.length - 1) {
				cl.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Idling again lets whatever the finished stroke posted run before the caller asserts,
		// such as text changes or activity starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started activity and fails unless it targets cls. With nothing queued, intent
	 * is null and the getComponent call throws.
	 */
	private Intent started(Class<?> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds the activity with the very intent that started it, then takes it through setup so it
	 * is created, started and resumed.
	 */
	private <T extends Activity> T next(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/**
	 * Opens the lock screen without going through another screen. A null type still puts the extra
	 * in, with a null value.
	 */
	private Activity lockScreen(String type) {
		Intent intent = new Intent(app, LoginLockActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(LoginLockActivity.class, intent).setup().get();
	}

	@Test
	public void patternDrawnTwiceIsStoredAndUnlocksAtStart() {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.gesturesetting).performClick();
		// Clicking the gesture row in settings queued a start of the manager screen, which next
		// consumes here.
		Activity manager = next(GestureManagerActivity.class);
		// Checking the box turns the lock on and leads straight to the drawing screen.
		manager.findViewById(R.id.chkbox_gesture).performClick();
		assertTrue(LockUtil.getPwdStatus(app));
		GestureMainActivity gesture = next(GestureMainActivity.class);
		draw(gesture, PATTERN);
		// After one stroke nothing is stored; the pattern is saved only once the same stroke is
		// drawn a second time, and then the drawing screen finishes.
		assertEquals(0, LockUtil.getPwd(app).length);
		draw(gesture, PATTERN);
		assertArrayEquals(PATTERN, LockUtil.getPwd(app));
		assertTrue(gesture.isFinishing());

		// With login_status at 1, the login screen forwards to the lock screen, so next finds a
		// LoginLockActivity start.
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
		Robolectric.buildActivity(LoginActivity.class).setup();
		LoginLockActivity lock = next(LoginLockActivity.class);
		draw(lock, PATTERN);
		// A correct pattern at start goes on to the main screen.
		started(MainActivity2nd.class);
		assertTrue(lock.isFinishing());

		manager.findViewById(R.id.chkbox_gesture).performClick(); // off: no lock at the next start
		assertFalse(LockUtil.getPwdStatus(app));
		// With the lock off, the row for changing the pattern is hidden.
		assertEquals(View.GONE, manager.findViewById(R.id.modify_gesture).getVisibility());
	}

	@Test
	public void modifyRowChecksOldPatternThenOpensDrawing() {
		LockUtil.setPwdStatus(app, true);
		LockUtil.setPwd(app, PATTERN);
		Activity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
		manager.findViewById(R.id.modify_gesture).performClick();
		// The modify row first asks for the old pattern on the lock screen, with its own prompt,
		// before any drawing screen opens.
		LoginLockActivity lock = next(LoginLockActivity.class);
		assertEquals(app.getString(R.string.input_orignal_gesture),
				((TextView) lock.findViewById(R.id.tvWarn)).getText().toString());
		draw(lock, PATTERN);
		started(GestureMainActivity.class);
	}

	@Test
	public void lockWithoutTypeChecksTheOldPatternLikeModify() {
		LockUtil.setPwdStatus(app, true);
		LockUtil.setPwd(app, PATTERN);
		// Without a type extra the lock screen acts as the modify path: a correct stroke opens
		// drawing, not the main screen.
		draw(lockScreen(null), PATTERN);
		started(GestureMainActivity.class);
	}

	@Test
	public void wrongPatternCountsAttemptsDown() {
		LockUtil.setPwdStatus(app, true);
		LockUtil.setPwd(app, PATTERN);
		Activity lock = lockScreen(LoginLockActivity.LOGINTYPE);
		TextView warn = (TextView) lock.findViewById(R.id.tvWarn);
		// A wrong four-point stroke; the first failure warns that three more tries remain.
		draw(lock, 0, 3, 6, 7);
		assertEquals("密码错误，还可以再输入3次", warn.getText().toString());
		draw(lock, 0, 3, 6, 7);
		draw(lock, 0, 3, 6, 7);
		draw(lock, 0, 3, 6, 7);
		// After the fourth wrong stroke the warning says the limit is passed, and even the correct
		// pattern then starts nothing.
		assertEquals("密码输入错误已超过三次，请重新登录！", warn.getText().toString());
		draw(lock, PATTERN);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void rightPatternWithoutNetworkOnlyToasts() {
		LockUtil.setPwdStatus(app, true);
		LockUtil.setPwd(app, PATTERN);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. A correct stroke then only shows
		// the network toast and leaves the lock screen open.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity lock = lockScreen(LoginLockActivity.LOGINTYPE);
		draw(lock, PATTERN);
		assertEquals("网络不给力，请检查！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(lock.isFinishing());
	}

	@Test
	public void forgetClearsLockAndLogin() {
		LockUtil.setPwdStatus(app, true);
		LockUtil.setPwd(app, PATTERN);
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
		SharedPreferencesMgr.saveIntValue(app, "save_pwd", 1);
		Activity lock = lockScreen(LoginLockActivity.LOGINTYPE);
		// Forget wipes the pattern, turns the lock off, sets login_status and save_pwd to 0, and
		// sends the user back to login.
		lock.findViewById(R.id.tvForget).performClick();
		assertEquals(0, LockUtil.getPwd(app).length);
		assertFalse(LockUtil.getPwdStatus(app));
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", -1));
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "save_pwd", -1));
		started(LoginActivity.class);
	}
}
