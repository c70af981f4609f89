/*
 * Uploads the locations held in LocationCache as one GPSUPLOAD request. It deletes them only after
 * the server answers with error code 0. getXmlToSend saves the timestamp of the last report it
 * packed, and deleteLocations uses that timestamp on success to remove the uploaded reports. If
 * reports remain, it asks MainService for another upload, so repeated round trips drain the cache.
 * ValidateSessionAction reuses this reply handling.
 */
package com.ralsadex.navigator.connectionService.action.imp;

import android.content.Intent;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationCache;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationReport;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.ralsadex.navigator.connectionService.xml.SctHandler;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

import java.util.List;

/**
 * 发送缓存的经纬度
 *
 */
public class CachedLocationAction implements Action{

    private static final String tag = "CachedLocationAction";
    
    /**
     * Holds the last packed report's time as a decimal string; protected so ValidateSessionAction
     * can reset it to "0".
     */
    protected static final String KEY_LAST_CACHE_TIME = "CachedLocationAction.lastCacheTime";
    
    @Override
    public TspXmlObject getXmlToSend() {
        // Stays null when the cache is empty or serialization throws, leaving nothing to send.
        RequestObject result = null;
        List<LocationReport> locations = LocationCache.getUnuploadLocations();
        Logger.d(tag, "locations size: " + locations.size());
        int size = locations.size();
        if(size > 0) {
            result = new RequestObject();
            result.set(TspNode.CID, Constants.CID_CACHED_LOCATION);
            try {
                result.set(TspNode.SCT, LocationReport.toXml(locations));
                // Takes the time of the final list element as the bound later passed to
                // deleteUploadedLocations.
                long time = locations.get(size - 1).getTime();
                App.setPreference(KEY_LAST_CACHE_TIME, time + "");
            } catch (Exception e) {
                e.printStackTrace();
                // A failed build discards the half-filled request; the saved time may already have
                // been updated.
                result = null;
            }
        }     
        
        return result;
    }

    @Override
    public SctHandler createSctHandler() {
        return null;
    }

    @Override
    public void onReceive(TspXmlObject result) {
        // Only code 0 triggers deletion; any other code leaves the cache untouched for a later
        // retry.
        int errCode = result.getErrorCode();
        if(errCode == 0) {
            deleteLocations();
        }
        
    }

    private void deleteLocations() {
        String timeStr = App.getPreference(KEY_LAST_CACHE_TIME, null);
        long time = -1;
        // A missing preference gives null, and Long.valueOf(null) throws NumberFormatException.
        // time then stays -1 and nothing is deleted. A stored "0" passes the check and deletes
        // with bound 0.
        try {
            time = Long.valueOf(timeStr);
        } catch (NumberFormatException e) {
        }
        if(time > -1) {
            LocationCache.deleteUploadedLocations(time);
        }
        // Checked after deletion, so another upload is requested only when reports are still
        // cached.
        if(LocationCache.hasCache()) {
            App.getContext().startService(new Intent(MainService.ACTION_UPLOAD_CACHE_LOCATION));
        }
    }
    
    
    @Override
    public void onSendFailed() {
        
    }

    /**
     * Seeds 1010 reports spaced 30 s apart, with latitude and longitude each stepping by 0.000001.
     * The start is now minus 30300000 ms (1010 × 30000), so the last report is 30 s in the past.
     * It then requests an upload.
     */
    public static void test() {
        
        SettingUtil.putString(SystemParams.DEVICE_ID, "");
        
        int count = 1010;
        double basicLatitude = 22;
        double basicLongitude = 113;
        long time = System.currentTimeMillis() - 30300000;
        for(int i=0; i<count; i++) {
            LocationReport location = new LocationReport(basicLatitude + i*0.000001, basicLongitude + i*0.000001, 0, time + i*1000*30);
            LocationCache.addCacheLocation(location);
        }
        
        App.getContext().startService(MainService.createIntent(App.getContext(),MainService.ACTION_UPLOAD_CACHE_LOCATION));
    }
    
    /**
     * Requests an upload of whatever the cache already holds, without adding reports.
     */
    public static void test2() {
        
        SettingUtil.putString(SystemParams.DEVICE_ID, "");
        
        App.getContext().startService(MainService.createIntent(App.getContext(),MainService.ACTION_UPLOAD_CACHE_LOCATION));
    }
}
