/*
 * Base for SAX handlers that parse SCT content into the string getResult returns.
 */
package com.ralsadex.navigator.connectionService.xml;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SctHandler extends DefaultHandler {
	public abstract String getResult();
}
