/*
 * Downloads an APK from the URL in the start intent, saves it under a fixed folder on external
 * storage, shows progress in a notification and then launches the system installer. onStart runs
 * on the main thread and builds the notification. The IntentService worker then runs
 * onHandleIntent, which opens an HTTP GET, writes the body to disk and posts codes to the handler:
 * 2 shows the notification, 1 updates it with a percentage, and 3 cancels it. On success the file
 * name's preference is set to 1, which UpdateMgr reads to choose between installing and treating
 * the file as still downloading.
 */
package com.zaldevex.navigator.phone.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * Folder under the external storage root; UpdateMgr builds the same path to find downloaded
     * files.
     */
    private static final String FILE_PATH_DEF = "tcl/cartel/apk";
    
    private Notification notification;
    
    private NotificationManager notifyMgr;
    
    private String appName;
    
    private int appIconResId;
    
    /**
     * Set in onStart from the appid meta-data and used as the id for both notify and cancel.
     */
    private int notificationId = -1;
    
    /**
     * Holds the last URL handled by this instance; a later intent with the same URL queued on the
     * same instance is skipped.
     */
    private String curDownloadUrl;
    
    /**
     * Server's Content-Length. It keeps its previous value, 0 at first, when the server sends
     * none, and at 0 no progress is reported.
     */
    private int fileLength;
    
    private String fileName;
    
    /**
     * Built during construction on the main thread without a looper argument, so messages posted
     * from the worker thread are handled on the main thread.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	int progress = msg.arg1;
            	System.out.println("@@@@@@@@@@>>>>>> "+ progress);
            	updateProgress(progress);
            	break;
            
            case 2:
            	// Start to show notification
            	showNotification();
            	break;
            	
            case 3:
            	// cancel notification
            	cancelNotification();
            	break;
            }
        }
    };
    
    public DownloadService() {
        super("DownloadService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    	initNotification();
    }
    
    /*
     * Initial notification
     */
    private void initNotification() {
    	notificationId = getAppId();
    	appName = getAppName();
    	appIconResId = getAppIconId();
    	
    	notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	notification =  new Notification(appIconResId, appName, System.currentTimeMillis());
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
        // The bar stays indeterminate until the first progress message replaces the view.
        notification.contentView.setProgressBar(R.id.progressBar, 100, 0, true);
        notification.contentView.setTextViewText(R.id.app_name, appName);
        notification.contentView.setTextViewText(R.id.status_txt, "正在下载中...");
        notification.contentView.setTextViewText(R.id.progress_txt, "");
    }
    
    private int getAppIconId() {
        int iconId = 0;
        try {
			String pkgName = getPackageName();
			PackageManager pkgMgr = getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);
			String appTile = pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			// Returns 0 if the package lookup fails.
			iconId = pkgInfo.applicationInfo.icon;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return iconId;
    }
    
    private int getAppId() {
        int appId = 0;
        try {
        	String pkgName =  getPackageName();
        	PackageManager pkgMgr = getPackageManager();
        	ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        	Bundle bundle = appInfo.metaData;
        	// Reads the integer meta-data appid; gives 0 when the key is absent or the lookup
        	// fails.
        	appId = bundle.getInt("appid", 0);
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
        }
        return appId;
    }
    
    private String getAppName() {
        String appName = "";
        try {
			String pkgName = getPackageName();
			PackageManager pkgMgr = getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);
			appName = pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			System.out.println("<< -@- >>" + appName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return appName;
    }
    
    private void showNotification() {
        notifyMgr.notify(notificationId, notification);
    }
    
    private void cancelNotification() {
    	notifyMgr.cancel(notificationId);
    }
    
    private void updateProgress(int progress) {
    	// Builds a new RemoteViews each time rather than editing the old one, then posts again
    	// under the same id so the notification updates in place.
    	notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
        notification.contentView.setTextViewText(R.id.app_name, appName);
        notification.contentView.setTextViewText(R.id.status_txt, "正在下载中...");
        notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.progress_txt, progress +"%");
        showNotification();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// Runs on the IntentService worker thread, one intent at a time in arrival order.
    	downloadFile(intent);
    }
    
    private void downloadFile(Intent intent) {
    	String url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("fileName");
        if (!TextUtils.isEmpty(url)) {
            if (!url.equals(curDownloadUrl)) {
                curDownloadUrl = url;
                //Request
                InputStream in = getInputStream();
                if (in != null) {
                	// The notification appears only after the connection has returned HTTP 200
                	// with a stream.
                	Message msg = handler.obtainMessage(2);      
                	msg.sendToTarget(); 
                	int rsCode = writeFileToSDCard(in);
                	System.out.println("Write file to SDCard : "+ rsCode);
                	// 0 means a file of the served length was already present and 1 means a fresh
                	// download; both lead to install. -1 removes the partial file.
                	if (rsCode == 0 || rsCode == 1) {
                		// Install apk
                		toInstallApk();
                		// Update SharedPreferences value to "1"
                		SharedPreferencesMgr.saveIntValue(this, fileName, 1);
                	} else {
                		// Remove what a broken download left, so the next request downloads again
                		new File(getFilePath()).delete();
                	}
                    // Close stream
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cancels the notification on every path that got a stream, after the
                    // installer was started or the file removed.
                    msg = handler.obtainMessage(3);      
                    msg.sendToTarget(); 
                } else {
                	System.out.println("Can't connect to : "+ url);
                }
            } else {
                System.out.println("File is downloading..."+ url);
            }
        } else {
        	System.out.println("URL is empty...");
        }
    }
    
	private InputStream getInputStream() {
    	try {
    		// 创建服务器地址
			URL murl = new URL(curDownloadUrl);
			HttpURLConnection con = (HttpURLConnection) murl .openConnection();
	        // 6 second connect and read timeouts; a timeout surfaces as an IOException, and the
	        // method then returns null.
	        con.setConnectTimeout(6000);
	        con.setReadTimeout(6000);
	        con.setDoInput(true);
	        con.setUseCaches(false);
	        con.setRequestProperty("Charset", "UTF-8");
	        // Set HTTP METHOD
	        con.setRequestMethod("GET");
	        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        con.connect();
	        int contentLen = con.getContentLength();
	        System.out.println("Content length is ---> "+ contentLen);
	        // -1 means the server gave no length, so fileLength keeps its earlier value.
	        if (contentLen != -1) {
	        	fileLength = contentLen;
	        }
	        // Any status other than 200 falls through to disconnect and returns null.
	        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	return con.getInputStream();
	        }
	        con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
	
    /**
     * Download file and write to sdcard
     */
    public int writeFileToSDCard(InputStream in) {
    	// If file is exists and as long as the served one, return 0
    	if (isFileExists() == true && new File(getFilePath()).length() == fileLength) {
    		// The stream is left unread here; downloadFile closes it after the install step.
    		return 0;
    	}
        if (null != in) {
            OutputStream out = null;
            try {
                File file = createFile();
                if (file == null) {
                	return -1;
                }
                out = new FileOutputStream(file);
                // Copies in 1 KB chunks, and curLength counts the bytes written so far.
                byte[] bytes = new byte[1024];
                int length = 0;
                int curLength = 0;
                int tempProgress = 0;
                while ((length = in.read(bytes)) != -1) {
                    out.write(bytes, 0, length);
                    curLength+= length;
                    if (fileLength > 0) {
                        // Computed in long so curLength*100 cannot overflow int on files over
                        // about 21 million bytes; e.g. 512000 of 2048000 bytes gives 25.
                        int progress = (int) (curLength *100L/fileLength);
                        // Posts only when the whole percentage changes, and it starts from 0, so
                        // at most 100 messages are sent per download.
                        if (tempProgress != progress) {
                            tempProgress = progress;
                            // Show progress
                        	Message msg = handler.obtainMessage(1);
                        	msg.arg1 = progress;
                            msg.sendToTarget();
                        }
                    }
                }
                //Flush buffer
                out.flush();
                // Reaching end of stream without an exception counts as success.
                return 1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Create download file directory
     */
    private boolean createSaveFileDirs() {
    	String filePath = Environment.getExternalStorageDirectory().toString() +"/"+ FILE_PATH_DEF;
    	File folder = new File(filePath);
    	if (!folder.exists() || !folder.isDirectory()) {
    		// mkdirs returns false when the folder cannot be made; createFile then returns null
    		// and the download reports -1.
    		return folder.mkdirs();
    	} else {
    		return folder.exists() && folder.isDirectory();
    	}
    }
    
    /**
     * Create file when start to download
     */
    private File createFile() {
    	File file;
    	if (!createSaveFileDirs()) {
    		return null;
    	}
    	file = new File(getFilePath());
    	try {
    		// createNewFile returns false when the file already exists; the isFile check lets that
    		// file be reused, and FileOutputStream truncates it.
    		boolean isSuccess = file.createNewFile() || file.isFile();
    		if (isSuccess) {
    			return file;
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * check file aready exists
     */
    private boolean isFileExists() {
    	String filePath = getFilePath();
    	File file = new File(filePath);
    	return file.exists();
    }
    
    private String getFilePath() {
    	// Only the last segment of fileName is kept, so any directory parts in the extra are
    	// dropped; e.g. "a/b.apk" becomes .../tcl/cartel/apk/b.apk.
    	return Environment.getExternalStorageDirectory().toString() +"/"+ FILE_PATH_DEF +"/"+ new File(fileName).getName();
    }
    
    private void toInstallApk() {
    	String filePath = getFilePath();
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	File file = new File(filePath);
    	// Returns without starting the installer when the file is missing, empty or not a regular
    	// file.
    	if (file == null || file.length() <=0 || !file.exists() || !file.isFile()) {
    		return;
    	}
		try {
			intent.setDataAndType(Uri.parse("file://"+ filePath), "application/vnd.android.package-archive");
	      	// Needed to start an activity from a service
	      	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      	startActivity(intent);
		} catch (Exception e) {
			System.out.println("Install apk error - " + filePath);
			e.printStackTrace();
		}
    }
}
