/*
 * Builds signed request URLs for a vehicle remote-control server and fetches them with blocking
 * HTTP GETs. Each URL builder gets the server address from system settings through getHostPort and
 * reads the rider id, session key or mobile number from SharedPreferencesMgr. It then adds an apad
 * parameter that MD5.hash computes from one identifying value and the key returned by getMD5Key.
 * httpGetInfo takes such a URL, checks connectivity, runs the GET on a freshly configured client
 * and returns the body text. It returns an empty string when offline or on failure, and reports
 * exceptions to the single static listener that setResponseListener installs for all callers.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.zaldevex.navigator.phone.FragmentAir;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.NumUtil;
import com.ralsadex.navigator.androidlib.tools.Logger;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/*
 * 功能描述:HttpGet网络访问
 */
public class HttpGetUtil
{
    public static final String TAG = "RemoteControl";

    public  static final String SN = "123";

    public static final String UTF_8 = "UTF-8";

    public static final String ASC = "ascend";

    public static final String DESC = "descend";

    /**
     * Milliseconds to wait while the TCP connection is being set up (7 s); getHttpClient applies
     * it on the connection manager.
     */
    private static final int TIMEOUT_CONNECTION = 7000;

    /**
     * Milliseconds of read inactivity allowed (6 s); it is set both on the connection manager and
     * on each GetMethod.
     */
    private static final int TIMEOUT_SOCKET = 6000;

    // 写日志时隐去的参数值: 密码、安全码与会话
    private static final String LOG_HIDDEN = "(pwd|secupass|sessionkey)=[^&]*";

    /**
     * Static, so one listener serves every call; httpGetInfo calls only its failed() method, and
     * only when the request throws, not when the network is down.
     */
    private static Requestinterface requestListener;

  //通过网络获取远端信息,如果成功就返回,如果失败则返回空
    public static String httpGetInfo(String url,Context context)
    {
    	Logger.d("HttpGetUtil", "httpGetInfo()");
    	// Stays empty unless the body is read, so callers get "" both when there is no connection
    	// and when the request throws; an empty body from the server looks the same.
    	String resultInfo = "";	
    	// Checked first so that no client is built while offline; in that case the listener is not
    	// notified.
    	if (!isNetworkConnected(context))
        {
    		Logger.d(TAG, "not Connect!");
    	}else 
    	{
    		Logger.d(TAG, "Connect!");
    		GetMethod httpGet = null;
    		try
    		{
    			Logger.d(TAG, "responseBody="+resultInfo);
    			// A new client is built for each call, so cookies it receives are not carried over
    			// to later calls.
    			HttpClient httpClient = getHttpClient();
    			httpGet = getHttpGet(url,null,null);
    			// Runs synchronously on the calling thread; the status code it returns is not
    			// checked, so the body of a non-200 response is returned as the result as well.
    			httpClient.executeMethod(httpGet);
    			resultInfo = httpGet.getResponseBodyAsString();
    		} catch (Exception e) {
    			Logger.e(TAG, "");
    			// Any exception reaches here, including timeouts, I/O errors and a malformed URL;
    			// the null check allows calls before any listener is set.
    			if (requestListener != null) {
    				requestListener.failed();
    				
    			}
    			Logger.d(TAG, "网络获取失败!");
    			e.printStackTrace();
    		} finally {
    			if (httpGet != null) {
    				// Hands the connection back to the client's connection manager whether or not
    				// the body was read; httpGet is still null here only if building the client or
    				// the method threw.
    				httpGet.releaseConnection();
    			}
    		}
    	}
    	Logger.d(TAG, "responseBody="+resultInfo);
        return resultInfo;
    }
    
    /**
     * Instance method that writes the static field, so a listener set through any instance applies
     * to every later httpGetInfo call until it is replaced.
     */
    public void setResponseListener(Requestinterface respListener)
    {
        requestListener = respListener;
    }
	
