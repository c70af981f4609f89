/*
 * Value object that pairs a company name with its telephone number; SmsListAdapter shows these
 * rows and passes the number on when a call is placed.
 */
package com.zaldevex.navigator.phone.data;

public class Sms {
	private String companyName;
	private String telephone;

	public Sms(String companyName, String telephone) {
		super();
		this.companyName = companyName;
		this.telephone = telephone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
