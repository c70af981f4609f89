/*
 * Opens the SOS screen through the launcher entry labelled sosname, then checks its list of
 * numbers, the call button on one row, the options menu and the back button.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SosMainActivityTest {

	@Test
	public void listsNumbersCallsOneAndGoesBack() {
		SosMainActivity activity = StartAppTest.launch(SosMainActivity.class, R.string.sosname).setup().get();
		String[] numbers = activity.getResources().getStringArray(R.array.number);
		ListView list = activity.defaultsmsList;
		assertEquals(activity.getResources().getStringArray(R.array.name).length, list.getAdapter().getCount());
		// The list is measured and laid out by hand at 480 by 800 so that it creates child rows,
		// because getChildAt returns null before layout.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		// The call button on row 1 should start ACTION_CALL with a tel: URI built from the second
		// entry of the number array.
		list.getChildAt(1).findViewById(R.id.telbut).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + numbers[1], call.getDataString());

		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, list).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
		activity.findViewById(R.id.backBut).performClick();
		assertTrue(activity.isFinishing());
	}
}
