/*
 * Holds a TSP message as a map from TspNode to text, plus an appid, and writes it back as flat
 * XML. The copy constructor strips a request or response prefix from CID. Subclasses therefore
 * hold the bare CID and add their own prefix again in createBytesToSend, which returns null in
 * this base class.
 */
package com.ralsadex.navigator.connectionService.xml.bean;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.Constants;

import java.io.Serializable;
import java.util.HashMap;

public class TspXmlObject implements Serializable{
	
	private static final long serialVersionUID = -1989807505870762047L;
	private static final String tag = "TspXmlObject";
	protected HashMap<TspNode, String> map = new HashMap<TspNode, String>();
	protected String appid;
	
	public TspXmlObject(){}
	public  TspXmlObject(final TspXmlObject src){
		appid = src.appid;
		// A new map keeps later set calls on the copy from changing src.
		map = new HashMap<TspNode, String>();
		map.putAll(src.map);
		// PREFIX_LENGTH characters are cut whichever of the two prefixes matched; for example, a
		// CID of the request prefix plus "42" becomes "42".
		if(hasPrefixWithCid()){
			String cid = get(TspNode.CID);
			set(TspNode.CID, cid.substring(Constants.PREFIX_LENGTH));
		}
	}
	
	public String get(TspNode node){
		return map.get(node);
	}
	
	public void set(TspNode node, String value){
		map.put(node, value);
	}
	
	
	/**
	 * example : return string is like : "\<CID>xx\</CID>"
	 */
	public String getNodeXML(TspNode node){
		String nodeText = get(node);
		if(nodeText == null){
			nodeText = "";
		}
		return String.format("<%s>%s</%s>", node.nodeName, nodeText, node.nodeName);
	}
	
	/**
	 * Remember return TSP xml : <TSP> xxxx </TSP>
	 */
	@Override
	public String toString(){
		// Writes every node in enum order and writes missing ones as empty elements; with only CID
		// "42" set the result is <TSP><CID>42</CID><CST></CST>...<SCT></SCT></TSP>.
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(TspNode.ROOT_NODE).append(">");
		TspNode[] nodes = TspNode.values();
		for(TspNode tspNode : nodes){
			builder.append(getNodeXML(tspNode));
		}
		builder.append("</").append(TspNode.ROOT_NODE).append(">");
		return builder.toString();
	}

	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public byte[] createBytesToSend() throws IllegalStateException {
		return null;
	}
	
	/**
	 * Reads CST as an int, where a missing, empty or non-numeric value yields 0; for example, "7"
	 * gives 7 and "x" gives 0.
	 */
	public int getErrorCode(){
		String errorCode = get(TspNode.CST);
		int i = 0;
		if(errorCode == null || errorCode.isEmpty()){
			Logger.w(tag,"cst value is empty");
		}else{
			try{
				i = Integer.parseInt(errorCode);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return i;
	}
	
	private boolean hasPrefixWithCid(){
		String cid  = get(TspNode.CID);
		if(cid == null){
			return false;
		}else{
			if(cid.startsWith(Constants.REQUEST_PREFIX)){
				return true;
			}else if(cid.startsWith(Constants.RESPONSE_PREFIX)){
				return true;
			}
		}
		return false;
	}
	
	

}
