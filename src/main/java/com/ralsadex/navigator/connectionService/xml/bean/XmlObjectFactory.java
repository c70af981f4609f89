/*
 * Creates TspXmlObjects. createXmlObject picks the request or response subclass by CID prefix, and
 * decode runs BasicHandler over raw message bytes to rebuild one.
 */
package com.ralsadex.navigator.connectionService.xml.bean;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.xml.BasicHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

public class XmlObjectFactory {
	private static final String tag = "XmlObjectFactory";
	private XmlObjectFactory(){}
	
	public static TspXmlObject createXmlObject(String cid){
		TspXmlObject src = new TspXmlObject();
		src.set(TspNode.CID, cid);
		TspXmlObject result;
		// The subclass copy constructor strips the prefix, so the result stores the bare CID. A
		// CID with neither prefix stays a plain TspXmlObject, whose createBytesToSend returns
		// null.
		if(cid.startsWith(Constants.REQUEST_PREFIX)){
			result = new RequestObject(src);
		}else if(cid.startsWith(Constants.RESPONSE_PREFIX)){
			result = new ResponseObject(src);
		}else{
			Logger.e(tag, "create default xmlObj cause cid didn't have prefix");
			result = src;
		}
		return result;
	}
	
	public static TspXmlObject decode(byte[] data){
		if(data == null){
			Logger.e(tag, "data is null");
			return null;
		}else{
			// Decoded with the platform default charset, for the log only.
			Logger.d(tag, "receive: "+new String(data));
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Turns off loading of external general and parameter entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// not every parser knows these features; parse anyway
		}
		BasicHandler handler = new BasicHandler();
		TspXmlObject xmlObj = null;
		try {
			factory.newSAXParser().parse(bais, handler);
			// Null when parsing throws or when the message had no CID element.
			xmlObj = handler.getTspXmlObject();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(tag, ""+e.getMessage());
		}
		return xmlObj;
	}
}
