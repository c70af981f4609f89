/*
 * Base for month-by-month statistics screens. It tracks a displayed year and month alongside the
 * month current at creation, builds the shared layout with previous and next arrows and two stats
 * labels, and supplies builders for a bar-chart renderer and dataset. Subclasses supply initView,
 * setMonthStatsTitle and exeGetMonthDataTask; the base calls these when the view is built, when
 * the month changes and on every onStart. A month change cancels any request held in client before
 * the new fetch, and onDestroy cancels it as well. The host activity must be a FuelStatsActivity,
 * because the loading bar is reached through it.
 */
package com.zaldevex.navigator.phone.fuel;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.http.HttpClient;
import com.zaldevex.navigator.phone.http.IHttpResponse;
import com.zaldevex.navigator.phone.utils.DateUtil;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, IHttpResponse {

	protected TextView statsTitleTxt;
	
	protected TextView monthTxt;
	
	protected TextView totalFuelTxt;
	
	protected TextView averageFuelTxt;

	protected ImageView prevImgBtn;
	
	protected ImageView nextImgBtn;
	
	protected RelativeLayout chartContainer;
	
	/**
	 * year and month are the month on screen and move with navigation; curYear and curMonth stay
	 * fixed at their creation values and serve isCurMonth.
	 */
	protected int year;
	
	protected int month;
	
	protected int curYear;
	
	protected int curMonth;
	
	/**
	 * Set to the yyyyMM form once in initData; navigation does not refresh it, so getReqDateString
	 * gives the value for the month shown now.
	 */
	protected String reqDateStr = "";
	protected GraphicalView chartView;
	protected XYMultipleSeriesRenderer seriesRenderer;
	protected XYMultipleSeriesDataset seriesDataset;
	/** The month request last sent; cancelled when the month changes or the fragment is destroyed. */
	protected HttpClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so year and month are already set when initContentView writes
		// the month label.
		initData();
	}

	private void initData() {
		year = DateUtil.getCurYear();
		curYear = year;
		month = DateUtil.getCurMonth();
		curMonth = month;
		reqDateStr = getReqDateString();
	}

	/**
	 * Zero-pads single-digit months: month 4 gives the year followed by 04, and month 11 gives the
	 * year followed by 11.
	 */
	public String getReqDateString() {
		String reqStr;
		if (month < 10) {
			reqStr = new StringBuilder().append(year).append("0").append(month).toString();
		} else {
			reqStr = new StringBuilder().append(year).append(month).toString();
		}
		return reqStr;
	}
	
	public abstract void initView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initContentView(inflater, container);
	}
	
	private View initContentView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fuel_data_fragment, container, false);
		statsTitleTxt = (TextView) contentView.findViewById(R.id.title);
		monthTxt = (TextView) contentView.findViewById(R.id.month_title);
		totalFuelTxt = (TextView) contentView.findViewById(R.id.stats_left);
		averageFuelTxt = (TextView) contentView.findViewById(R.id.stats_right);
		chartContainer = (RelativeLayout)contentView.findViewById(R.id.chart_container);
		prevImgBtn = (ImageView) contentView.findViewById(R.id.prev_left);
		prevImgBtn.setOnClickListener(this);
		nextImgBtn = (ImageView) contentView.findViewById(R.id.next_right);
		nextImgBtn.setOnClickListener(this);
		setCurMonthData();
		// initView runs last, after every widget is found and both arrows have their listener.
		initView();
		return contentView;
	}
	
	public abstract void exeGetMonthDataTask();

	@Override
	public void onStart() {
		super.onStart();
		// Fetches on every start, so coming back to the fragment reloads the month currently
		// displayed.
		exeGetMonthDataTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (client != null) {
			client.cancel(true);
		}
	}

	/**
	 * The cast fails under any other host activity, and the call fails once getActivity returns
	 * null after detaching.
	 */
	public void showLoadingBar(boolean isShow) {
		((FuelStatsActivity)getActivity()).showLoadingBar(isShow);
	}
	
	@Override
	public void onClick(View v) {
		// A month still loading is dropped, so its answer is never taken for the month shown next.
		if (client != null) {
			client.cancel(true);
			showLoadingBar(false);
		}
		// The month is changed before anything else, so the label, the subclass title and the
		// fetch all use the new year and month.
		switch (v.getId()) {
		case R.id.prev_left:
			changeYearAndMonth(1);
			setCurMonthData();
			setMonthStatsTitle();
			getLastMonthData();
			break;
		case R.id.next_right:
			changeYearAndMonth(2);
			setCurMonthData();
			setMonthStatsTitle();
			getNextMonthData();
			break;
		}
	}
	
	public void getLastMonthData() {
		exeGetMonthDataTask();
	}
	
	public void getNextMonthData() {
		exeGetMonthDataTask();
	}
	
	public void setCurMonthData() {
		String fmt = "%s年%s月";
		String monthFmt = String.format(fmt, year, month);
		monthTxt.setText(monthFmt);
	}
	
	public abstract void setMonthStatsTitle();
	
	public void setTotalStatsTxt(String txt) {
		totalFuelTxt.setText(txt);
	}
	
	public void setAverageStatsTxt(String txt) {
		averageFuelTxt.setText(txt);
	}
	
	/**
	 * Type 1 steps back one month, type 2 steps forward and any other value changes nothing;
	 * crossing a year boundary carries over, so stepping back from month 1 gives month 12 of the
	 * previous year.
	 */
	public void changeYearAndMonth(int type) {
		if (type == 1) { //前一个月的数据
			if (month > 1) {
				month--;
			} else { //前一个月已跨年
				month = 12;
				year--;
			}
		} else if (type == 2) { //下一个月的数据
			if (month < 12) {
				month++;
			} else { //下一个月已跨年
				month = 1;
				year++;
			}
		}
	}
	
	public int getDaysOfMonth() {
		String monthFmt = getReqDateString();
		return DateUtil.getDaysOfMonth(monthFmt);
	}
	
	/**
	 * 获取当前月的天数， 用于图表的显示
	 */
	public int getDaysOfCurMonth() {
		// For the month current at creation, only the days elapsed so far are counted; for
		// example, on day 15 of a 30-day month this returns 15.
		return isCurMonth() ? DateUtil.getCurDay() : getDaysOfMonth();
	}
	
	/**
	 * Compares against the month captured at creation, so a fragment kept open past the end of a
	 * month still treats the old month as current.
	 */
	public boolean isCurMonth() {
		return (curYear == year && curMonth == month);
	}
	
	public XYMultipleSeriesRenderer getBarRenderer(String xTitle, String yTitle, double maxY, double maxX) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(0xff0ea47d);
		renderer.addSeriesRenderer(r);
		setChartSettings(renderer, xTitle, yTitle, maxY, maxX);
		return renderer;
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle, String yTitle, double maxY, double maxX) {
		renderer.setBarSpacing(0.5f);
		// 设置标题
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setMarginsColor(0xfff2f3f8);
		renderer.setBackgroundColor(0xfff2f3f8);
		renderer.setApplyBackgroundColor(true);
		renderer.setAxesColor(0xff5f5f5f);
		renderer.setGridColor(0xffd5d6da);
		renderer.setLabelsColor(0xff5f5f5f);
		// Bars at whole-number x values from 1 to maxX get half a unit of margin on each side of
		// the axis.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(maxX+0.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(maxY);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabelsColor(0xff5f5f5f);
		renderer.setYLabelsColor(0, 0xff5f5f5f);
		renderer.setShowGrid(true); // 显示网格
		// Numeric x labels are turned off and replaced by text labels 1 through 31, enough for any
		// month; labels beyond maxX fall outside the axis range.
		renderer.setXLabels(0);
		// 显示所有的日期
		for (int i = 1; i < 32; i++) {
			renderer.addTextLabel(i, ""+i);
		}
	}

	/**
	 * 获取数据集
	 * 
	 * @param valuesAry
	 *            图表数据集
	 * @param title
	 *            数据集的标题
	 * @return 包含该系列的数据集，valuesAry为null时返回空数据集
	 */
	public XYMultipleSeriesDataset getBarDataset(double[] valuesAry, String title) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		if (valuesAry != null) {
			final CategorySeries series = new CategorySeries(title);
			// 将数组解析进系列中
			for (int i = 0; i < valuesAry.length; i++) {
				double value = valuesAry[i];
				series.add(value);
			}
			// The categories become XY points in the order they were added, so valuesAry[0] is the
			// first bar.
			dataset.addSeries(series.toXYSeries());
			return dataset;
		}
		return dataset;
	}
	
}
