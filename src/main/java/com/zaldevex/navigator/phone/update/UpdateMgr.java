/*
 * Offers an app update to the user and then fetches or installs the APK. downloadUpdate shows one
 * reusable confirmation dialog with this object as its listener, and confirming runs doUpdateOper.
 * That method names the file appId_verName.apk and checks the shared download folder: an existing
 * file with status 0 counts as still downloading, and any other status installs it. When no file
 * exists and at least 15 units of space are free, it starts DownloadService and records status 0
 * under the file name; DownloadService sets it to 1 when done. downloadFile is a separate
 * DownloadManager path that returns the queue id.
 */
package com.zaldevex.navigator.phone.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.SDCardUtil;

import java.io.File;

public class UpdateMgr implements DialogInterface.OnClickListener {
	
    /**
     * Must match DownloadService's folder, since both build the same path to find the APK.
     */
    private static final String FILE_PATH_DEF = "tcl/cartel/apk";
    
	private Context context;

	private AppVersion newVersion;
	
	/**
	 * Built on the first downloadUpdate call and reused on later calls.
	 */
	private AlertDialog dialog = null;

	public UpdateMgr(Context context, AppVersion appVer) {
		this.context = context;
		this.newVersion = appVer;
	}
	
	public long downloadFile(String strurl, String dest, String filename) {
	    File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + dest);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
		long downloadId = 0;
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strurl));
		// 指定下载路径和下载文件名
		request.setDestinationInExternalPublicDir(dest, filename);
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(newVersion.getAppName());
		request.setDescription("正在下载更新...");
		request.setVisibleInDownloadsUi(false);
		// The notification stays visible while downloading and after completion.
		request.setNotificationVisibility((DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
		// MyDownloadReceiver looks up a preference keyed by this id written as a decimal string.
		downloadId = downloadManager.enqueue(request);
		return downloadId;
	}
	
	/**
	 * Returns true once the installer intent is sent; false when the file is missing, empty or not
	 * a regular file, or startActivity throws.
	 */
	public boolean installApk(String path) {
      	Intent intent = new Intent(Intent.ACTION_VIEW);
      	File file = new File(path);
      	if (file == null || file.length() <=0 || !file.exists() || !file.isFile()) {
      		return false;
      	}
		try {
			intent.setDataAndType(Uri.parse("file://"+ path), "application/vnd.android.package-archive");
	      	// Needed when the context is not an activity
	      	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      	context.startActivity(intent);
			return true;
		} catch (Exception e) {
			System.out.println("Install apk error - " + path);
			e.printStackTrace();
		}
      	return false;
	}
	
	public void downloadUpdate() {
		if (dialog == null) {
			String appName = newVersion.getAppName();
			String versionName = newVersion.getVerName();
			dialog = new AlertDialog.Builder(context)
	            .setTitle(appName)
	            .setMessage(appName +"有新版本V_"+ versionName +", 是否更新应用?")
	            .setCancelable(false)
	            .setPositiveButton("确定", this)
	            .setNegativeButton("取消", this).create();  
		}
        dialog.show();
	}
	
	private void doUpdateOper() {
		String fileName = generateApkFileName();
		if (isApkFileExists(fileName) == true) {
			// The default -1 means no status was recorded; that case is installed just like status
			// 1.
			int rs = SharedPreferencesMgr.getIntValue(context, fileName, -1);
			if (rs == 0) {
				
				System.out.println("正在下载更新文件--->>>"+ fileName);
			} else {
				String filePath = Environment.getExternalStorageDirectory().toString() +"/"+ FILE_PATH_DEF +"/"+ fileName;
				// Install apk
		        installApk(filePath);
			}
		} else {
		    long size = SDCardUtil.getAvailableSize();
		    System.out.println("SDCard available size is --->>> "+ size +"MB");
	        // Below 15 the download is refused; e.g. size 8 shows the low-space toast, while size
	        // 0 shows the no-card toast.
	        if (size < 15) {
	            String errMss = "";
	            if (size == 0) {
	                errMss = "未接SD卡, 下载失败";
	            } else {
	                errMss = "SD卡剩余空间过小, 下载失败";
	            }
	            Toast.makeText(context, errMss, Toast.LENGTH_SHORT).show();
	            
	        } else {
	            // Start download service
	            System.out.println("Start download service......");
	            Intent intent = new Intent(context, DownloadService.class);
	            intent.putExtra("url", newVersion.getDownloadUrl());
	            intent.putExtra("fileName", fileName);
	            // Status 0 is written right after the start request; DownloadService sets it to 1
	            // after writing the file and launching the installer.
	            context.startService(intent);
	            // Save to SharedPreferences
                SharedPreferencesMgr.saveIntValue(context, fileName, 0);
	        }
			
		}
	}
	
	/**
	 * generate apk file name
	 */
	private String generateApkFileName() {
	    // e.g. appId 10002 and version 1.2 give 10002_1.2.apk; getName keeps only the last segment
	    // if the version contains a slash.
	    return new File(newVersion.getAppId() +"_"+ newVersion.getVerName() + ".apk").getName();
	}
	
	/**
	 * check file aready exists
	 */
	private boolean isApkFileExists(String fileName) {
	    String filePath = Environment.getExternalStorageDirectory().toString() +"/"+ FILE_PATH_DEF +"/"+ fileName;
	    File file = new File(filePath);
	    return file.exists();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative only closes the dialog; with setCancelable(false) the two buttons are the only
		// way to dismiss it.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			doUpdateOper();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

}
