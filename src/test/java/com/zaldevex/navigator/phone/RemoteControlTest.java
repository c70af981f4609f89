package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Looks the view up once inside the given tab and then polls until its text equals the
	 * expected string exactly.
	 */
	private void awaitText(View tab, int id, String text) throws InterruptedException {
		TextView view = tab.findViewById(id);
		StandInRule.awaitMain(() -> text.equals(view.getText().toString()));
	}

	@Test
	public void engineStartWithTheIssuedCodeShowsRequestSentThenTheCarsNewState() throws Exception {
		View center = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentCenterControl.class);
		center.findViewById(R.id.engine_btn_on).performClick();
		MainScreen.confirmWithCodes(standIn.server, StandInServer.SECURITY_CODE);
		// One idle runs the click's immediate UI updates, so the in-progress text and the disabled
		// button can be checked before the server answers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.openning), ((TextView) center.findViewById(R.id.engine_prompt_txt)).getText());
		assertFalse(center.findViewById(R.id.engine_btn_on).isEnabled());
		awaitText(center, R.id.engine_prompt_txt, app.getString(R.string.openned));
		assertEquals(app.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("1", standIn.server.car("enginestat"));
	}

	@Test
	public void controlCommandWritesNoSecurityCodeToTheLog() throws Exception {
		View center = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentCenterControl.class);
		center.findViewById(R.id.lock_btn_on).performClick();
		MainScreen.confirmWithCodes(standIn.server, StandInServer.SECURITY_CODE);
		// Waiting until the control request reaches the server means any logging done while
		// sending it has already happened.
		StandInRule.awaitMain(() -> standIn.server.requests().contains("/tsphttp/phcontrol"));
		String digest = StandInServer.md5(StandInServer.SECURITY_CODE);
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(digest)));
	}

	@Test
	public void airOnTemperatureCycleBlowAndAc() throws Exception {
		// The engine is on so the car accepts the air command, yet the temperature bar is still
		// disabled until the air itself is switched on.
		standIn.server.setCar("enginestat", "1");
		View air = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentAir.class);
		assertFalse(air.findViewById(R.id.temp_seekbar).isEnabled());
		air.findViewById(R.id.air_btn_on).performClick();
		MainScreen.confirmWithCodes(standIn.server, StandInServer.SECURITY_CODE);
		awaitText(air, R.id.aircondition_promt_txt, app.getString(R.string.openned));

		SeekBar seekBar = air.findViewById(R.id.temp_seekbar);
		// Progress 19 is expected to show as level 20. The stop-tracking callback is called by
		// hand, as releasing the bar would call it.
		seekBar.setProgress(19);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		awaitText(air, R.id.temp_txt, "20级");

		air.findViewById(R.id.cycle_inner_btn_on).performClick();
		awaitText(air, R.id.cycle_promt_txt, "内循环");
		air.findViewById(R.id.blow_foot_btn).performClick();
		StandInRule.awaitMain(() -> air.findViewById(R.id.blow_foot_btn).isSelected());
		air.findViewById(R.id.ac_btn_on).performClick();
		awaitText(air, R.id.ac_promt_txt, app.getString(R.string.openned));
		// The car's airstatus column holds the combined result of temperature, cycle, blow
		// direction and AC, and it is compared as one string.
		assertEquals("1|20|2|0|0|2|3|1", standIn.server.car("airstatus"));
	}

	@Test
	public void releasingTheTemperatureBarWhereTheCarsLevelPutItKeepsThatLevel() throws Exception {
		standIn.server.setCar("enginestat", "1");
		// The car already reports the state that the previous test ends with, including level 20.
		standIn.server.setCar("airstatus", "1|20|2|0|0|2|3|1");
		View air = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentAir.class);
		awaitText(air, R.id.temp_txt, "20级");
		SeekBar seekBar = air.findViewById(R.id.temp_seekbar);
		// Releasing the bar without moving it still sends a command, as the request-sent toast
		// shows, and the car's column stays the same.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		StandInRule.awaitMain(() -> app.getString(R.string.request_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1|20|2|0|0|2|3|1", standIn.server.car("airstatus"));
	}

	@Test
	public void lightItemPushStoresTheOnOffSummary() throws Exception {
		MainScreen.open(standIn.server, 1);
		// Pushes a single light item the way the car would. The app is expected to store 1 under
		// both save_lightstat_pos and save_lightstat, so the test waits on the first key and then
		// checks the second.
		standIn.server.push("2029", "VIEWCARSTATEITEM",
				"<resultcode>0</resultcode><columnname>lightstat</columnname><columnvalue>1|0|0|0</columnvalue>");
		StandInRule.awaitMain(() -> "1".equals(SharedPreferencesMgr.getStringValue(app, "save_lightstat_pos", "")));
		assertEquals("1", SharedPreferencesMgr.getStringValue(app, "save_lightstat", ""));
	}

	@Test
	public void withoutAuthorityEveryControlIsDisabled() throws Exception {
		// With authority 0, all six switches on the control tab and both air switches must be
		// disabled.
		MainActivity2nd main = MainScreen.open(standIn.server, 0);
		View center = MainScreen.tab(main, FragmentCenterControl.class);
		for (int id : new int[] {R.id.engine_btn_on, R.id.engine_btn_off, R.id.lock_btn_on, R.id.lock_btn_off, R.id.rob_btn_on, R.id.rob_btn_off}) {
			assertFalse(center.findViewById(id).isEnabled());
		}
		View air = MainScreen.tab(main, FragmentAir.class);
		assertFalse(air.findViewById(R.id.air_btn_on).isEnabled() || air.findViewById(R.id.air_btn_off).isEnabled());
	}

	@Test
	public void gearboxType2DisablesTheEngineAndAirSwitchesOnly() throws Exception {
		// When the account's gealboxtype is 2 at login, only the engine and air switches are
		// disabled, and the lock and rob switches stay enabled.
		standIn.server.setAccount("gealboxtype", "2");
		MainActivity2nd main = MainScreen.open(standIn.server, 1);
		View center = MainScreen.tab(main, FragmentCenterControl.class);
		assertFalse(center.findViewById(R.id.engine_btn_on).isEnabled() || center.findViewById(R.id.engine_btn_off).isEnabled());
		assertTrue(center.findViewById(R.id.lock_btn_on).isEnabled() && center.findViewById(R.id.rob_btn_on).isEnabled());
		assertFalse(MainScreen.tab(main, FragmentAir.class).findViewById(R.id.air_btn_on).isEnabled());
	}

	@Test
	public void refusedSecurityCodeShowsTheServersMessage() throws Exception {
		View center = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentCenterControl.class);
		center.findViewById(R.id.lock_btn_on).performClick();
		// The server refuses any code other than SECURITY_CODE. Its message appears as a toast,
		// the prompt shows the failure text, and the lock switch is enabled again for a retry.
		MainScreen.confirmWithCodes(standIn.server, "654321");
		awaitText(center, R.id.lock_promt_txt, app.getString(R.string.setfailed));
		assertEquals("安全码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(center.findViewById(R.id.lock_btn_on).isEnabled());
	}

	@Test
	public void failedOutcomeOfTheAirCommandShowsOnTheAirTab() throws Exception {
		View air = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentAir.class);
		air.findViewById(R.id.air_btn_on).performClick(); // engine off: the car refuses
		MainScreen.confirmWithCodes(standIn.server, StandInServer.SECURITY_CODE);
		// The car's refusal shows on the air tab's own prompt, and the air switch is enabled
		// again.
		awaitText(air, R.id.aircondition_promt_txt, app.getString(R.string.unsatisfy));
		assertTrue(air.findViewById(R.id.air_btn_on).isEnabled());
	}

	@Test
	public void invalidSessionLogsOut() throws Exception {
		View center = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentCenterControl.class);
		// Sessions are expired before the command, so the next request made with the stored
		// session is answered as invalid.
		standIn.server.expireSessions();
		center.findViewById(R.id.rob_btn_on).performClick();
		// Clicking get_code on the rob command's dialog sends the request that meets the expired
		// session.
		ShadowDialog.getLatestDialog().findViewById(R.id.get_code).performClick();
		StandInRule.awaitMain(() -> app.getString(R.string.force_quit).equals(ShadowToast.getTextOfLatestToast()));
		// The default of 1 means a missing key would fail, so only a stored 0 passes.
		assertEquals(0, SharedPreferencesMgr.getIntValue(app, "login_status", 1));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
