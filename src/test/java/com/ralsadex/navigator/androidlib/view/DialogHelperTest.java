/*
 * Runs DialogHelper and CustomDialog.Builder under Robolectric and reads the latest shown dialog
 * back through ShadowDialog. The tests check its texts and button order, and that a button click
 * dismisses it.
 */
package com.ralsadex.navigator.androidlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.navigator.androidlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

	/**
	 * Casts to TextView, so the id must name a text view in the dialog layout.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void promptsWhileTheNetworkIsDown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the default connectivity state of the shadow, the helper shows nothing and returns
		// false.
		assertFalse(DialogHelper.showDialogIfNetworkUnavailable(activity));

		// A null active network counts as unavailable, so the helper now shows a dialog and
		// returns true.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(DialogHelper.showDialogIfNetworkUnavailable(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertEquals(activity.getString(R.string.str_prompt), text(dialog, R.id.dialog_title));
		assertEquals(activity.getString(R.string.str_msg_network_unavailable), text(dialog, R.id.dialog_msg));
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.dialog_btnLayout);
		assertEquals(activity.getString(R.string.confirm), ((TextView) buttons.getChildAt(0)).getText().toString());
		// The single button is child 0, and clicking it dismisses the dialog.
		buttons.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());

		assertTrue(DialogHelper.showPhoneDialogIfNetworkUnavailable(activity));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhoneDialog);
		assertEquals(activity.getString(R.string.str_msg_network_unavailable), text(dialog, R.id.dialog_msg));
	}

	@Test
	public void eachButtonReportsItsOwnIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicked = new ArrayList<Integer>();
		// A null listener is accepted, and that button still takes child slot 0.
		new CustomDialog.Builder(activity).setTitle("t").setMessage("m")
				.addButton("a", null)
				.addButton("b", (d, which) -> clicked.add(which))
				.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.dialog_btnLayout);
		assertEquals("b", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		// which is the zero-based position of the button, so the second button reports 1, and its
		// click also dismisses the dialog.
		assertEquals(List.of(1), clicked);
		assertFalse(dialog.isShowing());
	}
}
