/*
 * Checks whether the session is still valid by sending a GPSUPLOAD request with an empty location
 * list. On a reply it first runs CachedLocationAction's handling. Code 0 then restarts location
 * upload through an ACTION_SHAKE intent. Any other code starts UpdateParamService with
 * ACTION_UPDATE_PARAMS to re-authenticate.
 */
package com.ralsadex.navigator.connectionService.action.imp;

import android.content.Intent;

import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationLogic;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationReport;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.service.UpdateParamService;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

import java.util.ArrayList;

/**
 * 向服务器验证session
 */
public class ValidateSessionAction extends CachedLocationAction {
   
    @Override
    public TspXmlObject getXmlToSend() {
        // With "0" stored, the inherited success path calls deleteUploadedLocations(0) instead of
        // reusing an older batch time.
        App.setPreference(KEY_LAST_CACHE_TIME, "0");  //重置上次缓存时间
        RequestObject reqObj = new RequestObject();
        reqObj.set(TspNode.CID, Constants.CID_CACHED_LOCATION);
        try {
            // If serialization throws, the request is still returned with only its CID set.
            reqObj.set(TspNode.SCT, LocationReport.toXml(new ArrayList<LocationReport>()));
        } catch (Exception e) {
            e.printStackTrace();
        }
             
        return reqObj;
    }

    @Override
    public void onReceive(TspXmlObject result) {
        // Runs first, so on success the cache cleanup and any follow-up upload request come before
        // the heartbeat restart.
        super.onReceive(result);
        //session仍然可用, 恢复上传GPS
        int errCode = result.getErrorCode();
        if(errCode == 0) {
            LocationLogic.startUploadLocation(MainService.createIntent(App.getContext(), MainService.ACTION_SHAKE));
        }
        //session已过期, 重新认证
        else {
            App.getContext().startService(new Intent(App.getContext(), UpdateParamService.class).setAction(UpdateParamService.ACTION_UPDATE_PARAMS));
        }
    }
    
}
