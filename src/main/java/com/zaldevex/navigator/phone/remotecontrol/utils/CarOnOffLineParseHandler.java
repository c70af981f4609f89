/*
 * SAX callbacks collect the text of resultcode and destatus elements from an XML response into
 * public string fields. startElement clears a shared buffer, characters appends to it, and
 * endElement copies it into the field whose name matches the closing tag; other tags are ignored.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CarOnOffLineParseHandler extends DefaultHandler {
    private static final String TAG = "RemoteControl";
    
    public String resultcode;
    public String SCT;
    public String destatus;
        
    StringBuilder builder = new StringBuilder();  
     
    @Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
         // The parser may split one text node across several calls, so chunks are appended rather
         // than assigned.
         builder.append(ch, start, length);  
    }  
      
    @Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
        super.endElement(uri, localName, qName);  
  
        if (qName.equals("resultcode")) {  
            // Text is copied untrimmed, so <resultcode> 0 </resultcode> yields " 0 ", and a later
            // element with the same name overwrites the earlier value.
            resultcode = builder.toString();  
            LogUtils.d(TAG, "resultcode=" + resultcode);
        }                    
                       
        if (qName.equals("destatus")) {  
            destatus = builder.toString();  
            LogUtils.d(TAG, "destatus=" + destatus);
        }                                          
    }  
  
    @Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
          
        builder.setLength(0);  
    }
}
