/*
 * A SAX handler that keeps the text of the last starttime and result elements in public fields,
 * for the caller to read after parsing. A field stays null when its element never appears.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the remote start notice (starttime) and a remote operation's outcome (result) from a push.
 */
public class TimeoutReminderParseHandler extends DefaultHandler {
    private static final String TAG = "RemoteControl";

    public String starttime;
    public String result;

    StringBuilder builder = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The parser may split one text node over several calls, so chunks are appended rather
        // than assigned.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equals("starttime")) {
            starttime = builder.toString();
            LogUtils.d(TAG, "starttime=" + starttime);
        }

        if (qName.equals("result")) {
            result = builder.toString();
            LogUtils.d(TAG, "result=" + result);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Clearing at each start tag limits the buffer to the text after the latest opening tag.
        builder.setLength(0);
    }
}