	 public static boolean isNetworkConnected(Context context)
	   {   
	    	// Needs a non-null context; only the currently active network is examined.
	    	ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		   boolean isAvailable = false;
		   NetworkInfo networkinfo = con.getActiveNetworkInfo();
		   // getActiveNetworkInfo returns null when no network is active, which counts as not
		   // connected; both this test and the state test must pass for true.
		   if (networkinfo != null && networkinfo.isConnected())
		   {
		       if (networkinfo.getState() == NetworkInfo.State.CONNECTED)
		       {
		    	   isAvailable = true;
		       }
		   }
		   
		   return isAvailable;
	   } 

    private static HttpClient getHttpClient()
    {
        HttpClient httpClient = new HttpClient();

        // Browser-compatible cookie handling parses cookies more leniently than the strict RFC
        // policies.
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // The library's default retry handler retries recoverable I/O failures a limited number of
        // times before the exception reaches httpGetInfo, so one call can take longer than the
        // timeouts alone.
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
        // This charset is used to decode the body when the response's Content-Type names none,
        // which is what getResponseBodyAsString relies on.
        httpClient.getParams().setContentCharset(UTF_8);

        return httpClient;
    }

    private static GetMethod getHttpGet(String url, String cookie, String userAgent)
    {
        // The GetMethod constructor parses the URL and throws IllegalArgumentException when it is
        // malformed; httpGetInfo catches that like any other failure.
        GetMethod httpGet = new GetMethod(url);

        // Per-method socket timeout, matching the value set on the connection manager.
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);

