/*
 * Shows one month of daily mileage as a bar chart, with the monthly total and the daily average as
 * text. exeGetMonthDataTask reads the stored "fuel_grade" string, passed on as `sn`. If a cached
 * result exists in MonthlyDataMgr for the request date, it renders it at once. Otherwise it starts
 * an HttpClient GET with this fragment as listener. onSuccess parses, caches and renders the
 * reply, while onError resets the texts to zero and empties the chart. The chart container,
 * client, year and month fields are inherited and shared across these callbacks.
 */
package com.zaldevex.navigator.phone.fuel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldevex.navigator.phone.data.MonthlyMileageData;
import com.zaldevex.navigator.phone.http.HttpClient;
import com.zaldevex.navigator.phone.http.IHttpResponse;
import com.zaldevex.navigator.phone.http.ServerParams;
import com.zaldevex.navigator.phone.http.response.MonthlyMileageResponse;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.DigitalFormatUtil;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.XmlParserUtil;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;

public class MileageFragment extends BaseFragment implements IHttpResponse {
	
	private static final String TAG = "MileageFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void initView() {
		setMonthStatsTitle();
		// Placeholder zero texts stay visible until a cached or fetched month is rendered.
		setTotalStatsTxt("月总里程0KM");
		setAverageStatsTxt("日平均里程0KM");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.debug(TAG, "onActivityCreated");
	}
	
	@Override
	public void exeGetMonthDataTask() {
		// An empty stored value makes the method do nothing: no toast, no request and no loading
		// bar.
		String sn = SharedPreferencesMgr.getStringValue(getActivity(), "fuel_grade", ""); 
		if(!TextUtils.isEmpty(sn)) {
			if ("null".equals(sn)) {
				Toast.makeText(getActivity(), "此功能需要绑定Acme车机", Toast.LENGTH_SHORT).show();
			}
			else {
				// The cache key is getReqDateString(), the same key onSuccess stores under, so a
				// month fetched once is shown later without a network call.
				MonthlyMileageData monthlyMileage = MonthlyDataMgr.getInstance().getMonthlyMileageData(getReqDateString());
				if(monthlyMileage != null) {
					System.out.println("@@@##### $$$$$$$$$$$$$$$$$$$$$$$$ >>>" + monthlyMileage.getMonthlyMileageList().size());
					updateView(monthlyMileage);
				}
				else {
					// The loading bar shown here is hidden again in exactly one of onSuccess or
					// onError.
					showLoadingBar(true);
					// A fresh HttpClient is built per request because an AsyncTask instance can
					// only be executed once.
					client = new HttpClient();
			    	client.setResponseListener(this);
			    	String monthParam = getReqDateString();
			    	String url = ServerParams.getMonthMileageAddr(sn, monthParam);
			    	client.doGet(url);
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.debug(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.debug(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.debug(TAG, "onDetach");
	}

	@Override
	public void onSuccess(String response, byte[] respContent) {
		System.out.println("@@@>>>" + response);
		showLoadingBar(false);
		
		// The year is turned into its decimal string and handed to the parser as the prefix it
		// checks against.
		String verifyPrefix = year + "";
		MonthlyMileageResponse resp = XmlParserUtil.parseMonthlyMileageRespXml(response, verifyPrefix);
		if(resp.isRespondingCorrectly()) {
			System.out.println("@@@##### $ >>>" + resp.getMileageData().getMonthlyMileageList().size());
			// The month string is stamped onto the data before caching, so the cached entry
			// carries the month it was requested for.
			resp.getMileageData().setMonthStr(getReqDateString());
			// Only correctly parsed replies are cached, so a failed month is requested again on
			// the next call.
			MonthlyDataMgr.getInstance().addMonthlyMileageData(getReqDateString(), resp);
			MonthlyMileageData monthlyMileage = resp.getMileageData();
			updateView(monthlyMileage);
		}
		else {
			setTotalStatsTxt("月总里程0KM");
			setAverageStatsTxt("日平均里程0KM");
			// The old chart is removed so a previous month's bars are not left beside zeroed
			// totals.
			chartContainer.removeAllViews();
			
			Toast.makeText(getActivity(), resp.getRsMsg(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(int respCode, String error) {
		System.out.println("@@@>>>" + respCode + "<-->" + error);
		showLoadingBar(false);
		
		setTotalStatsTxt("月总里程0KM");
		setAverageStatsTxt("日平均里程0KM");
		chartContainer.removeAllViews();
		Toast.makeText(getActivity(), error,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void setMonthStatsTitle() {
		String title = month + "月 日里程统计图";
		statsTitleTxt.setText(title);
	}
	
	/**
	 * 更新界面
	 * @param monthlyMileage
	 */
	private void updateView(MonthlyMileageData monthlyMileage) {
		// Views are cleared first so repeated calls replace the chart instead of stacking charts.
		// A null argument leaves the container empty and the texts unchanged.
		chartContainer.removeAllViews();
		if (monthlyMileage != null) {
			
			// The array has one slot per day. Days are 1-based in the data, so day 1 goes to index
			// 0. A day number outside 1..len, such as 31 in a 30-day month, is skipped. Days
			// without data stay 0.
			int len = monthlyMileage.getDaysOfMonth();
			double values[] = new double[len];
			for(MonthlyMileageData.DailyMileageData mile : monthlyMileage.getMonthlyMileageList()) {
				int idx = mile.getIdxOfDay() - 1;
				if(idx >= 0 && idx < len) {
					values[idx] = mile.getDailyMileage();
				}
			}
			
			// 30 units of headroom sit above the tallest bar, so a maximum of 120 gives a Y axis
			// up to 150.
			double maxYValue = monthlyMileage.getMaxDailyMileage() + 30;
		    
		    seriesRenderer = getBarRenderer("日期(日)", "日里程(公里)", maxYValue, len);
		    seriesDataset = getBarDataset(values, "日里程统计图");
	
		    chartView = ChartFactory.getBarChartView(getActivity(), seriesDataset, seriesRenderer, BarChart.Type.DEFAULT);
		    
		    chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    
		    setTotalStatsTxt("月总里程" + monthlyMileage.getMonthlyTotalMileage()+ "KM");
		    setAverageStatsTxt("日平均里程" + getDailyAverageMileage(monthlyMileage) + "KM");
		}
	}
	
	/**
	 * Divides the monthly total by the days returned by getDaysOfCurMonth() for the current month,
	 * or by the month's full length otherwise. The result is formatted to 1 decimal place, so 310
	 * over 31 days gives 10.0. A null argument or zero days returns 0.0.
	 */
	public double getDailyAverageMileage(MonthlyMileageData monthlyMileage) {
		double retVal = 0.0D;
		if(monthlyMileage != null) {
			int daysOfMonth = 0;
			if(isCurMonth()) {
				daysOfMonth = getDaysOfCurMonth();
			} else {
				daysOfMonth = monthlyMileage.getDaysOfMonth();
			}
			if(daysOfMonth > 0) {
				retVal = DigitalFormatUtil.getDecimalFormatValue(monthlyMileage.getMonthlyTotalMileage() / daysOfMonth, 1);
			}
		}
		return retVal;
	}
}
