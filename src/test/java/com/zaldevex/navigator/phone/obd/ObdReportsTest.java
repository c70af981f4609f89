/*
 * Runs the OBD report path end to end against the StandInServer that StandInRule provides. The
 * server pushes a report over the connection that MainService holds, and ReportReceiver asks for
 * ParseReportService to start. The test builds that service itself, binds it to MainService, and
 * checks the acknowledgement, the stored Report, the broadcasts and the notice activity. Before
 * each test a logged-in friend id is stored and MainService validates a session, with a wait until
 * the server sees the client and a session id exists; after each test the service is destroyed.
 * The later tests follow the stored reports into the notice, home, list and detail screens.
 */
package com.zaldevex.navigator.phone.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.Machine;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.StartAppTest;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.ReportUtil;
import com.zaldevex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/** OBD reports: a report the stand-in's car pushes is stored, acknowledged, announced, shown and read. */
@RunWith(RobolectricTestRunner.class)
public class ObdReportsTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the rule in connect, so it is the same server the rule prepared for this test.
	 */
	private StandInServer server;
	/**
	 * The running connection service; receive hands its binder to ParseReportService.
	 */
	private ServiceController<MainService> tsp;
	/**
	 * Set inside the polled condition in receive, so the matching start intent is kept after the
	 * lambda returns.
	 */
	private Intent parseStart;

	@Before
	public void connect() throws Exception {
		server = standIn.server;
		SharedPreferencesMgr.saveIntValue(app, "login_status", 1);
		// The friend id comes from the server's own account, so the session being validated
		// belongs to that account.
		SettingUtil.putString(SystemParams.FRIEND_ID, server.account("fid"));
		tsp = Robolectric.buildService(MainService.class,
				MainService.createIntent(app, MainService.ACTION_VALIDATE_SESSION)).create().startCommand(0, 1);
		// Waits on the main thread until the server sees the client online and a non-empty session
		// id exists, so later pushes can reach this client.
		StandInRule.awaitMain(() -> server.clientOnline() && !Machine.getSID().isEmpty());
	}

	@After
	public void disconnect() {
		// Destroying the service ends its connection before the next test builds a new one.
		tsp.destroy();
	}

	/** The ParseReportService start ReportReceiver asked for since the last call, if any. */
	private Intent nextParseStart() {
		// Drains started services in order and skips those not aimed at ParseReportService. Every
		// start looked at is consumed, whether skipped or returned, so none is seen twice.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && ParseReportService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** The car sends a report; ParseReportService runs bound to the connection service. Returns the notice it opens. */
	private Intent receive(boolean fault) throws Exception {
		// Counts the acks already received, so the one this report causes is found at index acks.
		int acks = server.acks().size();
		// The server returns the tid of the report it pushed, which is later matched against the
		// ack and the notice.
		String tid = fault ? server.sendFaultReport() : server.sendDriveReport();
		// Polls until the receiver's start request appears and keeps it in parseStart.
		StandInRule.awaitMain(() -> (parseStart = nextParseStart()) != null);
		Intent bind = new Intent("com.ralsadex.navigator.connectionService.ITSPConnection");
		// Maps the bind action to MainService's own binder, so when ParseReportService binds with
		// that action it reaches the running service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MainService.class), tsp.get().onBind(bind));
		ServiceController<ParseReportService> service = Robolectric.buildService(ParseReportService.class, parseStart).create();
		// Idling after create lets the bind connection be delivered before the start command runs.
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 1);
		// The notice start is only peeked at here, so the getNextStartedActivity call below still
		// returns it.
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Waits up to 5000 ms for the server to receive a new ack.
		assertTrue(server.await(() -> server.acks().size() > acks, 5000));
		// Fault reports are acknowledged with 1003 and FAULTREPORTISSUE, drive reports with 1004
		// and DRIVENREPORTISSUE, and both carry the pushed tid.
		assertEquals(new StandInServer.Ack(fault ? "1003" : "1004", fault ? "FAULTREPORTISSUE" : "DRIVENREPORTISSUE", tid),
				server.acks().get(acks));
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(tid, notice.getStringExtra("tid"));
		return notice;
	}

	@Test
	public void faultReportAfterAReconnectIsStoredAcknowledgedAndAnnounced() throws Exception {
		int checks = server.received("GPSUPLOAD").size();
		// withIntent swaps in a new start intent, and start id 2 delivers the reconnect as a
		// second command to the same service.
		tsp.withIntent(MainService.createIntent(app, MainService.ACTION_RECONNECT)).startCommand(0, 2);
		// the new connection resumes the session (an empty GPSUPLOAD) and is the one the car's pushes reach
		StandInRule.awaitMain(() -> server.received("GPSUPLOAD").size() > checks && server.clientOnline());
		Intent notice = receive(true);
		assertEquals(NotifyActivity.class.getName(), notice.getComponent().getClassName());
		// Type 1 holds fault reports. The latest one must be the report just received, matched by
		// tid, title prefix and a fault code row.
		Report r = ReportUtil.getLatestReport(app, 1);
		assertTrue(r.getTitle(), r.getTitle().startsWith("检测到3项故障"));
		assertEquals(notice.getStringExtra("tid"), r.getTid());
		assertTrue(r.getContent().contains("<td>P0301</td>"));
		// Storing a fault report is also announced by a broadcast with this action.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(b -> "com.ralsadex.obd.fault_report".equals(b.getAction())));
	}

	@Test
	public void escapedEntitiesInAReportsTextAreUnescaped() throws Exception {
		// The entities are escaped twice. The XML parser undoes the &amp; layer, leaving &lt; and
		// the like, which the handler must unescape again to get markup.
		String sct = "<SCT>&amp;lt;div class=&amp;quot;gztit&amp;quot;&amp;gt;检测到1项故障&amp;lt;/div&amp;gt;</SCT>";
		String[] cids = {"FAULTREPORTISSUE", "DRIVENREPORTISSUE"};
		for (int type = 1; type <= 2; type++) {
			// Type 1 pairs with FAULTREPORTISSUE and type 2 with DRIVENREPORTISSUE. Both must give
			// the same content, with the text of the div as the title.
			ParseReportHandler handler = new ParseReportHandler(type, cids[type - 1]);
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(sct.getBytes("utf-8")), handler);
			assertEquals("<div class=\"gztit\">检测到1项故障</div>", handler.getParseResult().getContent());
			assertEquals("检测到1项故障", handler.getParseResult().getTitle());
		}
	}

	@Test
	public void repeatedTidIsDropped() throws Exception {
		receive(false);
		// Takes the push broadcast the first drive report produced and sends it again, so the same
		// tid arrives a second time.
		Intent push = shadowOf(app).getBroadcastIntents().stream()
				.filter(b -> "com.ralsadex.tsp.PUSH_1004".equals(b.getAction())).findFirst().get();
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// The repeat starts no parse, and the count of drive reports (type 2) stays at one.
		assertNull(nextParseStart());
		assertEquals(1, ReportUtil.getReportCount(app, 2));
	}

	@Test
	public void noticeCountsUpAndOpensTheReport() throws Exception {
		// The notice must not use the standard launch mode; otherwise a second notice would open a
		// new screen rather than reach this one through newIntent.
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, NotifyActivity.class), 0).launchMode
				!= ActivityInfo.LAUNCH_MULTIPLE);
		Intent first = receive(false);
		assertTrue(first.getStringExtra("title").startsWith("本次行驶"));
		ActivityController<NotifyActivity> notice = Robolectric.buildActivity(NotifyActivity.class, first).setup();
		TextView content = notice.get().findViewById(R.id.dialog_content);
		// drive_tip is formatted with the notice title.
		String tip = app.getString(R.string.drive_tip, first.getStringExtra("title"));
		assertEquals(tip, content.getText().toString());
		Intent second = receive(false);
		// Delivering the second notice to the open screen appends a count of two reports to the
		// same tip.
		notice.newIntent(second);
		assertEquals(tip + "(2份报告)", content.getText().toString());
		// The left button opens the detail of the latest report, the second tid, and closes the
		// notice.
		notice.get().findViewById(R.id.dialog_btn_left).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.getStringExtra("tid"), detail.getStringExtra("tid"));
		assertTrue(notice.get().isFinishing());
	}

	@Test
	public void homeShowsTheLatestReportsAndRefreshes() throws Exception {
		ObdMainActivity home = StartAppTest.launch(ObdMainActivity.class, R.string.obd_car).setup().get();
		TextView fault = home.findViewById(R.id.fault_summary), drive = home.findViewById(R.id.drive_summary);
		// Waits for the first load to finish before reading the empty fault summary.
		StandInRule.awaitMain(() -> home.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		assertEquals("暂无最新的故障报告", fault.getText().toString());
		receive(true);
		receive(false);
		Report latestDrive = ReportUtil.getLatestReport(app, 2);
		// The summaries refresh after reports arrive, so the test waits for the drive title
		// instead of asserting at once.
		StandInRule.awaitMain(() -> latestDrive.getTitle().equals(drive.getText().toString()));
		assertEquals(ReportUtil.getLatestReport(app, 1).getTitle(), fault.getText().toString());
		assertEquals(latestDrive.getDateFmt(), ((TextView) home.findViewById(R.id.drive_date)).getText().toString());
		home.findViewById(R.id.fault_content).performClick();
		// The fault card opens its target with type 1.
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
		home.findViewById(R.id.drive_view_more).performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(ReportListActivity.class.getName(), list.getComponent().getClassName());
		// The list is built from the intent the home screen started and is checked once its load
		// fills it with the single drive report.
		ListView rows = Robolectric.buildActivity(ReportListActivity.class, list).setup().get().findViewById(R.id.listview);
		StandInRule.awaitMain(() -> rows.getAdapter().getCount() == 1);
		assertEquals(latestDrive.getTitle(),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_content)).getText().toString());
	}

	@Test
	public void detailShowsTheReportAndMarksItRead() throws Exception {
		String tid = receive(true).getStringExtra("tid");
		// The detail is opened by type alone, with no tid, and shows the latest report of that
		// type.
		ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class,
				new Intent(app, ReportDetailActivity.class).putExtra("type", 1)).setup().get();
		// Opening the detail marks the report read in storage and broadcasts report_read with its
		// tid.
		StandInRule.awaitMain(() -> ReportUtil.getLatestReport(app, 1).getRead() == 1);
		assertEquals(ReportUtil.getLatestReport(app, 1).getContent(), page(detail));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				b -> "com.ralsadex.obd.report_read".equals(b.getAction()) && tid.equals(b.getStringExtra("tid"))));
	}

	@Test
	public void detailShowsAReportWithPercentAndHashWhole() throws Exception {
		Report r = new Report();
		r.setTitle("油耗");
		// The content holds '%' and '#'. In a data URL that is not base64, these would be read as
		// escapes and as the start of a fragment.
		r.setContent("<p>油耗比上月高 8%，第 #2 缸</p>");
		r.setType(1);
		r.setDate(System.currentTimeMillis());
		ReportUtil.insertReport(app, r, "tid-1");
		ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class,
				new Intent(app, ReportDetailActivity.class).putExtra("type", 1)).setup().get();
		// page must return the exact content, so neither character may be lost or changed on the
		// way into the WebView.
		assertEquals(r.getContent(), page(detail));
	}

	/** The page the detail's WebView shows: its data URL read as a browser does (base64, or %-escapes up to a '#'). */
	private static String page(ReportDetailActivity detail) {
		// LoadData records the data, mime type and encoding of the last loadData call on the view.
		ShadowWebView.LoadData d = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadData();
		// Base64 data is decoded as UTF-8 bytes. Otherwise the text before the first '#' is
		// percent-decoded and the fragment is dropped.
		return "base64".equals(d.encoding) ? new String(Base64.decode(d.data, Base64.DEFAULT), StandardCharsets.UTF_8)
				: Uri.decode(d.data.split("#")[0]);
	}
}
