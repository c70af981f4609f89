/*
 * Common base for the app's screens. It serves as the click listener for any view that registers
 * it and forwards each click to the subclass's handleOnClick, and each subclass must supply
 * initView. It also provides helpers to start activities with optional extras, show short toasts,
 * and show or hide a loading bar that a subclass assigns. A broadcast receiver for two report
 * actions can be registered and unregistered. Each report it receives is mapped to a numeric id
 * and passed to the listener set through setOnReportReceiveListener.
 */
package com.zaldevex.navigator.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldevex.navigator.phone.obd.OnReportReceiveListener;
import com.zaldevex.navigator.phone.utils.LogUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
  private static final String TAG="BaseActivity";
  
  protected MyReportReceiver receiver;
  protected IntentFilter intentFilter;
  
  protected OnReportReceiveListener onReportReceiveListener;
  protected ProgressBar loadingBar;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
  }
  
  protected void getIntentData() {
    
  }
  
  protected void initData() {
    
  }
  
  @Override
  public void onClick(View v) {
    handleOnClick(v);
  }
  
  public abstract void handleOnClick(View view);
  
  public abstract void initView();
  
  public void startActivity(Context context, Class<?> cls) {
    startActivity(context, cls, null);
  }
  
  /**
   * A null bundle starts the target class with no extras.
   */
  public void startActivity(Context context, Class<?> cls, Bundle bundle) {
    Intent intent = new Intent(context, cls);
    if (null != bundle) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }
  
  /**
   * The receiver and its filter are built only on the first call and reused on later calls.
   * unregisterReportReceiver then passes that same receiver instance.
   */
  protected void registerReportReceiver() {
    if (receiver == null) {
      receiver = new MyReportReceiver();
      intentFilter = new IntentFilter();

      // 注册 “故障诊断“ 广播
      intentFilter.addAction(MyReportReceiver.MY_FAULT_REPORT_ACTION);
      // 注册 "驾驶行为提交" 广播
      intentFilter.addAction(MyReportReceiver.MY_DRIVE_REPORT_ACTION);
    }
    registerReceiver(receiver, intentFilter);
  }
  
  protected void unregisterReportReceiver() {
    unregisterReceiver(receiver);
  }
  
  /**
   * A null argument is ignored, so any listener set earlier stays in place; passing null cannot
   * clear it.
   */
  protected void setOnReportReceiveListener(OnReportReceiveListener l) {
    if (l != null) {
      onReportReceiveListener = l;
    }
  }
  
  /**
   * 内部广播接收器
   * 
   */
  public class MyReportReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReportReceiver";
    // 故障诊断
    public static final String MY_FAULT_REPORT_ACTION = "com.ralsadex.obd.fault_report";
    
    // 驾驶行为评分
    public static final String MY_DRIVE_REPORT_ACTION = "com.ralsadex.obd.drive_report";
        
    /**
     * As an inner class, the receiver reads the activity's current listener each time a broadcast
     * arrives, not the listener present when it was created.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String actionStr = intent.getAction();
      
      // A fault report gives id 1 and a drive report gives id 2. Any other action keeps 0, and the
      // listener is still called with that 0.
      int reportId = 0;
      
      if (MY_FAULT_REPORT_ACTION.equals(actionStr)) {
        LogUtil.debug(TAG, "Received fault report...");
        reportId = 1;
      } else if (MY_DRIVE_REPORT_ACTION.equals(actionStr)) {
        LogUtil.debug(TAG, "Received drive report...");
        reportId = 2;
      }
      
      
      if (onReportReceiveListener != null) {
        onReportReceiveListener.onReportReceive(reportId);
      }
  
      
    }
   
  }
  
  public void showToastMsg(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }
  
  public void showToastMsg(int resid) {
    Toast.makeText(this, getString(resid), Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Does nothing when loadingBar is null, so it only takes effect in subclasses that assign the
   * bar.
   */
  public void showLoadingBar(boolean isShow) {
    if (isShow) {
      if (loadingBar != null) {
        loadingBar.setVisibility(View.VISIBLE);
      }
      
    } else {
      if (loadingBar != null) {
        loadingBar.setVisibility(View.GONE);
      }
    }
  }
  
}
