/*
 * Back button for a title bar, made of an arrow image and a text view placed side by side. The
 * text view reads the same XML attributes as the layout, so text set on the button appears in it.
 * On press the arrow switches to its focus image and goes back on release or cancel. If the layout
 * gives no android:onClick, a click finishes the host Activity.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;

public class TitleButton extends LinearLayout 
{

	public TitleButton(Context context, AttributeSet attr) 
	{
		super(context, attr);
		init(context, attr);
	}

	private void init(Context context, AttributeSet attr) 
	{
		final ImageView iv = new ImageView(context);
		final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(imageParams);
		iv.setBackgroundResource(R.drawable.return_def);
		addView(iv);

		// Passing attr lets the inner TextView take attributes such as android:text from this
		// layout's XML.
		final TextView tv = new TextView(context, attr);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(10, 0, 0, 0);
		tv.setLayoutParams(textParams);
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		addView(tv);

		// Returning false means the children never consume touches, so normal touch and click
		// handling still runs.
		OnTouchListener impassiveListener = new OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				return false;
			}
		};

		iv.setOnTouchListener(impassiveListener);
		tv.setOnTouchListener(impassiveListener);

		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					iv.setBackgroundResource(R.drawable.return_foucs);
					tv.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					iv.setBackgroundResource(R.drawable.return_def);
					tv.setTextColor(Color.WHITE);
					break;
				}
				// Returning false lets the view's own click handling still fire after the image
				// swap.
				return false;
			}
		});

		String text = attr.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick");
		if (text == null || text.length() == 0) 
		{
			this.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					// The context must be an Activity, or this cast throws.
					Activity activity = (Activity) getContext();
					activity.finish();
				}
			});
		} 
		else 
		{
			// With an onClick attribute set, no finish listener is added, and the inner text is
			// made non-clickable.
			tv.setClickable(false);
		}
		
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(23, 10, 10, 10);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}
}
