/*
 * Charts a month's daily fuel cost as a bar chart, turning each day's fuel amount into money with
 * the price saved by FuelStatsActivity. exeGetMonthDataTask either redraws a month already held by
 * MonthlyDataMgr or sends an HTTP GET whose reply arrives in onSuccess or onError. A correct reply
 * is cached under the request date string before it is drawn. updateView builds the per-day bars
 * and the total and average labels, and onPriceChange redraws the cached month when the activity
 * saves a new price.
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
 * 月统计图，每日耗油费.
 */
public class FuelCostFragment extends BaseFragment implements FuelStatsActivity.OnPriceChangeListener {
    
    /**
     * Fallback price per unit of fuel, equal to the spinner's second default in FuelStatsActivity;
     * getFuelPrice overwrites it with the saved value.
     */
    private double fuelPrice = 7.64;
    @Override
    public void initView() {
        setMonthStatsTitle();
        initDefaultView();
    }
    
    /**
     * Used for the first display, for a rejected reply and for a request error, so the screen
     * never keeps a previous month's figures.
     */
    private void initDefaultView() {
        setTotalStatsTxt("月总耗油费" + 0 + "元");
        setAverageStatsTxt("日平均耗油费" + 0 + "元");
        
        chartContainer.removeAllViews();
    }
    /**
     * Re-reads the preference on every call, so a price saved in the activity applies at the next
     * calculation. An empty preference keeps the field's current value, and an unparsable one
     * resets it to the fallback.
     */
    public double getFuelPrice() {
        // stored as "<spinner position>#<price>"
        String priceFmtStr = SharedPreferencesMgr.getStringValue(getActivity(), "fuel_price", "");
        if (!TextUtils.isEmpty(priceFmtStr)) {
            try {
                // The price starts at index 2, which assumes a one-character position before the
                // '#'; e.g. "2#8.5" gives 8.5.
                fuelPrice = Float.parseFloat(priceFmtStr.substring(2));
                
                System.out.println("@@@ FuelPrice is >>>>>> " + fuelPrice);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                fuelPrice = 7.64;
            }
        }
        return fuelPrice;
    }
    
    @Override
    public void onSuccess(String response, byte[] respContent) {
        showLoadingBar(false);
        String verifyPrefix = year + "";
        MonthlyFuelResponse resp = XmlParserUtil.parseMonthlyFuelRespXml(response, verifyPrefix);
        if (resp.isRespondingCorrectly()) {
            System.out.println("@@@##### @ >>>" + resp.getFuelData().getMonthlyFuelList().size());
            // The data is tagged with, and cached under, the same request date string that
            // exeGetMonthDataTask and onPriceChange look up, so later visits to this month skip
            // the network.
            resp.getFuelData().setMonthStr(getReqDateString());
            MonthlyDataMgr.getInstance().addMonthlyFuelData(getReqDateString(), resp);
            MonthlyFuelData monthlyFuel = resp.getFuelData();
            updateView(monthlyFuel);
        } else {
            initDefaultView();
            Toast.makeText(getActivity(), resp.getRsMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int respCode, String error) {
        showLoadingBar(false);
        initDefaultView();
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void setMonthStatsTitle() {
        String title = month + "月"
                + " 日耗油费统计图";
        statsTitleTxt.setText(title);
    }
    @Override
    public void exeGetMonthDataTask() {
        // An empty preference makes the method return without a request or a message; the literal
        // text "null" shows a toast instead.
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
                    // The loading bar is hidden again in both onSuccess and onError, which get
                    // this request's result because the fragment is the response listener.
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
            // One bar per day of the month; days missing from the list stay at zero, and entries
            // whose 1-based day index falls outside the month are skipped. E.g. day 3 with 5 units
            // at the fallback price sets values[2] to about 38.2.
            int len = monthlyFuel.getDaysOfMonth();
            double values[] = new double[len];
            for (MonthlyFuelData.DailyFuelData fuel : monthlyFuel.getMonthlyFuelList()) {
                int idx = fuel.getIdxOfDay() - 1;
                if (0 <= idx && idx < len) {
                    values[idx] = fuel.getDailyFuel() * getFuelPrice();
                }
            }
            
            // The y-axis top is the largest daily cost plus 30 of headroom; a maximum of 6 units
            // at 7.64 gives about 45.84 + 30 = 75.84.
            double maxYValue = monthlyFuel.getMaxDailyFuel() * getFuelPrice() + 30;
            seriesRenderer = getBarRenderer("日期(日)", "日耗油费(元)", maxYValue, len);
            seriesDataset = getBarDataset(values, "日耗油费统计图");
            chartView = ChartFactory.getBarChartView(getActivity(), seriesDataset,
                    seriesRenderer, BarChart.Type.DEFAULT);
            chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setTotalStatsTxt("月总耗油费" + getMonthlyTotalFuelCost(monthlyFuel) + "元");
            setAverageStatsTxt("日平均耗油费" + getDailyAverageFuelCost(monthlyFuel) + "元");
        }
    }
    
    /**
     * The current month divides by getDaysOfCurMonth instead of the month length, and a past month
     * uses getDaysOfMonth. E.g. 30 units at 7.64 over 30 days gives about 229.2 / 30 = 7.64. Null
     * data or a zero day count yields 0.0.
     */
    public double getDailyAverageFuelCost(MonthlyFuelData monthlyFuel) {
        double averageCost = 0.0;
        if (monthlyFuel != null) {
            int numOfDay = 0;
            if (isCurMonth()) {
                numOfDay = getDaysOfCurMonth();
            } else {
                numOfDay = monthlyFuel.getDaysOfMonth();
            }
            if (numOfDay > 0) {
                averageCost = DigitalFormatUtil.getDecimalFormatValue(
                        (monthlyFuel.getMonthlyTotalFuel() * getFuelPrice()) / numOfDay, 1);
            }
        }
        return averageCost;
    }
    
    /**
     * Null data yields 0.0; otherwise the month's total fuel is multiplied by the price read at
     * this moment.
     */
    public double getMonthlyTotalFuelCost(MonthlyFuelData monthlyFuel) {
        return monthlyFuel != null ? 
                DigitalFormatUtil.getDecimalFormatValue(monthlyFuel.getMonthlyTotalFuel() * getFuelPrice(), 1) : 0.0;
    }

    /**
     * Only redraws when this month is already cached; if the request is still running, onSuccess
     * reads the new price anyway when it draws.
     */
    @Override
    public void onPriceChange() {
        MonthlyFuelData monthlyFuel = MonthlyDataMgr.getInstance().getMonthlyFuelData(getReqDateString());
        if (monthlyFuel != null) {
            updateView(monthlyFuel);
        }
    }
   

}
