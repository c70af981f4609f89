/*
 * Shows a three-cell grid whose first two cells each open a companion app, and whose third opens
 * the settings screen. A companion app is opened through a check: is its package installed, and is
 * the bundled APK copied from assets into the private files directory newer than the installed
 * one? The result is a direct launch by intent action, an upgrade prompt or an install prompt.
 * onCreateView stores the context every helper uses, builds the grid, records the installed
 * package names, registers a package-added receiver and starts an update check that reports back
 * through onCheck. Copied .apk files are removed when any package is added and when the fragment
 * is destroyed.
 */
package com.zaldevex.navigator.phone;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaldevex.navigator.phone.update.AppVersion;
import com.zaldevex.navigator.phone.update.UpdateMgr;
import com.zaldevex.navigator.phone.update.UpdateTask;
import com.zaldevex.navigator.phone.utils.ActionConstants;
import com.ralsadex.navigator.androidlib.tools.IOUtils;
import com.ralsadex.navigator.androidlib.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FragmentOthers extends Fragment implements UpdateTask.OnCheckVerListener{

	private static final String TAG="RemoteControl";
	/**
	 * Parallel arrays: grid cell i shows imgResIds[i] with txtResIds[i], and handleOnItemClick
	 * maps the same index 0 to 2 to its action.
	 */
	private int[] imgResIds={R.drawable.map,R.drawable.msg,R.drawable.settings};
	private int [] txtResIds={R.string.map,R.string.msg,R.string.settings};
	private GridView gridView;
	private AppAdapter appAdapter;
	private Context mContext;
	private View view;
	private MyReceiver apkreceiver;
	/**
	 * Lower-cased package names, filled once from the installed list in onCreateView and extended
	 * by the receiver each time a package is added.
	 */
	private ArrayList<String> packagNameList;
	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public FragmentOthers(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view	=inflater.inflate(R.layout.fragmentothers, container,false);
		// Every later helper reads mContext, so it must be set before initView and the receiver
		// and update calls that follow.
		mContext=getActivity();
		initView();
		initpackagNameList();
		registerapkInstalledReceiver();
		// Runs asynchronously inside UpdateTask; the outcome arrives later through onCheck on this
		// fragment.
		checkUpdate();// 检查更新
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
	}	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.e(TAG, "setUserVisibleHint()" + "isVisibleToUser=" + isVisibleToUser);
		// This hint can arrive before onCreateView, when view is still null and findViewById would
		// fail, so the grid is rebuilt only once a view exists.
		if (isVisibleToUser) {
			if(view!=null){
				initView();
			}else{
				Logger.e(TAG, "view=null,no need to refresh!");
			}			
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.d(TAG,"onAttach()");
	}
	@Override
	public void onDetach(){
		super.onDetach();
		Logger.d(TAG,"onDetach()");
	}
	@Override
	public void onPause(){
		super.onPause();
		Logger.d(TAG,"onPause()");	
	}
	@Override
	public void onResume(){
		super.onResume();
		Logger.d(TAG,"onResume()");
	}
	@Override
	public void onStart(){
		super.onStart();
		Logger.d(TAG,"onStart()");
	}
	@Override
	public void onStop(){
		super.onStop();
		Logger.d(TAG,"onStop()");
	}
	/**
	 * Creates a fresh adapter on every call, so each time the page becomes visible the grid is
	 * rebuilt from the two resource arrays.
	 */
	private void initView(){
		gridView=(GridView)view.findViewById(R.id.gridview_fragment);
		appAdapter=new AppAdapter(mContext, imgResIds, txtResIds);

		gridView.setAdapter(appAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG,"onDestroy()");
		// The receiver is registered on mContext in onCreateView, so it is released here on the
		// same context.
		unregisterapkInstalledReceiver();
		// Deletes every .apk in the files directory, the copies made by retrieveApkFromAssets, so
		// the next tap copies the current asset again instead of reusing an old file.
		File file = mContext.getFilesDir();
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.getName().endsWith(".apk")) {
				f.delete();

			}
		}
	}
	private AdapterView.OnItemClickListener	 onItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
		 	handleOnItemClick(position);		
		}};
		

		
		 /**
		  * Position 0 runs the map flow, 1 the message box flow, and 2 opens SettingActivity
		  * directly with no install check; other positions do nothing.
		  */
		 public void handleOnItemClick(int position) {
			switch (position) {
			case 0:
					MapAction(ActionConstants.MAP_ACTION);
				break;
			case 1:
				MsgboxAction(ActionConstants.MSGBOX_ACTION);
			
				break;
			case 2:
				Intent settingIntent = new Intent(mContext, SettingActivity.class);
				startActivity(settingIntent);
				break;
			 
			default:
				break;
			}
		 }
		
		 
			/**
			 * This fragment is the listener, so onCheck receives the version found and whether it
			 * is newer.
			 */
			private void checkUpdate() {
			        // 更新（初始更新检测）
			        UpdateTask task = new UpdateTask(mContext);
			        task.setOnCheckVerListener(this);
			        task.doUpdateTask();
			}

		 
		 
		 
		/**
		 * Handles package-added broadcasts; the data string has the form package:<name>.
		 */
		private class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {

				Log.e("广播接收器。接受到安装apk完成", "完成###");
				// 接收安装广播
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					
					// Cuts off the eight characters of "package:", e.g. "package:com.example.app"
					// becomes "com.example.app".
					String packName=intent.getDataString().substring(8);
					Log.e(intent.getDataString()+"====", packName);
					packagNameList.add(packName.toLowerCase());
					
					// Once a package is installed, the cached APKs are deleted so a later tap
					// copies them fresh from assets.
					File file = getActivity().getFilesDir();
					File[] files = file.listFiles();
					for (File f : files) {
						if (f.getName().endsWith(".apk")) {
							f.delete();

						}
					}
				}
			}
		}
		 
		 /**
		  * The null check keeps a second onCreateView from registering a second receiver.
		  */
		 private void registerapkInstalledReceiver()
			{
				if (null == apkreceiver)
				{
					apkreceiver = new MyReceiver();
					IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
					// Package broadcasts carry a package: data URI, and a filter without a
					// matching data scheme would not receive them.
					filter.addDataScheme("package");
					mContext.registerReceiver(apkreceiver, filter);
				}
			}
			
			private void unregisterapkInstalledReceiver()
			{
				mContext.unregisterReceiver(apkreceiver);
			}
			/**
			 * Flow: installed version (-1 if absent) is compared with the versionCode read from
			 * the copied asset APK. A newer asset on an installed app prompts an upgrade; an
			 * installed app otherwise launches by action; a missing app prompts installation of
			 * the copied file.
			 */
			private void MapAction(String action) {
				boolean installed = detectApk("com.ralsadex.phonenavi");
				Log.e("点击地图定位的时候：", "得到的installed：" + installed);
				int appInstalledversion=-1;
				if (installed) {
					appInstalledversion = getCurrentversion("com.ralsadex.phonenavi");
				}
				File fileDir = mContext.getFilesDir();
				String cachePath = fileDir.getAbsolutePath()
						+ "/phonenavi.apk";
				Log.i(TAG, "未安装cachePath cachePath：" + cachePath);
				// 从assets目录将apk拷贝到指定目录
				retrieveApkFromAssets(mContext, "phonenavi.apk", cachePath);
					int assetsAppversion = getApkFileInfo(
							mContext, cachePath);
 
						Log.i(TAG, "MapAction 中assetsAppversion： "
								+ assetsAppversion);
 
						Log.i(TAG, "MapAction 中appInstalledversion： "
								+ appInstalledversion);
		 

				if (installed) {
					// E.g. asset 12 and installed 10 shows the upgrade dialog; asset 10 and
					// installed 10 launches. Installed but not found by getCurrentversion (-1)
					// also launches.
					if (assetsAppversion > appInstalledversion
							&& appInstalledversion != -1) {
						Log.d(TAG,
								"需要更新apk 需要更新apk 需要更新apk 需要更新apk");
						// The file normally exists from the copy above, so this call usually
						// returns true without copying.
						retrieveApkFromAssets(mContext, "phonenavi.apk",
								cachePath);// 从assets目录将apk拷贝到指定目录
						showChoicInstall(mContext, cachePath,action);

					} else {

						// Implicit intent built from the action string only, so the companion app
						// must declare an activity handling this action.
						Intent intent = new Intent(action);
						startActivity(intent);
					}

				} else {// 未安装
					showInstallConfirmDialog(mContext, cachePath);
				}
			}
			
			
			/**
			 * Same flow as MapAction, using the message box package and the msgbox.apk asset.
			 */
			private void MsgboxAction(String action) {
				boolean installed = detectApk("com.ralsadex.navigator.msgbox");
				Log.e("点击消息盒子的的时候：", "得到的installed：" + installed);
				int appInstalledversion=-1;
				if (installed) {
					appInstalledversion = getCurrentversion("com.ralsadex.navigator.msgbox");
				}
				File fileDir = mContext.getFilesDir();
				String cachePath = fileDir.getAbsolutePath()
						+ "/msgbox.apk";
				Log.i(TAG, "未安装cachePath cachePath：" + cachePath);
				// 从assets目录将apk拷贝到指定目录
				retrieveApkFromAssets(mContext, "msgbox.apk", cachePath);
					int assetsAppversion = getApkFileInfo(
							mContext, cachePath);
 
						Log.i(TAG, "MsgboxAction 中assetsAppversion： "
								+ assetsAppversion);
 
						Log.i(TAG, "MsgboxAction 中appInstalledversion： "
								+ appInstalledversion);
		 

				if (installed) {
					if (assetsAppversion > appInstalledversion
							&& appInstalledversion != -1) {
						Log.d(TAG,
								"需要更新apk 需要更新apk 需要更新apk 需要更新apk");
						retrieveApkFromAssets(mContext, "msgbox.apk",
								cachePath);// 从assets目录将apk拷贝到指定目录
						showChoicInstall(mContext, cachePath,action);

					} else {

						Intent intent = new Intent(action);
						startActivity(intent);
					}

				} else {// 未安装
					showInstallConfirmDialog(mContext, cachePath);
				}
			}
			
			/**
			 * Same flow as MapAction, using the carfile.apk asset and the package name given here.
			 */
			private void vehicle_action(String action){
				boolean installed = detectApk("com.ralsadex.navigator.carfile.mianactivity");
				Log.e("点击车辆档案的时候：", "得到的installed：" + installed);
				int appInstalledversion=-1;
				if (installed) {
					appInstalledversion = getCurrentversion("com.ralsadex.navigator.carfile.mianactivity");
				}
				File fileDir = mContext.getFilesDir();
				String cachePath = fileDir.getAbsolutePath()
						+ "/carfile.apk";
				Log.i(TAG, "未安装cachePath cachePath：" + cachePath);
				// 从assets目录将apk拷贝到指定目录
				retrieveApkFromAssets(mContext, "carfile.apk", cachePath);
					int assetsAppversion = getApkFileInfo(
							mContext, cachePath);

				if (installed) {
					if (assetsAppversion > appInstalledversion
							&& appInstalledversion != -1) {
						Log.d(TAG,
								"需要更新apk 需要更新apk 需要更新apk 需要更新apk");
						retrieveApkFromAssets(mContext, "carfile.apk",
								cachePath);// 从assets目录将apk拷贝到指定目录
						showChoicInstall(mContext, cachePath,action);

					} else {

						Intent intent = new Intent(action);
						startActivity(intent);
					}

				} else {// 未安装
					showInstallConfirmDialog(mContext, cachePath);
				}
			}
			
			
			/**
			 * Same flow as MapAction, using the upkeep package and the upkeep.apk asset.
			 */
			private void PupkeepAction(String action ){
				boolean installed = detectApk("com.ralsadex.navigator.upkeep");
				Log.e("点击保养提醒的时候：", "得到的installed：" + installed);
				int appInstalledversion=-1;
				if (installed) {
					appInstalledversion = getCurrentversion("com.ralsadex.navigator.upkeep");
				}
				File fileDir = mContext.getFilesDir();
				String cachePath = fileDir.getAbsolutePath()
						+ "/upkeep.apk";
				Log.i(TAG, "未安装cachePath cachePath：" + cachePath);
				// 从assets目录将apk拷贝到指定目录
				retrieveApkFromAssets(mContext, "upkeep.apk", cachePath);
					int assetsAppversion = getApkFileInfo(
							mContext, cachePath);

				if (installed) {
					if (assetsAppversion > appInstalledversion
							&& appInstalledversion != -1) {
						Log.d(TAG,
								"需要更新apk 需要更新apk 需要更新apk 需要更新apk");
						retrieveApkFromAssets(mContext, "upkeep.apk",
								cachePath);// 从assets目录将apk拷贝到指定目录
						showChoicInstall(mContext, cachePath,action);

					} else {

						Intent intent = new Intent(action);
						startActivity(intent);
					}

				} else {// 未安装
					showInstallConfirmDialog(mContext, cachePath);
				}
			}
			
			/**
			 * Scans every installed package instead of querying one, returning the versionCode of
			 * the last match or -1 when none matches.
			 */
			private int getCurrentversion(String packagename) {
				PackageInfo pak;
				String pkgName;
				int appversion =-1;
				List<PackageInfo> paklist = mContext.getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < paklist.size(); i++) {
					pak = paklist.get(i);
					pkgName = pak.applicationInfo.packageName;
					if (pkgName.equals(packagename)) {
						appversion = pak.versionCode;
						 
						Log.e(TAG, "已经安装的apk的版本号是：" + appversion);
					}
				}
				return appversion;
			}
			
			

			/**
			 * 
			 * 函数功能： 释放assets资源 进入调用
			 * 
			 * @param fileName文件名
			 * @param path
			 *            存放的路径
			 */

			public boolean retrieveApkFromAssets(Context context, String fileName,
					String path) {
				// Copies only when the target is absent; an existing file is kept even if the
				// asset is newer, until onDestroy or the receiver deletes it. Returns true when
				// copied or already present, false on any exception.
				boolean bRet = false;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File file = new File(path);
					if (!file.exists()) {
						// The file is created before copying starts, so if the copy throws
						// partway, the catch removes it again and a later call copies afresh.
						file.createNewFile();
						is = context.getAssets().open(fileName);
						fos = new FileOutputStream(file);
						// Copies in 1024-byte chunks, writing only the i bytes each read returned,
						// until read reports -1 at end of stream.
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
						Log.e(TAG, "安装应用的时候  得到assets文件夹下面 scanner：" + scanner);
					}else{
						Log.d(TAG, "file.exists() @@@");
						bRet = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					IOUtils.closeObjects(is, fos);
					new File(path).delete();
				}
				return bRet;
			}
			
			
			/**
			 * Offers to upgrade an installed app from the copied APK; declining launches the
			 * current version through appAction.
			 */
			private void showChoicInstall(final Context context, final String filespath,final String appAction) {
				AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
				tDialog.setTitle("检测到此应用的升级包");
				tDialog.setMessage("是否升级？");
				tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The APK sits in this app's private directory, so it is made readable
							// by all; the package installer runs as another app and must open the
							// file. A failure here is ignored and the install intent is still
							// sent.
							new File(filespath).setReadable(true, false);
						} catch (Exception e) {
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The context may not be an activity, so the new-task flag is needed to
						// start an activity from it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file://" + filespath),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
						
					}
				});
				tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(appAction);
						startActivity(intent);
					
					}
				});
				tDialog.show();

			}
			
			
			/**
			 * Same install intent as showChoicInstall, but declining just closes the dialog since
			 * there is no installed app to launch.
			 */
			public void showInstallConfirmDialog(final Context context, final String filePath) {

			    AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
				tDialog.setTitle("未安装该程序");
				tDialog.setMessage("请安装该程序");
				tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            try {
			                new File(filePath).setReadable(true, false);
			            } catch (Exception e) {
			            }

			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			            context.startActivity(intent);
			        }
			    });
			    tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });

			    tDialog.show();

			}
			
			/**
			 * getPackageInfo throws NameNotFoundException for a package that is not installed,
			 * which leaves installed false.
			 */
			private boolean detectApk(String packageName) {
				boolean installed = false;
				try {
					mContext.getPackageManager().getPackageInfo(packageName, 0);
					installed = true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return installed;
			}
		 
			/**
			 * Replaces the list each time it runs, so names added by the receiver before a view
			 * recreation are dropped.
			 */
			private void initpackagNameList() {
				packagNameList = new ArrayList<String>();
				// 获取手机当前的所有程序以此进行比对
				List<PackageInfo> pkgList = mContext.getPackageManager()
						.getInstalledPackages(0);
				for (int i = 0; i < pkgList.size(); i++) {
					PackageInfo pI = pkgList.get(i);
					packagNameList.add(pI.packageName.toLowerCase());
				}
			}
			
			
			/**
			 * Reads the versionCode from an APK file without installing it. A missing or
			 * unparsable file gives a null PackageInfo or an exception, and the method returns -1.
			 */
			public  int getApkFileInfo(Context ctx, String apkPath) {
				int assetAppversion =-1 ;
				System.out.println(apkPath);
				File apkFile = new File(apkPath);
				Log.e(TAG, "apkFile apkFile:" + apkFile);
				// A missing file is only reported here; parsing is still attempted and yields -1.
				if (!apkFile.exists()) {
					System.out.println("file path is not correct");
				}
				try {
					PackageInfo packageInfo = ctx.getPackageManager().getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
					if (packageInfo != null) {
						String vername = packageInfo.versionName;
						 assetAppversion = packageInfo.versionCode ;
						 
						Log.e(TAG, "assetes vername vername:" + vername);
						Log.e(TAG, "assetes vercode vercode:" + assetAppversion);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return assetAppversion;
			}
				
				/**
				 * Only a newer version starts a download; when hasNewVersion is false nothing
				 * happens.
				 */
				@Override
				public void onCheck(AppVersion newVersion, boolean hasNewVersion) {
						if (hasNewVersion) {
						
							UpdateMgr mgr = new UpdateMgr(mContext, newVersion);
						 
							mgr.downloadUpdate();
						}
				}
				
				
}
