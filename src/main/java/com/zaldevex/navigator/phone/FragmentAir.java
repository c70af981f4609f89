/*
 * Shows and changes a vehicle's remote air-conditioning state: power on/off, inner or outer air
 * cycle, blow direction, the AC compressor and a level bar. Clicks and seek-bar releases go
 * through carStatusManager to the remote service. Replies come back two ways: through mListener as
 * XML result codes, and through carstatusUpdateReceiver broadcasts. Both hand their UI work to
 * HomeHandler messages. Current values are read from SharedPreferences keys such as
 * save_airstatus_switch, while commands in progress are tracked in save_setstatus_* keys with a
 * 60-second timeout. The receiver lives from onCreate to onDetach, and the refresh methods check
 * MainActivity2nd.authorityStatus first, disabling controls when it is 0.
 */
package com.zaldevex.navigator.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.remotecontrol.CarStatusManager;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.CarstatusParseHandler;
import com.zaldevex.navigator.phone.remotecontrol.utils.HttpGetUtil;
import com.zaldevex.navigator.phone.remotecontrol.utils.MD5;
import com.zaldevex.navigator.phone.remotecontrol.utils.Requestinterface;
import com.zaldevex.navigator.phone.remotecontrol.utils.TimecountUtils;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.NumUtil;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.androidlib.tools.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import javax.xml.parsers.SAXParserFactory;

/**
 * The fragment is its own click, seek-bar and Requestinterface listener; the Requestinterface
 * methods do nothing, so replies arrive only through mListener and the receiver.
 */
