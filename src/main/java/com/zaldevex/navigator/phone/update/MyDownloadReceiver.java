/*
 * Marks a download as finished in shared preferences: the id from extra_download_id is the key,
 * and a stored status of 0 becomes 1. A missing status (default -1) or any other value is left
 * unchanged.
 */
package com.zaldevex.navigator.phone.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

public class MyDownloadReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        System.out.println("###-MyReceiver - " + downloadId);
        int status = SharedPreferencesMgr.getIntValue(context, downloadId + "", -1);
        if (status == 0) {
        	SharedPreferencesMgr.saveIntValue(context, downloadId + "", 1);
        }
    }
    
}
