/*
 * Builds TxtImgCustomView inside a plain Activity and checks three things: setText reaches the
 * inflated customer_txt_2 view, setUnknown(false) turns that text gray, and
 * setSelectedCustom(true) leaves the image both selected and enabled.
 */
package com.zaldevex.navigator.phone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxtImgCustomViewTest {

	@Test
	public void inflatesItsLayoutAndShowsStates() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty attribute set runs the constructor that layout inflation would call, without
		// any custom attributes.
		TxtImgCustomView view = new TxtImgCustomView(activity, Robolectric.buildAttributeSet().build());
		view.setText("rear");
		TextView text = (TextView) view.findViewById(R.id.customer_txt_2);
		ImageView img = (ImageView) view.findViewById(R.id.customer_img_2);
		assertEquals("rear", text.getText().toString());

		view.setUnknown(false);
		assertEquals(Color.GRAY, text.getCurrentTextColor());
		view.setSelectedCustom(true);
		assertTrue(img.isSelected() && img.isEnabled());
	}
}
