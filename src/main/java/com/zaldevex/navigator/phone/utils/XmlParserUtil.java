/*
 * Turns XML reply strings into response objects with an XmlPull parser. Each parse method builds a
 * new parser over the string and walks its events until END_DOCUMENT. On each START_TAG it matches
 * the element name and copies that element's text into the response. Errors are printed and logged
 * instead of thrown, so callers always get a response, which may be only partly filled. The drive
 * and monthly parsers create their data objects only after a resultcode of 0, and the monthly ones
 * also zero any day outside the verifyDate prefix. parseFailRespXml instead cuts the errormsg text
 * out by plain string search.
 */
package com.zaldevex.navigator.phone.utils;

import com.zaldevex.navigator.phone.data.DriveData;
import com.zaldevex.navigator.phone.data.MonthlyFuelData;
import com.zaldevex.navigator.phone.data.MonthlyFuelData.DailyFuelData;
import com.zaldevex.navigator.phone.data.MonthlyMileageData;
import com.zaldevex.navigator.phone.data.MonthlyMileageData.DailyMileageData;
import com.zaldevex.navigator.phone.http.response.DriveDataResponse;
import com.zaldevex.navigator.phone.http.response.LoginResponse;
import com.zaldevex.navigator.phone.http.response.MonthlyFuelResponse;
import com.zaldevex.navigator.phone.http.response.MonthlyMileageResponse;
import com.zaldevex.navigator.phone.http.response.RegisterResponse;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserUtil {
	
	public static final String TAG = "XmlParserUtil";
	
	/**
	 * Reads the result code, the error message and the login fields. Elements with other names are
	 * skipped, so a field missing from the XML keeps the response's default value.
	 */
	public static LoginResponse parseLoginRespXml(String respXml) {
		LoginResponse resp = new LoginResponse();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(respXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("resultcode".equals(nodeName)) {
						// nextText leaves the parser on the element's END_TAG, so the next() call
						// at the bottom of the loop resumes after this element. A non-numeric code
						// throws NumberFormatException, which ends the walk and leaves any later
						// fields unset.
						int rsCode = Integer.parseInt(xmlPullParser.nextText());
						resp.setRsCode(rsCode);
					} else if ("errormsg".equals(nodeName)) {
						resp.setRsMsg(xmlPullParser.nextText());
					} else if ("fid".equals(nodeName)) {
						resp.setFrid(xmlPullParser.nextText());
					} else if ("sn".equals(nodeName)) {
						resp.setSn(xmlPullParser.nextText());
					} else if ("mobile".equals(nodeName)) {
						resp.setMobile(xmlPullParser.nextText());
					} else if ("sessionkey".equals(nodeName)) {
						resp.setSessionkey(xmlPullParser.nextText());
					} else if ("gealboxtype".equals(nodeName)) {
						resp.setGealboxtype(xmlPullParser.nextText());
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		return resp;
	}
	
	/**
	 * Uses the same event walk as the login parser but reads only resultcode, errormsg and fid.
	 */
	public static RegisterResponse parseRegisterRespXml(String respXml) {
		RegisterResponse resp = new RegisterResponse();
		try {
			LogUtil.debug(TAG, respXml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(respXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("resultcode".equals(nodeName)) {
						int rsCode = Integer.parseInt(xmlPullParser.nextText());
						resp.setRsCode(rsCode);
					} else if ("errormsg".equals(nodeName)) {
						resp.setRsMsg(xmlPullParser.nextText());
					} else if ("fid".equals(nodeName)) {						
						resp.setFrid(xmlPullParser.nextText());					
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		return resp;
	}
	
	/**
	 * Works on raw text with no XML parsing, so escaped entities stay as they are. Example: for
	 * "<r><errormsg>busy</errormsg></r>", start is 3 and end is 17, so substring(3 + 10, 17) gives
	 * "busy". If either tag is not found, the default message is returned.
	 */
	public static String parseFailRespXml(String respXml) {		
		LogUtil.debug(TAG, respXml);
		// Returned unchanged when the errormsg tags are not both present.
		String rsMsg = "\u53d1\u751f\u9519\u8bef\u4e86, \u56e7...";
		String START_TAG = "<errormsg>";
		String END_TAG = "</errormsg>";
		int start = respXml.indexOf(START_TAG);
		int end = respXml.indexOf(END_TAG);
		if (start != -1 && end != -1) {
			rsMsg = respXml.substring(start + START_TAG.length(), end);
		}		
		return rsMsg;
	}
	
	/**
	 * The response gets its DriveData only at the closing sct tag. If no sct element closes, the
	 * response's drive data is never set.
	 */
	public static DriveDataResponse parseDriveDataRespXml(String respXml) {
		DriveDataResponse resp = new DriveDataResponse();
		DriveData driveData = null;
		try {
			LogUtil.debug(TAG, respXml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(respXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("resultcode".equals(nodeName)) {
						int rsCode = Integer.parseInt(xmlPullParser.nextText());
						resp.setRsCode(rsCode);
						// Only a zero code creates the holder. Drive elements that come before
						// resultcode, or that follow a nonzero code, find driveData null and are
						// skipped.
						if (rsCode == 0) {
							driveData = new DriveData();
						}
					} else if ("errormsg".equals(nodeName)) {
						resp.setRsMsg(xmlPullParser.nextText());
					} else if ("begintime".equals(nodeName)) {
						if (driveData != null) {
							driveData.setBeginTime(xmlPullParser.nextText());
						}
					} else if ("endtime".equals(nodeName)) {
						if (driveData != null) {
							driveData.setEndTime(xmlPullParser.nextText());
						}
					} else if ("beginmile".equals(nodeName)) {
						if (driveData != null) {
							// Mileage and fuel values are read as doubles, e.g. "1234.5" becomes
							// 1234.5. Non-numeric text throws, which ends parsing.
							double mile = Double.parseDouble(xmlPullParser.nextText());
							driveData.setBeginMileage(mile);
						}						
					} else if ("endmile".equals(nodeName)) {
						if (driveData != null) {
							double mile = Double.parseDouble(xmlPullParser.nextText());
							driveData.setEndMileage(mile);
						}						
					} else if ("beginoil".equals(nodeName)) {
						if (driveData != null) {
							double oil = Double.parseDouble(xmlPullParser.nextText());
							driveData.setBeginFuel(oil);
						}
					} else if ("endoil".equals(nodeName)) {
						if (driveData != null) {
							double oil = Double.parseDouble(xmlPullParser.nextText());
							driveData.setEndFuel(oil);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("sct".equals(nodeName)) {
						// With a nonzero result code, driveData is still null here, so the
						// response's drive data is set to null.
						resp.setDriveData(driveData);
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		return resp;
	}
	
	/**
	 * Builds a MonthlyMileageData only after a resultcode of 0, with one daily record for each
	 * items element, where day and mile fill the current record.
	 */
	public static MonthlyMileageResponse parseMonthlyMileageRespXml(String respXml, String verifyDate) {
		MonthlyMileageResponse resp = new MonthlyMileageResponse();
		MonthlyMileageData monthlyMileage = null;
		DailyMileageData dailyMileage = null;
		try {
			LogUtil.debug(TAG, respXml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(respXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("resultcode".equals(nodeName)) {
						int rsCode = Integer.parseInt(xmlPullParser.nextText());
						resp.setRsCode(rsCode);
						if (rsCode == 0) {							
							monthlyMileage = new MonthlyMileageData();
						}
					} else if ("errormsg".equals(nodeName)) {
						resp.setRsMsg(xmlPullParser.nextText());
					} else if ("items".equals(nodeName)) {
						// Each items element starts a fresh daily record. Its day and mile
						// children must come before the closing items tag.
						dailyMileage = new DailyMileageData();
					} else if ("day".equals(nodeName)) {
						dailyMileage.setDateStr(xmlPullParser.nextText());
					} else if ("mile".equals(nodeName)) {
						dailyMileage.setDailyMileage(Double.parseDouble(xmlPullParser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("items".equals(nodeName)) {
						// The record is added to the month only when its items element closes.
						monthlyMileage.addDailyMileage(dailyMileage);
						dailyMileage = null;
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		// After parsing, days whose date string does not start with verifyDate keep their entry
		// but have their mileage set to 0.0. Example: with prefix "x1", a day "x1-05" keeps its
		// value and "x2-01" becomes 0.0.
		if (monthlyMileage != null) {
			for (DailyMileageData data : monthlyMileage.getMonthlyMileageList()) {
				if (!data.getDateStr().startsWith(verifyDate)) {
					data.setDailyMileage(0.0);
				}
			}
		}
		// Set even when still null, which is the case for a nonzero result code.
		resp.setMileageData(monthlyMileage);			
		return resp;
	}
	
	/**
	 * Mirrors the mileage parser, reading oil values into a MonthlyFuelData instead.
	 */
	public static MonthlyFuelResponse parseMonthlyFuelRespXml(String respXml, String verifyDate) {
		MonthlyFuelResponse resp = new MonthlyFuelResponse();
		MonthlyFuelData monthlyFuelData = null;
		DailyFuelData dailyFuelData = null;
		try {
			LogUtil.debug(TAG, respXml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(respXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("resultcode".equals(nodeName)) {
						int rsCode = Integer.parseInt(xmlPullParser.nextText());
						resp.setRsCode(rsCode);
						if (rsCode == 0) {							
							monthlyFuelData = new MonthlyFuelData();
						}
					} else if ("errormsg".equals(nodeName)) {
						resp.setRsMsg(xmlPullParser.nextText());
					} else if ("items".equals(nodeName)) {
						dailyFuelData = new DailyFuelData();
					} else if ("day".equals(nodeName)) {
						dailyFuelData.setDateStr(xmlPullParser.nextText());
					} else if ("oil".equals(nodeName)) {
						dailyFuelData.setDailyFuel(Double.parseDouble(xmlPullParser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String nodeName = xmlPullParser.getName();
					if ("items".equals(nodeName)) {
						// The daily fuel record is added only at its closing items tag.
						monthlyFuelData.addDailyFuel(dailyFuelData);
						dailyFuelData = null;
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		// Same prefix check as for mileage: fuel for days outside verifyDate is set to 0.0, and
		// the entries are kept.
		if (monthlyFuelData != null) {
			for (DailyFuelData data : monthlyFuelData.getMonthlyFuelList()) {
				if (!data.getDateStr().startsWith(verifyDate)) {
					data.setDailyFuel(0.0);
				}
			}
		}
		resp.setFuelData(monthlyFuelData);			
		return resp;
	}
	
}
