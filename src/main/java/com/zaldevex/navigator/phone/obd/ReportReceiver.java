/*
 * Accepts fault and driving report pushes, which it tells apart by action and maps to report type
 * 1 or 2, then hands the message to ParseReportService. A single tid saved in shared preferences
 * filters repeats: for the two known cid values, a push whose tid equals the last stored one is
 * dropped. Every push that is not dropped stores its tid as the new last one, even when its
 * message is empty and no service is started.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.utils.LogUtil;

public class ReportReceiver extends BroadcastReceiver {
	private static final String TAG = "ReportReceiver";
	public static final String FAULT_REPORT_ACTION = "com.ralsadex.tsp.PUSH_1003";
	public static final String DRIVE_REPORT_ACTION = "com.ralsadex.tsp.PUSH_1004";
	public static final String EXTRA_KEY_APPID = "appid";
	public static final String EXTRA_KEY_CID = "cid";
	public static final String EXTRA_KEY_TID = "tid";
	public static final String EXTRA_KEY_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action returns before an extra is read.
		int type = 0;
		if (FAULT_REPORT_ACTION.equals(action)) {
			type = ReportListActivity.REPORT_FAULT_TYPE;
		} else if (DRIVE_REPORT_ACTION.equals(action)) {
			type = ReportListActivity.REPORT_DRIVING_TYPE;
		} else {
			return;
		}

		String msg = intent.getStringExtra(EXTRA_KEY_MESSAGE);
		String appid = intent.getStringExtra(EXTRA_KEY_APPID);
		String cid = intent.getStringExtra(EXTRA_KEY_CID);
		String tid = intent.getStringExtra(EXTRA_KEY_TID);
		LogUtil.debug(TAG, "Receive report ： " + appid + ":" + cid + ":" + tid
				+ ":" + msg);
		boolean isSaved = false;
		SharedPreferences sp = context.getSharedPreferences(
				"prefs_file", Context.MODE_PRIVATE);
		// Only one tid is kept, so only a repeat of the latest push is caught: with tids A, B, A,
		// the second A is processed again.
		String savetid = sp.getString("report_id", "");
		// A push with any other cid is never treated as a repeat.
		if ("FAULTREPORTISSUE".equals(cid)) {
			if (!savetid.equals(tid)) {
				LogUtil.debug(TAG, "收到新的故障报告信息");
			} else {
				LogUtil.debug(TAG, "收到重复信息，取消显示");
				isSaved = true;
			}
		} else if ("DRIVENREPORTISSUE".equals(cid)) {
			if (!savetid.equals(tid)) {
				LogUtil.debug(TAG, "收到新的车况报告信息");
			} else {
				LogUtil.debug(TAG, "收到重复信息，取消显示");
				isSaved = true;
			}
		}
		if (!isSaved) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("report_id", tid);
			// commit writes synchronously, so the tid is stored before the service starts.
			editor.commit();
			if (!TextUtils.isEmpty(msg)) {
				LogUtil.debug(TAG, "启动服务去解析收到的报告：" + tid);
				Intent i = new Intent(context, ParseReportService.class);
				i.putExtra(ReportListActivity.REPORT_TYPE_KEY, type);
				i.putExtra(EXTRA_KEY_APPID, appid);
				i.putExtra(EXTRA_KEY_CID, cid);
				i.putExtra(EXTRA_KEY_TID, tid);
				i.putExtra(EXTRA_KEY_MESSAGE, msg);
				context.startService(i);
			}
		}
	}

}
