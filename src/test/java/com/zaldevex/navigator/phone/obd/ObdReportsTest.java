package com.zaldevex.navigator.phone.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.navigator.connectionService.TargetSdk19ContextShadow;
import com.ralsadex.navigator.connectionService.service.ITSPConnection;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.ReportUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** OBD reports (issue 8): a pushed report is stored, acknowledged, announced, listed and read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TargetSdk19ContextShadow.class)
public class ObdReportsTest {
	static final String FAULT = "<html><body><h1 class=\"title\">故障报告</h1><div class=\"gztit\">发动机故障</div>"
			+ "<div class=\"gztit\">动力系统</div><table class=\"report-detail\"><tr><td>P0301</td></tr></table></body></html>";
	static final String DRIVE = "<html><body><div class=\"gztit\">本周行车报告</div><div class=\"bd\"><h1>综合得分85分</h1></div></body></html>";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> acks = new ArrayList<String>();

	/** The push as TransferAction broadcasts it; returns the service start the receiver asks for, if any. */
	private Intent push(String appid, String cid, String tid, String html) {
		Intent i = new Intent("com.ralsadex.tsp.PUSH_" + appid);
		i.putExtra("appid", appid);
		i.putExtra("cid", cid);
		i.putExtra("tid", tid);
		i.putExtra("message", "<SCT>" + TextUtils.htmlEncode(html) + "</SCT>");
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	/** Runs ParseReportService bound to the connection service's binder; returns the notice it opens. */
	private Intent receive(String appid, String cid, String tid, String html) throws Exception {
		Intent start = push(appid, cid, tid, html);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.ralsadex.navigator.connectionService.ITSPConnection"),
				new ComponentName(app, "TSP"), new ITSPConnection.Stub() {
					@Override
					public boolean sendPacket(String a, String c, String t, String sct) {
						acks.add(a + "/" + c + "/" + t);
						return true;
					}
				});
		ServiceController<ParseReportService> service = Robolectric.buildService(ParseReportService.class, start).create();
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 1);
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void faultReportIsStoredAcknowledgedAndAnnounced() throws Exception {
		Intent notice = receive("1003", "FAULTREPORTISSUE", "t-1", FAULT);
		assertEquals(NotifyActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("[1003/RES_FAULTREPORTISSUE/t-1]", acks.toString());
		Report r = ReportUtil.getLatestReport(app, 1);
		assertEquals("发动机故障", r.getTitle());
		assertEquals("t-1", r.getTid());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(b -> "com.ralsadex.obd.fault_report".equals(b.getAction())));
	}

	@Test
	public void repeatedTidIsDropped() throws Exception {
		receive("1004", "DRIVENREPORTISSUE", "t-2", DRIVE);
		assertNull(push("1004", "DRIVENREPORTISSUE", "t-2", DRIVE));
		assertEquals(1, ReportUtil.getReportCount(app, 2));
	}

