/*
 * Opens the accident screen through StartAppTest.launch and the feedback screen through the
 * settings screen's feedback row, and checks each title against its string resource. It also
 * checks that the left title button finishes each screen. Submitting feedback text with
 * surrounding spaces must leave the feedback screen open and start no other activity.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentFeedbackTest {

	@Test
	public void screensOpenFromLauncherAndSettingsWithTitlesAndFeedbackSubmitStays() {
		Activity accident = StartAppTest.launch(AccidentActivity.class, R.string.easy_report).setup().get();
		assertEquals(accident.getString(R.string.easy_report), ((TextView) accident.findViewById(R.id.txt_title)).getText().toString());
		accident.findViewById(R.id.btn_left).performClick();
		assertTrue(accident.isFinishing());

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.feedback).performClick();
		// The feedback screen is built from the intent that the settings click started, so the
		// test takes the same path a user does.
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(feedback.getString(R.string.feedback), ((TextView) feedback.findViewById(R.id.txt_title)).getText().toString());
		((EditText) feedback.findViewById(R.id.feedback_input)).setText("  slow login  ");
		feedback.findViewById(R.id.submit_btn).performClick();
		assertFalse(feedback.isFinishing());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		feedback.findViewById(R.id.btn_left).performClick();
		assertTrue(feedback.isFinishing());
	}
}
