/*
 * Sends each remote-control request to the TSP service on its own AsyncTask and hands the raw
 * reply text to one listener. A public method replaces the task field for its request kind with a
 * new task and runs it with string parameters. The task builds a URL with HttpGetUtil, does an
 * HTTP GET and calls the listener from doInBackground, so the callback runs on the worker thread,
 * not the UI thread. Every task shares mContext and mListener, so replies of all kinds reach the
 * same onCarStatus, and the caller must know which request it is waiting for.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import android.content.Context;
import android.os.AsyncTask;

import com.zaldevex.navigator.phone.remotecontrol.utils.HttpGetUtil;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;

/**
 * 本类用来实现车机与TSP交互的接口
 * 
 */
public class CarStatusManager 
{
	private static final String TAG = "RemoteControl";
	
	private Context mContext;
	
	/**
	 * One field per request kind holds the most recent task; starting that kind again overwrites
	 * the field, so only the newest task stays referenced.
	 */
	private CarStatusTask carStatusTask;
	private GetActivateCodeTask getActivateCodeTask;
	private GetRemoteControlTask getRemoteControlTask;
	private SetSecurityCodeTask setSecurityCodeTask;
	private ModifyTask modifyTask;
	private GetRemoteControlTempTask getRemoteControlTempTask;
	private IsConfirmControlTask isConfirmControlTask;
	private GetPersonInfoTask getPersonInfoTask;
	private ICarStatusChangeListener mListener;

	/**
	 * The listener is stored as given and is invoked by every task below.
	 */
	public CarStatusManager(Context context, ICarStatusChangeListener listener)
	{
		mContext = context;
		mListener = listener;
	}

	/**
	 * 获取车辆状态信息
	 */
	public void carstatusFromTSP() 
	{

		// Each call starts a new task without waiting for an earlier one of the same kind, so two
		// replies can reach the listener in either order.
		if (carStatusTask != null && carStatusTask.isCancelled()) 
		{
			carStatusTask.cancel(true);
		}
		carStatusTask = new CarStatusTask();
		carStatusTask.execute();

	}
	
	/**
	 * Sends a GET to the confirm-control URL; there are no request parameters.
	 */
	public void isConfirmControl() 
	{

		if (isConfirmControlTask != null && isConfirmControlTask.isCancelled()) 
		{
			isConfirmControlTask.cancel(true);
		}
		isConfirmControlTask = new IsConfirmControlTask();
		isConfirmControlTask.execute();

	}
	
	/**
	 * Sends a GET to the person-info URL; there are no request parameters.
	 */
	public void getPersonInfo() 
	{

		if (getPersonInfoTask != null && getPersonInfoTask.isCancelled()) 
		{
			getPersonInfoTask.cancel(true);
		}
		getPersonInfoTask = new GetPersonInfoTask();
		getPersonInfoTask.execute();

	}
	
	/**
	 * 获取激活码
	 */
	public void getActivateCodeFromTSP(String para,String type) 
	{

		if (getActivateCodeTask != null && getActivateCodeTask.isCancelled()) 
		{
			getActivateCodeTask.cancel(true);
		}
		getActivateCodeTask = new GetActivateCodeTask();
		// Both values are always passed, so GetActivateCodeTask always takes its two-parameter
		// branch when started from here.
		getActivateCodeTask.execute(para,type);

	}

	/**
	 * 远程控制
	 */
	public void getRemoteControlFromTSP(String para1 ,String para2,String type) 
	{
		if (getRemoteControlTask != null && getRemoteControlTask.isCancelled()) 
		{
			getRemoteControlTask.cancel(true);
		}
		getRemoteControlTask = new GetRemoteControlTask();
		getRemoteControlTask.execute(para1,para2,type);

	}
	
	/**
	 * 温度设置
	 */
	public void getRemoteControlTempFromTSP(String para ,String type) 
	{
		if (getRemoteControlTempTask != null && getRemoteControlTempTask.isCancelled()) 
		{
			getRemoteControlTempTask.cancel(true);
		}
		getRemoteControlTempTask = new GetRemoteControlTempTask();
		getRemoteControlTempTask.execute(para,type);

	}
	
