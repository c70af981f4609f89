/*
 * SAX handler that copies the text of named leaf elements into public fields for user and car
 * details. startElement empties the shared buffer, characters appends to it, and endElement stores
 * the buffer in the field whose name equals the element's qName. Fields of absent elements stay
 * null. Reusing an instance keeps earlier values where a new document lacks the element.
 */
package com.zaldevex.navigator.phone.utils;

import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PersonInfoParseHandler extends DefaultHandler {
	private static final String TAG = "TCLPhone";

	/**
	 * Shared by all elements. characters may be called several times for one text node, so the
	 * buffer appends instead of replacing.
	 */
	StringBuilder builder = new StringBuilder();
	public String resultcode;
	public String errormsg;
	// UsrInfo
	public String SCT;
	public String fid;
	public String photo;
	public String nickname;
	public String sex;
	public String city;
	public String email;
	// CarInfo
	public String cartype;
	public String cartypename;
	public String licensenum;
	public String enginenum;
	public String emission;
	public String carframenum;
	public String regtime;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Matching is on the exact, case-sensitive qName, so a prefixed name such as "x:fid" fills
		// nothing.
		if (qName.equals("resultcode")) {
			resultcode = builder.toString();
			LogUtils.d(TAG, "resultcode=" + resultcode);
		}
		if (qName.equals("errormsg")) {
			errormsg = builder.toString();
			LogUtils.d(TAG, "errormsg=" + errormsg);
		}
		if (qName.equals("SCT")) {
			SCT = builder.toString();
			LogUtils.d(TAG, "SCT=" + SCT);
		}
		if (qName.equals("fid")) {
			fid = builder.toString();
			LogUtils.d(TAG, "fid=" + fid);
		}
		if (qName.equals("photo")) {
			photo = builder.toString();
			LogUtils.d(TAG, "photo=" + photo);
		}
		if (qName.equals("nickname")) {
			nickname = builder.toString();
			LogUtils.d(TAG, "nickname=" + nickname);
		}
		if (qName.equals("sex")) {
			sex = builder.toString();
			LogUtils.d(TAG, "sex=" + sex);
		}
		if (qName.equals("city")) {
			city = builder.toString();
			LogUtils.d(TAG, "city" + city);
		}
		if (qName.equals("sex")) {
			sex = builder.toString();
			LogUtils.d(TAG, "sex=" + sex);
		}
		if (qName.equals("email")) {
			email = builder.toString();
			LogUtils.d(TAG, "email=" + email);
		}
		if (qName.equals("cartype")) {
			cartype = builder.toString();
			LogUtils.d(TAG, "cartype=" + cartype);
		}
		if (qName.equals("cartypename")) {
			cartypename = builder.toString();
			LogUtils.d(TAG, "cartypename=" + cartypename);
		}
		if (qName.equals("licensenum")) {
			licensenum = builder.toString();
			LogUtils.d(TAG, "licensenum=" + licensenum);
		}
		if (qName.equals("enginenum")) {
			enginenum = builder.toString();
			LogUtils.d(TAG, "enginenum=" + enginenum);
		}
		if (qName.equals("emission")) {
			emission = builder.toString();
			LogUtils.d(TAG, "emission=" + emission);
		}
		if (qName.equals("carframenum")) {
			carframenum = builder.toString();
			LogUtils.d(TAG, "carframenum=" + carframenum);
		}
		if (qName.equals("regtime")) {
			regtime = builder.toString();
			LogUtils.d(TAG, "regtime=" + regtime);
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing on each start tag means a leaf element's endElement sees only its own text.
		builder.setLength(0);
	}

}
