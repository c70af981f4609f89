/*
 * Holds the start and end readings of one drive, with times as strings and mileage and fuel as
 * numbers. It derives distance, fuel used and consumption per 100 distance units from those
 * readings.
 */
package com.zaldevex.navigator.phone.data;

import com.zaldevex.navigator.phone.utils.DigitalFormatUtil;

public class DriveData {

	private String beginTime;
	
	private String endTime;
	
	private double beginMileage;
	
	private double endMileage;
	
	private double beginFuel;
	
	private double endFuel;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getBeginMileage() {
		return beginMileage;
	}

	public void setBeginMileage(double beginMileage) {
		this.beginMileage = beginMileage;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(double endMileage) {
		this.endMileage = endMileage;
	}

	public double getBeginFuel() {
		return beginFuel;
	}

	public void setBeginFuel(double beginFuel) {
		this.beginFuel = beginFuel;
	}

	public double getEndFuel() {
		return endFuel;
	}

	public void setEndFuel(double endFuel) {
		this.endFuel = endFuel;
	}
	
	/**
	 * Fuel per 100 distance units, passed through DigitalFormatUtil with precision 1; for example,
	 * 6 used over 80 gives 7.5. Zero distance returns 0 instead of dividing.
	 */
	public double getAverageFuel() {
		double averageFuel = 0.0d;
		double milage = getDriveMileage();
		double fuel = getConsumeFuel();
		if (milage > 0.0d) {
			averageFuel = DigitalFormatUtil.getDecimalFormatValue((fuel / milage) * 100.0d, 1);
		}
		return averageFuel;
	}
	
	/**
	 * Begin minus end, because the level falls as fuel is used; a zero or negative difference,
	 * such as after refuelling, reports 0.
	 */
	public double getConsumeFuel() {
		double fuel = getBeginFuel() - getEndFuel();
		if (fuel > 0.0d) {
			return fuel;
		} else {
			return 0.0d;
		}
	}
	
	/**
	 * End odometer minus begin odometer; an equal or reversed pair reports 0.
	 */
	public double getDriveMileage() {
		double milage = getEndMileage() - getBeginMileage();
		if (milage > 0.0d) {
			return milage;
		} else {
			return 0.0d;
		}
	}
	
	
}