public class FragmentAir extends Fragment implements View.OnClickListener,
		Requestinterface, SeekBar.OnSeekBarChangeListener
{
	private static final String TAG = "AirControl";

	private Button airOnBtn;
	private Button airOffBtn;

	private Button cycleinnerBtn;
	private Button cycleouterBtn;

	private Button blowfaceBtn;
	private Button blowfacefootBtn;
	private Button blowfootBtn;
	private Button blowfootdefrostBtn;
	private TextView airPrompt;
	private TextView tempShow;
	private TextView cyclePrompt;
	private TextView acPrompt;

	private Context mContext;
	private View view;

	private Button acOnBtn;
	private Button acOffBtn;

	private SeekBar tempSeekBar;

	/**
	 * Message codes handled by HomeHandler.handleMessage. NumUtil.SESSIONKEY_FAILED shares the
	 * same switch, so a new code must not equal it or any of these, or the switch will not
	 * compile.
	 */
	private static final int SUCCESS = 2002;
	private static final int FAILED = 2001;
	private static final int FAILED_NETWORK = 2003;
	private static final int FAILED_NETWORK_NOT_CONN = 2004;
	private static final int SHOW_PROGRESS = 2005;
	private static final int HIDE_PROGRESS = 2006;
	private static final int SUCCESS_CONTROL = 2007;
	private static final int UPDATEVIEW = 2008;

	private static final int GET_ACTIVATECODE_REQUEST = 2009;
	private static final int GET_ENGINE_REQUEST = 2010;
	private static final int CARSTATUS_QUERY_SUCCESS = 2011;
	private static final int CARSTATUS_QUERY_FAILED = 2012;
	private static final int REMOTE_SETTING = 2013;
	private static final int REMOTE_SETTING_SUCCESS = 2014;
	private static final int REMOTE_SETTING_FAILED = 2015;
	private static final int REMOTE_QUERY_CARSTATUS = 2016;

	/**
	 * The command last started, or -1 before any click or seek release. It is never reset, and
	 * both the REMOTE_SETTING and FAILED handlers use it to pick which prompt to update, so a
	 * failure is reported against the most recent command.
	 */
	private int controltype = -1;
	/**
	 * Set to GET_ACTIVATECODE_REQUEST when a verification code is requested. onCarStatus then
	 * treats replies as answers to that request, toasting on success or stopping the countdown on
	 * error.
	 */
	private int requesttype = -1;

	/**
	 * Command codes sent to the service as decimal strings. Of these, this screen issues only the
	 * open/close pair, REMOTE_TEMP_SET, REMOTE_CYCLEMODE_SET, REMOTE_BLOWMODE_SET and REMOTE_AC;
	 * updateFeedback matches 5 and 6 after mapping a result serial.
	 */
	private static final int REMOTE_ENGINE_OPEN = 1;
	private static final int REMOTE_ENGINE_CLOSE = 2;
	private static final int REMOTE_ROB_OPEN = 3;
	private static final int REMOTE_ROB_CLOSE = 4;

	private static final int REMOTE_AIRCONDITION_OPEN = 5;
	private static final int REMOTE_AIRCONDITION_CLOSE = 6;
	private static final int REMOTE_LOCK_OPEN = 7;
	private static final int REMOTE_LOCK_CLOSE = 8;

	public static final int REMOTE_TEMP_SET=9;
	public static final int REMOTE_CYCLEMODE_SET=10;
	public static final int REMOTE_BLOWMODE_SET=11;
	public static final int TIMECOUNT_CANCEL = 13;
    public static final int REMOTE_AC=15;
	
	
	/**
	 * Localized prompt texts loaded by initPromptStr in onCreate; they stay null until then.
	 */
	private String querying;
	private String opening;
	private String closing;
	private String locking;
	private String unlocking;
	private String opened;
	private String closed;
	private String unknown;
	private String locked;
	private String unlocked;
	private String request_sent;
	private String net_outoftime;
	private String failed;
	private String feedbacktimeout;
	private String settingFinished = "settingFinished";
	/**
	 * Tag passed by the timeout runnables to update_prompt_View. It differs from feedbacktimeout
	 * (lower-case t), which is the displayed resource text.
	 */
	private String feedbackTimeout = "feedbackFailed";
	/**
	 * True while the initial status query sent from REMOTE_QUERY_CARSTATUS is pending. On success
	 * onCarStatus only clears it, so that reply makes no toast; on error FAILED is still sent
	 * before it is cleared.
	 */
	private boolean isCarstatusFlag = false;

	/**
	 * Cached air state as strings. switch is "1" on and "0" off; cycle "1" means outer and
	 * anything else inner; blow is "1" to "4"; AC is "1" on. getCarstatusParams reloads them with
	 * these defaults, except the level, which defaults to "16" there.
	 */
	private String airstatus_switch = "0";
	private String airstatus_temp = "0";
	private String cyclestat = "0";
	private String blowstat = "1";
	private String acstat = "0";

	/**
	 * Filled from the parsed reply; the FAILED handler shows errormsg, or net_outoftime if it is
	 * empty.
	 */
	private String resultcode;
	private String errormsg;

	private CarStatusManager carStatusManager;

	private MsgcodeAlertDialog msgDialog;
	/**
	 * Values from the last updateitem broadcast. updateItemView reads them, so it should only run
	 * after such a broadcast has stored them.
	 */
	private String columnname, columnvalue;

	private String settingPrompt;
	/**
	 * Tags compared with equals in update_prompt_View: settinging starts a command and arms its
	 * timeout; settingFailed ends it with state 3.
	 */
	private String settinging = "settinging";
	private String settingFailed = "settingFailed";

	/**
	 * Level chosen on the bar, equal to progress + 1, so progress 0 gives 1. onStopTrackingTouch
	 * sends it.
	 */
	public int seekTempe = 16;

	// 1min
	private int REMOTE_COUNT = 60000;

	/**
	 * Built at field initialization, holding only a weak reference back to this fragment.
	 */
	private HomeHandler myHandler = new HomeHandler(this);

	/**
	 * Countdown shown on the get-code link, created anew for each code request; onCarStatus
	 * cancels it when the code request fails.
	 */
	private TimecountUtils timeCount;

	private CarStatusManager.ICarStatusChangeListener mListener = new CarStatusManager.ICarStatusChangeListener()
	{

		// Parses the XML reply with SAX into CarstatusParseHandler and branches on resultcode. "0"
		// is success; "8008" clears login_status and forces a re-login; any other code raises
		// FAILED. An exception while encoding or parsing, including a NullPointerException from a
		// missing resultcode, is also reported as FAILED.
		@Override
		public void onCarStatus(String carStatus)
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			CarstatusParseHandler handler = new CarstatusParseHandler();

			try
			{
				byte[] messageByte = carStatus.getBytes("utf-8");
				ByteArrayInputStream messageByteArray = new ByteArrayInputStream(
						messageByte);
				factory.newSAXParser().parse(messageByteArray, handler);
				resultcode = handler.resultcode;
				if (!resultcode.equals("0"))
				{
					Logger.d(TAG, "errormsg!");
					if (resultcode.equals("8008"))
					{
						// The user is marked logged out before the handler sends them to
						// LoginActivity.
						SharedPreferencesMgr.saveIntValue(mContext,
								"login_status", 0);
						myHandler.sendEmptyMessage(NumUtil.SESSIONKEY_FAILED);
					} else
					{
						errormsg = handler.errormsg;
						myHandler.sendEmptyMessage(FAILED);
						// A failed code request stops the button countdown through both cancel and
						// cancelCount.
						if (requesttype == GET_ACTIVATECODE_REQUEST)
						{
							timeCount.cancel();
							timeCount.cancelCount();

						} else if (isCarstatusFlag)
						{
							isCarstatusFlag = false;
							Logger.d(TAG, "isCarstatusFlag=true!");
						}
					}

				} else
				{
					Logger.d(TAG, "success!");
					// On success the checks run in order. A code request toasts request_sent;
					// otherwise a pending initial query is consumed silently; otherwise a started
					// command toasts through SUCCESS_CONTROL.
					if (requesttype == GET_ACTIVATECODE_REQUEST)
					{
						myHandler.sendEmptyMessage(SUCCESS);
					} else if (isCarstatusFlag)
					{
						isCarstatusFlag = false;
						Logger.d(TAG, "isCarstatusFlag=true!");
					} else if (controltype != -1)
					{
						myHandler.sendEmptyMessage(SUCCESS_CONTROL);

					}

				}

			} catch (Exception e)
			{
				e.printStackTrace();
				Logger.d(TAG, "exception");
				myHandler.sendEmptyMessage(FAILED);

			}
		}

	};

	private BroadcastReceiver carstatusUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.d(TAG, "action=" + intent.getAction());

			// Dispatches on action: full status update, single item update, connectivity change,
			// return or state-changed refresh, and remote-operation result.
			String action = intent.getAction();
			if (action.equals("com.intent.carstatus.update"))
			{
				// Marks the stored status as known (save_carstatus 1), so initQueryView shows real
				// values instead of the querying or unknown text. The pending switch, cycle and
				// level timeouts are then removed, since fresh state counts as feedback.
				SharedPreferencesMgr.saveIntValue(mContext
						.getApplicationContext(),
						"save_carstatus", 1);
				updateView();
				myHandler.removeCallbacks(airswitchRunnable);
				myHandler.removeCallbacks(aircycleRunnable);
				myHandler.removeCallbacks(airstempRunnable);

				myHandler.sendEmptyMessage(CARSTATUS_QUERY_SUCCESS);
			} else if (action.equals("com.intent.carstatus.updateitem"))
			{
				columnname = intent.getStringExtra("columnname");
				columnvalue = intent.getStringExtra("columnvalue");
				if (columnname.equals("airstatus"))
				{
					// pipe-separated: switch|temp|...|cycle(5)|blow(6)|ac(7)
					String[] air = columnvalue.split("\\|");
					// Eight fields are required because index 7 is read. For example,
					// "1|5|x|x|x|1|2|1" sets switch on, level 5, cycle 1 (outer selected), blow 2
					// (face-foot) and AC on; shorter values leave the cache unchanged.
					if (air != null && air.length >= 8)
					{
						airstatus_switch = air[0];
						airstatus_temp = air[1];
						cyclestat = air[5];
						blowstat = air[6];
						acstat = air[7];
					}
				}

				Logger.d(TAG, "columnname=" + columnname + ",columnvalue="
						+ columnvalue);
				// Leads to updateItemView, which re-reads the columnname and columnvalue just
				// stored.
				myHandler.sendEmptyMessage(REMOTE_SETTING_SUCCESS);
				
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// Only a loss of connectivity produces a message; regaining it does nothing here.
				if (!NetworkUtils.isNetworkAvailable(context))
				{
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
				}
			}else if(action.equals("com.intent.carstatus.rrturn")){
				initQueryView();
			}else if(action.equals("com.intent.remoteoperate.result")){
				// The result carries a serial tid, which NumUtil.serialToControlType maps to a
				// command code, and a result string; updateFeedback treats "2" as failure.
				tid=intent.getStringExtra("tid");
				operaResult=intent.getStringExtra("result");
				updateFeedback(NumUtil.serialToControlType(tid));				
			}else if(action.equals("com.intent.remotecontrol.statechanged")){
				initQueryView();
			}
		}
	};

	private void registerUpdateBroadcast()
	{
		// Registered from onCreate and unregistered in onDetach, so broadcasts arrive for the
		// whole time the fragment is attached, not only while it is visible.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.intent.carstatus.update");
		intentFilter.addAction("com.intent.carstatus.updateitem");
		intentFilter.addAction("com.intent.carstatus.onoffline");
		intentFilter.addAction("com.intent.carstatus.rrturn");
		intentFilter.addAction("com.intent.remotecontrol.statechanged");
		intentFilter.addAction("com.intent.remoteoperate.result");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// only senders holding the app's signature-level permission (this app, the system) reach it
		mContext.registerReceiver(carstatusUpdateReceiver, intentFilter,
				Manifest.permission.BIND_SERVICE, null);

	}

	/**
	 * Closes an open or close command when its result broadcast arrives. It removes the timeout,
	 * and if the command was still in progress (save_setstatus_air 0 or 1) it shows failed for
	 * result "2" and unsatisfied for any other. It then stores 2 and re-enables both buttons;
	 * other command codes are ignored.
	 */
	private void updateFeedback(int controlType)
	{
		Logger.e(TAG,"updateFeedback="+controlType);
		if(MainActivity2nd.authorityStatus==0){
			blowfaceBtn.setEnabled(false);
			blowfacefootBtn.setEnabled(false);
			blowfootBtn.setEnabled(false);
			blowfootdefrostBtn.setEnabled(false);

			cycleinnerBtn.setEnabled(false);
			cycleouterBtn.setEnabled(false);

			acOnBtn.setEnabled(false);
			acOffBtn.setEnabled(false);

			tempSeekBar.setEnabled(false);

			airOnBtn.setEnabled(false);
			airOffBtn.setEnabled(false);
		}else{
			
			// save_setstatus_air values used throughout: 0 opening, 1 closing, 2 settled (the
			// default), 3 last attempt failed.
			int airState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_air", 2);

			Logger.d(TAG, ",airState=" + airState);
			
			switch (controlType)
			{
			case REMOTE_AIRCONDITION_OPEN:
				myHandler.removeCallbacks(airswitchRunnable);
				if(airState==0||airState==1){
					airPrompt.setText(operaResult.equals("2") ? failed
							: unsatisfied);
				}
				
				SharedPreferencesMgr.saveIntValue(
						mContext,
						"save_setstatus_air",
						2);
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);				
				break;
			case REMOTE_AIRCONDITION_CLOSE:
				myHandler.removeCallbacks(airswitchRunnable);
				if(airState==0||airState==1){
					airPrompt.setText(operaResult.equals("2") ? failed
							: unsatisfied);
				}				
									
				SharedPreferencesMgr.saveIntValue(
						mContext,
						"save_setstatus_air",
						2);
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);				
				
				break;
			default:
				break;
			}
		}
	}
	
	private String tid,operaResult;
	/**
	 * Rebuilds the screen from SharedPreferences. save_carstatus selects the querying text (0),
	 * the stored values (1) or unknown (2). The in-progress air state then overrides the power
	 * prompt, and a gealboxtype of "2" finally disables the power buttons. It runs on view
	 * creation, resume, becoming visible and refresh broadcasts.
	 */
	private void initQueryView()
	{
		Logger.d(TAG, "status======" + MainActivity2nd.authorityStatus);
		if(MainActivity2nd.authorityStatus==0){
			
			blowfaceBtn.setEnabled(false);
			blowfacefootBtn.setEnabled(false);
			blowfootBtn.setEnabled(false);
			blowfootdefrostBtn.setEnabled(false);
			cycleinnerBtn.setEnabled(false);
			cycleouterBtn.setEnabled(false);
			acOffBtn.setEnabled(false);
			acOnBtn.setEnabled(false);
			tempSeekBar.setEnabled(false);
			airOnBtn.setEnabled(false);
			airOffBtn.setEnabled(false);			
		}else{
			getCarstatusParams();
			int status = SharedPreferencesMgr.getIntValue(mContext,
					"save_carstatus", 0);
			
			int airState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_air", 2);
			Logger.d(TAG, "update%%%%%%%%%%%%%%%%%%status =" + status);
			switch (status)
			{
			case 0:
				airPrompt.setText(querying);
				cyclePrompt.setText(querying);
				tempShow.setText(querying);
				acPrompt.setText(querying);
				break;
			case 1:
				getCarstatusParams();
				airPrompt.setText(airstatus_switch.equals("1") ? opened : closed);

				// With power off, every sub-control is disabled and the bar reset, because cycle,
				// blow, AC and level apply only while the system is running.
				if (airstatus_switch.equals("0"))
				{
					cyclePrompt.setText(closed);
					tempSeekBar.setProgress(0);
					tempShow.setText("OFF");
					acPrompt.setText(closed);
					blowfaceBtn.setEnabled(false);
					blowfacefootBtn.setEnabled(false);
					blowfootBtn.setEnabled(false);
					blowfootdefrostBtn.setEnabled(false);
					cycleinnerBtn.setEnabled(false);
					cycleouterBtn.setEnabled(false);

					acOffBtn.setEnabled(false);
					acOnBtn.setEnabled(false);

					tempSeekBar.setEnabled(false);

				} else
				{
					blowfaceBtn.setEnabled(true);
					blowfacefootBtn.setEnabled(true);
					blowfootBtn.setEnabled(true);
					blowfootdefrostBtn.setEnabled(true);
					cycleinnerBtn.setEnabled(true);
					cycleouterBtn.setEnabled(true);
					tempSeekBar.setEnabled(true);
					acOffBtn.setEnabled(true);
					acOnBtn.setEnabled(true);

					// One cycle button is always selected: "1" selects outer, anything else inner.
					// Blow values outside "1" to "4" select no blow button.
					cycleinnerBtn.setSelected((cyclestat.equals("1") ? false
							: true));
					cycleouterBtn.setSelected((cyclestat.equals("1") ? true
							: false));
					blowfaceBtn.setSelected((blowstat.equals("1") ? true : false));
					blowfootBtn.setSelected((blowstat.equals("3") ? true : false));
					blowfacefootBtn.setSelected((blowstat.equals("2") ? true
							: false));
					blowfootdefrostBtn
							.setSelected((blowstat.equals("4") ? true : false));

					cyclePrompt.setText(cyclestat.equals("1") ? "外循环" : "内循环");
					acPrompt.setText(acstat.equals("1") ? opened : closed);

					tempShow.setText(airstatus_temp + "级");
					// Bar progress is the level minus 1, the inverse of onProgressChanged; a
					// non-numeric level throws NumberFormatException here. When the progress
					// changes, onProgressChanged also updates seekTempe and rewrites the same
					// level text.
					tempSeekBar.setProgress(Integer.parseInt(airstatus_temp) - 1);

				}

				break;
			case 2:
				airPrompt.setText(unknown);
				cyclePrompt.setText(unknown);
				tempSeekBar.setProgress(0);
				tempShow.setText(unknown);
				acPrompt.setText(unknown);
				break;
			default:
				break;
			}

			// Runs after the status switch so that a command in progress or a failed command wins
			// over the stored power state. For example, save_carstatus 1 with switch "1" but
			// airState 1 shows closing with both buttons disabled.
			if (airState == 0)
			{
				airPrompt.setText(opening);
				airOnBtn.setEnabled(false);
				airOffBtn.setEnabled(false);
			} else if (airState == 1)
			{
				airPrompt.setText(closing);
				airOnBtn.setEnabled(false);
				airOffBtn.setEnabled(false);
			} else if (airState == 3)
			{
				airPrompt.setText(failed);
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);
			} else if (airState == 2)
			{
				airPrompt.setText(airstatus_switch.equals("1") ? opened : closed);
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);
			} else
			{
				airPrompt.setText(querying);
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);
			}
			
			
			// A gealboxtype of "2" blocks remote power on/off entirely, whatever the branches
			// above set; the default "1" leaves those settings in place.
			String gealbox=SharedPreferencesMgr.getStringValue(mContext, "gealboxtype", "1");
			LogUtil.debug(TAG,"gealbox="+gealbox);
			if(gealbox.equals("2")){
				airOnBtn.setEnabled(false);
				airOffBtn.setEnabled(false);
				
			}
		}
		
	}

	/**
	 * Maps a stored level to degrees as 16 + (level − 1) × 0.5. Level 5 gives progress 4 and
	 * 18.0℃; the default "16" gives 23.5℃; level "0" shows OFF.
	 */
	private void initTempShowView()
	{
		
		airstatus_temp=SharedPreferencesMgr.getStringValue(mContext, "save_airstatus_temp", "16");

		tempSeekBar.setProgress(Integer.parseInt(airstatus_temp) - 1);
		if (airstatus_temp.equals("0"))
		{
			tempShow.setText("OFF");
		} else
		{
			double tempTemp = 16 + (Integer.parseInt(airstatus_temp) - 1) * 0.5;
			tempShow.setText(tempTemp + "℃");
		}

	}

	private void initPromptStr()
	{

		// Needs mContext, so it must run after onCreate assigns it.
		querying = mContext.getResources().getString(R.string.updating);
		opening = mContext.getResources().getString(R.string.openning);
		closing = mContext.getResources().getString(R.string.closing);
		locking = mContext.getResources().getString(R.string.locking);
		unlocking = mContext.getResources().getString(R.string.unlocking);
		opened = mContext.getResources().getString(R.string.openned);
		closed = mContext.getResources().getString(R.string.closed);
		unknown = mContext.getResources().getString(R.string.unknown);
		locked = mContext.getResources().getString(R.string.locked);
		unlocked = mContext.getResources().getString(R.string.unlocked);
		request_sent = mContext.getResources().getString(R.string.request_sent);
		net_outoftime = mContext.getResources().getString(R.string.outoftime);
		failed = mContext.getResources().getString(R.string.setfailed);
		settingPrompt = mContext.getResources().getString(R.string.setting);
		unsatisfied = mContext.getResources().getString(R.string.unsatisfy);
		feedbacktimeout  = mContext.getResources().getString(R.string.feedback_timeout);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Logger.e(TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: mContext is needed by initPromptStr, the manager and the receiver. The
		// initial REMOTE_QUERY_CARSTATUS is queued last, after the manager and its listener exist
		// to take the reply.
		mContext = getActivity();
		initPromptStr();
		carStatusManager = new CarStatusManager(mContext, mListener);
		registerUpdateBroadcast();
		myHandler.sendEmptyMessage(REMOTE_QUERY_CARSTATUS);
		Logger.e(TAG, "onCreate()");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.e(TAG, "onDestroy()");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Logger.e(TAG, "onDetach()");
		// Balances the registerReceiver call made in onCreate through the same mContext.
		mContext.unregisterReceiver(carstatusUpdateReceiver);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Logger.e(TAG, "onPause()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.e(TAG, "onResume()");
		// Refreshes on resume to pick up state stored while the fragment was paused.
		initQueryView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Logger.e(TAG, "onStart()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Logger.e(TAG, "onStop()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Logger.d(TAG, "onCreatView");
		// Every view is looked up and wired before initQueryView, which reads and changes them.
		view = inflater.inflate(R.layout.fragment_air, container, false);

		airOnBtn = (Button) view.findViewById(R.id.air_btn_on);
		airOffBtn = (Button) view.findViewById(R.id.air_btn_off);

		cycleinnerBtn = (Button) view.findViewById(R.id.cycle_inner_btn_on);
		cycleouterBtn = (Button) view.findViewById(R.id.cycle_outer_btn_on);

		acOnBtn = (Button) view.findViewById(R.id.ac_btn_on);
		acOffBtn = (Button) view.findViewById(R.id.ac_btn_off);

		blowfaceBtn = (Button) view.findViewById(R.id.blow_face_btn);
		blowfacefootBtn = (Button) view.findViewById(R.id.blow_face_foot_btn);
		blowfootBtn = (Button) view.findViewById(R.id.blow_foot_btn);
		blowfootdefrostBtn = (Button) view
				.findViewById(R.id.blow_foot_defrost_btn);

		airPrompt = (TextView) view.findViewById(R.id.aircondition_promt_txt);
		cyclePrompt = (TextView) view.findViewById(R.id.cycle_promt_txt);
		acPrompt = (TextView) view.findViewById(R.id.ac_promt_txt);

		tempSeekBar = (SeekBar) view.findViewById(R.id.temp_seekbar);
		tempSeekBar.setOnSeekBarChangeListener(this);
		tempShow = (TextView) view.findViewById(R.id.temp_txt);

		airOnBtn.setOnClickListener(this);
		airOffBtn.setOnClickListener(this);

		cycleinnerBtn.setOnClickListener(this);
		cycleouterBtn.setOnClickListener(this);

		acOffBtn.setOnClickListener(this);
		acOnBtn.setOnClickListener(this);

		blowfaceBtn.setOnClickListener(this);
		blowfacefootBtn.setOnClickListener(this);
		blowfootBtn.setOnClickListener(this);
		blowfootdefrostBtn.setOnClickListener(this);

		initQueryView();

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Power on/off needs verification, so it opens a MsgcodeAlertDialog of type 0 and sends
		// nothing until confirm; every other button sends at once. Values sent: cycle inner "2"
		// and outer "1"; blow face "1", face-foot "2", foot "3", foot-defrost "4"; AC "1" or "0".
		// These are the same codes initQueryView reads back to select buttons.
		switch (v.getId())
		{
		case R.id.air_btn_on:
			controltype = REMOTE_AIRCONDITION_OPEN;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			
			break;
		case R.id.air_btn_off:
			controltype = REMOTE_AIRCONDITION_CLOSE;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			
			break;
		case R.id.cycle_inner_btn_on:

			controltype = REMOTE_CYCLEMODE_SET;
			setAircondition("2", controltype);

			break;
		case R.id.cycle_outer_btn_on:
			controltype = REMOTE_CYCLEMODE_SET;
			setAircondition("1", controltype);
			break;
		case R.id.blow_face_btn:
			controltype = REMOTE_BLOWMODE_SET;
			setAircondition("1", controltype);

			break;
		case R.id.blow_face_foot_btn:
			controltype = REMOTE_BLOWMODE_SET;
			setAircondition("2", controltype);

			break;
		case R.id.blow_foot_btn:
			controltype = REMOTE_BLOWMODE_SET;
			setAircondition("3", controltype);

			break;
		case R.id.blow_foot_defrost_btn:
			controltype = REMOTE_BLOWMODE_SET;
			setAircondition("4", controltype);
			break;

		case R.id.ac_btn_on:
			controltype = REMOTE_AC;
			setAircondition("1", controltype);
			break;

		case R.id.ac_btn_off:
			controltype = REMOTE_AC;
			setAircondition("0", controltype);
			break;

		default:
			break;
		}
	}

	
	/**
	 * Sends REMOTE_SETTING before the request, so update_prompt_View marks the item as in progress
	 * and arms its timeout. With no network nothing is marked and only a toast appears. The type
	 * goes out as a decimal string, so REMOTE_AC is sent as "15".
	 */
	private void setAircondition(String value,int type) 
	{
		
		if (HttpGetUtil.isNetworkConnected(mContext))
		{
			
			myHandler.sendEmptyMessage(REMOTE_SETTING);
			carStatusManager.getRemoteControlTempFromTSP(value,
					String.valueOf(type));
		} else
		{
			myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
		}
		
	}

	/**
	 * Same steps as the dialog's confirm, but takes the security value from the stored
	 * secupass_set preference instead of asking for it.
	 */
	private void controltoTsp()
	{
		
		if (HttpGetUtil.isNetworkConnected(mContext))
		{
			String secupassTmp=SharedPreferencesMgr.getStringValue(mContext, "secupass_set", "");
			myHandler.sendEmptyMessage(SHOW_PROGRESS);
			myHandler.sendEmptyMessage(REMOTE_SETTING);
			carStatusManager.getRemoteControlFromTSP("111111",secupassTmp,String.valueOf(controltype));
		} else
		{
			myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
		}
	}

	/**
	 * Loads the five cached values. Callers run it before reading them; otherwise the fields hold
	 * whatever the last load or updateitem broadcast left.
	 */
	private void getCarstatusParams()
	{
		cyclestat = SharedPreferencesMgr.getStringValue(mContext, "save_cyclestat", "0");
		acstat = SharedPreferencesMgr.getStringValue(mContext, "save_acstat", "0");
		blowstat = SharedPreferencesMgr.getStringValue(mContext, "save_blowstat", "1");
		airstatus_switch = SharedPreferencesMgr.getStringValue(mContext, "save_airstatus_switch", "0");
		airstatus_temp = SharedPreferencesMgr.getStringValue(mContext, "save_airstatus_temp", "16");
	}

	/**
	 * Runs on a full status broadcast. It reloads cached values, sets the power buttons from
	 * gealboxtype and the power prompt from the switch, then lets updateAirconditionStatus set the
	 * sub-controls. Unlike initQueryView it ignores save_setstatus_air, so a prompt for a command
	 * in progress is replaced.
	 */
	private void updateView()
	{
		getCarstatusParams();
		
		if(MainActivity2nd.authorityStatus==0){
			
			blowfaceBtn.setEnabled(false);
			blowfacefootBtn.setEnabled(false);
			blowfootBtn.setEnabled(false);
			blowfootdefrostBtn.setEnabled(false);

			cycleinnerBtn.setEnabled(false);
			cycleouterBtn.setEnabled(false);

			tempSeekBar.setEnabled(false);

			airOnBtn.setEnabled(false);
			airOffBtn.setEnabled(false);
			tempSeekBar.setProgress(0);
			tempShow.setText("OFF");
			airPrompt.setText(airstatus_switch.equals("1") ? opened : closed);
			
		}else{
			getCarstatusParams();
			String gealbox=SharedPreferencesMgr.getStringValue(mContext, "gealboxtype", "1");
			LogUtil.debug(TAG,"gealbox="+gealbox);
			if(!gealbox.equals("2")){
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);
			}else{
				airOnBtn.setEnabled(false);
				airOffBtn.setEnabled(false);
			}
			
			int airStatusTemp = 2;
			
			if (airStatusTemp == 0)
			{
				airPrompt.setText(opening);
			} else if (airStatusTemp == 1)
			{
				airPrompt.setText(closing);
			} else if (airStatusTemp == 2)
			{
				airPrompt.setText(airstatus_switch.equals("1") ? opened : closed);
			}
			updateAirconditionStatus();
			
	
		}
		
	}

	/**
	 * Applies an airstatus item update. Only the switch field is re-read here, with at least 7
	 * fields required, because the receiver already stored the others. All four timeouts are
	 * removed, since the item answer counts as feedback; other column names only refresh the power
	 * buttons.
	 */
	private void updateItemView()
	{
		if(MainActivity2nd.authorityStatus==0){
			
			blowfaceBtn.setEnabled(false);
			blowfacefootBtn.setEnabled(false);
			blowfootBtn.setEnabled(false);
			blowfootdefrostBtn.setEnabled(false);

			cycleinnerBtn.setEnabled(false);
			cycleouterBtn.setEnabled(false);

			tempSeekBar.setEnabled(false);

			airOnBtn.setEnabled(false);
			airOffBtn.setEnabled(false);
			
			acOnBtn.setEnabled(false);
			acOffBtn.setEnabled(false);
			tempSeekBar.setProgress(0);
			tempShow.setText("OFF");
			
		}else{
			String gealbox=SharedPreferencesMgr.getStringValue(mContext, "gealboxtype", "1");
			LogUtil.debug(TAG,"gealbox="+gealbox);
			if(!gealbox.equals("2")){
				airOnBtn.setEnabled(true);
				airOffBtn.setEnabled(true);
			}else{
				airOnBtn.setEnabled(false);
				airOffBtn.setEnabled(false);
			}
			if (columnname.equals("airstatus"))
			{
				String[] air = columnvalue.split("\\|");
				if (air != null && air.length >= 7)
				{
					airstatus_switch = air[0];
				}
				myHandler.removeCallbacks(airswitchRunnable);
				myHandler.removeCallbacks(aircycleRunnable);
				myHandler.removeCallbacks(airstempRunnable);
				myHandler.removeCallbacks(airacRunnable);
				
				airPrompt.setText(airstatus_switch.equals("1") ? opened : closed);
				updateAirconditionStatus();
	
			}
		}
	}

	/**
	 * Shared by updateView and updateItemView. It enables and selects the sub-controls from the
	 * cached strings; switch "0" disables them and shows OFF.
	 */
	private void updateAirconditionStatus() {
		
		if(MainActivity2nd.authorityStatus==0){
            blowfaceBtn.setEnabled(false);
            blowfacefootBtn.setEnabled(false);
            blowfootBtn.setEnabled(false);
            blowfootdefrostBtn.setEnabled(false);
            
            cycleinnerBtn.setEnabled(false);
            cycleouterBtn.setEnabled(false);

            tempSeekBar.setEnabled(false);

            airOnBtn.setEnabled(false);
            airOffBtn.setEnabled(false);
						
            acOnBtn.setEnabled(false);
            acOffBtn.setEnabled(false);
            tempSeekBar.setProgress(0);
			tempShow.setText("OFF");
		}else{
			if (airstatus_switch.equals("0"))
			{
				cyclePrompt.setText(closed);
				tempShow.setText("OFF");
				acPrompt.setText(closed);
				blowfaceBtn.setEnabled(false);
				blowfacefootBtn.setEnabled(false);
				blowfootBtn.setEnabled(false);
				blowfootdefrostBtn.setEnabled(false);
				
				cycleinnerBtn.setEnabled(false);
				cycleouterBtn.setEnabled(false);
				acOnBtn.setEnabled(false);
				acOffBtn.setEnabled(false);
				tempSeekBar.setEnabled(false);
				tempSeekBar.setProgress(0);
				tempShow.setText("OFF");
	
			} else
			{
				blowfaceBtn.setEnabled(true);
				blowfacefootBtn.setEnabled(true);
				blowfootBtn.setEnabled(true);
				blowfootdefrostBtn.setEnabled(true);
	
				cycleinnerBtn.setEnabled(true);
				cycleouterBtn.setEnabled(true);
				tempSeekBar.setEnabled(true);
				acOnBtn.setEnabled(true);
				acOffBtn.setEnabled(true);
	
				cycleinnerBtn.setSelected((cyclestat.equals("1") ? false : true));
				cycleouterBtn.setSelected((cyclestat.equals("1") ? true : false));
				blowfaceBtn.setSelected((blowstat.equals("1") ? true : false));
				blowfootBtn.setSelected((blowstat.equals("3") ? true : false));
				blowfacefootBtn.setSelected((blowstat.equals("2") ? true : false));
				blowfootdefrostBtn.setSelected((blowstat.equals("4") ? true : false));
	
				cyclePrompt.setText(cyclestat.equals("1") ? "外循环" : "内循环");
				acPrompt.setText(acstat.equals("1") ? opened : closed);
	
				tempSeekBar.setProgress(Integer.parseInt(airstatus_temp) - 1);
				tempShow.setText(airstatus_temp + "级");
	
			}
		}
		
	}

	/**
	 * Posted with the 60000 ms delay when an open or close starts. If neither updateFeedback nor a
	 * status broadcast removes it first, it reports a feedback timeout. It passes
	 * REMOTE_AIRCONDITION_OPEN even for a close; the feedbackTimeout branches of both cases do the
	 * same thing.
	 */
	private Runnable airswitchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			update_prompt_View(REMOTE_AIRCONDITION_OPEN,feedbackTimeout);
		}
	};

	/**
	 * Posted when a cycle change starts; removed by status and item broadcasts.
	 */
	private Runnable aircycleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			update_prompt_View(REMOTE_CYCLEMODE_SET,feedbackTimeout);
		}
	};

	/**
	 * Posted when an AC change starts; removed by updateItemView.
	 */
	private Runnable airacRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			update_prompt_View(REMOTE_AC,feedbackTimeout);
		}
	};

	/**
	 * Posted when a level change starts; removed by status and item broadcasts.
	 */
	private Runnable airstempRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			update_prompt_View(REMOTE_TEMP_SET,feedbackTimeout);
		}
	};

	private String unsatisfied;

	/**
	 * Records the state of each command and updates its prompt. settinging marks the item as in
	 * progress (air 0 or 1, the others 1) and, except for blow mode, arms its timeout.
	 * settingFailed stores 3. Only the power pair handles feedbackTimeout, resetting to 2 and
	 * re-enabling the buttons.
	 */
	private void update_prompt_View(int ctltype, String type)
	{
		if(MainActivity2nd.authorityStatus==0){
			blowfaceBtn.setEnabled(false);
			blowfacefootBtn.setEnabled(false);
			blowfootBtn.setEnabled(false);
			blowfootdefrostBtn.setEnabled(false);
			cycleinnerBtn.setEnabled(false);
			cycleouterBtn.setEnabled(false);
			tempSeekBar.setEnabled(false);
			airOnBtn.setEnabled(false);
			airOffBtn.setEnabled(false);
			
		}else{
			
			// All timeouts use REMOTE_COUNT, 60000 ms.
			int delayTime = REMOTE_COUNT;
			switch (ctltype)
			{
			case REMOTE_AIRCONDITION_OPEN:
	
				if (type.equals(settinging))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							0);
					airPrompt.setText(opening);
					myHandler.postDelayed(airswitchRunnable, delayTime);
					airOnBtn.setEnabled(false);
					airOffBtn.setEnabled(false);
				} else if (type.equals(feedbackTimeout))
				{
					airPrompt.setText(feedbacktimeout);
					airOnBtn.setEnabled(true);
					airOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							2);
				}
				else if (type.equals(settingFailed))
				{
					airPrompt.setText(failed);
					airOnBtn.setEnabled(true);
					airOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							3);
				}
	
				break;
			case REMOTE_AIRCONDITION_CLOSE:
	
				if (type.equals(settinging))
				{
	
					airOnBtn.setEnabled(false);
					airOffBtn.setEnabled(false);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							1);
					myHandler.postDelayed(airswitchRunnable, delayTime);
					airPrompt.setText(closing);
				} else if (type.equals(feedbackTimeout))
				{
					airPrompt.setText(feedbacktimeout);
					airOnBtn.setEnabled(true);
					airOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							2);
				}
				else if (type.equals(settingFailed))
				{
					airPrompt.setText(failed);
					airOnBtn.setEnabled(true);
					airOffBtn.setEnabled(true);
	
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_air",
							3);
				}
	
				break;
			case REMOTE_TEMP_SET:
	
				if (type.equals(settinging))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_temp",
							1);
					myHandler.postDelayed(airstempRunnable, delayTime);
				} else if (type.equals(settingFailed))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_temp",
							3);
				}
	
				break;
			case REMOTE_CYCLEMODE_SET:
	
				if (type.equals(settinging))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_cycle",
							1);
					cyclePrompt.setText(settingPrompt);
					myHandler.postDelayed(aircycleRunnable, delayTime);
				} else if (type.equals(settingFailed))
				{
					cyclePrompt.setText(failed);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_cycle",
							3);
				}
	
				break;
			case REMOTE_BLOWMODE_SET:
	
				if (type.equals(settinging))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_blow",
							1);
				} else if (type.equals(settingFailed))
				{
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_blow",
							3);
				}
	
				break;
			case REMOTE_AC:
	
				if (type.equals(settinging))
				{
	
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_ac",
							1);
					acPrompt.setText(settingPrompt);
					myHandler.postDelayed(airacRunnable, delayTime);
				} else if (type.equals(settingFailed))
				{
					acPrompt.setText(failed);
					SharedPreferencesMgr.saveIntValue(
							mContext,
							"save_setstatus_ac",
							3);
	
				}
				break;
	
			default:
				break;
			}
		}
	}

	/**
	 * Requestinterface callbacks that do nothing; request results come through mListener instead.
	 */
	@Override
	public void success()
	{

	}

	@Override
	public void failed()
	{

	}

	/**
	 * Verification dialog for power commands. setCanceledOnTouchOutside(false) and the empty
	 * onBackPressed mean only cancel or confirm close it. It reads the enclosing fragment's
	 * controltype when confirm is pressed.
	 */
	public class MsgcodeAlertDialog extends Dialog implements View.OnClickListener
	{
		private TextView titleTxt;
		private Button cancelBtn;
		private Button confirmBtn;
		private int type = 0;
		private TextView getCodeBtn;
		private EditText msgEdt,safeEdt;
		private CheckBox eyechk;

		private Context dialogContext;

		public MsgcodeAlertDialog(Context context)
		{
			this(context, R.style.MyDialogTheme);
		}

		/**
		 * Type 0 shows the SMS code field and the get-code link. Any other value hides them, and
		 * confirm then sends no command.
		 */
		public MsgcodeAlertDialog(Context context, int type)
		{
			super(context, R.style.MyDialogTheme);
			setCanceledOnTouchOutside(false);
			this.type = type;
			dialogContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.remotedialog);

			titleTxt = (TextView) findViewById(R.id.dialog_title);
			titleTxt.setText(getResources().getString(R.string.authentication));

			cancelBtn = (Button) findViewById(R.id.dialog_btn_left);
			cancelBtn.setText(getResources().getString(R.string.cancel));
			cancelBtn.setOnClickListener(this);

			confirmBtn = (Button) findViewById(R.id.dialog_btn_right);
			confirmBtn.setText(getResources().getString(R.string.confirm));
			confirmBtn.setOnClickListener(this);

			msgEdt = (EditText) findViewById(R.id.msgcode);
			safeEdt=(EditText)findViewById(R.id.safecode);
			eyechk = (CheckBox) findViewById(R.id.eyechk);
			eyechk.setOnCheckedChangeListener(onCheckedListener);
			
			getCodeBtn = (TextView) findViewById(R.id.get_code);
			getCodeBtn.setOnClickListener(this);

			if (type == 0)
			{
				msgEdt.setVisibility(View.VISIBLE);
				getCodeBtn.setVisibility(View.VISIBLE);

			} else
			{
				msgEdt.setVisibility(View.GONE);
				getCodeBtn.setVisibility(View.GONE);
			}

		}
		
		// toggles the security code between plain text and masked
		private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener()
	    {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	       switch(buttonView.getId())
	       {
	           case R.id.eyechk:
	               eyechk.setChecked(isChecked);
	               if(isChecked){
	            	   safeEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	               }else{
	            	   safeEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
	               }
	               break;
	           default:
	               break;
	       }
	    }
	    };

		@Override
		public void onBackPressed()
		{
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.dialog_btn_left:
				dismiss();
				break;
			// Sends the typed code, the security code passed through MD5.convert32, and the
			// command as a decimal string. REMOTE_SETTING is queued first so the prompt shows
			// opening or closing and the timeout is armed. The dialog closes in every case,
			// including when there is no network.
			case R.id.dialog_btn_right:
				Logger.d(TAG, "controlType=" + controltype);
				if (HttpGetUtil.isNetworkConnected(dialogContext))
				{

					myHandler.sendEmptyMessage(SHOW_PROGRESS);

					if (type == 0)
					{
						myHandler.sendEmptyMessage(REMOTE_SETTING);
						carStatusManager.getRemoteControlFromTSP(
								msgEdt.getText().toString(), MD5.convert32(safeEdt.getText().toString()),
								String.valueOf(controltype));
					}
				} else
				{
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
				}
				dismiss();
				break;
			case R.id.get_code:
				if (HttpGetUtil.isNetworkConnected(dialogContext))
				{
					// Counts down 60010 ms in 1000 ms ticks on the get-code link. requesttype is
					// set so onCarStatus handles the reply as a code-request result.
					timeCount = new TimecountUtils(dialogContext, 60010, 1000,
							getCodeBtn);
					timeCount.start();
					requesttype = GET_ACTIVATECODE_REQUEST;
					carStatusManager.getActivateCodeFromTSP("",
							"no_phone_control");
				} else
				{
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);

				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep the fragment alive;
	 * once the fragment is collected, messages are dropped. All view changes caused by replies run
	 * in handleMessage.
	 */
	public static class HomeHandler extends Handler
	{

		WeakReference<FragmentAir> fragmentRef = null;

		public HomeHandler(FragmentAir fragment)
		{
			this.fragmentRef = new WeakReference<FragmentAir>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			FragmentAir fragment = fragmentRef.get();
			if (fragment != null)
			{
				switch (msg.what)
				{
				case SUCCESS:
					Logger.d(TAG, "success!!!!");
					Toast.makeText(fragment.mContext, fragment.request_sent,
							Toast.LENGTH_SHORT).show();

					break;

				case FAILED:
					Logger.d(TAG, "FAILED!!!!errormsg=" + fragment.errormsg);
					// An absent, empty or literal "null" message falls back to net_outoftime. The
					// current command is then marked failed; for example, a failed power-on shows
					// failed and stores save_setstatus_air 3.
					if (fragment.errormsg == null || fragment.errormsg.equals("")
							|| fragment.errormsg.equals("null"))
					{
						Toast.makeText(fragment.mContext,
								fragment.net_outoftime, Toast.LENGTH_SHORT)
								.show();
					} else
					{
						Toast.makeText(fragment.mContext, fragment.errormsg,
								Toast.LENGTH_SHORT).show();
					}
					fragment.update_prompt_View(fragment.controltype, fragment.settingFailed);
					break;

				case HIDE_PROGRESS:
					Logger.d(TAG, "HIDE_PROGRESS!!!!");
					break;
				case SHOW_PROGRESS:
					Logger.d(TAG, "SHOW_PROGRESS!!!!");
					break;
				case FAILED_NETWORK_NOT_CONN:
					Logger.d(TAG, "FAILED_NETWORK_NOT_CONN!!!!");
					Toast.makeText(fragment.mContext, "网络未连接,请稍后重试！",
							Toast.LENGTH_SHORT).show();
					break;

				case FAILED_NETWORK:
					Logger.d(TAG, "FAILED_NETWORK!!!!");
					Toast.makeText(fragment.mContext, "网络获取失败,请稍后重试！",
							Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS_CONTROL:
					Logger.d(TAG, "SUCCESS_CONTROL!!!!");
					Toast.makeText(fragment.mContext, fragment.request_sent,
							Toast.LENGTH_SHORT).show();

					break;
				case UPDATEVIEW:
					fragment.updateView();
					break;
				case CARSTATUS_QUERY_FAILED:
					Logger.d(TAG, "CARSTATUS_QUERY_FAILED");
					break;
				case REMOTE_SETTING:
					fragment.update_prompt_View(fragment.controltype,
							fragment.settinging);
					break;
				case REMOTE_SETTING_SUCCESS:
					fragment.updateItemView();
					break;
				case REMOTE_SETTING_FAILED:
					Logger.d(TAG, "REMOTE_SETTING_FAILED");
					break;

				case REMOTE_QUERY_CARSTATUS:
					Logger.d(TAG, "REMOTE_QUERY_CARSTATUS");
					// Set before the query so onCarStatus recognises the reply.
					fragment.isCarstatusFlag = true;
					fragment.carStatusManager.carstatusFromTSP();

					break;
				// login no longer valid: force the user back to the login screen
				case NumUtil.SESSIONKEY_FAILED:
					Toast.makeText(fragment.mContext, fragment.getResources().getString(R.string.force_quit), Toast.LENGTH_LONG).show();
					Intent intent=new Intent(fragment.mContext,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fragment.startActivity(intent);
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Broadcasts the statechanged action, which this fragment's own receiver answers with
	 * initQueryView.
	 */
	private void sendStateChangedBroadcast()
	{
		Intent updateintent = new Intent(
				"com.intent.remotecontrol.statechanged");
		mContext.sendBroadcast(updateintent);
	}

	/**
	 * Converts progress to a level (progress 0 gives 1) for both user drags and setProgress calls,
	 * updating the label as it moves; nothing is sent until the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		seekTempe = progress + 1;
		tempShow.setText(seekTempe + "级");

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Sends seekTempe when the touch ends, after REMOTE_SETTING marks the level as in progress.
	 * For example, releasing at progress 4 sends "5" with type "9".
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		controltype = REMOTE_TEMP_SET;
		myHandler.sendEmptyMessage(SHOW_PROGRESS);
		myHandler.sendEmptyMessage(REMOTE_SETTING);
		carStatusManager.getRemoteControlTempFromTSP(String.valueOf(seekTempe),String.valueOf(REMOTE_TEMP_SET));
	}

	/**
	 * Refreshes when the page becomes visible, but only once the view exists, because
	 * initQueryView uses the view fields; becoming hidden does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Logger.e(TAG, "setUserVisibleHint()isVisibleToUser="+isVisibleToUser);
		if(isVisibleToUser){
			  
			  if(view!=null){
				  initQueryView();
			  }else{
				  Logger.e(TAG, "view=null,no need to refresh!");
			  }
		  }
	}	
}