	/**
	 * 设置安全码
	 */
	public void setSecurityCodeFromTSP(String para ,String type) 
	{
		if (setSecurityCodeTask != null && setSecurityCodeTask.isCancelled()) 
		{
			setSecurityCodeTask.cancel(true);
		}
		setSecurityCodeTask = new SetSecurityCodeTask();
		setSecurityCodeTask.execute(para,type);

	}
	/**
	 * 安全码 查询 设置 密码重置 手机号修改 申请确认驾驶 
	 */
	public void modifyRequest(String para ,int type) 
	{
		if (modifyTask != null && modifyTask.isCancelled()) 
		{
			modifyTask.cancel(true);
		}
		modifyTask = new ModifyTask();
		// The int type is sent as a String because the task only takes strings; ModifyTask parses
		// it back with Integer.parseInt.
		modifyTask.execute(para,String.valueOf(type));
	}

	/**
	 * The single callback for all requests; it gets the unparsed reply string on the task's worker
	 * thread.
	 */
	public interface ICarStatusChangeListener 
	{
		public void onCarStatus(String state);
	}

	/**
	 * The execute parameters are ignored; the URL is built from the context alone.
	 */
	private class CarStatusTask extends AsyncTask<String, Void, String> 
	{

		@Override
		protected String doInBackground(String... params) 
		{
			HttpGetUtil httpUtils = new HttpGetUtil();
			String strUrl = httpUtils.generaterCarstatusUrl(mContext);
			
			String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
			// The reply goes straight to the listener; onPostExecute is not overridden, and the
			// task's own result is always null.
			mListener.onCarStatus(retmsg);
			return null;
		}

	}
	
	private class IsConfirmControlTask extends AsyncTask<String, Void, String> 
	{

		@Override
		protected String doInBackground(String... params) 
		{
			HttpGetUtil httpUtils = new HttpGetUtil();
			String strUrl = httpUtils.generaterIsconfirmcontrolUrl(mContext);
			
			String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
			mListener.onCarStatus(retmsg);
			return null;
		}

	}
	
	private class GetPersonInfoTask extends AsyncTask<String, Void, String> 
	{

		@Override
		protected String doInBackground(String... params) 
		{
			HttpGetUtil httpUtils = new HttpGetUtil();
			String strUrl = httpUtils.generatergetPersonInfoUrl(mContext);
			
			String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
			mListener.onCarStatus(retmsg);
			return null;
		}

	}

	private class GetActivateCodeTask extends AsyncTask<String, Boolean, Void> 
	{

		@Override
		protected Void doInBackground(String... params) 
		{
			HttpGetUtil httpUtils = new HttpGetUtil();
			
			String retmsg = "";
			String strUrl = null;
			// With two or more parameters, the first two go into the URL; with fewer, the
			// context-only URL builder is used instead.
			if(params.length >= 2)
			{
				LogUtils.d(TAG, "params.length="+params.length+",para[0]="+params[0]+",para[1]="+params[1]);
				strUrl = httpUtils.generaterGetactivateCodeUrl(mContext,
						params[0], params[1]);
				retmsg = httpUtils.httpGetInfo(strUrl, mContext);
			}
			else
			{
				LogUtils.d(TAG, "params.length="+params.length);
				strUrl = httpUtils.generaterGetactivateCodeUrl(mContext);
				retmsg = httpUtils.httpGetInfo(strUrl, mContext);
			}
			mListener.onCarStatus(retmsg);
			return null;
		}

	}

	private class GetRemoteControlTask extends AsyncTask<String, String, String> 
	{
		
	    @Override  
	    protected String doInBackground(String... params) 
	    { 
	    	// Indexes 0 to 2 must exist; getRemoteControlFromTSP always passes exactly three
	    	// values.
	    	String activateCode = params[0];
	    	String safeCode = params[1];
	    	String type = params[2];
	    	// The safe code is masked in the log, while the activate code is logged as is.
	    	LogUtils.d("CarStatusManager", "activateCode="+activateCode+",safeCode=***");
	    	HttpGetUtil httpUtils = new HttpGetUtil();
			String strUrl = httpUtils.generaterPhcontrolUrl(mContext, activateCode, safeCode,type);
			String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
			mListener.onCarStatus(retmsg);
			return null;
	    }  

	}
	private class GetRemoteControlTempTask extends AsyncTask<String, String, String> 
	{
		
