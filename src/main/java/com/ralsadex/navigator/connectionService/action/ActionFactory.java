/*
 * Picks the Action that handles a TSP message by its CID node. LOGIN, SHAKE and GPSUPLOAD get
 * dedicated actions that build their own request objects. Every other CID, including a missing
 * one, goes to TransferAction, which keeps the given message.
 */
package com.ralsadex.navigator.connectionService.action;

import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.action.imp.CachedLocationAction;
import com.ralsadex.navigator.connectionService.action.imp.LoginAction;
import com.ralsadex.navigator.connectionService.action.imp.ShakeAction;
import com.ralsadex.navigator.connectionService.action.imp.TransferAction;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * Action工厂类
 *
 */
public class ActionFactory {

    /**
     * 创建TSP消息要对应的处理对象 
     */
    public static Action matchAction(TspXmlObject xmlObj) {
        // The comparisons call equals on the constants, so a null CID skips them all. For example,
        // "SHAKE" yields ShakeAction and "PHONELOGOUT" yields TransferAction.
        String cid = xmlObj.get(TspNode.CID);
        
        //登录消息, 验证终端权限
        if (Constants.CID_LOGIN.equals(cid)) {
            return new LoginAction();
        }
        //心跳消息
        else if(Constants.CID_SHAKE.equals(cid)) {
            return new ShakeAction();
        }
        //发送缓存的经纬度消息
        else if(Constants.CID_CACHED_LOCATION.equals(cid)) {
            return new CachedLocationAction();
        } 
        //其他消息统一走透传通道
        else {
            return new TransferAction(xmlObj);
        }
    }
    
}
