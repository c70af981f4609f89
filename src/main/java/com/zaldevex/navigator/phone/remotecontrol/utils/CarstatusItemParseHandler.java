/*
 * The same buffer pattern captures resultcode plus one columnname and columnvalue pair from an XML
 * response. The buffer is reset at each start tag, filled by characters and read at the matching
 * end tag, so only leaf elements yield clean values.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CarstatusItemParseHandler extends DefaultHandler {
    private static final String TAG = "RemoteControl";
    
    /**
     * These fields are never reset, so reusing one handler on a second document keeps old values
     * for any element that document lacks.
     */
    public String resultcode;
    public String SCT;
    public String columnname;
    public String columnvalue;
        
    StringBuilder builder = new StringBuilder();  
     
    @Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
         builder.append(ch, start, length);  
    }  
      
    @Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
        super.endElement(uri, localName, qName);  
  
        if (qName.equals("resultcode")) {  
            resultcode = builder.toString();  
            LogUtils.d(TAG, "resultcode=" + resultcode);
        }                    
                       
        // Each end tag overwrites the field, so when a response lists several name/value pairs,
        // only the last pair remains after parsing.
        if (qName.equals("columnname")) {  
            columnname = builder.toString();  
            LogUtils.d(TAG, "columnname=" + columnname);
        }  
        
        if (qName.equals("columnvalue")) {  
            columnvalue = builder.toString();  
            LogUtils.d(TAG, "columnvalue=" + columnvalue);
        }  
                                                  
    }  
  
    @Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
          
        builder.setLength(0);  
    }
}
