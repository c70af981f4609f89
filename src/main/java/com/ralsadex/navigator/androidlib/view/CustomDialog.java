/*
 * Shows a dialog whose title, message and row of buttons come from a fluent Builder. The Builder
 * collects a title, a message and two parallel lists of button texts and listeners. Its show()
 * creates the dialog around itself. When onCreate runs, it fills the layout's title and message
 * views and inflates one button per added entry, using the entry's list index as the view id. A
 * click finds that id's listener, calls it if one is set and then dismisses the dialog. With no
 * entries, a single confirm button that only dismisses is shown instead.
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
public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * The dialog reads this in onCreate and on every click. Button text i in btnTexts pairs with
     * listener i in btnListeners.
     */
    private Builder mBuilder;

    private CustomDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the platform title bar so the layout's own dialog_title view carries the title. It
        // must be requested before setContentView, because window features cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_custom_dialog);
        setTitle();
        setMessage();
        setButtons();
    }

    /** Set custom title */
    private void setTitle() {
        // A null title leaves the view showing whatever text the layout gives it.
        if (mBuilder.title != null) {
            TextView titleView = (TextView) findViewById(R.id.dialog_title);
            titleView.setText(mBuilder.title);
        }
    }
    /** Set custom message */
    private void setMessage() {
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
            // All buttons share one params object. With two or more buttons, each gets zero width
            // and weight 1, so they split the row equally. A lone added button gets the fixed
            // width instead.
            LinearLayout.LayoutParams params = createLayoutParams(btnCount > 1);
            for (int i = 0; i < btnCount; i++) {
                Button button = createButton(inflater, mBuilder.btnTexts.get(i));
                // The index doubles as the view id so onClick can find the matching listener. For
                // example, the third added button gets id 2 and is paired with
                // btnListeners.get(2).
                button.setId(i);
                btnRoot.addView(button, params);
            }
        }
    }

    /** Create default button */
    private void setDefaultButton(LayoutInflater inflater, LinearLayout btnRoot) {
        // It is inflated with a null parent, so its size and margins come from the params passed
        // to addView rather than from the button layout's root.
        Button button = (Button)inflater.inflate(R.layout.dialog_btn, null);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This bypasses the dialog's own onClick, so no Builder listener is involved.
                dismiss();
            }
        });
        btnRoot.addView(button, createLayoutParams(false));
    }

    /** Create  button */
    private Button createButton(LayoutInflater inflater, CharSequence txtItem) {
        Button button = (Button)inflater.inflate(R.layout.dialog_btn, null);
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
            // Margins and widths here are raw pixels, not density-independent units.
            params.leftMargin = 15;
            params.rightMargin = 15;
        }
        else {      /* only one buttons, so do not need to scale the button */
            // The button is 200 pixels wide whatever the screen density.
            params = new LinearLayout.LayoutParams(
                    200,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        DialogInterface.OnClickListener listener = mBuilder.btnListeners.get(id);
        // A null listener given to addButton is allowed, and the dialog then just closes. The
        // listener receives null as the dialog argument and the button index as which.
        if (listener != null)
            listener.onClick(null, id);
        // Dismissal happens after the listener returns, so the dialog is still showing while the
        // listener runs.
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
            // Both lists grow together, so an index into one always matches the other.
            btnTexts.add(txtText);
            btnListeners.add(listener);
            return this;
        }

        public void show() {
            // Each call builds a new dialog from the Builder's state at that moment.
            CustomDialog customDlg = new CustomDialog(context, this);
            customDlg.show();
        }
    }
}
