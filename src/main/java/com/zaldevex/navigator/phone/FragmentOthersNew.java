/*
 * Shows a menu whose first two entries launch companion apps by intent action, after making sure
 * each companion is installed and up to date; the third entry opens the settings screen. For a
 * companion entry, the fragment checks whether the package is installed and reads its version
 * code. It then copies the bundled APK from assets into the app's files directory and reads that
 * archive's version code. An older installed copy leads to an upgrade dialog, a missing one to an
 * install dialog, and otherwise the action is started. mContext is set in onCreateView, and every
 * helper reaches the package manager and files directory through it. A package-added receiver
 * records new package names and deletes cached APKs, and an update-check callback starts a
 * download when a newer version is reported.
 */
package com.zaldevex.navigator.phone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.navigator.androidlib.tools.IOUtils;
import com.zaldevex.navigator.phone.update.AppVersion;
import com.zaldevex.navigator.phone.update.UpdateMgr;
import com.zaldevex.navigator.phone.update.UpdateTask;
import com.zaldevex.navigator.phone.utils.ActionConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FragmentOthersNew extends Fragment implements View.OnClickListener, UpdateTask.OnCheckVerListener{

    private View view;
    private static final String TAG = "OtherControl";
	/**
	 * Lower-cased package names, rebuilt from the installed list by initpackagNameList and
	 * appended by MyReceiver on each install.
	 */
	private ArrayList<String> packagNameList;
	/**
	 * Null until registerapkInstalledReceiver creates it; the null check there relies on this to
	 * avoid registering twice.
	 */
	private MyReceiver apkreceiver;
	/**
	 * Host activity captured in onCreateView, so the helpers below must only run after the view
	 * has been created.
	 */
	private	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragmentothers_new, container, false);
		view.findViewById(R.id.navi_layout).setOnClickListener(this);
		view.findViewById(R.id.msg_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_layout).setOnClickListener(this);
		mContext = getActivity();
		return view;
	}
	  @Override
	    public void onClick(View v)
	    {
	        // Dispatches by view id; clicks from any other view do nothing.
	        switch (v.getId())
	        {
		        case R.id.navi_layout:					
					MapAction(ActionConstants.MAP_ACTION);
					break;
		        	
		        case R.id.msg_layout:
		        	MsgboxAction(ActionConstants.MSGBOX_ACTION);
		        	
		        	break;
		        	
		        case R.id.settings_layout:
		        	Intent  settingIntent = new Intent(mContext, SettingActivity.class);
		        	startActivity(settingIntent);
		        	break;	
	        }
	 }
	  
	private void MapAction(String action) {
		
		boolean installed = detectApk("com.ralsadex.phonenavi");
		Log.e("点击地图定位的时候：", "得到的installed："+installed);
		// -1 means not installed or not found; getCurrentversion also returns -1 when the package
		// is absent from the installed list.
		int appInstalledversion = -1;
		if(installed)
		{
			appInstalledversion = getCurrentversion("com.ralsadex.phonenavi");
		}
		//	应用写入路径
		File fileDir = mContext.getFilesDir();
		String cachePath = fileDir.getAbsolutePath() + "/phonenavi.apk";
		Log.i(TAG,"未安装cachePath cachePath："+cachePath);
		
		// The asset is copied when no file exists at cachePath or the file predates this app's
		// last install or update. A cached APK from the same install is reused.
		retrieveApkFromAssets(mContext,"phonenavi.apk", cachePath);
		// Version code read from the cached archive, or -1 if it cannot be parsed; a -1 here never
		// exceeds a real installed code, so no upgrade is offered.
		int assetsAppversion =  getApkFileInfo (mContext,cachePath );
		Log.i(TAG, "MapAction 中assetsAppversion： " +assetsAppversion);
		Log.i(TAG, "MapAction 中appInstalledversion： " + appInstalledversion);
		if(installed)// 已经安装了，但是要比较版本，看看是否需要进行更新
		{
			// Example: asset code 12 against installed 10 shows the upgrade dialog; equal codes,
			// or an installed value of -1, launch the action directly.
			if(assetsAppversion > appInstalledversion && appInstalledversion != -1)
			{
				Log.d(TAG, "需要更新apk 需要更新apk 需要更新apk 需要更新apk");
				
				// 更新 安装已经安装了的apk
				retrieveApkFromAssets(mContext,"phonenavi.apk", cachePath);
				showChoicInstall(mContext, cachePath, action);
			}
			else
			{
				Intent  intent = new Intent(action);
				startActivity(intent);
			}
		}
		else   // 未安装，应该弹窗提示 用户安装
		{	
			// Not installed: only the install dialog is shown, and the action is not started here
			// even if the user cancels.
			showInstallConfirmDialog(mContext, cachePath);
		}
	}
 
	private void MsgboxAction(String action) {
		
		// Same flow as MapAction, with a different package and msgbox.apk as the cached file name.
		boolean installed = detectApk("com.ralsadex.navigator.msgbox");
		Log.e("点击消息盒子的的时候：", "得到的installed："+installed);
		int appInstalledversion = -1;
		if(installed)
		{
			appInstalledversion = getCurrentversion("com.ralsadex.navigator.msgbox");
		}
		//	应用写入路径
		File fileDir = mContext.getFilesDir();
		String cachePath = fileDir.getAbsolutePath() + "/msgbox.apk";
		Log.i(TAG,"未安装cachePath cachePath："+cachePath);
		retrieveApkFromAssets(mContext,"msgbox.apk", cachePath);
		int assetsAppversion =  getApkFileInfo (mContext,cachePath );
		Log.i(TAG, "MsgboxAction 中assetsAppversion： " +assetsAppversion);
		Log.i(TAG, "MsgboxAction 中appInstalledversion： " + appInstalledversion);
		if(installed)// 已经安装了，但是要比较版本，看看是否需要进行更新
		{
			if(assetsAppversion > appInstalledversion && appInstalledversion != -1)
			{
				Log.d(TAG, "需要更新apk 需要更新apk 需要更新apk 需要更新apk");
				// 更新 安装已经安装了的apk
				retrieveApkFromAssets(mContext,"msgbox.apk", cachePath);
				showChoicInstall(mContext, cachePath, action);
			}
			else
			{
				Intent  intent = new Intent(action);
				startActivity(intent);
			}
		}
		else   // 未安装，应该弹窗提示 用户安装
		{	
			showInstallConfirmDialog(mContext, cachePath);
		}
	}

	private int getCurrentversion(String packagename) {
		int appversion = -1;
		// Scans every installed package instead of looking one up by name; a match yields that
		// entry's versionCode, otherwise the result stays -1.
		List<PackageInfo> paklist = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) 
		{
			PackageInfo pak = paklist.get(i);
			String pkgName = pak.applicationInfo.packageName;
			if(pkgName.equals(packagename))
			{
				appversion = pak.versionCode;
				Log.e(TAG, "已经安装的apk的版本号是："+appversion);
			}
		}
		return appversion;
	}

	/**
	 * Returns true when the file was copied or already existed, and false if any step threw,
	 * which removes the partial file. An existing file is overwritten only when it predates
	 * this app's last install or update.
	 */
	public boolean retrieveApkFromAssets(Context context, String fileName, String path) {
        boolean bRet = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // lastUpdateTime is the host app's own install or update time, so an APK cached before
            // a host update is replaced with the one bundled in the new build.
            if (!file.exists() || file.lastModified() < context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime) {
                file.createNewFile();
                is = context.getAssets().open(fileName);
                fos = new FileOutputStream(file);
                // Copies in 1 KB chunks; read returns -1 at end of stream, and i holds the bytes
                // actually read so a short final chunk is written exactly.
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) != -1) {
                    fos.write(temp, 0, i);
                }
                Scanner scanner = new Scanner(is, "UTF-8");
                fos.flush();
                fos.close();
                is.close();
                bRet = true;
                Log.e(TAG, "安装应用的时候  得到assets文件夹下面 scanner："+scanner);
            }
            else
            {
            	Log.d(TAG, "file.exists() @@@");   
            	bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closes whichever streams were opened before the failure, then deletes the file so a
            // truncated APK is not reused as a valid cache next time.
            IOUtils.closeObjects(is, fos);
            new File(path).delete();
        }

        return bRet;
    }

	/**
	 * 更新
	 * @param context
	 * @param filespath
	 * @param appAction
	 */
	private void showChoicInstall(final Context context, final String filespath, final String appAction) {
        // Confirm passes the cached APK to the system installer through a file URI with the APK
        // MIME type; cancel launches appAction against the currently installed version.
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setTitle("检测到此应用的升级包");
        tDialog.setMessage("是否升级？");
        tDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // chmod 644 makes the file in the private files directory readable by
                            // other processes such as the installer; any failure is ignored and
                            // the install intent is still sent.
                            String command = "chmod 644 " + filespath;
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec(command);
                        } catch (Exception e) {
                        }
                        // 弹出安装APK通知界面
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + filespath),"application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                });
        tDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent  intent = new Intent(appAction);
        				startActivity(intent);
                    }
               });
        tDialog.show();
        
    }
	/**
	 * 安装应用程序弹出框
	 */
	public void showInstallConfirmDialog(final Context context,final String filePath) {
        // Uses the same installer hand-off as the upgrade dialog; cancelling only dismisses the
        // dialog.
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setTitle("未安装该程序");
        tDialog.setMessage("请安装该程序");
        tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String command = "chmod 644 " + filePath;
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec(command);
                } catch (Exception e) {
                }
                // 弹出安装界面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });
        tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        tDialog.show();
    }
	
	 /**
     * 判断某应用是否已经安装
     */
    private boolean detectApk(String packageName) 
    {
        // getPackageInfo succeeding means installed; NameNotFoundException is the not-installed
        // case and is only logged.
        boolean installed = false;
        try
        {
          mContext.getPackageManager().getPackageInfo(packageName, 0);
          installed = true;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        return installed;
    }
    
    private void initpackagNameList()
	{
		// Replaces any earlier list, lower-casing names to match the entries MyReceiver appends.
		this.packagNameList = new ArrayList<String>();
		List<PackageInfo> pkgList = mContext.getPackageManager().getInstalledPackages(0);
		for(int i=0;i<pkgList.size();i++)
		{
			PackageInfo pI = pkgList.get(i);
			this.packagNameList.add(pI.packageName.toLowerCase());
		}
	}
    
    // 注册apk 安装 广播
    private void registerapkInstalledReceiver() 
	{
		
		// PACKAGE_ADDED broadcasts carry a package: data URI, so the filter must declare that
		// scheme for the receiver to match them.
		if(this.apkreceiver==null)
		{
			this.apkreceiver = new MyReceiver();
			
			IntentFilter filter=new IntentFilter("android.intent.action.PACKAGE_ADDED");
		    filter.addDataScheme("package");
			mContext.registerReceiver(this.apkreceiver, filter);
		}
	}
	
	/** 反注册apk 安装 广播 */
	private void unregisterapkInstalledReceiver() 
	{
		// Unregisters the receiver created by registerapkInstalledReceiver.
		mContext.unregisterReceiver(this.apkreceiver);
	}
	/**
	 * 广播接收器，响应安装apk的各种意图
	 */
	private class MyReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.e("广播接收器。接受到安装apk完成", "完成###");
			// Only package-added broadcasts are handled; any other action is logged and ignored.
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// Strips the 8-character "package:" prefix, so "package:com.ralsadex.phonenavi" becomes
				// "com.ralsadex.phonenavi".
				String packName = intent.getDataString().substring(8);
				Log.e(intent.getDataString()+"====", packName);
				
				// Records the new package in the same lower-case form used by initpackagNameList.
				packagNameList.add(packName.toLowerCase());	
	          	
				//	安装完成后删除缓存目录下的安装包
	          	File file = getActivity().getFilesDir();
	          	// Deletes every .apk in the files directory, not just the one for the package just
	          	// installed, so both cached archives go after any install.
	          	File apkfiles[] = file.listFiles();
	          	for(File f:apkfiles)
	          	{
	          		if(f.getName().endsWith(".apk"))
	          			f.delete();
	          	}
			}
		}
	}
	
	/**
     * @param ctx  
     * @param apkPath 绝对路径  
     */  
    public int getApkFileInfo (Context ctx, String apkPath ) {  
        System.out.println(apkPath) ;  
        // Parses the archive with getPackageArchiveInfo without installing it; a missing or
        // unparsable file leaves the result at -1.
        File apkFile = new File(apkPath ) ;  
        String vername = "" ;  
        int assetAppversion = -1 ;  
        Log.e(TAG, "apkFile apkFile:"+apkFile);
        // A missing file is only reported; parsing is still attempted, returns null, and the
        // result stays -1.
        if (! apkFile.exists ()) {  
            System.out.println("file path is not correct");  
        }  
        try {  
           PackageInfo packageInfo = ctx.getPackageManager ().getPackageArchiveInfo (apkPath , PackageManager.GET_ACTIVITIES );  
           if (packageInfo != null ) {  
                vername = packageInfo.versionName ;  
                assetAppversion = packageInfo. versionCode ;  
                Log.e(TAG, "assetes vername vername:"+vername);
                Log.e(TAG, "assetes vercode vercode:"+assetAppversion);
           }  
       } catch (Exception e) {  
            e.printStackTrace();  
       }  
        return assetAppversion;
   }

	@Override
	public void onCheck(AppVersion newVersion, boolean hasNewVersion) {
		// Only a reported newer version starts a download, through an UpdateMgr built for that
		// version; otherwise the callback does nothing.
		if(hasNewVersion){
			UpdateMgr mgr = new UpdateMgr(mContext,newVersion);	
			mgr.downloadUpdate();
		}
	}
}
