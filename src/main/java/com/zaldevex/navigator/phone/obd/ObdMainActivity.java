/*
 * Main diagnostics screen that shows the newest fault report and the newest driving report, each
 * as a summary and date, with links to its detail and list screens. exeGetReportTask loads reports
 * off the UI thread, writes the two latest-report fields and then calls updateView on the UI
 * thread to refill both panels. A full reload runs on create and on restart. A notification
 * through onReportReceive reloads only the matching type. The report receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevex.navigator.phone.BaseActivity;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.ReportUtil;

/**
 * 车载诊断报告主页面
 * 
 * @description
 *              车载诊断报告是根据接收到的指定xml文件解析之后得到的报告，其中包括 故障报告和行驶情况报告。
 */
public class ObdMainActivity extends BaseActivity implements
		OnReportReceiveListener {
	private ImageView returnImg, rotateDot;
	private TextView titleTxt;
	private View faultView, driveView;
	private TextView faultDateTxt, driveDateTxt;
	private TextView faultSummaryTxt, driveSummaryTxt;
	private TextView faultMoreTxt, driveMoreTxt;
	// 最新故障报告，最新的行驶情况报告
	private Report latestFaultReport, latestDriveReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置管理界面
		setContentView(R.layout.obd);
		// 初始化界面
		initView();
		// 初始化数据
		initData();
		// 注册报告广播
		registerReportReceiver();
		// 注册监听
		setOnReportReceiveListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads both reports each time the activity restarts, rather than keeping the values
		// loaded in onCreate.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReportReceiver();
	}

	@Override
	public void initView() {
		returnImg = (ImageView) findViewById(R.id.btn_left);
		returnImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(R.string.obd_car);
		// 设置动画剪头的标记
		rotateDot = (ImageView) findViewById(R.id.dot_rotate);
		faultView = findViewById(R.id.fault_content);
		faultView.setOnClickListener(this);
		driveView = findViewById(R.id.drive_content);
		driveView.setOnClickListener(this);

		faultDateTxt = (TextView) findViewById(R.id.fault_date);
		driveDateTxt = (TextView) findViewById(R.id.drive_date);

		faultSummaryTxt = (TextView) findViewById(R.id.fault_summary);
		driveSummaryTxt = (TextView) findViewById(R.id.drive_summary);

		initDefFaultReportInfo();
		initDefDriveReportInfo();

		faultMoreTxt = (TextView) findViewById(R.id.fault_view_more);
		faultMoreTxt.setOnClickListener(this);
		driveMoreTxt = (TextView) findViewById(R.id.drive_view_more);
		driveMoreTxt.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	private void initDefFaultReportInfo() {
		faultSummaryTxt.setText("暂无最新的故障报告");
		faultDateTxt.setText("");
	}

	private void initDefDriveReportInfo() {
		driveSummaryTxt.setText("暂无最新的行车报告");
		driveDateTxt.setText("");
	}

	private void updateFaultReportInfo() {
		faultSummaryTxt.setText(latestFaultReport.getTitle());
		faultDateTxt.setText(latestFaultReport.getDateFmt());
	}

	private void updateDriveReportInfo() {
		driveSummaryTxt.setText(latestDriveReport.getTitle());
		driveDateTxt.setText(latestDriveReport.getDateFmt());
	}

	@Override
	protected void initData() {
		showLoadingBar(true);
		this.exeGetReportTask(0);
	}

	/**
	 * type selects what is reloaded: 0 reloads both reports, 1 only the fault report, and any
	 * other value only the driving report. A field that is not reloaded keeps its earlier value,
	 * and updateView redraws it unchanged.
	 */
	private void exeGetReportTask(final int type) {
		AsyncTask<Void, Void, Void> mGetReportTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The half-second pause runs on the worker thread, so the loading bar shown in
					// initData stays visible at least that long without blocking the UI.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Both report fields are written here on the worker thread and read on the UI
				// thread. A null field means no report of that type, which shows the placeholder
				// text and blocks the detail click.
				if (type == 0) {
					// 获取最新的故障报告和最新的行驶情况报告
					latestFaultReport = ReportUtil.getLatestReport(ObdMainActivity.this, ReportListActivity.REPORT_FAULT_TYPE);
					latestDriveReport = ReportUtil.getLatestReport(ObdMainActivity.this, ReportListActivity.REPORT_DRIVING_TYPE);
				} else if (type == 1) {
					// 获取最新的故障报告
					latestFaultReport = ReportUtil.getLatestReport(ObdMainActivity.this, ReportListActivity.REPORT_FAULT_TYPE);
				} else {
					// 获取最新的行车报告
					latestDriveReport = ReportUtil.getLatestReport(ObdMainActivity.this, ReportListActivity.REPORT_DRIVING_TYPE);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread after doInBackground has finished its field
				// writes, so the views are only touched here.
				updateView(type);
			}

		};
		mGetReportTask.execute();
	}

	/**
	 * The type argument is not consulted. Both panels are redrawn from the current fields, and
	 * each falls back to its placeholder when its field is null.
	 */
	public void updateView(int type) {
		showLoadingBar(false);
		// 更新故障报告
		if (latestFaultReport == null) {
			initDefFaultReportInfo();
		} else {
			updateFaultReportInfo();
		}
		// 更新行车报告
		if (latestDriveReport == null) {
			initDefDriveReportInfo();
		} else {
			updateDriveReportInfo();
		}
	}

	@Override
	public void handleOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// 结束界面
			finish();
			break;
		case R.id.fault_content:
			// 查看报告详细信息界面-故障报告
			if (latestFaultReport != null) {
				// The detail screen opens only when a latest report exists; the list links below
				// open regardless.
				viewReportDetail(ReportListActivity.REPORT_FAULT_TYPE);
			}
			break;
		case R.id.drive_content:
			// 查看报告详细信息界面-行车报告
			if (latestDriveReport != null) {
				viewReportDetail(ReportListActivity.REPORT_DRIVING_TYPE);
			}
			break;
		case R.id.fault_view_more:
			// 查看报告列表界面-故障报告
			viewMoreReport(ReportListActivity.REPORT_FAULT_TYPE);
			break;
		case R.id.drive_view_more:
			// 查看报告列表界面-行车报告
			viewMoreReport(ReportListActivity.REPORT_DRIVING_TYPE);
			break;
		default:
			break;
		}
	}

	/**
	 * 查看报告详细信息的，故障报告or行车报告
	 * 
	 * @param type
	 */
	public void viewReportDetail(int type) {
		// The detail screen receives only the report type here, whereas NotifyActivity passes the
		// message content and tid.
		Intent mToReportDetail = new Intent(ObdMainActivity.this,
				ReportDetailActivity.class);
		mToReportDetail.putExtra("type", type);
		startActivity(mToReportDetail);
	}

	/**
	 * 查看更多表报的列表，故障报告or行车报告
	 * 
	 * @param type
	 */
	public void viewMoreReport(int type) {
		Intent mToReportList = new Intent(ObdMainActivity.this,
				ReportListActivity.class);
		mToReportList.putExtra("type", type);
		startActivity(mToReportList);
	}

	public void startAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		rotateDot.startAnimation(operatingAnim);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost, and restarts the rotate
		// animation each time.
		startAnim();
	}

	@Override
	public void onReportReceive(int type) {
		// Maps the received type to exeGetReportTask codes, fault to 1 and driving to 2; any other
		// type triggers no reload.
		if (type == ReportListActivity.REPORT_FAULT_TYPE) {
			// 实现故障报告的检索
			exeGetReportTask(1);
		} else if (type == ReportListActivity.REPORT_DRIVING_TYPE) {
			// 实现行车报告的检索
			exeGetReportTask(2);
		}
	}

}
