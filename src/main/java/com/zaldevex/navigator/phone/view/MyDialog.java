/*
 * Modal logout-confirmation dialog whose title, message and button labels are fixed in onCreate
 * from the dialog layout. Touching outside does not cancel it and the back key does nothing. It
 * closes only through its two buttons, each of which reports an index to the optional listener and
 * then dismisses.
 */
package com.zaldevex.navigator.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView titleTxt;
    private TextView contentTxt;
    private Button cancelBtn;
    private Button confirmBtn;

    /**
     * Optional; when it is null, a button click only dismisses the dialog.
     */
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public MyDialog(Context context) {
        // Falls back to the MyDialogTheme style when no theme is given.
        this(context, R.style.MyDialogTheme);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views are looked up only after setContentView, so they exist only once onCreate has
        // run.
        setContentView(R.layout.dialog);

        // set title
        titleTxt = (TextView) findViewById(R.id.dialog_title);
        titleTxt.setText(R.string.logout);

        // set content
        contentTxt = (TextView) findViewById(R.id.dialog_content);
        contentTxt.setText(R.string.logout_ask);

        // cancel button
        cancelBtn = (Button) findViewById(R.id.dialog_btn_left);
        // The left button shows the running_bg text and reports index 0.
        cancelBtn.setText(R.string.running_bg);
        cancelBtn.setOnClickListener(this);

        // confirm button
        confirmBtn = (Button) findViewById(R.id.dialog_btn_right);
        confirmBtn.setText(R.string.confirm);
        confirmBtn.setOnClickListener(this);
    }

    // 设置返回键无响应
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // The left button maps to 0 and the right button to 1. Any other view keeps -1.
        int index = -1;
        int viewId = v.getId();
        if (viewId == R.id.dialog_btn_left) {
            index = 0;

        } else if (viewId == R.id.dialog_btn_right) {
            index = 1;
        }
        // 按钮被点击了，回调通知监听者
        if (selectListener != null) {
            selectListener.onSelect(index);
        }
        // 按钮被点击了，但无论如何都要关闭该对话框
        dismiss();
    }

    /**
     * Register the listener before the user can press a button, or that click is not reported.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
