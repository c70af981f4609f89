package com.zaldevex.navigator.phone.data;

/**
 * Holds one company name with its telephone number, shown as one list row.
 */
public class Sms {
	private String compnayName;
	private String telephone;

	public Sms(String compnayName, String telephone) {
		super();
		this.compnayName = compnayName;
		this.telephone = telephone;
	}

	public String getCompnayName() {
		return compnayName;
	}

	public void setCompnayName(String compnayName) {
		this.compnayName = compnayName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
