/*
 * Collects one month's daily fuel records and keeps the largest daily value up to date as records
 * are added. It sums the records into a monthly total and divides that total by the month's full
 * day count to get a daily average. Each daily record sets its day index from its date string
 * whenever the date is set.
 */
package com.zaldevex.navigator.phone.data;

import com.zaldevex.navigator.phone.utils.DateUtil;
import com.zaldevex.navigator.phone.utils.DigitalFormatUtil;

import java.util.ArrayList;

public class MonthlyFuelData {
	
	private ArrayList<DailyFuelData> monthlyFuelList = new ArrayList<DailyFuelData>();
	
	private String monthStr;
	
	/**
	 * Starts at 0 and only rises inside addDailyFuel, so if every value is negative it stays 0;
	 * setMaxDailyFuel overrides it.
	 */
	private double maxDailyFuel;
	
	/**
	 * A null record is rejected and returns false; duplicate records are kept and counted twice in
	 * the total.
	 */
	public boolean addDailyFuel(DailyFuelData dailyFuel) {
		boolean result = false;
		if (dailyFuel != null) {
			double fuel = dailyFuel.getDailyFuel();
			if (fuel > maxDailyFuel) {
				maxDailyFuel = fuel;
			}
			monthlyFuelList.add(dailyFuel);
			result = true;
		}
		return result;
	}
	
	public ArrayList<DailyFuelData> getMonthlyFuelList() {
		return monthlyFuelList;
	}

	public String getMonthStr() {
		return monthStr;
	}

	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}
	
	
	public double getMaxDailyFuel() {
		return maxDailyFuel;
	}

	public void setMaxDailyFuel(double maxDailyFuel) {
		this.maxDailyFuel = maxDailyFuel;
	}

	
	public int getDaysOfMonth() {
		return DateUtil.getDaysOfMonth(monthStr);
	}
	
	public double getMonthlyTotalFuel() {
		double totalFuel = 0.0d;
		if (monthlyFuelList.size() > 0) {
			for (DailyFuelData dailyFuel : monthlyFuelList) {
				totalFuel += dailyFuel.getDailyFuel();
			}
		}
		return totalFuel;
	}
	
	/**
	 * Divides by the day count DateUtil gives for monthStr, not by the number of records; for
	 * example, 310 over a 31-day month gives 10.0.
	 */
	public double getDailyAverageFuel() {
		return DigitalFormatUtil.getDecimalFormatValue(getMonthlyTotalFuel() / getDaysOfMonth(), 1);
	}
	
	
	public static class DailyFuelData {
		
		private String dateStr;
		
		private double fuel;
		
		private int idxOfDay;

		public String getDateStr() {
			return dateStr;
		}

		/**
		 * This also overwrites idxOfDay with the index parsed from the date, so a custom index
		 * must be set after this call.
		 */
		public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
			this.idxOfDay = DateUtil.parseIdxOfDay(dateStr);
			System.out.println("@@@@@@@$$$>>>>>>"+idxOfDay);
		}

		public double getDailyFuel() {
			return fuel;
		}

		public void setDailyFuel(double fuel) {
			this.fuel = fuel;
		}

		public int getIdxOfDay() {
			return idxOfDay;
		}

		public void setIdxOfDay(int idxOfDay) {
			this.idxOfDay = idxOfDay;
		}
		
	}
	
}
