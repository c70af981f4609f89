/*
 * Carries any message with no dedicated action. It sends the message unchanged and hands server
 * requests to other apps as broadcasts. The broadcast action is "com.ralsadex.tsp.PUSH_" plus the
 * message's appid, so appid "nav" gives "com.ralsadex.tsp.PUSH_nav". Extras carry the appid, CID,
 * TID and the SCT node's XML, plus APAD for PHONELOGOUT only. Replies to responses and failed
 * sends are not acted on.
 */
package com.ralsadex.navigator.connectionService.action.imp;

import android.content.Intent;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.xml.SctHandler;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.ResponseObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;
import com.ralsadex.navigator.connectionService.xml.imp.CopyHandler;

/**
 * 透传数据
 * 
 */
public class TransferAction implements Action {

	private static final String tag = "TransferAction";
	private static final String ACTION_PREFIX = "com.ralsadex.tsp.PUSH_";
	private static final String EXTRA_KEY_APPID = "appid";
	private static final String EXTRA_KEY_CID = "cid";
	private static final String EXTRA_KEY_TID = "tid";
	private static final String EXTRA_KEY_SCT = "message";
	private static final String EXTRA_KEY_APAD =  "apad";
	private TspXmlObject xmlObj;

	public TransferAction(TspXmlObject xmlObj) {
		this.xmlObj = xmlObj;
	}

	@Override
	public TspXmlObject getXmlToSend() {

		// The wrapped message is sent as-is.
		return xmlObj;
	}

	@Override
	public void onReceive(TspXmlObject result) {
		if(result == null) {
			return;
		}
		// The broadcast is built from the wrapped message, not from result; result only gates it.
		if (xmlObj instanceof RequestObject) {
			broadcastToApps();
		} else if (xmlObj instanceof ResponseObject) {
		}
	}

	@Override
	public SctHandler createSctHandler() {
		return new CopyHandler();
	}

	private void broadcastToApps() {
		Intent intent = new Intent();
		String appid = xmlObj.getAppid();
		String action = ACTION_PREFIX + appid;
		intent.setAction(action);
		intent.putExtra(EXTRA_KEY_APPID, appid);
		intent.putExtra(EXTRA_KEY_CID, xmlObj.get(TspNode.CID));
		intent.putExtra(EXTRA_KEY_TID, xmlObj.get(TspNode.TID));
		// APAD is attached only for PHONELOGOUT; for other CIDs the apad extra is absent.
		if(xmlObj.get(TspNode.CID).equals("PHONELOGOUT")){
		    Logger.i(tag,"CID=PHONELOGOUT SEND APAD="+xmlObj.get(TspNode.APAD));
		    intent.putExtra(EXTRA_KEY_APAD, xmlObj.get(TspNode.APAD));		    
		}else
		    Logger.i(tag,"CID!=PHONELOGOUT SEND APAD=");
		// Receivers get the SCT node as XML text under the "message" key.
		intent.putExtra(EXTRA_KEY_SCT, xmlObj.getNodeXML(TspNode.SCT));
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that are in the stopped
		// state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		App.getContext().sendBroadcast(intent);
		Logger.i(tag,"action: " + action);
	}
	@Override
    public void onSendFailed() {
        
    }
}