	@Test
	public void noticeCountsUpAndOpensTheReport() throws Exception {
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, NotifyActivity.class), 0).launchMode
				!= android.content.pm.ActivityInfo.LAUNCH_MULTIPLE);
		Intent drive = receive("1004", "DRIVENREPORTISSUE", "t-3", DRIVE);
		ActivityController<NotifyActivity> notice = Robolectric.buildActivity(NotifyActivity.class, drive).setup();
		TextView content = notice.get().findViewById(R.id.dialog_content);
		assertEquals(app.getString(R.string.drive_tip, "综合得分85分"), content.getText().toString());
		notice.newIntent(receive("1004", "DRIVENREPORTISSUE", "t-4", DRIVE));
		assertEquals(app.getString(R.string.drive_tip, "综合得分85分") + "(2份报告)", content.getText().toString());
		notice.get().findViewById(R.id.dialog_btn_left).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t-4", detail.getStringExtra("tid"));
		assertTrue(notice.get().isFinishing());
	}

	@Test
	public void homeShowsTheLatestReportsAndRefreshes() throws Exception {
		ObdMainActivity home = Robolectric.buildActivity(ObdMainActivity.class).setup().get();
		TextView fault = home.findViewById(R.id.fault_summary), drive = home.findViewById(R.id.drive_summary);
		StandInRule.awaitMain(() -> home.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		assertEquals("暂无最新的故障报告", fault.getText().toString());
		receive("1003", "FAULTREPORTISSUE", "t-5", FAULT);
		receive("1004", "DRIVENREPORTISSUE", "t-6", DRIVE);
		StandInRule.awaitMain(() -> "本周行车报告".equals(drive.getText().toString()));
		assertEquals("发动机故障", fault.getText().toString());
		TextView date = home.findViewById(R.id.fault_date);
		assertEquals(ReportUtil.getLatestReport(app, 1).getDateFmt(), date.getText().toString());
		home.findViewById(R.id.fault_content).performClick();
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
		home.findViewById(R.id.drive_view_more).performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(ReportListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("type", 0));
	}

	private static Report report(String title, int type) {
		Report r = new Report();
		r.setTitle(title);
		r.setContent("<p>" + title + "</p>");
		r.setType(type);
		r.setDate(System.currentTimeMillis());
		return r;
	}

	private ListView openList(int type) throws Exception {
		ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class,
				new Intent(app, ReportListActivity.class).putExtra("type", type)).setup().get();
		StandInRule.awaitMain(() -> list.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return list.findViewById(R.id.listview);
	}

	private static int mark(ListView lv, int pos) {
		ImageView img = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.item_img);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsNewestFirstAndMarksRead() throws Exception {
		ReportUtil.insertReport(app, report("旧故障", 1), "t-7");
		ReportUtil.insertReport(app, report("新故障", 1), "t-8");
		ListView lv = openList(1);
		TextView first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_content);
		assertEquals("新故障", first.getText().toString());
		assertEquals(R.drawable.warnning_read, mark(lv, 0));
		lv.performItemClick(null, 0, 0);
		assertEquals("<p>新故障</p>", shadowOf(app).getNextStartedActivity().getStringExtra("msg"));
		StandInRule.awaitMain(() -> ReportUtil.getLatestReport(app, 1).getRead() == 1);
		assertEquals(R.drawable.warnning_unread, mark(lv, 0));
		app.sendBroadcast(new Intent("com.ralsadex.obd.report_read").putExtra("tid", "t-7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.warnning_unread, mark(lv, 1));
	}

	@Test
	public void deleteCheckedRowsThenClearAType() throws Exception {
		ReportUtil.insertReport(app, report("故障一", 1), "t-9");
		ReportUtil.insertReport(app, report("故障二", 1), "t-10");
		ReportUtil.insertReport(app, report("故障三", 1), "t-11");
		ReportUtil.insertReport(app, report("行车", 2), "t-12");
		ListView lv = openList(1);
		View list = (View) lv.getParent().getParent();
		ImageView del = list.findViewById(R.id.del);
		del.performClick();
		assertEquals(R.drawable.cancel, shadowOf(del.getDrawable()).getCreatedFromResId());
		CheckBox chk = lv.getAdapter().getView(1, null, lv).findViewById(R.id.chkbox);
		assertEquals(View.VISIBLE, chk.getVisibility());
		chk.setChecked(true);
		list.findViewById(R.id.clear).performClick();
		StandInRule.awaitMain(() -> ReportUtil.getReportCount(app, 1) == 2);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("[故障三, 故障一]", titles(ReportUtil.getReportList(app, 1)));
		list.findViewById(R.id.clear).performClick();
		StandInRule.awaitMain(() -> ReportUtil.getReportCount(app, 1) == 0);
		assertEquals(1, ReportUtil.getReportCount(app, 2));
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
	}

	private static String titles(List<Report> reports) {
		List<String> t = new ArrayList<String>();
		for (Report r : reports) {
			t.add(r.getTitle());
		}
		return t.toString();
	}

	@Test
	public void detailShowsTheReportAndMarksItRead() throws Exception {
		receive("1003", "FAULTREPORTISSUE", "t-13", FAULT);
		ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class,
				new Intent(app, ReportDetailActivity.class).putExtra("type", 1)).setup().get();
		StandInRule.awaitMain(() -> ReportUtil.getLatestReport(app, 1).getRead() == 1);
		assertEquals(FAULT, shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadData().data);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				b -> "com.ralsadex.obd.report_read".equals(b.getAction()) && "t-13".equals(b.getStringExtra("tid"))));
	}
}
