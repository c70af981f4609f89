/*
 * Adds a MonthlyMileageData payload to BaseResponse's code and message; like its sibling
 * responses, it starts null until setMileageData is called.
 */
package com.zaldevex.navigator.phone.http.response;

import com.zaldevex.navigator.phone.data.MonthlyMileageData;

public class MonthlyMileageResponse extends BaseResponse {
	
	private MonthlyMileageData mileageData;

	public MonthlyMileageData getMileageData() {
		return mileageData;
	}

	public void setMileageData(MonthlyMileageData mileageData) {
		this.mileageData = mileageData;
	}
	
}
