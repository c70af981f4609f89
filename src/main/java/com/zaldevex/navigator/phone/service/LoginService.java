/*
 * Exposes login details stored in shared preferences to bound clients through a binder. onBind
 * creates the LoginImpl stub on first bind and returns that same stub on later binds. Each stub
 * call reads the current preference value through the service's getters, so nothing is cached, and
 * an unset value comes back as 0 or an empty string.
 */
package com.zaldevex.navigator.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

public class LoginService extends Service {
    private LoginImpl loginImpl = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        loginImpl = null;
    }
    
    /**
     * 获取登陆状态
     */
    public int getStatus() {
        // Returns 0 when no status has been saved under login_status.
        return SharedPreferencesMgr.getIntValue(LoginService.this, "login_status", 0);
    }
    
    /**
     * 获取骑士ID
     */
    public String getId() {
        return SharedPreferencesMgr.getStringValue(LoginService.this, "rider_id", "");
    }
    
    /**
     * 获取摩托车序列号
     */
    public String getSerialNum() {
        // Reads the value stored under the fuel_grade key, or an empty string when that key is
        // absent.
        return SharedPreferencesMgr.getStringValue(LoginService.this, "fuel_grade", "");
    }
    
    /**
     * 获取登陆密码
     */
    public String getPassword() {
        return SharedPreferencesMgr.getStringValue(LoginService.this, "login_pwd", "");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Built on the first bind and reused after that; onDestroy sets it back to null.
        if (loginImpl == null)
            loginImpl = new LoginImpl();
        return loginImpl;
    }
    
    /**
     * Non-static inner class, so each remote call can reach the enclosing service's getters; its
     * methods add no logic of their own.
     */
    public class LoginImpl extends ILogin.Stub {
        
        @Override
        public int getLoginStatus() throws RemoteException {
            return getStatus();
        }
        
        @Override
        public String getRiderId() throws RemoteException {
            return getId();
        }
        
        @Override
        public String getSn() throws RemoteException {
            return getSerialNum();
        }
        
        @Override
        public String getPwd() throws RemoteException {
            return getPassword();
        }
    }
    
}
