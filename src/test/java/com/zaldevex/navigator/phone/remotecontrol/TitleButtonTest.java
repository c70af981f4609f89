/*
 * Checks that a TitleButton built from attributes that set only its text shows that text in its
 * second child and, with no click listener set, finishes its host activity when clicked.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleButtonTest {

	@Test
	public void withoutOnClickItShowsItsTextAndClosesTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TitleButton button = new TitleButton(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Back").build());
		assertEquals("Back", ((TextView) button.getChildAt(1)).getText().toString());
		button.performClick();
		assertTrue(activity.isFinishing());
	}
}
