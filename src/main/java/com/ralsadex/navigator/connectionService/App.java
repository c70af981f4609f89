/*
 * Application subclass that holds the process-wide context and the shared state the connection
 * service relies on. onCreate stores the context first, marks the server available, which cancels
 * any pending reconnect alarm, and seeds missing HTTP and TCP host and port settings. Static
 * helpers start, stop or reconnect MainService and read or write the package-named preference
 * file. They also track server availability and the connection flag. Marking the server
 * unavailable arms a repeating alarm that sends ACTION_RECONNECT to MainService every five minutes
 * until it is marked available again. Changing the connection flag starts or stops
 * ShakeResponseTask.
 */
package com.ralsadex.navigator.connectionService;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.ralsadex.navigator.androidlib.data.SharedPreferenceUtil;
import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.receiver.ShakeResponseTask;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class App extends Application {
    
    private static final String tag = "App";
    public static final String PACKAGE_NAME = "com.ralsadex.navigator.connectionService";
    /**
     * Read and written only inside isConnected and setConnected, each holding this object's
     * monitor.
     */
    private static AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Set in onCreate; every static helper below dereferences it, so none of them may run before
     * onCreate.
     */
    private static Context context;
    /**
     * Unlike the other state this is per instance; it is only stored and returned.
     */
    private int carstatusQuery;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before setServerAvailable, because changeAlarm reads the context through
        // getContext.
        context = this;        
        // Passing true runs cancelReconnect, clearing any repeating reconnect alarm still
        // registered with AlarmManager from an earlier run.
        setServerAvailable(true);   //  初始化tsp状态
        initNetParams();
    }
    
    private void initNetParams() {
        
        // Each of the four settings is written only when it reads back null. The value comes from
        // the SystemParams entry's defaultValue, or from the SettingUtil constant when that is
        // null. Values already stored are never overwritten.
        String http_host = SettingUtil.getString(SystemParams.HTTP_HOST);
        if(http_host == null){
            String def_http_host = SystemParams.HTTP_HOST.defaultValue != null ? SystemParams.HTTP_HOST.defaultValue : SettingUtil.HTTP_DEF_HOST;
            SettingUtil.putString(SystemParams.HTTP_HOST, def_http_host);
            Log.d("ReconnectReceiver", "def_http_host"+def_http_host);
        }

        String http_port = SettingUtil.getString(SystemParams.HTTP_PORT);
        if(http_port == null){
            String def_http_port = SystemParams.HTTP_PORT.defaultValue != null ? SystemParams.HTTP_PORT.defaultValue : SettingUtil.HTTP_DEF_PORT;
            SettingUtil.putString(SystemParams.HTTP_PORT, def_http_port);
            Log.d("ReconnectReceiver", "def_http_port"+def_http_port);
        }

        String tcp_host = SettingUtil.getString(SystemParams.TCP_HOST);
        if(tcp_host == null){
            String def_tcp_host = SystemParams.TCP_HOST.defaultValue != null ? SystemParams.TCP_HOST.defaultValue : SettingUtil.TCP_DEF_HOST;
            SettingUtil.putString(SystemParams.TCP_HOST, def_tcp_host);
            Log.d("ReconnectReceiver", "def_tcp_host"+def_tcp_host);
        }

        String tcp_port = SettingUtil.getString(SystemParams.TCP_PORT);
        if(tcp_port == null){
            String def_tcp_port = SystemParams.TCP_PORT.defaultValue != null ? SystemParams.TCP_PORT.defaultValue : SettingUtil.TCP_DEF_PORT;
            SettingUtil.putString(SystemParams.TCP_PORT, def_tcp_port);
            Log.d("ReconnectReceiver", "def_tcp_port"+def_tcp_port);
        }

    }
    
    public static Context getContext() {
        return context;
    }
    
    /**
     * The intent carries only an action, so it is resolved through MainService's declared intent
     * filters.
     */
    public static void reconnect() {
        Intent intent = new Intent(MainService.ACTION_RECONNECT);
        context.startService(intent);
    }
    
    public static void stopService() {
        context.stopService(new Intent(context, MainService.class));
    }
    
    public static void startService() {
        Log.d("ReconnectReceiver", "startService");
        context.startService(new Intent(context, MainService.class));
    }
    
    /**
     * commit writes synchronously before returning; the file is named after the package and is
     * private to the app.
     */
    public static void setPreference(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getPreference(String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
    
    public static void setPreference(String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static boolean getPreference(String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
    
    /**
     * 判断Tsp是否可用
     */
    private static final String SERVER_AVAILABLE = "serverAvailable";
    /**
     * 1000 × 60 × 5 = 300000 ms; used both as the first delay and as the repeat period.
     */
    private static final long RECONNECT_INTERVAL = 1000 * 60 * 5;   //5分钟后检查Tsp状态
    /**
     * Defaults to true when the flag has never been stored.
     */
    public static boolean isServerAvailable() {
        boolean result = SharedPreferenceUtil.get(context, SERVER_AVAILABLE, true);
        Logger.d(tag, "isServerAvailable : " + result);
        return result;
    }
    
    /**
     * Persists the flag first, then arms the alarm when false or cancels it when true.
     */
    public static void setServerAvailable(boolean available) {
        SharedPreferenceUtil.put(context, SERVER_AVAILABLE, available);
        if(!available) {
            scheduleReconnect();
        } else {
            cancelReconnect();
        }
    }
    
    /**
     * Tsp不可用, 设置定时器, 准备检查Tsp状态
     */
    private static void scheduleReconnect() {
        Logger.i(tag,"scheduleReconnect");
        changeAlarm(true);
    }
    
    /**
     * Tsp可用, 取消定时器
     */
    private static void cancelReconnect() {
        changeAlarm(false);
    }
    
    /**
     * 设置(取消)定时器
     */
    private static void changeAlarm(boolean isStartAgain) {
        Context context = getContext();
        Intent intent = MainService.createIntent(context, MainService.ACTION_RECONNECT);
        // The same request code 0 and the same ACTION_RECONNECT intent are used on every call, so
        // the PendingIntent matches the one an earlier call registered. FLAG_CANCEL_CURRENT
        // replaces any existing one.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before re-arming keeps at most one reconnect alarm registered.
        am.cancel(operation);
        if(isStartAgain) {
            // For example, with elapsedRealtime at 1000000 the first alarm fires at 1300000 ms and
            // then every 300000 ms after that.
            long timeToTrigger = SystemClock.elapsedRealtime() + RECONNECT_INTERVAL;
            // ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the
            // device to fire.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, timeToTrigger, RECONNECT_INTERVAL, operation);
        }
    }
    
    public static boolean isConnected() {
        synchronized (isConnected) {
            return isConnected.get();
        }
    }
    
    public static void setConnected(boolean value) {
        // The lock keeps the log, the flag update and the ShakeResponseTask start or stop together
        // relative to other setConnected calls.
        synchronized (isConnected) {
            Logger.i(tag, "setConnected:" + value);
            isConnected.set(value);
            if(value) {
                ShakeResponseTask.start();
            } else {
                ShakeResponseTask.stop();
            }
        }
    }
    
    public void setCarstatusQuery(int type){
        carstatusQuery = type;
    }
    
    public int getCarstatusQuery(){
        return carstatusQuery;
    }
}
