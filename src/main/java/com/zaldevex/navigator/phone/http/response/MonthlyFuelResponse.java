/*
 * Adds a MonthlyFuelData payload to BaseResponse's code and message; the payload is null until
 * setFuelData is called.
 */
package com.zaldevex.navigator.phone.http.response;

import com.zaldevex.navigator.phone.data.MonthlyFuelData;

public class MonthlyFuelResponse extends BaseResponse {
	
	private MonthlyFuelData fuelData;

	public MonthlyFuelData getFuelData() {
		return fuelData;
	}

	public void setFuelData(MonthlyFuelData fuelData) {
		this.fuelData = fuelData;
	}
	
}