	    @Override  
	    protected String doInBackground(String... params) 
	    { 
	    	String tempe = params[0];
	    	String type = params[1];
	    	LogUtils.d("CarStatusManager", "tempe="+tempe);
	    	HttpGetUtil httpUtils = new HttpGetUtil();
			String strUrl = httpUtils.generaterTempSetUrl(mContext, tempe, type);
			String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
			mListener.onCarStatus(retmsg);
			return null;
	    }  
	}


	private class SetSecurityCodeTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// split takes a regex, so the pipe is escaped; "1234|5678" gives ["1234", "5678"].
			// With any other part count, no request is sent and the listener is never called.
			String[] tempStr = params[0].split("\\|");
			String codetype = params[1];
			
			if(tempStr != null && tempStr.length == 2)
			{
				HttpGetUtil httpUtils = new HttpGetUtil();
				String strUrl = httpUtils.generaterSecurityCodeSetUrl(mContext, tempStr[0], tempStr[1],codetype);
				String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
				mListener.onCarStatus(retmsg);
			}
			
			return null;
		}

	}
	
	private class ModifyTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// The first parameter is a '|'-separated list of fields, and the second is the numeric
			// request type as text.
			String[] tempStr = params[0].split("\\|");
			String type = params[1];
			// Each type needs a minimum number of fields. Types 0 and 1 need exactly two; types 2,
			// 4, 5 and 6 need at least three; type 3 needs at least four; type 7 needs at least
			// two. When there are too few fields, types 0 and 1 do nothing silently and the others
			// only log, while types outside 0–7 do nothing.
			switch (Integer.parseInt(type)) 
			{
				case 0:// 查询
				case 1:// 设置
					if(tempStr != null && tempStr.length == 2)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						// Type 1 resets the code: the URL builder picks secupassreset only for
						// "resetcode" (as SetSecurityCodeTask passes it); type 0 sets it (secupassset).
						String strUrl = httpUtils.generaterSecurityCodeSetUrl(mContext, tempStr[0], tempStr[1], type.equals("1") ? "resetcode" : type);
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					break;
				case 2:// 密码修改
					if(tempStr != null && tempStr.length >= 3)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						// The first three fields are passed in order; any extra fields are
						// ignored.
						String strUrl = httpUtils.generaterModifyPwdUrl(mContext, tempStr[0], tempStr[1], tempStr[2]);
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					else{
						 LogUtils.d(TAG, "no satisfy !");
					}
					break;
				case 3:// 密码重置
					if(tempStr != null && tempStr.length >= 4)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						String strUrl = httpUtils.generateResetPwdUrl(mContext, tempStr[0], tempStr[1], tempStr[2], tempStr[3]);
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					else{
						 LogUtils.d(TAG, "no satisfy !");
					}
					break;
				case 4:// 手机号修改
					if(tempStr != null && tempStr.length >= 3)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						String strUrl = httpUtils.generaterModifyMobileUrl(mContext, tempStr[0], tempStr[1], tempStr[2]);
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					else{
						 LogUtils.d(TAG, "no satisfy !");
					}
					break;
				case 5:
				// Types 5 and 6 build the same confirm-control request from the first three
				// fields.
				case 6:// 申请确认驾驶
					if(tempStr != null && tempStr.length >= 3)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						String strUrl = httpUtils.generateConfirmcontrolUrl(mContext, tempStr[0], tempStr[1], tempStr[2]);
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					else{
						 LogUtils.d(TAG, "no satisfy !");
					}
					break;
				case 7:
					if(tempStr != null && tempStr.length >= 2)
					{
						HttpGetUtil httpUtils = new HttpGetUtil();
						// Type 7 uses the same URL as 5 and 6, but with the third argument fixed
						// to "1" and only two fields taken from the payload.
						String strUrl = httpUtils.generateConfirmcontrolUrl(mContext, tempStr[0], tempStr[1], "1");
						String retmsg = httpUtils.httpGetInfo(strUrl, mContext);				
						mListener.onCarStatus(retmsg);
					}
					else{
						 LogUtils.d(TAG, "no satisfy !");
					}
					break;
				default:
					break;
				}
			return null;
		    
		}

	}

}
