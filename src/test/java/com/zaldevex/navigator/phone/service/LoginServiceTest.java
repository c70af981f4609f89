/*
 * Checks that another app can find LoginService by the ILogin action, that it is exported, and
 * that the interface on its binder returns the login values stored through SharedPreferencesMgr.
 */
package com.zaldevex.navigator.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	@Test
	public void otherAppsBindAndReadTheStoredLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// stored as LoginActivity.saveLoginParams stores them
		SharedPreferencesMgr.saveStringValue(app, "login_pwd", "pw");
		SharedPreferencesMgr.saveStringValue(app, "rider_id", "30102");
		SharedPreferencesMgr.saveStringValue(app, "fuel_grade", "SN42");
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);

		Intent bind = new Intent("com.zaldevex.navigator.phone.service.ILogin");
		// Resolves the action through the package manager, as an outside caller would, so the
		// manifest must map it to LoginService.
		ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
		assertEquals(LoginService.class.getName(), found.serviceInfo.name);
		assertTrue(found.serviceInfo.exported);

		// asInterface on an in-process binder returns the service's own stub, so the calls go
		// straight to the service.
		ILogin login = ILogin.Stub.asInterface(Robolectric.buildService(LoginService.class, bind).create().get().onBind(bind));
		assertEquals(1, login.getLoginStatus());
		assertEquals("30102", login.getRiderId());
		// getSn returns the value stored under fuel_grade.
		assertEquals("SN42", login.getSn());
		assertEquals("pw", login.getPwd());
	}
}
