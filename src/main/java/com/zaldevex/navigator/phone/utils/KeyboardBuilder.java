/*
 * Binds a KeyboardView to the host activity and routes its key presses into whichever EditText has
 * focus when a key fires. registerEditText hooks a field's focus, click and touch so the custom
 * view appears instead of the system keyboard. The view hides again when focus leaves. The
 * constructor installs the layout and key listener, and showing or hiding is done only through
 * visibility.
 */
package com.zaldevex.navigator.phone.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 安全键盘: 在界面自己的KeyboardView里显示数字键盘(键位由xml决定), 代替系统输入法.
 * 注册的输入框获得焦点或被点击时弹出, 输入写入当前获得焦点的输入框.
 */
public class KeyboardBuilder {

    private Activity mHostActivity;
    private KeyboardView mKeyboardView;

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys go to the focused view of the host window; with no focused EditText the key is
            // dropped.
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            if (!(focusCurrent instanceof EditText)) {
                return;
            }
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            // getSelectionStart is -1 without a cursor, so input then goes to the end of the text.
            if (start < 0) {
                start = editable.length();
            }
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete removes the character before the cursor and does nothing at position 0.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideCustomKeyboard();
            } else {
                // Every other key code is taken as a character, so a key with code 48 inserts "0";
                // the xml codes must be character values.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public KeyboardBuilder(Activity host, KeyboardView keyboardView, int keyboardResId) {
        mHostActivity = host;
        mKeyboardView = keyboardView;
        mKeyboardView.setKeyboard(new Keyboard(host, keyboardResId));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the system keyboard using the field's window token, so the two keyboards never show
     * together.
     */
    private void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
    }

    public void registerEditText(EditText edittext) {
        // These setters replace any listeners the field already had.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        // Tapping a field that already has focus causes no focus change, so the click is what
        // brings the keyboard back after Done.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // 触摸只移动光标, 不弹出系统输入法
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edt = (EditText) v;
                int inType = edt.getInputType();
                // The field's own onTouchEvent still runs, so focus, cursor placement and the
                // click listener above still work. The input type is TYPE_NULL only for that call
                // and is then restored. Returning true skips the normal dispatch, so the touch is
                // handled once.
                edt.setInputType(InputType.TYPE_NULL);
                edt.onTouchEvent(event);
                edt.setInputType(inType);
                return true;
            }
        });
    }
}
