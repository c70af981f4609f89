/*
 * Response form of a TSP message. Like the request form it sends a copy with a prefixed CID and
 * this machine's APAD and SID, but it keeps whatever TID it already holds.
 */
package com.ralsadex.navigator.connectionService.xml.bean;

import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.conn.TspMessageUtil;
import com.ralsadex.navigator.connectionService.system.Machine;

public class ResponseObject extends TspXmlObject {
	
	private static final long serialVersionUID = -7293519232623173569L;

	public ResponseObject(){}
	public  ResponseObject(final TspXmlObject src){
		super(src);
	}
	
	@Override
	public byte[] createBytesToSend() throws IllegalStateException {
		// The copy constructor strips any existing prefix, so the response prefix is never
		// doubled.
		ResponseObject cloneObj = new ResponseObject(this);
		String cid = Constants.RESPONSE_PREFIX+get(TspNode.CID);
		cloneObj.set(TspNode.CID, cid);
		cloneObj.set(TspNode.APAD, Machine.getAPAD());
		cloneObj.set(TspNode.SID, Machine.getSID());
		return TspMessageUtil.createMessage(cloneObj.appid, cloneObj.toString());
	}

}
