/*
 * Shows the about screen. The back button in the title bar closes it, and the version line is
 * built by putting the installed package's version name into a format string resource. A long
 * press on the version text starts an activity through an implicit intent with a custom action.
 * initView looks up views in the about layout, so it must run after setContentView.
 */
package com.zaldevex.navigator.phone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity {
  
  private ImageView returnImg;
  private TextView titleTxt;
  private TextView versionTxt;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    initView();
  }
  
  @Override
  public void initView() {
    returnImg = (ImageView) findViewById(R.id.btn_left);
    returnImg.setOnClickListener(this);
    
    titleTxt = (TextView) findViewById(R.id.txt_title);
    titleTxt.setText(R.string.about);
    
    versionTxt = (TextView) findViewById(R.id.txt_app_version);
    // If the format resource were "Version %s" and the version name "1.2", the text shown would be
    // "Version 1.2". A format with no placeholder simply ignores the name.
    String versionFmt = getString(R.string.app_version);
    String verName = getVersionName();
    String version = String.format(versionFmt, verName);
    versionTxt.setText(version);
    
    versionTxt.setOnLongClickListener(new View.OnLongClickListener() {
      
      @Override
      public boolean onLongClick(View v) {
        // Returning true marks the long press as handled, so it is not passed on as a click.
        startActivity(new Intent("android.intent.action.TCL_CONNECTION"));
        return true;
      }
    });
  }
  
  @Override
  public void handleOnClick(View view) {
    switch (view.getId()) {
      case R.id.btn_left:
        finish();
        break;
      default:
        break;
    }
  }
  
  /**
   * Reads versionName from this app's own PackageInfo, looked up by its package name with no extra
   * flags. On any exception it prints the stack trace and falls back to "0.0.1", so a failed
   * lookup still gives the format a value.
   */
  public String getVersionName() {
    String versionName;
    
    try {
      PackageManager manager = getPackageManager();
      PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
      versionName = info.versionName;
    } catch (Exception e) {
      e.printStackTrace();
      versionName = "0.0.1";
    }
    return versionName;
  }
}
