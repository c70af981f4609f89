/*
 * Shows one report's HTML in a WebView and marks that report read. On creation, type 1 or 2 loads
 * the newest stored report of that type; any other type takes the HTML and tid from the Intent
 * extras, and a later Intent replaces them through onNewIntent. Whenever a tid is known, a
 * background task marks the report read in storage and then broadcasts the tid so an open list
 * screen can update its row. Page scripts can call navigate and call on this activity under the
 * name TCL.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevex.navigator.phone.BaseActivity;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.ReportUtil;

import java.nio.charset.Charset;

public class ReportDetailActivity extends BaseActivity {
	private static final String TAG = "ReportDetailActivity";
	private ImageView returnImg;
	private String displaymessage;
	private WebView webView;
	private View emptyView;
	private TextView titleTxt;
	private ProgressBar progressBar;
	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	private String tid;
	private int type; // 1 故障报告; 2 行车报告; 其他值 内容由 Intent 传入
	/**
	 * The parity of this counter picks the loading method in displayReport. It starts at 1, so the
	 * first load goes through loadData with base64; after one new Intent, count 2 uses
	 * loadDataWithBaseURL, and the two alternate after that.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_news);

		type = getIntent().getIntExtra("type", 0);
		if (type == ReportListActivity.REPORT_FAULT_TYPE || type == ReportListActivity.REPORT_DRIVING_TYPE) {
			Report report = ReportUtil.getLatestReport(this, type);
			if (report != null) {
				tid = report.getTid();
				displaymessage = report.getContent();
			} else {
				// Set to empty rather than null so displayReport can encode it and onPageFinished
				// shows the empty view.
				displaymessage = "";
			}
			if (!TextUtils.isEmpty(tid)) {
				exeDbUpdateTask();
			}
		} else {
			displaymessage = getIntent().getStringExtra("msg");
			tid = getIntent().getStringExtra("tid");
			if (!TextUtils.isEmpty(tid)) {
				exeDbUpdateTask();
			}
		}
		initView();
	}

	@Override
	public void initView() {
		returnImg = (ImageView) findViewById(R.id.btn_left);
		returnImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(R.string.report_detail);
		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page scripts as the object TCL.
		webView.addJavascriptInterface(this, "TCL");
		// 支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebViewClient(new MyWebViewClient());
		// Runs before progressBar and emptyView are looked up; those views are only touched later,
		// from onPageFinished and onNewIntent.
		displayReport();

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = findViewById(R.id.empty_view);
	}

	private void displayReport() {
		webView.clearHistory();
		webView.clearCache(true);
		if (count % 2 == 0) {
			webView.loadDataWithBaseURL(null, displaymessage, mimeType,
					encoding, null);
		} else {
			// loadData reads unencoded data as a URL, where '%' and '#' are not text, so it goes as base64.
			webView.loadData(Base64.encodeToString(displaymessage.getBytes(Charset.forName(encoding)), Base64.NO_WRAP),
					"text/html; charset=UTF-8", "base64");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, this always reads the extras, whatever type the first Intent had.
		displaymessage = intent.getStringExtra("msg");
		tid = intent.getStringExtra("tid");
		if (!TextUtils.isEmpty(tid)) {
			exeDbUpdateTask();
		}
		// A null message leaves the current page in place; only a non-null one hides the empty
		// view and reloads.
		if (displaymessage != null) {
			count++;
			emptyView.setVisibility(View.GONE);
			displayReport();
		}
	}

	@Override
	public void handleOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// The empty view appears only for an empty message, and it is never hidden here;
			// onNewIntent hides it.
			if (TextUtils.isEmpty(displaymessage)) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendBroadcast() {
		if (!TextUtils.isEmpty(tid)) {
			Intent broadIntent = new Intent(
					ReportListActivity.MyReportStatusReceiver.MY_REPORT_ACTION);
			LogUtil.debug(TAG, "有报告的未读状态需改为已读: " + tid);
			broadIntent.putExtra(ReportReceiver.EXTRA_KEY_TID, tid);
			sendBroadcast(broadIntent);
		}
	}

	/**
	 * The broadcast is sent from onPostExecute on the UI thread, after the storage update has
	 * finished, so the list screen changes its row only after the database has.
	 */
	public void exeDbUpdateTask() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogUtil.debug(TAG, "根据tid来更新报告的未读状态--->Tid : " + tid);
				ReportUtil.updateReadReportByTid(ReportDetailActivity.this, tid);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				sendBroadcast();
			}

		}.execute();
	}

	@JavascriptInterface
	public void navigate(String rmLat, String rmLon, String position) {
		System.out.println(rmLat + " -@- " + rmLon + " # " + position);
	}

	@JavascriptInterface
	public void call(String phoneNum) {
		System.out.println("@@@>>> " + phoneNum);
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call.
		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
		
		startActivity(intent);
	}

}
