/*
 * Collects one month's daily mileage records and raises the month's maximum as each record is
 * added. It totals the records and averages that total over every day of the month, including days
 * with no record. Setting a daily record's date also recomputes that record's day index through
 * DateUtil.
 */
package com.zaldevex.navigator.phone.data;

import com.zaldevex.navigator.phone.utils.DateUtil;
import com.zaldevex.navigator.phone.utils.DigitalFormatUtil;

import java.util.ArrayList;

public class MonthlyMileageData {

	private ArrayList<DailyMileageData> monthlyMileageList = new ArrayList<DailyMileageData>();
	
	private String monthStr;
	
	/**
	 * Zero until a larger daily value arrives through addDailyMileage; it is never lowered, and it
	 * can be replaced directly with setMaxDailyMileage.
	 */
	private double maxDailyMileage;
	
	/**
	 * Returns false and changes nothing for null; otherwise it appends the record even if the same
	 * day is already present.
	 */
	public boolean addDailyMileage(DailyMileageData dailyMileage) {
		boolean result = false;
		if (dailyMileage != null) {
			double mileage = dailyMileage.getDailyMileage();
			if (mileage > maxDailyMileage) {
				maxDailyMileage = mileage;
			}
			monthlyMileageList.add(dailyMileage);
			result = true;
		}
		return result;
	}
	
	
	
	public ArrayList<DailyMileageData> getMonthlyMileageList() {
		return monthlyMileageList;
	}



	public String getMonthStr() {
		return monthStr;
	}

	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}

	public double getMaxDailyMileage() {
		return maxDailyMileage;
	}

	public void setMaxDailyMileage(double maxDailyMileage) {
		this.maxDailyMileage = maxDailyMileage;
	}
	
	public int getDaysOfMonth() {
		return DateUtil.getDaysOfMonth(monthStr);
	}
	
	/**
	 * Plain sum of the daily values in insertion order; an empty list gives 0.0.
	 */
	public double getMonthlyTotalMileage() {
		double totalMileage = 0.0d;
		if (monthlyMileageList.size() > 0) {
			for (DailyMileageData dailyMileage : monthlyMileageList) {
				totalMileage += dailyMileage.getDailyMileage();
			}
		}
		return totalMileage;
	}
	
	/**
	 * The divisor is the month's calendar length, so 150 km spread over 5 records in a 30-day
	 * month averages 5.0, not 30.0.
	 */
	public double getDailyAverageMileage() {
		return DigitalFormatUtil.getDecimalFormatValue(getMonthlyTotalMileage() / getDaysOfMonth(), 1);
	}

	public static class DailyMileageData {
		
		private String dateStr;
		
		private double mileage;
		
		private int idxOfDay;

		public String getDateStr() {
			return dateStr;
		}

		/**
		 * idxOfDay is re-derived here, so a later setIdxOfDay call is the only way to keep a
		 * different index.
		 */
		public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
			this.idxOfDay = DateUtil.parseIdxOfDay(dateStr);
			System.out.println("@@@@@@@@@@>>>>>>"+idxOfDay);
		}

		public double getDailyMileage() {
			return mileage;
		}

		public void setDailyMileage(double mileage) {
			this.mileage = mileage;
		}

		public int getIdxOfDay() {
			return idxOfDay;
		}

		public void setIdxOfDay(int idxOfDay) {
			this.idxOfDay = idxOfDay;
		}
		
	}
	
}
