package com.ralsadex.navigator.androidlib.view;

import android.app.Activity;

import com.ralsadex.navigator.androidlib.R;
import com.ralsadex.navigator.androidlib.tools.NetworkUtils;

/**
 * Dialog Helper
 */
public class DialogHelper {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private DialogHelper() {
    }

    /**
     * Dialog used for alert information
     *
     * @param activity
     * @param msg
     */
    public static void showMsgDialog(Activity activity, CharSequence msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(msg);
        // The same prompt title is used for every message; the message itself sets no buttons, so
        // the dialog gets a single dismiss button.
        builder.setTitle(activity.getString(R.string.str_prompt));
        builder.show();
    }

    /**
     * Show dialog while network unavailable
     * @param activity
     * @return true - network unavailable and show dialog
     */
    public static boolean showDialogIfNetworkUnavailable(Activity activity) {
        boolean isShow = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showMsgDialog(activity, activity.getString(R.string.str_msg_network_unavailable));
            isShow = true;
        }
        return isShow;
    }


    /**
     * Dialog used for alert information
     *
     * @param activity
     * @param msg
     */
    public static void showPhoneDialog(Activity activity, CharSequence msg) {
        // Same as showMsgDialog, but uses PhoneDialog's layouts.
        PhoneDialog.Builder builder = new PhoneDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(activity.getString(R.string.str_prompt));
        builder.show();
    }

    /**
     * Show dialog while network unavailable
     * @param activity
     * @return true - network unavailable and show dialog
     */
    public static boolean showPhoneDialogIfNetworkUnavailable(Activity activity) {
        boolean isShow = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showPhoneDialog(activity, activity.getString(R.string.str_msg_network_unavailable));
            isShow = true;
        }
        return isShow;
    }

}
