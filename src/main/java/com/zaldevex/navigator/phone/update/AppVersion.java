/*
 * A plain data holder filled through its setters; nothing in it validates or derives values. The
 * int fields default to 0 and the strings to null until set.
 */
package com.zaldevex.navigator.phone.update;

/**
 * One version of an app as the server offers it (phoneappversion item).
 */
public class AppVersion {
	private int appId;
	private String verName;
	private int verCode;
	private String downloadUrl;
	private String appName;
	private String packageName;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		// Lists all six fields; an unset string appears as "null" and an unset int as 0.
		return "AppVersion [appId=" + appId + ", verName=" + verName
				+ ", verCode=" + verCode + ", downloadUrl=" + downloadUrl
				+ ", appName=" + appName + ", packageName=" + packageName + "]";
	}
}
