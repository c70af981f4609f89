/*
 * Shows a dialog with a title, a message and buttons configured through a fluent Builder, drawn
 * with the phone_dialog and phone_dialog_btn layouts. onCreate fills the title and message views
 * and adds one button per Builder entry, with the entry's index as its id. A click runs the
 * listener at that index, if one is set, and then dismisses. With no entries, a confirm button
 * that only dismisses is added. Several buttons share the row equally with 10-pixel side margins,
 * while a single button wraps its own text.
 */
package com.ralsadex.navigator.androidlib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.navigator.androidlib.R;

import java.util.ArrayList;

/**
 * Custom Dialog, with title, specified message,
 * and buttons;
 */
public class PhoneDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shared between the dialog and its Builder; the dialog reads it in onCreate and again on each
	 * click.
	 */
	private Builder mBuilder;

	private PhoneDialog(Context context, Builder builder) {
		super(context);
		mBuilder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, because window features cannot be added once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_dialog);
		setTitle();
		setMessage();
		setButtons();
	}

	/** Set custom title */
	private void setTitle() {
		if (mBuilder.title != null) {
			TextView titleView = (TextView) findViewById(R.id.dialog_title);
			titleView.setText(mBuilder.title);
		}
	}
	/** Set custom message */
	private void setMessage() {
		// A null message keeps the layout's default text in dialog_msg.
		if (mBuilder.message != null) {
			TextView messageView = (TextView) findViewById(R.id.dialog_msg);
			messageView.setText(mBuilder.message);
		}
	}

	/** Set custom button */
	private void setButtons() {
		LinearLayout btnRoot = (LinearLayout) findViewById(R.id.dialog_btnLayout);
		LayoutInflater inflater = LayoutInflater.from(btnRoot.getContext());
		int btnCount = mBuilder.btnTexts.size();
		if (btnCount == 0)  // if no button been set, add a default one;
		{
			setDefaultButton(inflater, btnRoot);
		}
		else {
			// For two or more buttons, every button gets zero width and weight 1, so the row is
			// divided evenly; one button gets wrap-content params.
			LinearLayout.LayoutParams params = createLayoutParams(btnCount > 1);
			for (int i = 0; i < btnCount; i++) {
				Button button = createButton(inflater, mBuilder.btnTexts.get(i));
				// The id is the list index that onClick later uses to fetch the listener. For
				// example, the first button gets id 0 and is paired with btnListeners.get(0).
				button.setId(i);
				btnRoot.addView(button, params);
			}
		}
	}

	/** Create default button */
	private void setDefaultButton(LayoutInflater inflater, LinearLayout btnRoot) {
		// With a null parent, the inflated button's layout params come from the addView call
		// below.
		Button button = (Button)inflater.inflate(R.layout.phone_dialog_btn, null);
		button.setText(R.string.confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnRoot.addView(button, createLayoutParams(false));
	}

	/** Create  button */
	private Button createButton(LayoutInflater inflater, CharSequence txtItem) {
		Button button = (Button)inflater.inflate(R.layout.phone_dialog_btn, null);
		button.setText(txtItem);
		button.setOnClickListener(this);
		return button;
	}

	/** Create linearlayout layoutparams */
	private LinearLayout.LayoutParams createLayoutParams(boolean isMulti) {
		LinearLayout.LayoutParams params;
		if (isMulti) {
			/* When there has more than one button, scale the buttons to equal-width, and the weight be 1.0f;*/
			params = new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f);
			// These margins are pixels, so the visible gap varies with screen density.
			params.leftMargin = 10;
			params.rightMargin = 10;
		}
		else {      /* only one buttons, so do not need to scale the button */
			// A lone button is only as wide as its text.
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		DialogInterface.OnClickListener listener = mBuilder.btnListeners.get(id);
		// Listeners may be null. When one is set, it gets null for the dialog and the button index
		// as which, before the dialog is dismissed.
		if (listener != null)
			listener.onClick(null, id);
		dismiss();
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;

		private ArrayList<CharSequence> btnTexts = new ArrayList<CharSequence>();
		private ArrayList<DialogInterface.OnClickListener> btnListeners = new ArrayList<DialogInterface.OnClickListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence txtTitle) {
			title = txtTitle;
			return this;
		}

		public Builder setMessage(CharSequence txtMsg) {
			message = txtMsg;
			return this;
		}

		public Builder addButton(CharSequence txtText, DialogInterface.OnClickListener listener) {
			btnTexts.add(txtText);
			// Adding to both lists together keeps text i paired with listener i.
			btnListeners.add(listener);
			return this;
		}

		public void show() {
			// Each call creates a fresh dialog backed by this same Builder.
			PhoneDialog customDlg = new PhoneDialog(context, this);
			customDlg.show();
		}
	}
}
