/*
 * Charts a month's daily fuel amount in litres as a bar chart with total and daily-average labels.
 * exeGetMonthDataTask draws straight from MonthlyDataMgr when the requested month is cached;
 * otherwise it shows the loading bar and sends an HTTP GET with this fragment as listener.
 * onSuccess caches and draws a correct reply, while a rejected reply or onError resets the labels
 * to zero, clears the chart and shows the message. FuelCostFragment uses the same MonthlyDataMgr
 * lookup and request address, so when their request dates match, a month fetched by one is drawn
 * by the other without a new request.
 */
package com.zaldevex.navigator.phone.fuel;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldevex.navigator.phone.data.MonthlyFuelData;
import com.zaldevex.navigator.phone.http.HttpClient;
import com.zaldevex.navigator.phone.http.ServerParams;
import com.zaldevex.navigator.phone.http.response.MonthlyFuelResponse;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.DigitalFormatUtil;
import com.zaldevex.navigator.phone.utils.XmlParserUtil;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;

/**
 * 月统计图，日耗油量.
 */
public class FuelFragment extends BaseFragment {
    
    /**
     * Starts both labels at zero before any data; unlike FuelCostFragment, the chart container is
     * not cleared here.
     */
    @Override
    public void initView() {
        setMonthStatsTitle();
        setTotalStatsTxt("月总耗油量" + 0 + "L");
        setAverageStatsTxt("日平均耗油量" + 0 + "L");
    }

    @Override
    public void onSuccess(String response, byte[] respContent) {
        System.out.println("@@@>>>" + response);
        showLoadingBar(false);
        String verifyPrefix = year + "";
        MonthlyFuelResponse resp = XmlParserUtil.parseMonthlyFuelRespXml(response, verifyPrefix);
        if (resp.isRespondingCorrectly()) {
            System.out.println("@@@##### @ >>>" + resp.getFuelData().getMonthlyFuelList().size());
            // The data is tagged with, and cached under, the request date string that
            // exeGetMonthDataTask looks up, so a revisit to this month skips the network.
            resp.getFuelData().setMonthStr(getReqDateString());
            MonthlyDataMgr.getInstance().addMonthlyFuelData(getReqDateString(), resp);
            MonthlyFuelData monthlyFuel = resp.getFuelData();
            updateView(monthlyFuel);
        } else {
            // A reply that parses but is not correct gets the same reset as onError, so no earlier
            // month's chart stays on screen.
            setTotalStatsTxt("月总耗油量" + 0 + "L");
            setAverageStatsTxt("日平均耗油量" + 0 + "L");
            
            chartContainer.removeAllViews();
            Toast.makeText(getActivity(), resp.getRsMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int respCode, String error) {
        System.out.println("@@@>>>" + respCode + "<-->" + error);
        showLoadingBar(false);
        
        setTotalStatsTxt("月总耗油量" + 0 + "L");
        setAverageStatsTxt("日平均耗油量" + 0 + "L");
        
        chartContainer.removeAllViews();
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void setMonthStatsTitle() {
        String title = month + "月"
                + " 日耗油统计图";
        statsTitleTxt.setText(title);
    }
    @Override
    public void exeGetMonthDataTask() {
        // An empty preference returns silently with no request; the literal text "null" only shows
        // a toast.
        String sn = SharedPreferencesMgr.getStringValue(getActivity(), "fuel_grade", "");
        if (!TextUtils.isEmpty(sn)) {
            if ("null".equals(sn)) {
                Toast.makeText(getActivity(), "此功能需要绑定TCL康钛车机", 
                        Toast.LENGTH_SHORT).show();
            } else {
                MonthlyFuelData monthlyFuel = MonthlyDataMgr.getInstance().getMonthlyFuelData(getReqDateString());
                if (monthlyFuel != null) {
                    
                    updateView(monthlyFuel);
                } else {
                    // The loading bar is hidden again in onSuccess or onError, whichever receives
                    // this request's outcome.
                    showLoadingBar(true);
                    client = new HttpClient();
                    client.setResponseListener(this);
    
                    String monthParam = getReqDateString();
                    String url = ServerParams.getMonthFuelAddr(sn, monthParam);
                    client.doGet(url);
                }
            }
        }
    }
    
    private void updateView(MonthlyFuelData monthlyFuel) {
        chartContainer.removeAllViews();
        if (monthlyFuel != null) {
            int len = monthlyFuel.getDaysOfMonth();
            // Day numbers are 1-based, so day 10 with 4.5 litres lands in values[9]; absent days
            // stay zero and out-of-range days are dropped.
            double values[] = new double[len];
            for (MonthlyFuelData.DailyFuelData fuel : monthlyFuel.getMonthlyFuelList()) {
                int idx = fuel.getIdxOfDay() - 1;
                if (0 <= idx && idx < len) {
                    values[idx] = fuel.getDailyFuel();
                }
            }
            
            // Adds 10 litres of headroom above the tallest bar; a maximum of 12.3 gives an axis
            // top of 22.3.
            double maxYValue = monthlyFuel.getMaxDailyFuel() + 10;
            seriesRenderer = getBarRenderer("日期(日)", "日耗油量(升)", maxYValue, len);
            seriesDataset = getBarDataset(values, "日耗油量统计图");
            chartView = ChartFactory.getBarChartView(getActivity(), seriesDataset,
                    seriesRenderer, BarChart.Type.DEFAULT);
            chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The total is printed as the raw value from getMonthlyTotalFuel, while the average
            // goes through DigitalFormatUtil.
            setTotalStatsTxt("月总耗油量" + monthlyFuel.getMonthlyTotalFuel() + "L");
            setAverageStatsTxt("日平均耗油量" + getDailyAverageFuel(monthlyFuel) + "L");
        }
    }
    
    /**
     * The current month divides by getDaysOfCurMonth and a past month by its full length; e.g. 45
     * litres over 15 days gives 3.0. Null data or a zero day count yields 0.0.
     */
    public double getDailyAverageFuel(MonthlyFuelData monthlyFuel) {
        double averageFuel = 0.0;
        if (monthlyFuel != null) {
            int numOfDay = 0;
            if (isCurMonth()) {
                numOfDay = getDaysOfCurMonth();
            } else {
                numOfDay = monthlyFuel.getDaysOfMonth();
            }
            if (numOfDay > 0) {
                averageFuel = DigitalFormatUtil.getDecimalFormatValue(
                        monthlyFuel.getMonthlyTotalFuel() / numOfDay, 1);
            }
        }
        return averageFuel;
    }

}
