/*
 * Launches HelpActivity through StartAppTest.launch and checks that the app's manifest requests
 * CALL_PHONE. It then checks that the call image starts ACTION_CALL with a tel: URI built from the
 * number shown on screen.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void callButtonCallsTheNumberShown() throws Exception {
		HelpActivity activity = StartAppTest.launch(HelpActivity.class, R.string.easy_help).setup().get();
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CALL_PHONE));

		activity.findViewById(R.id.call_img).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The expected URI is built from the displayed text, so a text of 123 must give tel:123.
		assertEquals("tel:" + ((TextView) activity.findViewById(R.id.phone_txt)).getText(), call.getDataString());
	}
}
