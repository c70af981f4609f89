package com.ralsadex.navigator.connectionService.service;

/**
 * 其他模块通过该接口向TSP服务器回送消息
 */
interface ITSPConnection {
    boolean sendPacket(String appid, String cid, String tid, String sct);
}
