/*
 * Message identifiers and prefixes shared by the actions; PREFIX_LENGTH is 4, the length of both
 * "REQ_" and "RES_".
 */
package com.ralsadex.navigator.connectionService;

public interface Constants {
    
    String REQUEST_PREFIX = "REQ_";
  
    String RESPONSE_PREFIX = "RES_";
    
    String CID_LOGIN = "LOGIN";
    
    String CID_SHAKE = "SHAKE";
    
    /**
     * 上传缓存的经纬度
     */
    String CID_CACHED_LOCATION = "GPSUPLOAD";
    
    
    int PREFIX_LENGTH = REQUEST_PREFIX.length();
    


}
