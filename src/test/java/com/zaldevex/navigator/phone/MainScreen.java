package com.zaldevex.navigator.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralsadex.navigator.connectionService.service.MainService;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen as the app reaches it: login on the stand-in, MainActivity2nd, and the connection service that the
 * login broadcast starts 3 s later (AuthenReceiver), which brings the car's state asked for as the screen opened.
 */
final class MainScreen {
	/** The connection service of the latest open(). */
	static ServiceController<MainService> service;

	static MainActivity2nd open(StandInServer server, int authorityState) throws Exception {
		return open(server, authorityState, server.account("fid"));
	}

	static MainActivity2nd open(StandInServer server, int authorityState, String firstInstall) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user)).setText(StandInServer.LOGIN_ID);
		((EditText) login.findViewById(R.id.pwd)).setText(StandInServer.PASSWORD);
		login.findViewById(R.id.login).performClick();
		StandInRule.awaitMain(login::isFinishing);
		// as after the first security code was set and remote control authorised or revoked (ForgetPwdActivity)
		SharedPreferencesMgr.saveStringValue(app, "first_install", firstInstall);
		SharedPreferencesMgr.saveIntValue(app, "athority_state", authorityState);
		Intent main = shadowOf(app).getNextStartedActivity();
		MainActivity2nd activity = Robolectric.buildActivity(MainActivity2nd.class, main).setup().get();
		Intent[] start = new Intent[1];
		StandInRule.awaitMain(() -> {
			for (Intent i; start[0] == null && (i = shadowOf(app).getNextStartedService()) != null;) {
				if (MainService.ACTION_VALIDATE_SESSION.equals(i.getAction())) start[0] = i;
			}
			return start[0] != null;
		});
		service = Robolectric.buildService(MainService.class, start[0]).create().startCommand(0, 1);
		StandInRule.awaitMain(server::clientOnline);
		// the car's state, asked for as the screen opened (carstatusquery, then PUSH_2028 once the service is online)
		StandInRule.awaitMain(() -> SharedPreferencesMgr.getIntValue(app, "save_carstatus", 0) == 1);
		return activity;
	}

	static View tab(MainActivity2nd main, Class<?> fragment) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(fragment + " not in the ViewPager");
	}

	/** Through the code dialog: get code (the stand-in issues one), then that code and the security code. */
	static void confirmWithCodes(StandInServer server, String securityCode) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.get_code).performClick();
		StandInRule.awaitMain(() -> server.lastSmsCode() != null);
		((EditText) dialog.findViewById(R.id.msgcode)).setText(server.lastSmsCode());
		((EditText) dialog.findViewById(R.id.safecode)).setText(securityCode);
		dialog.findViewById(R.id.dialog_btn_right).performClick();
	}
}
