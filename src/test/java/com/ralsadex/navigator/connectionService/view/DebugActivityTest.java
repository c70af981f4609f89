/*
 * Follows the about screen's long press into DebugActivity and checks what that screen shows and
 * does. A preference summary comes from a system setting, and Logger lines are appended to a
 * TextView. One menu item starts UpdateParamService and another empties the log. The system
 * setting is written before the long press, so the preference screen finds it when it is built.
 */
package com.ralsadex.navigator.connectionService.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.TextView;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.zaldevex.navigator.phone.AboutActivity;
import com.zaldevex.navigator.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

	/** About's long press opens the connection screen: settings, live log, menu. */
	@Test
	public void aboutLongPressOpensConnectionScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Settings.System.putString(about.getContentResolver(), "com.ralsadex.settings.tsp_tcp_host", "10.1.2.3");
		about.findViewById(R.id.txt_app_version).performLongClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		// The intent is resolved through the package manager, so the check also holds for an
		// intent that names no component.
		ResolveInfo target = about.getPackageManager().resolveActivity(intent, 0);
		assertEquals(DebugActivity.class.getName(), target.activityInfo.name);

		ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class, intent).setup();
		DebugActivity debug = controller.get();
		PreferenceFragment prefs = (PreferenceFragment) debug.getFragmentManager().findFragmentById(R.id.fragment);
		assertEquals("10.1.2.3", prefs.findPreference("TCP_HOST").getSummary());

		Logger.i("MainService", "connected");
		// The log text is read only after the main looper has run everything pending, so a line
		// delivered by a post is already shown.
		shadowOf(Looper.getMainLooper()).idle();
		TextView log = (TextView) debug.findViewById(R.id.log);
		assertTrue(log.getText().toString().contains("MainService | connected"));

		shadowOf(debug).clickMenuItem(R.id.menu_get_params);
		Intent update = shadowOf(debug).getNextStartedService();
		// The service is matched by its class name as a string, since this test does not import
		// UpdateParamService.
		assertEquals("com.ralsadex.navigator.connectionService.service.UpdateParamService",
				debug.getPackageManager().resolveService(update, 0).serviceInfo.name);
		shadowOf(debug).clickMenuItem(R.id.menu_clear);
		assertEquals("", log.getText().toString());

		// Leaving the screen detaches its log listener, so later log lines reach no destroyed screen.
		controller.destroy();
	}
}
