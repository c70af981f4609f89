/*
 * Process-wide in-memory cache of parsed fuel and mileage responses, each held in its own map
 * keyed by the month string the caller supplies. Callers add a response after a successful request
 * and later read back only the contained data object. A missing month yields null, and
 * clearMonthlyData empties both maps together.
 */
package com.zaldevex.navigator.phone.fuel;

import com.zaldevex.navigator.phone.data.MonthlyFuelData;
import com.zaldevex.navigator.phone.data.MonthlyMileageData;
import com.zaldevex.navigator.phone.http.response.MonthlyFuelResponse;
import com.zaldevex.navigator.phone.http.response.MonthlyMileageResponse;

import java.util.HashMap;

public class MonthlyDataMgr {

	private HashMap<String, MonthlyFuelResponse> monthlyFuelMap;
	private HashMap<String, MonthlyMileageResponse> monthlyMileageMap;
	
	private static MonthlyDataMgr instance;
	
	private MonthlyDataMgr() {
		monthlyFuelMap = new HashMap<String, MonthlyFuelResponse>();
		monthlyMileageMap = new HashMap<String, MonthlyMileageResponse>();
	}
	
	/**
	 * The instance is created lazily on the first call. The method is synchronized, so concurrent
	 * first callers share one instance.
	 */
	public synchronized static MonthlyDataMgr getInstance() {
		if(instance == null) {
			instance = new MonthlyDataMgr();
		}
		return instance;
	}
	
	public void addMonthlyFuelData(String month, MonthlyFuelResponse resp) {
		monthlyFuelMap.put(month, resp);
	}
	
	/**
	 * Putting the same month again replaces the earlier response.
	 */
	public void addMonthlyMileageData(String month, MonthlyMileageResponse resp) {
		monthlyMileageMap.put(month, resp);
	}
	
	public MonthlyFuelData getMonthlyFuelData(String month) {
		MonthlyFuelData fuelData = null;
		MonthlyFuelResponse resp = monthlyFuelMap.get(month);
		if(resp != null) {
			fuelData = resp.getFuelData();
		} 
		return fuelData;
	}
	
	/**
	 * Returns null for a month never stored, which callers treat as a cache miss that triggers a
	 * fetch.
	 */
	public MonthlyMileageData getMonthlyMileageData(String month) {
		MonthlyMileageData mileageData = null;
		MonthlyMileageResponse resp = monthlyMileageMap.get(month);
		if(resp != null) {
			mileageData = resp.getMileageData();
		} 
		return mileageData;
	}
	
	public void clearMonthlyData() {
		monthlyMileageMap.clear();
		monthlyFuelMap.clear();
	}
}
