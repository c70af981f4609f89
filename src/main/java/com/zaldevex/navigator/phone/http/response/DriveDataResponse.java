/*
 * Adds a DriveData payload to BaseResponse's code and message; the payload stays null until it is
 * set.
 */
package com.zaldevex.navigator.phone.http.response;

import com.zaldevex.navigator.phone.data.DriveData;

public class DriveDataResponse extends BaseResponse {
	
	private DriveData driveData;

	public DriveData getDriveData() {
		return driveData;
	}

	public void setDriveData(DriveData driveData) {
		this.driveData = driveData;
	}

}
