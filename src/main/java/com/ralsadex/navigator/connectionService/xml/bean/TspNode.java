/*
 * Names the TSP message fields; the declaration order sets the element order that
 * TspXmlObject.toString writes.
 */
package com.ralsadex.navigator.connectionService.xml.bean;

public enum TspNode {
	CID("CID"), CST("CST"), TID("TID"), SID("SID"), APAD("APAD"), ER("ER"), SCT("SCT");
	
	public static final String ROOT_NODE = "TSP";
	public final String nodeName;
	
	TspNode(String name){
		this.nodeName = name;
	}
	
}
