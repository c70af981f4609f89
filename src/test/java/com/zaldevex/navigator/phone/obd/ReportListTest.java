/*
 * Checks the report list screen against reports written straight into storage with ReportUtil. The
 * store helper inserts one report per title, and open starts the list for a type and waits for its
 * progress bar to hide. The row and mark helpers inflate a row from the adapter and read it. The
 * tests cover newest-first order, read icons, a background load run by hand on a test thread, and
 * delete mode.
 */
package com.zaldevex.navigator.phone.obd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.ReportUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The report list: newest first, read marks, delete mode and clear of a type. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReportListActivity activity;

	private void store(int type, String... titles) {
		for (String title : titles) {
			Report r = new Report();
			r.setTitle(title);
			r.setContent("<p>" + title + "</p>");
			r.setType(type);
			r.setDate(System.currentTimeMillis());
			// Each title gets the tid "tid-" plus the title, which the read broadcast in the first
			// test names.
			ReportUtil.insertReport(app, r, "tid-" + title);
		}
	}

	private ListView open(int type) throws Exception {
		activity = Robolectric.buildActivity(ReportListActivity.class,
				new Intent(app, ReportListActivity.class).putExtra("type", type)).setup().get();
		// Waits until the progress bar is gone, so the rows are in the adapter before the test
		// reads them.
		StandInRule.awaitMain(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return activity.findViewById(R.id.listview);
	}

	private static View row(ListView lv, int pos) {
		// Asks the adapter for a fresh row with no recycled view, so the row shows the item's
		// current state.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static int mark(ListView lv, int pos) {
		// Returns the resource id the row icon's drawable was made from, so read state can be
		// compared by resource.
		return shadowOf(((ImageView) row(lv, pos).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newestFirstAndReadMarks() throws Exception {
		store(1, "旧故障", "新故障");
		ListView lv = open(1);
		// The title stored second appears first.
		assertEquals("新故障", ((TextView) row(lv, 0).findViewById(R.id.item_content)).getText().toString());
		// A row not yet opened shows warnning_read; after the click marks it read in storage, the
		// row shows warnning_unread.
		assertEquals(R.drawable.warnning_read, mark(lv, 0));
		lv.performItemClick(null, 0, 0);
		// Clicking a row starts an activity that carries the report's content in the msg extra.
		assertEquals("<p>新故障</p>", shadowOf(app).getNextStartedActivity().getStringExtra("msg"));
		StandInRule.awaitMain(() -> ReportUtil.getLatestReport(app, 1).getRead() == 1);
		assertEquals(R.drawable.warnning_unread, mark(lv, 0));
		// read in the detail screen
		app.sendBroadcast(new Intent("com.ralsadex.obd.report_read").putExtra("tid", "tid-旧故障"));
		// The list listens for report_read and updates the row named by the tid, here the older
		// report at position 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.warnning_unread, mark(lv, 1));
	}

	@Test
	public void rowsLoadedInTheBackgroundReachTheListWithItsNotice() throws Exception {
		store(1, "故障一", "故障二");
		List<Runnable> held = new ArrayList<>();
		// The executor records tasks instead of running them, so the load can run on a thread the
		// test controls.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		activity = Robolectric.buildActivity(ReportListActivity.class,
				new Intent(app, ReportListActivity.class).putExtra("type", 1)).setup().get();
		ListView lv = activity.findViewById(R.id.listview);
		// Runs the held load off the main thread and waits for it to finish.
		Thread loader = new Thread(held.get(0));
		loader.start();
		loader.join();
		// Before the main looper runs, the list's count and the adapter's count still agree, so
		// the loaded rows were not applied from the loader thread.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// The two rows reach the list only once the main looper has idled.
		assertEquals(2, lv.getCount());
	}

	@Test
	public void deleteCheckedRowsThenClearAType() throws Exception {
		store(1, "故障一", "故障二", "故障三");
		store(2, "行车");
		ListView lv = open(1);
		ImageView del = activity.findViewById(R.id.del);
		// Delete mode swaps the icon to cancel and shows a check box on each row.
		del.performClick();
		assertEquals(R.drawable.cancel, shadowOf(del.getDrawable()).getCreatedFromResId());
		CheckBox chk = row(lv, 1).findViewById(R.id.chkbox);
		assertEquals(View.VISIBLE, chk.getVisibility());
		// Checking row 1 (故障二, the middle title) and pressing clear deletes only that report,
		// leaving 故障三 and 故障一.
		chk.setChecked(true);
		activity.findViewById(R.id.clear).performClick();
		StandInRule.awaitMain(() -> ReportUtil.getReportCount(app, 1) == 2);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("故障一", ReportUtil.getReportList(app, 1).get(1).getTitle());
		// With nothing checked, clear removes every type 1 report, while the type 2 report stays
		// and the empty view appears.
		activity.findViewById(R.id.clear).performClick();
		StandInRule.awaitMain(() -> ReportUtil.getReportCount(app, 1) == 0);
		assertEquals(1, ReportUtil.getReportCount(app, 2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
	}
}
