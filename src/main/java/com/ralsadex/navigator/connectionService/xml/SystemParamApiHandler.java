/*
 * SAX handler that collects the trimmed text of each element. When the element name matches a
 * SystemParamsApiNode constant, it stores that text in one SystemParamsApiResult, which getResult
 * returns after parsing.
 */
package com.ralsadex.navigator.connectionService.xml;

import com.ralsadex.navigator.connectionService.system.SystemParamsApiNode;
import com.ralsadex.navigator.connectionService.system.SystemParamsApiResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析系统参数接口(getsysparm)的返回: 节点名即SystemParamsApiNode的常量名
 */
public class SystemParamApiHandler extends DefaultHandler {
	private StringBuilder builder = new StringBuilder();
	private SystemParamsApiResult result = new SystemParamsApiResult();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text is reset at each start tag and again at each end tag, so a parent keeps only the
		// text after its last child. For <a>x<b>y</b>z</a>, b gets y and a gets z.
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// valueOf is case-sensitive and throws for unknown names, which the catch ignores.
			// Because the text is trimmed, " 30 " is stored as "30".
			result.set(SystemParamsApiNode.valueOf(qName), builder.toString().trim());
		} catch (IllegalArgumentException e) {
			// 不是参数节点, 如resultcode
		}
		builder.setLength(0);
	}

	public SystemParamsApiResult getResult() {
		return result;
	}
}
