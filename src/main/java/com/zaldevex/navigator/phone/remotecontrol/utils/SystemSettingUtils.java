/*
 * Holds the setting names, broadcast actions and request codes that the remote-control code
 * shares, and wraps reads and writes of Settings.System. The getSetting and setSetting overloads
 * differ only in where the Context comes from: one of each uses App.getContext(), and the other
 * takes a context from the caller. Reads return whatever Settings.System holds, which is null for
 * a name that was never written.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.ralsadex.navigator.connectionService.App;

/**
 * 此类用于获取系统设置参数.<br>
 */
public class SystemSettingUtils {
    
    /**
     * AUTHORITY is a compile-time constant, so this initializer sees its full value even though
     * AUTHORITY is declared further down; the result is the provider's /settings content URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + SystemSettingUtils.AUTHORITY + "/settings");

    /**
     * Name of the device-serial setting; HttpGetUtil reads it for sn-based queries and signs its
     * value.
     */
    public static final String DEVICE_SN = "com.ralsadex.settings.device_sn";
    
    /**
     * tsp服务器地址
     */
    public static final String HTTP_HOST = "com.ralsadex.settings.tsp_http_host";
    
    /**
     * tsp服务器端口
     */
    public static final String HTTP_PORT = "com.ralsadex.settings.tsp_http_port";
    
    /**
     * tsp服务器key
     */
    public static final String MD5_KEY = "com.ralsadex.settings.com.tcl.settings.tsp_http_MD5key";

    /**
     * DVD版本<br>
     */
    public static final String SETTING_DVD_VERSION = "com.ralsadex.settings.dvd_version";

    /**
     * 系统版本<br>
     */
    public static final String SETTING_SYSTEM_VERSION = "com.ralsadex.settings.system_version";

    /**
     * MCU版本<br>
     */
    public static final String SETTING_MCU_VERSION = "com.ralsadex.settings.mcu_version";

    
    public static final String SETTING_NAME = "name";

    public static final String SETTING_VALUE = "value";

    /**
     * 绑定的手机号码<br>
     */
    public static final String SETTING_BIND_TEL = "com.ralsadex.settings.bind_tel";

    /**
     * 呼叫中心电话<br>
     */
    public static final String SETTING_CALL_CENTER_TEL = "com.ralsadex.settings.call_center_tel";
    
    /**
     * SOS电话<br>
     */
    public static final String SETTING_SOS_CENTER_TEL = "com.ralsadex.settings.sos_center_tel";
    
    /**
     * 备用电话<br>
     */
    public static final String SETTING_BACK_TEL = "com.ralsadex.settings.back_mobile";

    public static final String SETTING_INFO_UNMOUNT = "com.ralsadex.settings.info_unmounting";

    public static final String SETTING_BOOT_APP1 = "com.ralsadex.settings.boot_on_start1";

    public static final String SETTING_BOOT_APP2 = "com.ralsadex.settings.boot_on_start2";

    /**
     * 定制的setting provider
     */
    public static final String AUTHORITY = "com.ralsadex.navigator.SettingProvider";
    
    public static final String TCL_SETTINGS_PREFIX = "com.ralsadex.settings.";
    
    // 用于远程控制
    /**
     * 绑定的ID<br>
     */
    public static final String SETTING_RIDER_ID = "com.ralsadex.settings.rider_id";

    /**
     * 短信指令号码<br>
     */
    public static final String SETTING_SMS_CMD_TEL = "com.ralsadex.settings.tsp_sms_command_tel";

    /**
     * 远程控制状态变化广播
     */
    public static final String REMOTE_CONTROL_STATE_BROADCAST = "com.intent.remotecontrol.statechanged";

    // 远程操作结果
    public static final String REMOTE_OPERATE_RESULT_STATE_BROADCAST = "com.intent.remoteoperate.result";

    public static final String CARONOFFLINE_UPDATE_BROADCAST = "com.intent.carstatus.onoffline";

    public static final String CARSTATUS_RETURN_BROADCAST = "com.intent.carstatus.rrturn";

    public static final String CARSTATUS_UPDATE_BROADCAST = "com.intent.carstatus.update";

    public static final String CARSTATUS_UPDATE_ITEM_BROADCAST = "com.intent.carstatus.updateitem";

    public static final String CONNECTION_RECONNECT_BROADCAST = "com.ralsadex.navigator.connectionService.ACTION_RECONNECT";

    public static final String MSG_PACKAGE_NAME = "com.ralsadex.navigator.msgbox";

    public static final String MSG_UNREAD_COUNT_CHANGE = "complete_delete_action";

    public static final String MSG_UNREAD_FILE_NAME = "ref.dat";

    /**
     * 远程温度设置
     */
    public static final int REMOTE_TEMP_SET = 9;

    /**
     * 远程循环方式设置
     */
    public static final int REMOTE_CYCLEMODE_SET = 10;

    /**
     * 远程风量方式设置
     */
    public static final int REMOTE_BLOWMODE_SET = 11;
    

    /**
     * Writes through the application context. Settings.System.putString returns true when the
     * value was stored, and the app must be allowed to write system settings.
     */
    public static boolean setSetting(String tag, String value) {
    	Context context = App.getContext();
        ContentResolver cr = context.getContentResolver();
        return Settings.System.putString(cr, tag, value);
    }
    

    /**
     * A null name is rejected up front with IllegalArgumentException instead of failing inside the
     * resolver; a setting that is absent returns null.
     */
    public static String getSetting(String name) {
        if (name == null) {
            throw new IllegalArgumentException("argument can't be null");
        }
        String result = null;
        Context context = App.getContext();
        ContentResolver cr = context.getContentResolver();
        result = Settings.System.getString(cr, name);
        return result;
    }
    

    /**
     * Same lookup as getSetting(String) but with a context from the caller; both arguments are
     * checked for null.
     */
    public static String getSetting(Context context, String name) {
        if (context == null || name == null) {
            throw new IllegalArgumentException("argument can't be null");
        }
        String result = null;
        ContentResolver cr = context.getContentResolver();
        result = Settings.System.getString(cr, name);
        return result;
    }

    
    /**
     * Unlike getSetting(Context, String), no arguments are checked, so a null context fails with
     * NullPointerException.
     */
    public static boolean setSetting(Context mContext, String tag, String value) {
        ContentResolver cr = mContext.getContentResolver();
        return Settings.System.putString(cr, tag, value);
    }
}
