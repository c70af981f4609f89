package com.zaldevex.navigator.phone.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.StartAppTest;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.standin.StandInServer;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Fuel statistics on the stand-in's account: figures computed from its car's drives. */
@RunWith(RobolectricTestRunner.class)
public class FuelStatsTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private FuelStatsActivity activity;

	@Before
	public void setUp() {
		server = standIn.server;
		SharedPreferencesMgr.saveStringValue(app, "fuel_grade", server.account("sn"));
		// The monthly cache is a singleton that outlives each test, so it is emptied before every
		// test.
		MonthlyDataMgr.getInstance().clearMonthlyData();
	}

	private void open() {
		activity = StartAppTest.launch(FuelStatsActivity.class, R.string.fuel_statistics).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void tab(int i) throws Exception {
		((LinearLayout) activity.findViewById(R.id.title_tabs)).getChildAt(i).performClick();
		// Each tab click starts a load, and waiting for it stops the next text read from seeing
		// the previous tab's figures.
		idleUntilLoaded();
	}

	private void idleUntilLoaded() throws Exception {
		// Idles once so the work posted by the click runs before polling for the loading bar to be
		// gone.
		shadowOf(Looper.getMainLooper()).idle();
		StandInRule.awaitMain(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
	}

	/** Per-day km (or litres) of a month from the car's drives, as the server adds them up. */
	private Map<LocalDate, Double> days(YearMonth month, boolean miles) {
		Map<LocalDate, Double> days = new TreeMap<>();
		for (StandInServer.Trip t : server.trips()) {
			if (YearMonth.from(t.begin()).equals(month)) {
				// Each trip counts toward the day it began. Distance is end mileage minus begin
				// mileage, and fuel is begin oil minus end oil.
				days.merge(t.begin().toLocalDate(), miles ? t.endMile() - t.beginMile() : t.beginOil() - t.endOil(), Double::sum);
			}
		}
		// Rounds each day to one decimal by scaling: 12.34 becomes 123.4, rounds to 123, and
		// divides back to 12.3.
		days.replaceAll((d, v) -> Math.round(v * 10) / 10.0);
		return days;
	}

	/**
	 * The factor is the fuel price for cost figures and 1 for distance or litres.
	 */
	private static double total(Map<LocalDate, Double> days, double factor) {
		double total = 0;
		for (double v : days.values()) {
			total += v;
		}
		return total * factor;
	}

	private static double round1(double v) {
		// Rounding goes through the decimal string of v, so half-up applies to the printed value:
		// 0.15 gives 0.2, whereas new BigDecimal(0.15) holds a binary value just below 0.15 and
		// would give 0.1.
		return new BigDecimal(v + "").setScale(1, RoundingMode.HALF_UP).doubleValue();
	}

	@Test
	public void pricePanelOpensSavesAndClosesOnBack() throws Exception {
		open();
		assertEquals("设置", text(R.id.txt_right));
		View panel = activity.findViewById(R.id.setting_bar);
		activity.findViewById(R.id.txt_right).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The price shown first is 7.64. Choosing spinner entry 2 shows 8.28, and done stores the
		// entry index and the typed price joined by #, as in 2#8.5.
		assertEquals("7.64", text(R.id.edit_price));
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8.28", text(R.id.edit_price));
		((EditText) activity.findViewById(R.id.edit_price)).setText("8.5");
		activity.findViewById(R.id.edit_done).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("2#8.5", SharedPreferencesMgr.getStringValue(app, "fuel_price", ""));
		activity.findViewById(R.id.txt_right).performClick();
		// The first back press closes the open panel without finishing, and the second one
		// finishes the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void latestDriveShowsTheCarsLastTrip() throws Exception {
		open();
		idleUntilLoaded();
		// The last trip in the server's list is taken as the latest drive.
		StandInServer.Trip t = server.trips().get(server.trips().size() - 1);
		DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		assertEquals(time.format(t.begin()), text(R.id.start_time_txt));
		assertEquals(time.format(t.end()), text(R.id.end_time_txt));
		double km = t.endMile() - t.beginMile(), litres = t.beginOil() - t.endOil();
		// Distance and litres are shown unrounded with their units. Only the average, in litres
		// per 100 km, is rounded to one decimal.
		assertEquals(km + "KM", text(R.id.mileage_txt));
		assertEquals(litres + "L", text(R.id.fuel_consume_txt));
		assertEquals(round1(litres / km * 100) + "L/BKM", text(R.id.fuel_average_txt));
	}

	@Test
	public void monthlyTabsShowTotalsAveragesAndBars() throws Exception {
		// Stores price entry 0 at 7.1 so the cost tab can be checked against litres times 7.1.
		SharedPreferencesMgr.saveStringValue(app, "fuel_price", "0#7.1");
		YearMonth now = YearMonth.now();
		// Daily averages for the current month divide by today's day of the month, not by the
		// month's length.
		int today = LocalDate.now().getDayOfMonth();
		Map<LocalDate, Double> miles = days(now, true), litres = days(now, false);
		open();
		tab(1);
		assertEquals("月总里程" + total(miles, 1) + "KM", text(R.id.stats_left));
		assertEquals("日平均里程" + round1(total(miles, 1) / today) + "KM", text(R.id.stats_right));
		assertTrue(((ViewGroup) activity.findViewById(R.id.chart_container)).getChildAt(0) instanceof GraphicalView);
		tab(2);
		assertEquals("月总耗油量" + total(litres, 1) + "L", text(R.id.stats_left));
		assertEquals("日平均耗油量" + round1(total(litres, 1) / today) + "L", text(R.id.stats_right));
		tab(3);
		// The factor 7.1f is a float widened to double, so the expected cost is rounded to one
		// decimal, as the shown figure is.
		assertEquals("月总耗油费" + round1(total(litres, 7.1f)) + "元", text(R.id.stats_left));
		assertEquals("日平均耗油费" + round1(total(litres, 7.1f) / today) + "元", text(R.id.stats_right));
		// a new price redraws the cost
		activity.findViewById(R.id.txt_right).performClick();
		((EditText) activity.findViewById(R.id.edit_price)).setText("9");
		activity.findViewById(R.id.edit_done).performClick();
		// Done redraws the current tab with the new price without another tab click.
		assertEquals("月总耗油费" + round1(total(litres, 9)) + "元", text(R.id.stats_left));
	}

	@Test
	public void monthStepsBackAcrossTheYearAndForwardFromCache() throws Exception {
		YearMonth now = YearMonth.now(), december = YearMonth.of(now.getYear() - 1, 12);
		// Adds a trip on 20 December of the previous year so that month has data to show.
		server.addTrip(LocalDateTime.of(december.getYear(), 12, 20, 8, 0), LocalDateTime.of(december.getYear(), 12, 20, 9, 0), 42, 3.3);
		Map<LocalDate, Double> miles = days(december, true);
		open();
		tab(1);
		// Steps back once per elapsed month of this year: from March, three steps reach December
		// of the previous year.
		for (int i = 0; i < now.getMonthValue(); i++) {
			activity.findViewById(R.id.prev_left).performClick();
			idleUntilLoaded();
		}
		assertEquals(december.getYear() + "年12月", text(R.id.month_title));
		assertEquals("12月 日里程统计图", text(R.id.title));
		assertEquals("月总里程" + total(miles, 1) + "KM", text(R.id.stats_left));
		// A past month averages over all 31 of its days rather than up to today.
		assertEquals("日平均里程" + round1(total(miles, 1) / 31) + "KM", text(R.id.stats_right));
		// Records the request count before stepping forward. It must be unchanged afterwards, and
		// there is no wait between the forward clicks, so the months passed through must come from
		// the cache.
		int asked = server.requests().size();
		for (int i = 0; i < now.getMonthValue(); i++) {
			activity.findViewById(R.id.next_right).performClick();
		}
		assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", text(R.id.month_title));
		assertEquals("月总里程" + total(days(now, true), 1) + "KM", text(R.id.stats_left));
		assertEquals(asked, server.requests().size());
	}

	@Test
	public void aMonthLeftWhileLoadingIsNotShownUnderTheNext() throws Exception {
		YearMonth last = YearMonth.now().minusMonths(1);
		// Gives last month a trip so that it has figures of its own.
		server.addTrip(last.atDay(10).atTime(8, 0), last.atDay(10).atTime(9, 0), 42, 3.3);
		open();
		idleUntilLoaded();
		tab(3);
		String shown = text(R.id.stats_left);
		List<Runnable> held = new ArrayList<>();
		// From here on, AsyncTasks are added to held instead of running, so both month loads start
		// before either one answers.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		activity.findViewById(R.id.prev_left).performClick();
		activity.findViewById(R.id.next_right).performClick();
		// Both held loads run only after the screen is back on the current month, and the left
		// month's answer must not replace the figures shown.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(R.id.stats_left));
	}

	@Test
	public void answersAfterTheScreenClosedAreDropped() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// The executor is held before the screen opens, so both its first load and the tab's load
		// wait, and the size check expects exactly those two.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<FuelStatsActivity> screen = StartAppTest.launch(FuelStatsActivity.class, R.string.fuel_statistics).setup();
		((LinearLayout) screen.get().findViewById(R.id.title_tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen is destroyed before the held loads run, so their answers arrive at a closed
		// screen and must leave it alone without throwing.
		screen.pause().stop().destroy();
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, held.size());
	}

	@Test
	public void noSerialAsksNothingAndNullSerialAsksForACar() throws Exception {
		// With an empty serial nothing is requested, the latest-drive fields stay empty, and the
		// tab shows zero.
		SharedPreferencesMgr.saveStringValue(app, "fuel_grade", "");
		open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(R.id.start_time_txt));
		tab(1);
		assertEquals("月总里程0KM", text(R.id.stats_left));
		assertTrue(server.requests().isEmpty());
		// With the literal serial null, the screen shows a toast asking for a car and still sends
		// no request.
		SharedPreferencesMgr.saveStringValue(app, "fuel_grade", "null");
		open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("此功能需要绑定示例车机", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void refusalShowsItsMessageZerosAndNoChart() throws Exception {
		// The server does not know this serial. Its refusal message is toasted, the figures show
		// zero, and no chart view is added.
		SharedPreferencesMgr.saveStringValue(app, "fuel_grade", "NOSUCHSN");
		open();
		tab(1);
		assertEquals("车机序列号不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("月总里程0KM", text(R.id.stats_left));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.chart_container)).getChildCount());
	}
}