        return httpGet;
    }
    
    /**
     * 获取车辆信息URL地址(失窃查询)
     */
    public static String generaterGetCarThiefUrl(Context mContext)
    {
    	// This builder and generaterRegionUrl identify the device by its serial from system
    	// settings, and sign that serial instead of a rider id.
    	String sn = Settings.System.getString(mContext.getContentResolver(), SystemSettingUtils.DEVICE_SN);
    	Logger.i("HttpGetUtils", "system SN:"+sn);
    	String urlString = "http://"+getHostPort(mContext)+"/tsphttp/preventdequery?sn="+sn+"&apad="+MD5.hash(sn, getMD5Key(mContext), UTF_8);
    	return urlString;
    }
    
    /**
     * 获取车辆信息URL地址
     */
    public static String generaterCarstatusUrl(Context mContext)
    {
    	// Falls back to a fixed rider id when none is stored, as generaterIsCarOnlineUrl,
    	// generaterPhcontrolUrl and generaterTempSetUrl do; the other builders fall back to an
    	// empty string.
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "30102");
    	// An empty default still emits the sessionkey parameter, with no value.
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	
    	// apad signs only the rider id; the session key is sent unsigned beside it.
    	String urlString = "http://"+getHostPort(mContext)+"/tsphttp/carstatusquery?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey;
    	
    	return urlString;
    }
    
    /**
     * 远程控制(获取安全密码是否已设置)
     */
    public static String generaterIssecupassUrl(Context mContext)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	// Query shape shared with the next two builders: frid, apad over frid, then sessionkey.
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/issecupass?frid=").
    	append(fridID).append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).
    	append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString());
    	return sb.toString();
    }
    
    
    /**
     * 查询是否已确认开启控制功能
     */
    public static String generaterIsconfirmcontrolUrl(Context mContext)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/isconfirmcontrol?frid=").
    	append(fridID).append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).
    	append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString());
    	return sb.toString();
    }
    
    /**
     * 用户个人信息获取 
     */
    public static String generatergetPersonInfoUrl(Context mContext)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/personaldata?frid=").
    	append(fridID).append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).
    	append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString());
    	return sb.toString();
    }
    
    /**
     * 判断车辆是否在线
     */
    public static String generaterIsCarOnlineUrl(Context mContext)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "30102");	
    	// This query carries no session key.
    	String urlString = "http://"+getHostPort(mContext)+"/tsphttp/iscaron?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8);
    	return urlString;
    }
    /**
     * 获取短信息
     */
    public static String generaterGetactivateCodeUrl(Context mContext)
    {
    	String mobile = SharedPreferencesMgr.getStringValue(mContext, "mobile", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	
    	// Uses type=5, with the stored mobile both as the sent number and as the signed value.
    	String urlString = "http://"+getHostPort(mContext)+"/tsphttp/getremoteoptcheckcode?mobile="+mobile+"&apad="+MD5.hash(mobile, getMD5Key(mContext), UTF_8)+"&type=5&sessionkey="+sessionkey;
    	Logger.d(TAG, "url="+urlString);
    	return urlString;
    }
    
    
    /**
     * 短信验证
     */
    public static String generaterGetactivateCodeUrl(Context mContext,String mobile,String type)
    {
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	String urlString = null;
    	
    	String storedMobile = SharedPreferencesMgr.getStringValue(mContext,
				"mobile", "");
    	String fridID = SharedPreferencesMgr.getStringValue(mContext,
    			"rider_id", "");
    	
    	// type must be non-null because equals is called on it. has_phone_default sends the given
    	// mobile with type=6. no_phone_control sends the stored mobile but signs the rider id and
    	// adds frid, with type=4. Any other type uses type=5.
    	if (type.equals("has_phone_default")) {
    		urlString = "http://"+getHostPort(mContext)+"/tsphttp/getremoteoptcheckcode?mobile="+mobile+
    				"&apad="+MD5.hash(mobile, getMD5Key(mContext), UTF_8)+"&type=6&sessionkey="+sessionkey;
		}else if (type.equals("no_phone_control")){
			urlString = "http://"+getHostPort(mContext)+"/tsphttp/getremoteoptcheckcode?mobile="+
					storedMobile+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&type=4&frid="+fridID+"&sessionkey="+sessionkey;
		}else {
			// For type=5 a null or empty mobile argument falls back to the stored number, and in
			// both branches apad signs the number actually sent.
			if (mobile == null || mobile.equals("")) {
				urlString = "http://"+getHostPort(mContext)+"/tsphttp/getremoteoptcheckcode?mobile="+
						storedMobile+"&apad="+MD5.hash(storedMobile, getMD5Key(mContext), UTF_8)+"&type=5&sessionkey="+sessionkey;
			}else {
				urlString = "http://"+getHostPort(mContext)+"/tsphttp/getremoteoptcheckcode?mobile="+mobile+
		    			"&apad="+MD5.hash(mobile, getMD5Key(mContext), UTF_8)+"&type=5&sessionkey="+sessionkey;
			}

		}
    	
    	Logger.d(TAG, "url="+urlString);
    	return urlString;
    }
    
    
    /**
     * 修改密码
     */
    public static String generaterModifyPwdUrl(Context mContext,String msgcode,String oldpwd,String newpwd)
    {
    	String mobile = SharedPreferencesMgr.getStringValue(mContext, "mobile", "");	
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	// Both passwords go through MD5.convert32 before sending, and apad signs the stored
    	// mobile.
    	String urlString = "http://"+getHostPort(mContext)+"/tsphttp/modifypassword?mobile="+
    			mobile+"&msgcode="+msgcode+"&oldpwd="+MD5.convert32(oldpwd)+
    			"&newpwd="+MD5.convert32(newpwd)+"&apad="+MD5.hash(mobile, getMD5Key(mContext), UTF_8)+
    			"&sessionkey="+sessionkey;
    	
    	// The pattern is unanchored, so oldpwd= and newpwd= match at their pwd= tail and group 1
    	// keeps the name: ...&oldpwd=ab&newpwd=cd&... is logged as ...&oldpwd=***&newpwd=***&....
    	Logger.d(TAG, "url="+urlString.replaceAll(LOG_HIDDEN, "$1=***"));
    	return urlString;
    }

    /**
     * 修改手机号
     */
    public static String generaterModifyMobileUrl(Context mContext,String mobile,String msgcode,String secupass)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	// secupass is hashed with convert32, and apad signs the rider id, not the new mobile being
    	// sent.
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/modifymobile?frid=").append(fridID).
    	append("&mobile=").append(mobile).append("&secupass=").append(MD5.convert32(secupass)).
    	append("&msgcode=").append(msgcode).append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).
    	append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString().replaceAll(LOG_HIDDEN, "$1=***"));
    	return sb.toString();
    }
    
    /**
     * 确认是否开启住车功能和状态相关控制功能
     */
    public static String generateConfirmcontrolUrl(Context mContext,String msgcode,String secupass,String status)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String mobile = SharedPreferencesMgr.getStringValue(mContext, "mobile", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	// status is appended as given, and the mobile comes from preferences rather than from a
    	// parameter.
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/confirmcontrol?frid=").append(fridID).
    	append("&mobile=").append(mobile).append("&secupass=").append(MD5.convert32(secupass)).
    	append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).append("&status=").append(status).
    	append("&msgcode=").append(msgcode).append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString().replaceAll(LOG_HIDDEN, "$1=***"));
    	return sb.toString();
    }
    
    /**
     * 执行车辆控制
     * URL:	http://<Server_ip>/tsphttp/phcontrol?frid=<frid>&mescheck=<mescheck>&secupass=<secupass>&apad=<apad>&condig=<condig>&serialnum=<serialnum>&sessionkey=<sessionkey> 
     */
    public static String generaterPhcontrolUrl(Context mContext,String msgcode,String secuPass,String type)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "30102");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	StringBuilder sb = new StringBuilder();
    	// secuPass is appended as passed, without the convert32 step used by the other builders.
    	// The control type goes out as condig and is also passed to NumUtil.generateSerialnum for
    	// serialnum.
    	sb.append("http://").append(getHostPort(mContext)).append("/tsphttp/phcontrol?frid=").
    	append(fridID).append("&mescheck=").append(msgcode).append("&secupass=").append(secuPass).
    	append("&apad=").append(MD5.hash(fridID, getMD5Key(mContext), UTF_8)).append("&condig=").append(type).
    	append("&serialnum=").append(NumUtil.generateSerialnum(type)).append("&sessionkey=").append(sessionkey);
    	
    	Logger.d(TAG, "url="+sb.toString().replaceAll(LOG_HIDDEN, "$1=***"));
    	return sb.toString();
    }
    
    /**
     * 温度/内外循环/风量/空调控制
     */
    public static String generaterTempSetUrl(Context mContext,String temp,String type)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "30102");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	String urlString = "";
    	// Integer.parseInt throws NumberFormatException for a non-numeric type, and a number that
    	// matches no case returns "". Example: type "9" with temp "22" builds
    	// .../tsphttp/tempcontrol?frid=...&apad=...&sessionkey=...&tempe=22.
    	switch (Integer.parseInt(type)) {
    	case SystemSettingUtils.REMOTE_TEMP_SET:
    		
    		urlString = "http://"+getHostPort(mContext)+"/tsphttp/tempcontrol?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey+"&tempe="+temp;
        	break;
        case SystemSettingUtils.REMOTE_CYCLEMODE_SET:
        	urlString = "http://"+getHostPort(mContext)+"/tsphttp/setaircirmodel?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey+"&cirmodel="+temp;
        	break;
        case SystemSettingUtils.REMOTE_BLOWMODE_SET:
        	urlString = "http://"+getHostPort(mContext)+"/tsphttp/setairblowmodel?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey+"&blowmodel="+temp;
        	break;
        // Case labels must be compile-time constants that differ from one another, so this value
        // cannot equal 9, 10 or 11 without the switch failing to compile.
        case FragmentAir.REMOTE_AC:
        	// 空调模式设置
        	urlString = "http://"+getHostPort(mContext)+"/tsphttp/setacmodel?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey+"&acmodel="+temp;
        	break;
    	}
    	
    	Logger.d(TAG, "url="+urlString);
    	return urlString;
    }
    
   
    /**
     * 安全密码设置
     * http://<Server_ip>/tsphttp/secupassset?frid=<frid>&secupass=<secupass>&apad=<apad>&mescheck=<mescheck>&sessionkey=<sessionkey>
     */
    public static String generaterSecurityCodeSetUrl(Context mContext,String msgCode,String safeCode,String type)
    {
    	String fridID = SharedPreferencesMgr.getStringValue(mContext, "rider_id", "");
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	String urlString = null;
    	// resetcode selects secupassreset; any other non-null type selects secupassset with the
    	// same parameters.
    	if (type.equals("resetcode")) {
    		urlString = "http://"+getHostPort(mContext)+"/tsphttp/secupassreset?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&mescheck="+msgCode+"&secupass="+MD5.convert32(safeCode)+"&sessionkey="+sessionkey;
		}else {
			urlString = "http://"+getHostPort(mContext)+"/tsphttp/secupassset?frid="+fridID+"&apad="+MD5.hash(fridID, getMD5Key(mContext), UTF_8)+"&mescheck="+msgCode+"&secupass="+MD5.convert32(safeCode)+"&sessionkey="+sessionkey;
		}
    	
    	Logger.d(TAG, "url="+urlString.replaceAll(LOG_HIDDEN, "$1=***"));
    	return urlString;
    }
    
    
    /**
     * 找回密码
     * http://<Server_ip>/tsphttp/resetpassword?mobile=<mobile>&msgcode=<msgcode>&secupass=<secupass>&pwd=<pwd>&apad=<apad>&sessionkey=<sessionkey>
     */
    public static String generateResetPwdUrl(Context mContext,String mobile,String mescheck,String safeCode,String newPwd)
    {
    	String sessionkey = SharedPreferencesMgr.getStringValue(mContext, "sessionkey", "");
    	String urlString = null;
    	Logger.d(TAG, "mobile="+mobile+",msgcode="+mescheck);
    	// apad signs the given mobile, and both the security code and the new password are hashed
    	// with convert32.
    	urlString = "http://"+getHostPort(mContext)+"/tsphttp/resetpassword?mobile="+mobile+"&msgcode="+mescheck+"&secupass="+MD5.convert32(safeCode)+"&pwd="+MD5.convert32(newPwd)+"&apad="+MD5.hash(mobile, getMD5Key(mContext), UTF_8)+"&sessionkey="+sessionkey;
    	Logger.d(TAG, "url="+urlString.replaceAll(LOG_HIDDEN, "$1=***"));
    	return urlString;
    }
    
    /**
     * 获取每个区域的信息的请求地址
     */
    public static String generaterRegionUrl(Context mContext)
    {
    	// Signed like generaterGetCarThiefUrl, with the device serial used both as sn and as the
    	// signed value.
    	String sn = Settings.System.getString(mContext.getContentResolver(), SystemSettingUtils.DEVICE_SN);
    	String url = "http://"+getHostPort(mContext)+"/tsphttp/getprovince?sn="+sn+"&apad="+MD5.hash(sn, getMD5Key(mContext), UTF_8);
    	return url;
    }
    
    // 服务器地址:端口,系统未设置时使用默认地址
    public static String getHostPort(Context mContext)
    {
    	String httpIp = Settings.System.getString(mContext.getContentResolver(), SystemSettingUtils.HTTP_HOST);
    	String httpPort = Settings.System.getString(mContext.getContentResolver(), SystemSettingUtils.HTTP_PORT);
    	Logger.i("HttpUtils", "system IP:"+httpIp+":"+httpPort);
    	String path = null;
    	// If either part is null, empty or the literal text "null", the built-in default host and
    	// port are used, so both settings must be present for the system values to apply.
    	if (httpPort == null || httpIp == null || "".equals(httpPort) || "".equals(httpIp) || "null".equals(httpPort) || "null".equals(httpIp))
    	{
    		path = "tsp-server.example:80";
        	Logger.d("HttpUtils","default ip ="+path);
		} else
		{
	    	path = 	new StringBuilder(httpIp).append(":").append(httpPort).toString();
		}
    	
    	return path;
    }
    
    // 签名用的key,系统未设置时使用默认值
    public static String getMD5Key(Context mContext)
    {
        // Read by its full setting name; unlike getHostPort, a stored "null" text is taken as the
        // key.
        String key = Settings.System.getString(mContext.getContentResolver(), "com.ralsadex.settings.tsp_http_MD5key");
        // A null or empty setting falls back to a fixed default key, so signing never receives
        // null from this method.
        if (key == null || "".equals(key)) {
        	key = "YOUR_MD5_KEY";
		}
        return key;
    }
}
