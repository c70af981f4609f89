/*
 * Lists stored reports of one type, fault (1) or driving (2), taken from the launch Intent, and
 * keeps the shared allList, its adapter and the database in step. Data loads on a background task
 * and is added to allList on the UI thread. New pushed reports are prepended through
 * onReportReceive, and read-state broadcasts from the detail screen mark matching rows read. The
 * two header buttons drive a selection mode: del toggles the checkboxes, and clear either deletes
 * the checked reports or, outside that mode, removes every report of this type, first from allList
 * and then from storage.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevex.navigator.phone.BaseActivity;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.ReportUtil;

import java.util.ArrayList;

public class ReportListActivity extends BaseActivity implements
		OnReportReceiveListener {
	private static final String TAG = "ReportListActivity";
	public static final String REPORT_TYPE_KEY = "type";
	public static final int REPORT_FAULT_TYPE = 1;
	public static final int REPORT_DRIVING_TYPE = 2;
	private ImageView returnImg;
	private TextView titleTxt;
	private ListView listView;
	private ReportAdapter adapter;
	private View emptyView;
	private ProgressBar progressBar;
	/**
	 * Set once in onCreate; it selects the title, the database queries and which pushes are acted
	 * on.
	 */
	private int type = REPORT_FAULT_TYPE; // 1 故障报告 ； 2 行车报告

	/**
	 * Shared by reference with the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Report> allList = new ArrayList<Report>();
	/**
	 * True while rows show checkboxes; it also switches the del and clear icons and what clear
	 * does.
	 */
	private boolean isDelStatus = false;

	private ImageView delImg;
	private ImageView clearImg;
	private MyReportStatusReceiver reportStatusReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(REPORT_TYPE_KEY, REPORT_FAULT_TYPE);
		setContentView(R.layout.report_list);
		initView();
		initData();
		registerReportReceiver();
		setOnReportReceiveListener(this);
		registerReportStatusReceiver();
	}

	@Override
	public void initView() {
		returnImg = (ImageView) findViewById(R.id.btn_left);
		returnImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.txt_title);
		if (type == REPORT_FAULT_TYPE) {
			titleTxt.setText(R.string.fault_report_title);
		} else {
			titleTxt.setText(R.string.drive_report_title);
		}
		adapter = new ReportAdapter(this, allList);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_view);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		delImg = (ImageView) findViewById(R.id.del);
		delImg.setOnClickListener(this);
		clearImg = (ImageView) findViewById(R.id.clear);
		clearImg.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		new GetDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReportReceiver();
		unregisterReportStatusReceiver();
		allList.clear();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void handleOnClick(View v) {
		switch (v.getId()) {
		case R.id.del: {
			if (allList.size() != 0) {
				// Called with the opposite of the current mode, so setShowChkbox sees a change and
				// refreshes the rows. With an empty list the button does nothing.
				showDelIcon(!isDelStatus);
				isDelStatus = !isDelStatus ? true : false;
				changeIcon();
				if (!isDelStatus) {
					// Leaving selection mode through cancel resets every selection flag, so the
					// boxes start unchecked next time.
					cancelDel();
				}
			}
			break;
		}

		case R.id.clear: {
			if (isDelStatus) {
				// Inside this branch isDelStatus is true, so this sets it to false.
				isDelStatus = !isDelStatus ? true : false;
				changeIcon();

				// Deletes only the checked rows and leaves selection mode, with the icons already
				// switched back.
				delSelectedReports();
			} else {
				// Outside selection mode, this button removes all reports of this type.
				clearAllPageData();
			}
			break;
		}
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void showDelIcon(boolean isShow) {
		adapter.setShowChkbox(isShow);
	}

	public void changeIcon() {
		if (isDelStatus) {
			delImg.setImageResource(R.drawable.cancel);
			clearImg.setImageResource(R.drawable.confirm);
		} else {
			delImg.setImageResource(R.drawable.del);
			clearImg.setImageResource(R.drawable.clear);
		}
	}

	public void cancelDel() {
		for (Report r : allList) {
			r.setIsSelected(0);
		}
	}

	public void delSelectedReports() {
		ArrayList<Report> clearList = new ArrayList<Report>();
		for (Report r : allList) {
			int isSelected = r.getIsSelected();
			if (isSelected == 1) {
				clearList.add(r);
			}
		}
		// removeAll matches with equals. The rows refresh through showDelIcon(false), which
		// notifies because the checkboxes were showing.
		allList.removeAll(clearList);
		showDelIcon(false);
		isShowEmptyView();
		// Storage deletion runs on a background task, after the in-memory list is already updated.
		exeDbTask(clearList, false);
	}

	public void isShowEmptyView() {
		// This only shows the empty view; haveNewReport is what hides it again.
		if (allList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public void clearAllPageData() {
		if (allList.size() > 0) {
			allList.clear();
			adapter.notifyDataSetChanged();
			isShowEmptyView();

			// Passing null with isClearAll set deletes by type instead of by the given reports.
			exeDbTask(null, true);
		}
	}

	private void exeDbTask(final ArrayList<Report> clearList,
			final boolean isClearAll) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (isClearAll) {
					ReportUtil.delReport(getApplicationContext(), type);
				} else {
					if (clearList != null) {
						ReportUtil.delReport(getApplicationContext(), clearList);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	class GetDataTask extends AsyncTask<Void, Void, ArrayList<Report>> {
		@Override
		protected ArrayList<Report> doInBackground(Void... params) {
			return ReportUtil.getReportList(
					ReportListActivity.this, type);
		}

		@Override
		protected void onPostExecute(ArrayList<Report> result) {
			super.onPostExecute(result);
			// The adapter's list changes only here, on the UI thread, just before update() notifies it.
			allList.addAll(result);
			update();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes allList directly, in the order the adapter shows it.
			toViewReportDetail(position);
		}
	};

	public void toViewReportDetail(int position) {
		Report report = allList.get(position);
		// Marks the row read in memory at once; the database is updated afterwards, by id, on a
		// background task.
		report.setRead(1);
		adapter.notifyDataSetChanged();

		Intent intent = new Intent(this, ReportDetailActivity.class);

		// Only the HTML goes in the Intent, with no type or tid, so the detail screen shows it
		// from the extras and sends no read broadcast.
		String msg = report.getContent();
		intent.putExtra("msg", msg);
		startActivity(intent);
		exeDbTask(report.getId() + "");
	}

	public void exeDbTask(final String id) {
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				ReportUtil.updateReadReport(ReportListActivity.this, params[0]);
				return null;
			}
		}.execute(id);
	}

	private void update() {
		progressBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		isShowEmptyView();
	}

	/**
	 * The caller passes a non-empty tid, and only the first report with an equal tid is changed.
	 */
	public void updateReportStatus(String tid) {
		LogUtil.debug(TAG, "更新报告的已读状态1：" + tid);
		for (Report r : allList) {
			String tidTmp = r.getTid();
			if (tid.equals(tidTmp)) {
				LogUtil.debug(TAG, "更新报告的已读状态2：成功");
				r.setRead(1);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void testInsertData() {
		for (int i = 1; i <= 30; i++) {
			Report r = new Report();
			r.setTitle("故障报告" + i);
			r.setContent("<html><head><title>故障报告</title></head><body>累死人不偿命啊。我的妈啊。没结果，没结果，没结果。</body></html>");
			r.setType(REPORT_FAULT_TYPE);
			// Each report gets a distinct date; for example, i = 3 adds 6 ms to the current time.
			long date = System.currentTimeMillis() + i * 2;
			r.setDate(date);

			ReportUtil.insertReport(this, r);
		}
	}

	public class MyReportStatusReceiver extends BroadcastReceiver {
		public static final String MY_REPORT_ACTION = "com.ralsadex.obd.report_read";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the same "tid" key that ReportDetailActivity sets through
			// ReportReceiver.EXTRA_KEY_TID.
			String tid = intent.getStringExtra("tid");
			LogUtil.debug("MyReportStatusReceiver", "tid - " + tid);
			if (!TextUtils.isEmpty(tid)) {
				updateReportStatus(tid);
			}
		}
	}

	private void registerReportStatusReceiver() {
		if (reportStatusReceiver == null) {
			reportStatusReceiver = new MyReportStatusReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(
				MyReportStatusReceiver.MY_REPORT_ACTION);
		registerReceiver(reportStatusReceiver, intentFilter);
	}

	private void unregisterReportStatusReceiver() {
		// Must follow registerReportStatusReceiver, because Android throws for a receiver that is
		// not registered.
		unregisterReceiver(reportStatusReceiver);
	}

	/**
	 * When the list is empty, the full list of this type is loaded. Otherwise the id of the first
	 * row is passed to getRecentlyReport, and whatever it returns is inserted at index 0. For
	 * example, with id 40 at the top, the reports returned for 40 go above it in the order
	 * returned.
	 */
	private void haveNewReport() {
		ArrayList<Report> newList = null;
		if (allList.size() == 0) {
			if (type == REPORT_FAULT_TYPE) {
				newList = ReportUtil.getReportList(ReportListActivity.this,
						REPORT_FAULT_TYPE);
			} else if (type == REPORT_DRIVING_TYPE) {
				newList = ReportUtil.getReportList(ReportListActivity.this,
						REPORT_DRIVING_TYPE);
			}
		} else {
			int id = allList.get(0).getId();
			if (type == REPORT_FAULT_TYPE) {
				newList = ReportUtil.getRecentlyReport(ReportListActivity.this,
						REPORT_FAULT_TYPE, id);
			} else if (type == REPORT_DRIVING_TYPE) {
				newList = ReportUtil.getRecentlyReport(ReportListActivity.this,
						REPORT_DRIVING_TYPE, id);
			}
		}
		if (newList != null) {
			int size = newList.size();
			LogUtil.debug(TAG, "查到的新来的报告的条数为：" + size);
			if (size > 0) {
				allList.addAll(0, newList);
				adapter.notifyDataSetChanged();
			}
			// Any non-null result hides the empty view, even one that holds no reports.
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReportReceive(int type) {
		// A push of the other type is only logged and leaves this list unchanged.
		if (type == REPORT_FAULT_TYPE) {
			LogUtil.debug(TAG, "收到故障报告");
			if (this.type == REPORT_FAULT_TYPE) {
				haveNewReport();
			}
		} else if (type == REPORT_DRIVING_TYPE) {
			LogUtil.debug(TAG, "收到行车报告");
			if (this.type == REPORT_DRIVING_TYPE) {
				haveNewReport();
			}
		}
	}
}
