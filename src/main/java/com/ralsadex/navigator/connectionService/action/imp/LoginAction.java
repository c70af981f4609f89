/*
 * Builds the LOGIN request from the stored friend id and handles the server's answer. On error
 * code 0 it saves the session id from the reply and starts MainService with ACTION_LOGIN_SUCCESS.
 * The unregistered code 2001 is only logged. Other codes and a null reply are ignored, and a
 * failed send does nothing.
 */
package com.ralsadex.navigator.connectionService.action.imp;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.Constants;
import com.ralsadex.navigator.connectionService.action.Action;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.Machine;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.ralsadex.navigator.connectionService.xml.SctHandler;
import com.ralsadex.navigator.connectionService.xml.bean.RequestObject;
import com.ralsadex.navigator.connectionService.xml.bean.TspNode;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * 向服务器登录
 * 
 */
public class LoginAction implements Action {

    private static final String tag = "LoginAction";

    // 错误码: 用户未注册
    private static final int ERROR_UNREGISTERED = 2001;

    @Override
    public TspXmlObject getXmlToSend() {
        // 封装消息对象
        RequestObject reqObj = new RequestObject();
        reqObj.set(TspNode.CID, Constants.CID_LOGIN);

        String friendId = SettingUtil.getString(SystemParams.FRIEND_ID);
        Logger.d(tag, "login with friendId: " + friendId);
        // The SCT is two sibling elements joined as text; for friend id "abc" it becomes
        // <UserNo>abc</UserNo><res>1</res>.
        String userNo = "<UserNo>" + friendId + "</UserNo>";
        String res = "<res>1</res>";

        reqObj.set(TspNode.SCT, userNo + res);

        return reqObj;
    }

    @Override
    public SctHandler createSctHandler() {
        return null;
    }

    @Override
    public void onReceive(TspXmlObject result) {
        Logger.i(tag, "login action callback:" + result);
        // A null reply is ignored.
        if (result != null) {
            int errorCode = result.getErrorCode();
            if (errorCode == 0) {
                // The SID is stored before the service is started, so it is already in place when
                // ACTION_LOGIN_SUCCESS is delivered.
                Machine.setSID(result.get(TspNode.SID));
                notifyLoginSuccess();
            } else if (errorCode == ERROR_UNREGISTERED) {
                // Only the CST node is logged; no retry or other handling follows.
                Logger.d(tag,
                        "error code of login action: " + result.get(TspNode.CST));
            }
        }
    }

    private void notifyLoginSuccess() {
        Context context = App.getContext();
        // An explicit component with an action, so the intent reaches MainService directly.
        Intent service = new Intent(context, MainService.class);
        service.setAction(MainService.ACTION_LOGIN_SUCCESS);
        context.startService(service);
    }

    @Override
    public void onSendFailed() {

    }
}
