/*
 * Builds the heartbeat, which may carry the current GPS report. The request is created once,
 * lazily in getXmlToSend or earlier through prepareSend. It always has CID SHAKE. A location is
 * attached only when the navigator app is in the foreground, a report is generated and the
 * connection flag is set. An attached report is kept in LocationCache's temporary slot until the
 * reply arrives. Reports that cannot be sent go to the persistent cache. A reply records the
 * response for ShakeResponseTask; a failed send caches the report and forces a reconnect.
 */
package com.ralsadex.navigator.connectionService.action.imp;

import com.zaldevex.navigator.phone.utils.AppRunningForegroundUtil;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationCache;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationLogic;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationReport;
import com.ralsadex.navigator.connectionService.receiver.ShakeResponseTask;
import com.ralsadex.navigator.connectionService.xml.SctHandler;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * 向服务器发送GPS数据
 * 
 * 心跳包=GPS数据
 */
public class ShakeAction implements Action {
    
    private static final String tag = "ShakeAction";
    /**
     * Non-null only while a report may still need saving if the send fails.
     */
    private LocationReport location;
    private RequestObject requestObj;

    @Override
    public TspXmlObject getXmlToSend() {
        if(requestObj == null) {
            // Built only once per instance, so repeated calls return the same request.
            prepareSend();
        }
        return requestObj;
    }
    
    /**
     * Public and returns this, so callers can build the request before handing the action on.
     */
    public ShakeAction prepareSend() {
        requestObj = new RequestObject();
        requestObj.set(TspNode.CID, Constants.CID_SHAKE);
        // 检查应用是否运行在前台: 不在前台时不获取GPS
        if (AppRunningForegroundUtil.isRunningForeground(App.getContext(), "com.zaldevex.navigator.phone")) {
            location = LocationLogic.generateReport();    
            if(location != null) {
                if(App.isConnected()) {
                	try {
                		String sct = LocationReport.wrap(location.toString());
                        requestObj.set(TspNode.SCT, sct);           
                        // Held as temporary until onReceive confirms delivery and deletes it.
                        LocationCache.addTempLocation(location);
                	} catch (Exception e) {
                        // If wrapping throws, the report is cached and the heartbeat goes out
                        // without SCT.
                        LocationCache.addCacheLocation(location);
                    }
                } else {
                    LocationCache.addCacheLocation(location);
                    // Cleared because the report is already cached, so onSendFailed does not add
                    // it again.
                    location = null;
                }
            }
        }
        else {
        	System.out.println("Cartel_app_riders is Running Foreground >>> false");
        }
        return this;
    }

    @Override
    public SctHandler createSctHandler() {
        return null;
    }

    @Override
    public void onReceive(TspXmlObject result) {
        Logger.i(tag, "receive shake response,network is fine");
        ShakeResponseTask.recordResponse();
        // A reply means the attached report arrived, so the temporary copy is dropped.
        LocationCache.deleteTempLocation();
    }

    @Override
    public void onSendFailed() {
        Logger.e(tag, "onSendFailed");
		//发送异常，将位置数据加入缓存
		if (location != null) {
			LocationCache.addCacheLocation(location);
		}
        // Reconnect runs even when no location was attached.
        App.reconnect();
    }
    
}
