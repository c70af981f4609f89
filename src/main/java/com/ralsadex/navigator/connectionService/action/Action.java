/*
 * Contract for a handler of one TSP message type: it builds the outgoing XML, processes the reply,
 * reacts to a failed send and may supply a parser for the SCT body.
 */
package com.ralsadex.navigator.connectionService.action;

import com.ralsadex.navigator.connectionService.xml.SctHandler;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

public interface Action {
    
    /**
     * 获取经过xml封装后的bean对象
     */
    TspXmlObject getXmlToSend();
    
    /**
     * 处理接收到xml数据
     */
    void onReceive(TspXmlObject result);
    
    /**
     * 该Action创建的消息发送失败回调
     */
    void onSendFailed();
    
    /**
     * 为该Action绑定解析Sct/res的SctHandler
     */
    SctHandler createSctHandler();
  
}
