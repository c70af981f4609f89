/*
 * Shows a two-button dialog announcing a newly parsed report. onCreate and onNewIntent read the
 * type, msg, tid and title extras into fields, and the dialog text is chosen by type: the fixed
 * fault tip, or the driving tip formatted with the title. The left button carries the stored msg
 * and tid on to ReportDetailActivity, and the right button just closes the dialog. Each new intent
 * overwrites these fields, so the buttons act on the most recent report.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevex.navigator.phone.BaseActivity;
import com.zaldevex.navigator.phone.R;

/**
 * 报告提示对话框页面
 * 
 */
public class NotifyActivity extends BaseActivity {
	
	private static final String TAG = "DrivingReportNotifyActivity";
	private Button dialogBtnLeft, dialogBtnRight;
	private ImageView dialogIcon;
	private TextView dialogTitle, dialogContent;
	
	private String message;
	private String tid;
	private String title;
	private int type; //故障 : 1 行驶情况 : 2
	/**
	 * Counts consecutive reports of the current type delivered to this instance, starting at 1 for
	 * the report that created it.
	 */
	private int count = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView because initView picks the text from type; a missing
		// type extra counts as a fault report.
		type = getIntent().getIntExtra("type", ReportListActivity.REPORT_FAULT_TYPE);
		message = getIntent().getStringExtra("msg"); 
		tid = getIntent().getStringExtra("tid");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.dialog);		
		initView();
	}

	@Override
	public void initView() {
		dialogIcon = (ImageView)findViewById(R.id.dialog_icon);
		dialogTitle = (TextView)findViewById(R.id.dialog_title);
		dialogContent = (TextView)findViewById(R.id.dialog_content);
		if (type == ReportListActivity.REPORT_FAULT_TYPE) {			
			dialogContent.setText(R.string.fault_tip);
		} else {
			String content = String.format(getString(R.string.drive_tip), title);
			dialogContent.setText(content);
		}
		dialogBtnLeft = (Button)findViewById(R.id.dialog_btn_left);
		dialogBtnLeft.setOnClickListener(this);
		dialogBtnRight = (Button)findViewById(R.id.dialog_btn_right);
		dialogBtnRight.setOnClickListener(this);
	}
	
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The count suffix is added only when the new report matches the current type. For
		// example, fault, fault, fault gives count 2 then 3, with "(2份报告)" then "(3份报告)" appended.
		// A driving report after that resets count to 1 and shows no suffix.
		boolean sametype = true;
		int curtype = intent.getIntExtra("type", ReportListActivity.REPORT_FAULT_TYPE);
		if (curtype != type) {
			sametype = false;
			type = curtype;
			count = 1;
		} else {			
			count ++;
		}
		message = intent.getStringExtra("msg"); 
		tid = intent.getStringExtra("tid");
		title = intent.getStringExtra("title");
		String content;
		if (type == ReportListActivity.REPORT_FAULT_TYPE) {			
			content = getString(R.string.fault_tip);
		} else {
			content = String.format(getString(R.string.drive_tip), title);
		}
		
        if (sametype) {        	
        	content = content + "(" + count +"份报告)";
        }
        dialogContent.setText(content);
	}
    

	@Override
	protected void onResume() {
		super.onResume();
	}

    
	@Override
	protected void onStart() {
		super.onStart();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void toViewReport() {
		Intent intent = new Intent(this, ReportDetailActivity.class);
		intent.putExtra("msg", message);
		// tid is added only when non-empty, so the detail screen gets no tid extra at all rather
		// than an empty one.
		if (!TextUtils.isEmpty(tid)) {			
			intent.putExtra("tid", tid);
		}
		startActivity(intent);
		// Finishing after starting the detail screen removes this dialog, so Back from the detail
		// screen does not return to it.
		finish();
	}

	@Override
	public void handleOnClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_left:
			toViewReport();
			break;
		case R.id.dialog_btn_right:
			finish();
			break;
		default:
			break;
		}
	}
}
