/*
 * SAX handler that builds a TspXmlObject from a TSP message. The CID element's text decides which
 * object type is created, so simple elements are stored only once CID has closed. An SCT element
 * goes to an SctHandler that ActionFactory picks from the fields parsed so far. That handler
 * receives the nested events until SCT closes, and its result becomes the SCT value.
 */
package com.ralsadex.navigator.connectionService.xml;

import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.action.ActionFactory;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;
import com.ralsadex.navigator.connectionService.xml.bean.XmlObjectFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BasicHandler extends DefaultHandler{
	private StringBuilder builder = new StringBuilder();
	private TspXmlObject xmlObj;
	private static String CID_NODE = TspNode.CID.toString();
	private SctHandler agentHandler;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text is collected per element, so the builder holds only what follows the latest start
		// tag.
		builder.setLength(0);
		if(qName != null){
			String nodeName = qName.trim();
			if(isAgentNode(nodeName)){
				Action action = ActionFactory.matchAction(xmlObj);
				agentHandler = action.createSctHandler();
			}else if (agentHandler != null){
				agentHandler.startElement(uri, localName, qName, attributes);
			}
		}
		
	}
	private boolean isAgentNode(String nodeName) {
		return TspNode.SCT.nodeName.equals(nodeName);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(agentHandler != null){
			agentHandler.characters(ch, start, length);
		}else{
			// Inside SCT, text goes to the agent handler and never into the builder.
			builder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(qName != null){
			// Upper-cased so that names like "cid" still match TspNode constants; the start-tag
			// check for SCT is case-exact.
			String nodeName = qName.trim().toUpperCase();
			if(CID_NODE.equals(nodeName)){
				xmlObj = XmlObjectFactory.createXmlObject(builder.toString());
			}else if(isAgentNode(nodeName) && agentHandler != null){
				xmlObj.set(TspNode.SCT, agentHandler.getResult());
				agentHandler = null;
			}else if (agentHandler != null){
				agentHandler.endElement(uri, localName, qName);
			}else{
				// Also reached for the TSP root end tag, which is dropped because TSP is not a
				// TspNode constant.
				setAttribute(nodeName);
			}
			
		}
	}
	
	/**
	 * Stores the builder text under the node named nodeName. Names that are not TspNode constants,
	 * and any element that closes before CID, are ignored.
	 */
	private void setAttribute(String nodeName){
		if(xmlObj != null){
			String attriValue = builder.toString();
			try{
				TspNode node = TspNode.valueOf(nodeName);
				xmlObj.set(node, attriValue);
			}catch(Exception e){}
		}
	}

	public TspXmlObject getTspXmlObject(){
		return this.xmlObj;
	}
}
