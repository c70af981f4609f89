/*
 * Request form of a TSP message. It holds the CID without prefix and serializes a copy that
 * carries the request prefix, a fresh TID and this machine's APAD and SID.
 */
package com.ralsadex.navigator.connectionService.xml.bean;

import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.conn.TspMessageUtil;
import com.ralsadex.navigator.connectionService.system.Machine;

public class RequestObject extends TspXmlObject {

	private static final long serialVersionUID = 3647683629352294044L;

	public RequestObject(){}
	public  RequestObject(final TspXmlObject src){
		super(src);
	}
	@Override
	public byte[] createBytesToSend() throws IllegalStateException{
		// Works on a copy, so this object keeps its bare CID and can be sent again.
		RequestObject cloneObj = new RequestObject(this);
		String cid = Constants.REQUEST_PREFIX+get(TspNode.CID);
		cloneObj.set(TspNode.CID, cid);
		// String concatenation: the current millis followed by the frid, so 123 and "A1" give
		// "123A1".
		cloneObj.set(TspNode.TID, System.currentTimeMillis()+Machine.getFrid());
		cloneObj.set(TspNode.APAD, Machine.getAPAD());
		cloneObj.set(TspNode.SID, Machine.getSID());
		return TspMessageUtil.createMessage(cloneObj.appid, cloneObj.toString());
	}
}
