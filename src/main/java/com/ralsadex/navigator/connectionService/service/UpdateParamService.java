/*
 * Fetches system parameters from an HTTP endpoint, stores the values that differ from the device
 * settings and announces them. An ACTION_UPDATE_PARAMS start command launches a worker thread. The
 * thread builds the request URL from the stored host, port and identifiers, parses the XML reply
 * with a SAX handler and makes at most five attempts. The worker writes the changed values through
 * SettingUtil and sends this service an ACTION_UPDATE_PARAMS_DONE command. The follow-up work then
 * runs on the service's start path: a broadcast of the changes, a location-upload restart, a
 * reconnect when the friend id changed, and stopSelf.
 */
package com.ralsadex.navigator.connectionService.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ralsadex.navigator.androidlib.data.ToStringUtil;
import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.HttpUtil;
import com.ralsadex.navigator.androidlib.tools.IOUtils;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.androidlib.tools.NetworkUtils;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.action.imp.location.LocationLogic;
import com.ralsadex.navigator.connectionService.system.Machine;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.ralsadex.navigator.connectionService.system.SystemParamsApiNode;
import com.ralsadex.navigator.connectionService.system.SystemParamsApiResult;
import com.ralsadex.navigator.connectionService.xml.SystemParamApiHandler;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UpdateParamService extends Service {
	private static final String tag = "UpdateParamService";
	
	public static final String ACTION_UPDATE_PARAMS = "com.ralsadex.navigator.connectionService.ACTION_UPDATE_PARAMS";
	public static final String ACTION_UPDATE_PARAMS_DONE = "com.ralsadex.navigator.connectionService.ACTION_UPDATE_PARAMS_DONE";
	public static final String ACTION_PARAMS_CHANGED = "com.ralsadex.navigator.connectionService.ACTION_PARAMS_CHANGED";
	public static final String EXTRA_CHANGED_PARAMS = "changedParams";
	
	/**
	 * Used as both the connect and the read timeout, in milliseconds (30 s).
	 */
	private static final int HTTP_TIMEOUT = 30 * 1000;
	/**
	 * Counts total attempts, not extra retries: updateParams calls the API at most five times.
	 */
	private static final int MAX_REPEAT_TIME = 5;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so a null binder is returned and the service is only used
		// through start commands.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (ACTION_UPDATE_PARAMS.equals(action)) {
					// Without a network nothing is fetched and no DONE command is sent back.
					if (NetworkUtils.isNetworkAvailable(this)) {
						// The HTTP call and the retry pauses block, so they run off the thread
						// that delivers onStartCommand.
						updateParamInNewThread();
					}
					
				} else if (ACTION_UPDATE_PARAMS_DONE.equals(action)) {
					Bundle changedParams = intent.getBundleExtra(EXTRA_CHANGED_PARAMS);
					// Broadcasts only when the bundle holds at least one entry; a null or empty
					// bundle is skipped.
					notifyParamChanged(changedParams);
					// no bundle is sent when the update failed
					if (changedParams != null) {
						restartLocationTaskIfNecessary(changedParams);
						reconnectIfNecessary(changedParams);
					}
					// The DONE command ends the cycle whether the update succeeded or not.
					stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateParamInNewThread() {
		Thread t = new Thread() {
			public void run() {
				updateParams();
			};
		};
		t.start();
	}
	
	/**
	 * Each attempt either returns a result, which may be null if the handler produced none, or
	 * throws; only a throw is followed by a three-second pause. Example: four failures then a
	 * success leave repeatTime at 5 and the loop exits with a result, while five failures leave
	 * result null and log a count of 5.
	 */
	public void updateParams() {
		String url = getUpdateParamApiUrl();
		SystemParamsApiResult result = null;
		int repeatTime = 0;
		
		while(result == null) {
			if (repeatTime >= MAX_REPEAT_TIME)
				break;
			
			repeatTime++;
			
			try {
				result = getApiResultByUrl(url, HTTP_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(3*1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		
		Bundle changedParams = null;
		
		if (result != null) {
			changedParams = resetParams(result);
		} else {
			Logger.e(tag, "update system params failed " + repeatTime + " times");
		}
		
		// Reports back even on failure. A null bundle marks a failure, while an empty bundle means
		// the update found no changes.
		notifyFinishUpdate(changedParams);
	}
	
	public String getUpdateParamApiUrl() {
		// The placeholders are filled in this order: host, port, friend id, and the keyed hash
		// from Machine.getAPAD.
		final String urlFmt = "http://%s:%s/tsphttp/getsysparm?frid=%s&apad=%s";
		
		String host = SettingUtil.getString(SystemParams.HTTP_HOST);
		String port = SettingUtil.getString(SystemParams.HTTP_PORT);
		
		// An unset HTTP host falls back to a built-in default host on port 80, and any stored port
		// is then ignored.
		if (host == null || host.equals("")) {
			host = "api.navlink.example";
			port = "80";
		}
		
		String frid = Machine.getFrid();
		String apad = Machine.getAPAD();
		
		String url = String.format(urlFmt, host, port, frid, apad);
		Logger.d(tag, url);
		return url;
	}
	
	/**
	 * Opens the stream, lets SystemParamApiHandler collect nodes during the SAX parse and returns
	 * what it gathered; the finally block closes the stream on success and on failure.
	 */
	public SystemParamsApiResult getApiResultByUrl(String url, int timeout) throws Exception {
		SystemParamsApiResult result = null;
		
		InputStream is = null;
		try {
			is = HttpUtil.get(url, timeout, timeout);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SystemParamApiHandler apiHandler = new SystemParamApiHandler();
			
			SAXParser parser = factory.newSAXParser(); 
			parser.parse(is, apiHandler);
			
			result = apiHandler.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			// rethrown so that updateParams waits before it tries again
			throw e;
		} finally {
			IOUtils.close(is);
		}
		
		return result;
	}
	
	/**
	 * Compares each returned value with the stored one, treating an unset setting as empty, and
	 * writes only the differences. Example: GPS period unset and reply value "30" gives "" versus
	 * "30", so "30" is stored and added to the bundle under the GPS period key. Returns null only
	 * for a null result; an empty bundle means nothing changed.
	 */
	public static Bundle resetParams(SystemParamsApiResult result) {
		Bundle changedParams = null;
		
		if (result == null)
			return changedParams;
		
		Logger.d(tag, result.toString());
		Set<Map.Entry<SystemParamsApiNode, String>> entrySet = result.getMap().entrySet();
		changedParams = new Bundle();
		for (Map.Entry<SystemParamsApiNode, String> entry : entrySet) {
			SystemParams p = entry.getKey().params;
			String oldValue = SettingUtil.getString(p, "");
			String newValue = entry.getValue();
			
				if (!oldValue.equals(newValue)) {
					changedParams.putString(p.key, newValue);
					SettingUtil.putString(p, newValue);
				}
		}
		return changedParams;
	}
	
	/**
	 * Builds a result from the stored settings for every API node, using each parameter's default
	 * where a setting is unset.
	 */
	public SystemParamsApiResult getCurrentParams() {
		SystemParamsApiResult result = new SystemParamsApiResult();
		SystemParamsApiNode[] nodes = SystemParamsApiNode.values();
		
		for (SystemParamsApiNode node : nodes) {
			String value = SettingUtil.getString(node.params);
			result.set(node, value);
		}
		
		return result;
	}
	
	private void notifyFinishUpdate(Bundle changedParams) {
		// Sends the outcome back to this same service, so the broadcast, restarts and stopSelf run
		// through onStartCommand rather than on the worker thread.
		Intent service = new Intent(this, UpdateParamService.class);
		service.setAction(ACTION_UPDATE_PARAMS_DONE);
		if (changedParams != null)
			service.putExtra(EXTRA_CHANGED_PARAMS, changedParams);
		startService(service);
	}
	
	private boolean notifyParamChanged(Bundle changedParams) {
		if (changedParams != null && changedParams.size() > 0) {
			Intent action = new Intent(ACTION_PARAMS_CHANGED);
			action.putExtra(EXTRA_CHANGED_PARAMS, changedParams);
			sendBroadcast(action);
			Logger.i(tag, ToStringUtil.parseBundle(changedParams));
			return true;
		}
		return false;
	}
	
	private void restartLocationTaskIfNecessary(Bundle changedParams) {
		String newGpsPeriod = changedParams.getString(SystemParams.GPS_PERIOD.key);
		String newGpsDistant = changedParams.getString(SystemParams.GPS_DISTANT.key);
		
		// The location upload is restarted with a MainService shake intent whenever an update
		// finishes with a bundle, whichever keys changed.
		Intent intent = MainService.createIntent(App.getContext(), MainService.ACTION_SHAKE);
		LocationLogic.startUploadLocation(intent);
	}
	
	private void reconnectIfNecessary(Bundle changedParams) {
		String newFrid = changedParams.getString(SystemParams.FRIEND_ID.key);
		// Only a non-blank new friend id triggers a reconnect; a value made only of whitespace is
		// ignored.
		if (newFrid != null && newFrid.trim().length() > 0) {
			App.reconnect();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(tag, "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(tag, "onDestroy");
	}
}
