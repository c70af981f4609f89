package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.view.MyDialog;
import com.zaldevex.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void threeTabsTheStoredAuthorityAndTheCarStateOnOpening() throws Exception {
		MainActivity2nd main = MainScreen.open(standIn.server, 1);
		// The authority value passed to open is expected to land in the static authorityStatus,
		// which other screens read as well.
		assertEquals(1, MainActivity2nd.authorityStatus);
		ViewPager pager = main.findViewById(R.id.viewpager01);
		// Three pages and three attached fragments means every tab is created when the screen
		// opens, not only the visible one.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
		// Clicking the second header should move the pager to index 1 and select only that
		// header's image, which is why the first header is then checked as deselected.
		main.findViewById(R.id.frag02).performClick();
		assertTrue(pager.getCurrentItem() == 1 && main.findViewById(R.id.frag02).findViewById(R.id.customer_img).isSelected());
		assertFalse(main.findViewById(R.id.frag01).findViewById(R.id.customer_img).isSelected());
		// car state on demand: carstatusquery, then the car's PUSH_2028
		TextView lock = MainScreen.tab(main, FragmentCenterControl.class).findViewById(R.id.lock_promt_txt);
		// Waits for the locked text first and checks for the carstatusquery request only
		// afterwards, because the query and the car's answer are asynchronous.
		StandInRule.awaitMain(() -> app.getString(R.string.locked).equals(lock.getText().toString()));
		assertTrue(standIn.server.requests().contains("/tsphttp/carstatusquery"));
	}

	@Test
	public void firstLoginOfThisRiderOpensSetCodeAndAuthorise() throws Exception {
		MainScreen.open(standIn.server, 0, "");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("type", 0));
	}

	@Test
	public void backKeyAsksThenLogsOutAndALoginAgainGetsTheCarsPushes() throws Exception {
		standIn.server.setCar("cardoorstat", "0");
		MainActivity2nd main = MainScreen.open(standIn.server, 1);
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog && dialog.isShowing());
		// The same dialog object is used again after the second back press, so its right button is
		// clicked without looking up the latest dialog.
		dialog.findViewById(R.id.dialog_btn_left).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		dialog.findViewById(R.id.dialog_btn_right).performClick();
		assertTrue(main.isFinishing());
		// Logging out should store login_status 0. The default of 1 passed here makes a missing
		// key fail the check.
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", 1));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		MainScreen.service.destroy(); // stopped by the logout broadcast

		// the next connection resumes the stored session; the lock's outcome and state are pushed to it
		View center = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentCenterControl.class);
		center.findViewById(R.id.lock_btn_off).performClick(); // lock
		MainScreen.confirmWithCodes(standIn.server, StandInServer.SECURITY_CODE);
		TextView lock = center.findViewById(R.id.lock_promt_txt);
		StandInRule.awaitMain(() -> app.getString(R.string.locked).equals(lock.getText().toString()));
		// The count covers both openings of the screen, so a second login would make it 2.
		assertEquals(1, standIn.server.received("LOGIN").size());
	}
}
