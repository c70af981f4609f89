/*
 * Background worker that parses a report message from an intent, stores the result and announces
 * it. onCreate binds to the TSP connection service. Each onHandleIntent parses the message extra
 * with ParseReportHandler, inserts the Report through ReportUtil and acknowledges to TSP. It then
 * broadcasts a fault or drive update and opens NotifyActivity. Nothing is broadcast or shown when
 * parsing yields no report or any step throws.
 */
package com.zaldevex.navigator.phone.obd;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.ReportUtil;
import com.ralsadex.navigator.connectionService.service.ITSPConnection;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 解析报告的业务
 * 
 */
public class ParseReportService extends IntentService {

	private static final String TAG = "ParseReportService";
	
	public static final String APPID = "appid";
	public static final String CID = "cid";
	public static final String MSG = "message";
	public static final String TID = "tid";
	public static final String TYPE = "type";
	
	/**
	 * Set from the binder once the binding connects and cleared on disconnect or destroy; respTsp
	 * skips the acknowledgement while it is null.
	 */
	private ITSPConnection tspservice;
	private String appid;
	private String cid;
	private String tid;
	
	private ServiceConnection tspConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			tspservice = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			Log.e("connect", "cnnect");
			tspservice = ITSPConnection.Stub.asInterface(service);
		}
	};
	
	public ParseReportService() {
		super("ParseReportService");
	}
	
	@Override
	protected void onHandleIntent(Intent itn) {
		// 开始执行Report解析以及插入数据库操作
		LogUtil.debug(TAG, "开始执行Report解析以及插入数据库操作");
		// A missing type extra defaults to 0 and is passed unchanged to the handler and the
		// dialog.
		int type = itn.getIntExtra(TYPE, 0);
		appid = itn.getStringExtra(ParseReportService.APPID);
		cid = itn.getStringExtra(ParseReportService.CID);
		tid = itn.getStringExtra(TID);
		Report report = null;
		LogUtil.debug(TAG, "Report - TID : " + tid);
		String msg = itn.getStringExtra(MSG);
		boolean isParseFinish = false;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			ParseReportHandler handler = new ParseReportHandler(type, cid);
			byte[] msgByte = msg.getBytes("utf-8");
			ByteArrayInputStream in = new ByteArrayInputStream(msgByte);
			SAXParser parser = factory.newSAXParser();
			// 不解析外部实体
			try {
				// Turns off resolution of external general and parameter entities. A reader that
				// rejects either feature keeps its defaults, and parsing continues.
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// IntentService handles intents one at a time on its worker thread, so the appid, cid
			// and tid fields belong to the intent being handled.
			parser.parse(in, handler);
			in.close();
			report = handler.getParseResult();
			if (report != null) {
			    // 将解析到的报告插入到数据库中
				ReportUtil.insertReport(ParseReportService.this, report, tid);
				isParseFinish = true;
				// 给予TSP响应
				respTsp();
			}
		} catch (Exception e) {
			// Any failure, including a missing message extra or malformed XML, ends up here and
			// leaves isParseFinish false.
			e.printStackTrace();
			LogUtil.debug(TAG, "执行Report解析以及插入数据库操作时，发生了异常");
		} 
		
		if (isParseFinish) {
			Intent myIntent = new Intent(this, NotifyActivity.class);
			if (type == ReportListActivity.REPORT_FAULT_TYPE) {	
				// 发出广播，告诉主页面此时故障已经更新
				sendBroadcast(new Intent("com.ralsadex.obd.fault_report"));
			} else {
				// 发出广播，告诉主页面此时行车情况已经更新
				sendBroadcast(new Intent("com.ralsadex.obd.drive_report"));
				myIntent.putExtra("title", report.getExtra());
			}
			// NEW_TASK is required when starting an activity from a service context.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.putExtra("type", type);
			myIntent.putExtra("msg", report.getContent());
			myIntent.putExtra("tid", tid);
			
			startActivity(myIntent);
		}
	}
	
	private void respTsp() {
		// 连接tsp的响应服务中心并且给予响应消息
		if (tspservice != null) {
			try {
				LogUtil.debug(TAG, "收到消息后给予TSP应答");
				// The response uses the request cid with a prefix, so FAULTREPORTISSUE becomes
				// RES_FAULTREPORTISSUE. cid is reread for each intent, so the prefix does not
				// stack.
				cid = "RES_" + cid;
				boolean isConnected = tspservice.sendPacket(appid, cid, tid, "");
				if (!isConnected) {
					LogUtil.debug(TAG, "连接失败TSP应答失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(TAG, "收到消息后给予TSP应答过程中发生异常");
			}
		} else {
			LogUtil.debug(TAG, "连接TSP应答服务中心失败");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Binding completes asynchronously, so an intent handled before onServiceConnected gets no
		// TSP acknowledgement.
		bindService(new Intent("com.ralsadex.navigator.connectionService.ITSPConnection"), tspConnection, BIND_AUTO_CREATE);
		LogUtil.debug(TAG, "开启TSP链接服务");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(tspConnection);
		LogUtil.debug(TAG, "停止TSP链接服务");
		tspservice = null;
	}
	
}
