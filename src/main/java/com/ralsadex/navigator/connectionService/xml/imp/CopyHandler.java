package com.ralsadex.navigator.connectionService.xml.imp;

import android.text.TextUtils;

import com.ralsadex.navigator.connectionService.xml.SctHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Rebuilds the parsed XML as a string: tags are written as they arrive, and text is held until the
 * next start or end tag, and written escaped again.
 */
public class CopyHandler extends SctHandler {
	private StringBuilder resultBuilder = new StringBuilder();
	private StringBuilder nodeBuilder = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Text before this start tag belongs to the parent, so it is written ahead of the tag.
		resultBuilder.append(TextUtils.htmlEncode(nodeBuilder.toString()));
		nodeBuilder.setLength(0);
		resultBuilder.append("<").append(qName);
		if (attributes != null && attributes.getLength() > 0) {
			appendAttributes(attributes);
		}
		resultBuilder.append(">");
	}

	private void appendAttributes(Attributes attributes) {
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			resultBuilder.append(" ").append(attributes.getQName(i));
			resultBuilder.append("=");
			resultBuilder.append("\"").append(TextUtils.htmlEncode(attributes.getValue(i))).append("\"");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run across several calls, so the pieces are joined here.
		nodeBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		resultBuilder.append(TextUtils.htmlEncode(nodeBuilder.toString()));
		resultBuilder.append("</").append(qName).append(">");
		// Clear the text so the parent's end tag does not write it again.
		nodeBuilder.setLength(0);
	}

	@Override
	public String getResult() {
		// Only text was collected and no element was written: return the bare text
		if (nodeBuilder.length() > 0 && resultBuilder.length() == 0) {
			return nodeBuilder.toString();
		} else {
			// with the text after the last end tag
			return resultBuilder.toString() + TextUtils.htmlEncode(nodeBuilder.toString());
		}
	}
}
