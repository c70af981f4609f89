/*
 * An XML response carrying a result code, SCT, three integer flags and a time string is parsed
 * into public fields. The buffer is cleared at each start tag, appended per text chunk and read at
 * the end tag, and each callback also writes a debug log line.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetCarthiefParserHandler extends DefaultHandler {

	private static final String TAG = "MessageParserHandler";

	public String resultcode;
	public String SCT;
	public int flopen;
    public int dpopen;
    public int allhf;
    public String altime;
	public String bootid;

	StringBuilder builder = new StringBuilder();
    
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		LogUtils.d(TAG, "clear data!");
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		LogUtils.d(TAG, "data process!");
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		LogUtils.d(TAG, "GET data from parerHandler!");
		
        if (qName.equals("resultcode")) {  
            resultcode = builder.toString();  
            LogUtils.d(TAG, "resultcode=" + resultcode);
        }  		
		else if (qName.equals("SCT")) {
			SCT = builder.toString();
	        LogUtils.d(TAG, "SCT=" + SCT);
		} 
		else if (qName.equals("flopen")) {
			// flopen, dpopen and allhf use Integer.parseInt, so padded or non-numeric text throws
			// and stops the parse, while an absent element leaves the field at 0.
			flopen = Integer.parseInt(builder.toString());
	        LogUtils.d(TAG, "flopen=" + flopen);
		} 
		else if (qName.equals("dpopen")) {
			dpopen = Integer.parseInt(builder.toString());
	        LogUtils.d(TAG, "dpopen=" + dpopen);
		} 
		else if (qName.equals("allhf")) {
			allhf = Integer.parseInt(builder.toString());
	        LogUtils.d(TAG, "allhf=" + allhf);
		}
		else if (qName.equals("altime")) {
			altime = builder.toString();
			// The SAX parser has already decoded one level of entities, so these replacements undo
			// a second level of escaping: received text A&quot;B becomes A"B.
			altime = altime.replace("&apos;", "\'");
			altime = altime.replace("&quot;", "\"");
			altime = altime.replace("&lt;", "<");
			altime = altime.replace("&gt;", ">");
			// &amp; is replaced last so that received "&amp;lt;" ends as "&lt;" instead of being
			// decoded twice into "<".
			altime = altime.replace("&amp;", "&");
	        LogUtils.d(TAG, "altime=" + altime);
		}
	}
}
