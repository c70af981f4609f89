/*
 * Vehicle status fields (engine, doors, boot, power, climate, lights, voltage, handbrake) are
 * collected from an XML status response along with its result and error fields. startElement
 * empties the shared buffer, characters accumulates text, and endElement assigns the buffer to the
 * one field named by the closing tag through an else-if chain; unknown tags are ignored. Every
 * value stays a raw string except status, which is parsed to int.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CarstatusParseHandler extends DefaultHandler{

    private static final String TAG = "RemoteControl";
    
    /**
     * Stays 0 when the response has no status element, which cannot be told apart from an explicit
     * 0.
     */
    public int status;
    public String errormsg;
    public String secupass;
    public String SCT;
    public String enginestat;//引擎状态
    public String cardoorstatfl;//左前车门状态
    public String cardoorstatfr;//右前车门状态
    public String cardoorstatbl;//左后车门状态
    public String cardoorstatbr;//右后车门状态
    public String carbootstat;//车行李箱
    public String powerstat;//电源状态
    public String airstatus;//空调状态
    public String lightstat;//灯光状态 
    public String voltage;//电压
    /**
     * Holds only the text since the most recent start tag. For an element with children, its end
     * tag would see the last child's text plus trailing whitespace, so only leaf elements give
     * meaningful values.
     */
    StringBuilder builder = new StringBuilder();

    public String resultcode;
    public String handbrakestat;
    public String cardoorstat;
    public String agrobstat;
	
    @Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {  
    	// Tags are matched by qName, so an element written with a namespace prefix would not match
    	// any branch and would be ignored.
    	super.endElement(uri, localName, qName);
    	
    	//通用返回
    	if(qName.equals("resultcode"))
    	{
    		resultcode = builder.toString();
    		LogUtils.e(TAG, "resultcode=" + resultcode);
    	}
    	else if(qName.equals("errormsg"))
    	{
    		errormsg = builder.toString();
    		LogUtils.e(TAG, "errormsg=" + errormsg);
    	}
    	else if(qName.equals("secupass"))
    	{
    		secupass = builder.toString();
    		LogUtils.e(TAG, "errormsgsec=" + secupass);    		
    	}
    	//车辆状态返回
    	else if(qName.equals("SCT"))
    	{
    		SCT = builder.toString();
    		LogUtils.e(TAG, "SCT=" + SCT);    	
    	}
    	else if(qName.equals("enginestat"))
    	{
    		enginestat = builder.toString();
    		LogUtils.e(TAG, "enginestat=" + enginestat);    	
    	}
    	else if(qName.equals("cardoorstatfl"))
    	{
    		cardoorstatfl = builder.toString();
    		LogUtils.e(TAG, "cardoorstatfl=" + cardoorstatfl);    	
    	}    	
    	else if(qName.equals("cardoorstatfr"))
    	{
    		cardoorstatfr = builder.toString();
    		LogUtils.e(TAG, "cardoorstatfr=" + cardoorstatfr);    	
    	} 
    	else if(qName.equals("cardoorstatbl"))
    	{
    		cardoorstatbl = builder.toString();
    		LogUtils.e(TAG, "cardoorstatbl=" + cardoorstatbl);    	
    	} 
    	else if(qName.equals("cardoorstatbr"))
    	{
    		cardoorstatbr = builder.toString();
    		LogUtils.e(TAG, "cardoorstatbr=" + cardoorstatbr);    	
    	}     	
    	else if(qName.equals("carbootstat"))
    	{
    		carbootstat = builder.toString();
    		LogUtils.e(TAG, "carbootstat=" + carbootstat);    	
    	}
    	else if(qName.equals("voltage"))
    	{
    		voltage = builder.toString();
    		LogUtils.e(TAG, "voltage=" + voltage);    	
    	}
    	else if(qName.equals("airstatus"))
    	{
    		airstatus = builder.toString();
    		LogUtils.e(TAG, "airstatus=" + airstatus);    	
    	}
    	else if(qName.equals("lightstat"))
    	{
    		lightstat = builder.toString();
    		LogUtils.e(TAG, "lightstat=" + lightstat);    	
    	}    	
    	else if(qName.equals("handbrakestat"))
    	{
    		handbrakestat = builder.toString();
    		LogUtils.e(TAG, "handbrakestat=" + handbrakestat);    	
    	} 
    	else if(qName.equals("cardoorstat"))
    	{
    		cardoorstat = builder.toString();
    		LogUtils.e(TAG, "cardoorstat=" + cardoorstat);     	
    	}     	
    	else if(qName.equals("agrobstat"))
    	{
    		agrobstat = builder.toString();
    		LogUtils.e(TAG, "agrobstat=" + agrobstat);    	
    	}
    	else if(qName.equals("status"))
    	{
    		// Integer.parseInt throws NumberFormatException for empty, padded or non-numeric text
    		// such as "" or " 1", and that exception ends the parse; "2" gives 2.
    		status = Integer.parseInt(builder.toString());
    		LogUtils.e(TAG, "status=" + status);    	
    	}
    	else if(qName.equals("powerstat"))
    	{
    		powerstat = builder.toString();
    		LogUtils.e(TAG, "powerstat=" + powerstat);    	
    	}
   	
    }
      
    @Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
        super.startElement(uri, localName, qName, attributes);  
        // Clearing after each start tag is what confines every field to the text of its own
        // element.
        builder.setLength(0);  
    }  
  
    @Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
        super.characters(ch, start, length);  
         builder.append(ch, start, length);  
    }  
}
