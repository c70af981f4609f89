/*
 * Drives a remote vehicle-control screen: buttons for engine, lock and rob each open an
 * authentication dialog, and confirming it sends the chosen control code through CarStatusManager.
 * Replies from CarStatusManager arrive in mListener and broadcasts arrive in
 * carstatusUpdateReceiver; both post message codes to myHandler, which shows toasts and calls the
 * prompt-update methods on its own thread. Per-item progress is kept in shared preferences under
 * save_setstatus_engine, save_setstatus_lock and save_setstatus_rob: 0 and 1 mean a request is in
 * flight, 2 means idle, 3 means failed. initQueryView rebuilds every prompt and button from those
 * values and the cached status strings, while delayed runnables turn an unanswered request into a
 * feedback-timeout state.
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
 * Hosted by an activity that must implement OnCenterControlStateChangeListener, because onAttach
 * casts the activity to it.
 */
public class FragmentCenterControl extends Fragment implements View.OnClickListener,Requestinterface {

	private final static String TAG = "CenterControl";

	private Button lockOnBtn;
	private Button lockOffBtn;
	private Button engineOnBtn;
	private Button engineOffBtn;
	private Button seatOnBtn;
	private Button seatOffBtn;
	private Button lightOnBtn;
	private Button lightOffBtn;
	private View view;
	private TextView enginePrompt;
	private TextView lockPrompt;
	private Button robOnBtn;
	private Button robOffBtn;
	private TextView robPrompt;
	/**
	 * Both are filled from the operate-result broadcast; operaResult "2" picks the failed prompt
	 * in updateFeedback, and any other value picks the unsatisfied prompt.
	 */
	private String tid, operaResult;

	private Context mContext;

	/**
	 * Called only in the engine-close failure branch of update_prompt_View.
	 */
	private OnCenterControlStateChangeListener mStateChangedCallback;

	private CarStatusManager carStatusManager;
	private String cardoorstat, enginestat, agrobstat;

	private MsgcodeAlertDialog msgDialog;

	/**
	 * Last control code chosen in onClick, or -1 before any tap. The dialog sends it, and the
	 * handler and mListener read it when a reply comes back.
	 */
	private int controltype = -1;
	/**
	 * Set to GET_ACTIVATECODE_REQUEST only when a code is requested, which is also the only place
	 * timeCount is created, so timeCount is non-null whenever mListener sees this value. No shown
	 * code resets it.
	 */
	private int requesttype = -1;
	
	/**
	 * what-codes posted to myHandler; they are private to this class and must not collide with
	 * NumUtil.SESSIONKEY_FAILED, which the same switch handles.
	 */
	private static final int FAILED = 2001;
	private static final int SUCCESS = 2002;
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

	public static final int REMOTE_TEMP_SET = 9;
	public static final int REMOTE_CYCLEMODE_SET = 10;
	public static final int REMOTE_BLOWMODE_SET = 11;
	public static final int TIMECOUNT_CANCEL = 13;

	/**
	 * Control codes sent to the server as strings, and matched against
	 * NumUtil.serialToControlType(tid) in updateFeedback. Codes 7 and 8 map to the lock item, 1
	 * and 2 to the engine, 3 and 4 to rob.
	 */
	private static final int REMOTE_ENGINE_OPEN = 1;
	private static final int REMOTE_ENGINE_CLOSE = 2;
	private static final int REMOTE_ROB_OPEN = 3;
	private static final int REMOTE_ROB_CLOSE = 4;
	private static final int REMOTE_LOCK_OPEN = 7;
	private static final int REMOTE_LOCK_CLOSE = 8;

	private String settingPrompt;

	/**
	 * Holds the fragment weakly so that queued or delayed messages do not keep a destroyed
	 * fragment in memory. Once the fragment is collected, every message is dropped.
	 */
	public static class HomeHandler extends Handler {

		WeakReference<FragmentCenterControl> fragmentRef = null;

		public HomeHandler(FragmentCenterControl fragment) {
			fragmentRef = new WeakReference<FragmentCenterControl>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentCenterControl fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
				case FAILED:
					Logger.d(TAG, "FAILED!!!!errormsg="
							+ fragment.errormsg);
					// The literal text "null" counts as no message too, so a parsed error of
					// "null" falls back to the generic timeout text.
					if ((fragment.errormsg != null)
							&& !fragment.errormsg.equals("")
							&& !fragment.errormsg.equals("null")) {
						Toast.makeText(fragment.mContext,
								fragment.errormsg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(fragment.mContext,
								fragment.net_outoftime,
								Toast.LENGTH_SHORT).show();
					}
					// Marks the item of the last chosen control as failed (stored state 3) and
					// cancels its pending timeout runnable.
					fragment.update_prompt_View(fragment.controltype,
							fragment.settingFailed);
					break;
				case SUCCESS:
					Logger.d(TAG, "success!!!!");
					Toast.makeText(fragment.mContext,
							fragment.request_sent, Toast.LENGTH_SHORT).show();
					break;
				case FAILED_NETWORK:
					Logger.d(TAG, "FAILED_NETWORK!!!!");
					Toast.makeText(fragment.mContext,
							"网络获取失败,请稍后重试！", Toast.LENGTH_SHORT).show();

					break;
				case FAILED_NETWORK_NOT_CONN:
					Logger.d(TAG, "FAILED_NETWORK_NOT_CONN!!!!");
					Toast.makeText(fragment.mContext,
							"网络未连接,请稍后重试！", Toast.LENGTH_SHORT).show();

					break;
				// Both progress codes only log; nothing on screen changes.
				case SHOW_PROGRESS:
					Logger.d(TAG, "SHOW_PROGRESS!!!!");
					break;
				case HIDE_PROGRESS:
					Logger.d(TAG, "HIDE_PROGRESS!!!!");
					break;
				case SUCCESS_CONTROL:
					Logger.d(TAG, "SUCCESS_CONTROL!!!!");
					Toast.makeText(fragment.mContext,
							fragment.request_sent, Toast.LENGTH_SHORT).show();
					break;
				case CARSTATUS_QUERY_FAILED:
					Logger.d(TAG, "CARSTATUS_QUERY_FAILED");
					break;
				// Puts the current item into its in-progress state and schedules its timeout. The
				// dialog posts this before it issues the request, so the prompt shows progress
				// first.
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
				case UPDATEVIEW:
					fragment.updateView();
					break;
				// Session rejected (result 8008 in mListener): shows the force-quit text and
				// starts LoginActivity in a new task.
				case NumUtil.SESSIONKEY_FAILED:
					Toast.makeText(fragment.mContext,
							fragment.getResources().getString(
									R.string.force_quit),
							Toast.LENGTH_LONG).show();
					Intent intent1 = new Intent(fragment.mContext,
							LoginActivity.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fragment.startActivity(intent1);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created during field initialisation with no Looper argument, so it binds to the Looper of
	 * the thread that constructs the fragment. All UI updates reach the screen through it.
	 */
	private HomeHandler myHandler = new HomeHandler(this);
	private String resultcode;
	private String errormsg;
	private String unknown;
	private String request_sent;
	private String net_outoftime;
	private String failed, unsatisfied;
	private String opening;
	private String closing;
	private String locking;
	private String unlocking;
	private String opened;
	private String closed;
	private String locked;
	private String unlocked;
	private String querying;
	/**
	 * Sentinel values compared with equals in update_prompt_View; only their being distinct
	 * matters, and none of them is shown to the user.
	 */
	private String settinging = "settinging";
	private String settingFailed = "settingFailed";
	private String feedbackTimeout = "feedbackFailed";
	private String settingFinished = "settingFinished";
	private String columnname;
	private String columnvalue;
	private String feedbacktimeout;
	
	/**
	 * Only ever cleared in the shown code. In mListener, the branch that clears it sends no
	 * success toast.
	 */
	private boolean isCarstatusFlag = false;
	/**
	 * Timeouts in milliseconds before an unanswered request is reported as a feedback timeout:
	 * 60000 for lock, rob and engine close, and 180000 for engine open.
	 */
	private int REMOTE_COUNT = 60 * 1000;
	private int REMOTE_ENGINE_OPEN_COUNT = 3*60 * 1000;//开启发动机180s
	private TimecountUtils timeCount;

	/**
	 * Parses each XML reply with SAX into CarstatusParseHandler and branches on its resultcode:
	 * "0" means success, "8008" forces logout, and anything else is reported as a failure. Results
	 * are written to the shared fields resultcode and errormsg, and work is handed to myHandler so
	 * the UI is touched only on the handler's thread.
	 */
	private CarStatusManager.ICarStatusChangeListener mListener = new CarStatusManager.ICarStatusChangeListener() {

		@Override
		public void onCarStatus(String result) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			CarstatusParseHandler carstatusParseHandler = new CarstatusParseHandler();
			try {
				// Any exception from encoding, parsing or a null resultcode lands in the catch
				// below, which reports the generic FAILED message.
				byte[] messageByte = result.getBytes("utf-8");
				ByteArrayInputStream messageByteArray = new ByteArrayInputStream(
						messageByte);

				factory.newSAXParser().parse(messageByteArray,
						carstatusParseHandler);
				resultcode = carstatusParseHandler.resultcode;

				if (!resultcode.equals("0")) {

					Logger.d(TAG, "errormsg!");
					if (resultcode.equals("8008")) {
						// Clears login_status to 0 before the handler sends the user to
						// LoginActivity.
						SharedPreferencesMgr.saveIntValue(mContext,
								"login_status", 0);
						myHandler.sendEmptyMessage(NumUtil.SESSIONKEY_FAILED);
					} else {
						errormsg = carstatusParseHandler.errormsg;
						myHandler.sendEmptyMessage(FAILED);
						// A failed code request stops the countdown that the get-code button
						// started in the dialog.
						if (requesttype == GET_ACTIVATECODE_REQUEST) {
							timeCount.cancel();
							timeCount.cancelCount();
						} else if(isCarstatusFlag){
							isCarstatusFlag = false;
							Logger.d(TAG, "isCarstatusFlag=true!");
						}

					}
				} else {
					Logger.d(TAG, "success!");
					// SUCCESS and SUCCESS_CONTROL both show the request_sent toast, so the branch
					// taken changes only the log line.
					if (requesttype == GET_ACTIVATECODE_REQUEST) {
						myHandler.sendEmptyMessage(SUCCESS);
					} else if(isCarstatusFlag){
						isCarstatusFlag = false;
						Logger.d(TAG, "isCarstatusFlag=true!");
					}else if(controltype != -1){
						myHandler.sendEmptyMessage(SUCCESS_CONTROL);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.d(TAG, "exception");
				myHandler.sendEmptyMessage(FAILED);
			}
		}
	};

	public interface OnCenterControlStateChangeListener {
		public void onCenterControlStateChange(String promptName, String text);
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.d(TAG, "onAttach()");
		// Throws ClassCastException if the host activity does not implement the listener
		// interface.
		mStateChangedCallback = (OnCenterControlStateChangeListener) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
		// mContext is the host activity. Preference access, resources, toasts and the receiver
		// registration all go through it.
		mContext = getActivity();
		// Prompt strings must be loaded before the receiver is registered, because a broadcast may
		// update prompts at once.
		initPromptStr();
		carStatusManager = new CarStatusManager(mContext, mListener);
		registerUpdateBroadcast();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.d(TAG, "onDetach()");
		// Pairs with registerUpdateBroadcast in onCreate; unregistering a receiver that was never
		// registered would throw.
		mContext.unregisterReceiver(carstatusUpdateReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
		// Rebuilds prompts and buttons from stored state each time the screen returns to the
		// foreground.
		initQueryView();
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop()");
	}

	/**
	 * Listens for full status updates, single-item updates, operate results, state changes,
	 * refresh requests and connectivity changes. The onoffline action is registered but has no
	 * branch in onReceive.
	 */
	private void registerUpdateBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.intent.carstatus.update");
		intentFilter.addAction("com.intent.carstatus.updateitem");
		intentFilter.addAction("com.intent.carstatus.onoffline");
		intentFilter.addAction("com.intent.carstatus.rrturn");
		intentFilter.addAction("com.intent.remotecontrol.statechanged");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.intent.remoteoperate.result");
		// only senders holding the app's signature-level permission (this app, the system) reach it
		mContext.registerReceiver(carstatusUpdateReceiver, intentFilter,
				Manifest.permission.BIND_SERVICE, null);
	}

	private BroadcastReceiver carstatusUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "action=" + intent.getAction());
			String action = intent.getAction();
			if (action.equals("com.intent.carstatus.update")) {

				// A full status update cancels the pending lock and engine timeouts; the rob
				// timeout keeps running. It also sets save_carstatus to 1, so initQueryView then
				// shows real states instead of the querying text.
				myHandler.removeCallbacks(lockRunnable);
				myHandler.removeCallbacks(engineRunnable);
				SharedPreferencesMgr.saveIntValue(
						mContext.getApplicationContext(), "save_carstatus", 1);
				updateView();
				// CARSTATUS_QUERY_SUCCESS has no case in HomeHandler, so it reaches the default
				// branch and does nothing.
				myHandler.sendEmptyMessage(CARSTATUS_QUERY_SUCCESS);
			} else if (action.equals("com.intent.carstatus.updateitem")) {
				// Stored in fields because updateItemView runs later on the handler and reads them
				// from there.
				columnname = intent.getStringExtra("columnname");
				columnvalue = intent.getStringExtra("columnvalue");
				myHandler.sendEmptyMessage(REMOTE_SETTING_SUCCESS);
			} else if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Only a lost connection is reported; regaining one posts nothing.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
				}
			} else if (action.equals("com.intent.carstatus.rrturn")) {
				initQueryView();
			}else if(action.equals("com.intent.remoteoperate.result")){
				tid = intent.getStringExtra("tid");
				operaResult = intent.getStringExtra("result");
				// The tid from the broadcast is mapped to a control code, and that code selects
				// which item's feedback is applied.
				updateFeedback(NumUtil.serialToControlType(tid));
			}else if(action.equals("com.intent.remotecontrol.statechanged")){
				initQueryView();
			}
		}
	};

	/**
	 * Applies an operate-result broadcast to one item. The prompt is overwritten only while that
	 * item is still in progress (state 0 or 1). The stored state is then always reset to 2 and the
	 * item's buttons are re-enabled. Example: lockState 1 with result "2" shows failed; with
	 * result "5" it shows unsatisfied.
	 */
	private void updateFeedback(int controlType) {
		Logger.e(TAG, "updateFeedback=" + controlType);
		// authorityStatus 0 means no control rights; every control button is disabled and no state
		// changes.
		if (MainActivity2nd.authorityStatus == 0) {
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
			lockOnBtn.setEnabled(false);
			lockOffBtn.setEnabled(false);
			robOnBtn.setEnabled(false);
			robOffBtn.setEnabled(false);
		} else {

			int engineState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_engine", 2);

			int lockState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_lock", 2);

			int robState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_rob", 2);
			Logger.e(TAG, "engineState=" + engineState + ",lockState="
					+ lockState + ",robState=" + robState);
			switch (controlType) {

			case REMOTE_ENGINE_OPEN:
			case REMOTE_ENGINE_CLOSE:
				myHandler.removeCallbacks(engineRunnable);
				if (engineState == 0 || engineState == 1) {
					enginePrompt.setText(operaResult.equals("2")?failed:unsatisfied);
				}
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_engine", 2);
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
				break;
			case REMOTE_ROB_OPEN:
				myHandler.removeCallbacks(robRunnable);
				// Rob open only counts as in progress at state 0 and rob close only at state 1,
				// unlike engine and lock, which accept either.
				if(robState == 0){
					robPrompt.setText(operaResult.equals("2")?failed:unsatisfied);
				}
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_rob", 2);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
				break;
			case REMOTE_ROB_CLOSE:
				myHandler.removeCallbacks(robRunnable);
				if(robState == 1){
					robPrompt.setText(operaResult.equals("2")?failed:unsatisfied);
				}
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_rob", 2);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
				break;
			case REMOTE_LOCK_OPEN:
			case REMOTE_LOCK_CLOSE:
				myHandler.removeCallbacks(lockRunnable);
				if (lockState == 0 || lockState == 1) {
					lockPrompt.setText(operaResult.equals("2")?failed:unsatisfied);
				}
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_lock", 2);
				lockOnBtn.setEnabled(true);
				lockOffBtn.setEnabled(true);
				break;
			}
		}

	}

	/**
	 * Rebuilds all three prompts in two passes. First a base text comes from save_carstatus: 0
	 * shows querying, 1 shows the cached status strings, 2 shows unknown. Then each item's stored
	 * state overrides it: 0 and 1 show progress text and disable the buttons, 3 shows failed, 2
	 * recomputes from the cache, and any other value shows querying.
	 */
	private void initQueryView() {
		Logger.e(TAG, "status======" + MainActivity2nd.authorityStatus);
		if (MainActivity2nd.authorityStatus == 0) {
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
			lockOnBtn.setEnabled(false);
			lockOffBtn.setEnabled(false);
			robOnBtn.setEnabled(false);
			robOffBtn.setEnabled(false);
		} else {
			// Loads the cached status strings before the switch, because the state-2 branches
			// below read them even when save_carstatus is not 1.
			getCarstatusParams();
			int status = SharedPreferencesMgr.getIntValue(mContext,
					"save_carstatus", 0);

			int engineState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_engine", 2);

			int lockState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_lock", 2);

			int robState = SharedPreferencesMgr.getIntValue(mContext,
					"save_setstatus_rob", 2);
			Logger.e(TAG, "update%%%%%%%%%%%%%%%%%%status =" + status
					+ ",engineState=" + engineState + ",lockState=" + lockState
					+ ",robState=" + robState);

			switch (status) {
			case 0:
				enginePrompt.setText(querying);
				lockPrompt.setText(querying);
				robPrompt.setText(querying);
				break;
			case 1:
				getCarstatusParams();
				// Engine and rob count as open for status "1" or "2"; the door counts as locked
				// only for "1".
				enginePrompt
						.setText(enginestat.equals("1")||enginestat.equals("2") ? opened : closed);
				lockPrompt.setText(cardoorstat.equals("1") ? locked : unlocked);
				robPrompt.setText(agrobstat.equals("1") ||agrobstat.equals("2")? opened : closed);
				break;
			case 2:
				enginePrompt.setText(unknown);
				lockPrompt.setText(unknown);
				robPrompt.setText(unknown);
				break;

			default:
				break;
			}

			if (engineState == 0) {
				enginePrompt.setText(opening);
				engineOnBtn.setEnabled(false);
				engineOffBtn.setEnabled(false);
			} else if (engineState == 1) {
				enginePrompt.setText(closing);
				engineOnBtn.setEnabled(false);
				engineOffBtn.setEnabled(false);
			} else if (engineState == 3) {
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
				enginePrompt.setText(failed);
			} else if (engineState == 2) {
				enginePrompt.setText(enginestat.equals("1")||enginestat.equals("2") ? opened : closed);
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
				
			} else {
				enginePrompt.setText(querying);
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
			}

			if (lockState == 0) {
				lockPrompt.setText(unlocking);
				lockOnBtn.setEnabled(false);
				lockOffBtn.setEnabled(false);
			} else if (lockState == 1) {
				lockPrompt.setText(locking);
				lockOnBtn.setEnabled(false);
				lockOffBtn.setEnabled(false);
			} else if (lockState == 3) {
				lockPrompt.setText(failed);
				lockOnBtn.setEnabled(true);
				lockOffBtn.setEnabled(true);
			} else if (lockState == 2) {
				lockPrompt.setText(cardoorstat.equals("1") ? locked : unlocked);
				lockOnBtn.setEnabled(true);
				lockOffBtn.setEnabled(true);
			} else {
				lockPrompt.setText(querying);
				lockOnBtn.setEnabled(true);
				lockOffBtn.setEnabled(true);
			}

			if (robState == 0) {
				robPrompt.setText(opening);
				robOnBtn.setEnabled(false);
				robOffBtn.setEnabled(false);
			} else if (robState == 1) {
				robPrompt.setText(closing);
				robOnBtn.setEnabled(false);
				robOffBtn.setEnabled(false);
			} else if (robState == 3) {
				robPrompt.setText(failed);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
			} else if (robState == 2) {
				robPrompt.setText(agrobstat.equals("1")||agrobstat.equals("2")? opened : closed);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
			} else {
				robPrompt.setText(querying);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
			}
		
		}
		
		// Runs whether or not the user has control rights. A gealboxtype of "2" disables both
		// engine buttons after the per-item logic, overriding any enabling done above.
		String gealbox=SharedPreferencesMgr.getStringValue(mContext,
				"gealboxtype", "1");
		LogUtil.debug(TAG, "gealbox=" + gealbox);
		if(gealbox.equals("2")){
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
		}
	}

	/**
	 * Loads the user-facing texts once per fragment creation. The four sentinel strings are not
	 * loaded here because they are internal keys.
	 */
	private void initPromptStr() {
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
		feedbacktimeout = mContext.getResources().getString(R.string.feedback_timeout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The seat and light buttons start disabled, and the light buttons get no click listener,
		// so only engine, lock and rob reach onClick.
		view = inflater.inflate(R.layout.fragmentcentercontrol, container,
				false);
		engineOnBtn = (Button) view.findViewById(R.id.engine_btn_on);
		engineOffBtn = (Button) view.findViewById(R.id.engine_btn_off);
		seatOnBtn = (Button) view.findViewById(R.id.seat_btn_on);
		seatOffBtn = (Button) view.findViewById(R.id.seat_btn_off);
		lockOnBtn = (Button) view.findViewById(R.id.lock_btn_on);
		lockOffBtn = (Button) view.findViewById(R.id.lock_btn_off);
		lightOnBtn = (Button) view.findViewById(R.id.light_btn_on);
		lightOffBtn = (Button) view.findViewById(R.id.light_btn_off);
		enginePrompt = (TextView) view.findViewById(R.id.engine_prompt_txt);
		lockPrompt = (TextView) view.findViewById(R.id.lock_promt_txt);
		robOnBtn = (Button) view.findViewById(R.id.rob_btn_on);
		robOffBtn = (Button) view.findViewById(R.id.rob_btn_off);
		robPrompt = (TextView) view.findViewById(R.id.rob_prompt_txt);
		robOnBtn.setOnClickListener(this);
		robOffBtn.setOnClickListener(this);
		engineOnBtn.setOnClickListener(this);
		engineOffBtn.setOnClickListener(this);
		seatOnBtn.setOnClickListener(this);
		seatOffBtn.setOnClickListener(this);
		lockOnBtn.setOnClickListener(this);
		lockOffBtn.setOnClickListener(this);
		seatOffBtn.setEnabled(false);
		seatOnBtn.setEnabled(false);
		lightOffBtn.setEnabled(false);
		lightOnBtn.setEnabled(false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A tap only records the control code and opens a type-0 dialog; the request is sent when
		// the dialog is confirmed. A new dialog replaces msgDialog on each tap.
		switch (v.getId()) {
		// engine open
		case R.id.engine_btn_on:
			controltype = REMOTE_ENGINE_OPEN;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		// engine close
		case R.id.engine_btn_off:
			controltype = REMOTE_ENGINE_CLOSE;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		// lock open
		case R.id.lock_btn_on:
			controltype = REMOTE_LOCK_OPEN;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		// lock close
		case R.id.lock_btn_off:
			controltype = REMOTE_LOCK_CLOSE;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		// rob open
		case R.id.rob_btn_on:
			controltype = REMOTE_ROB_OPEN;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		// rob close
		case R.id.rob_btn_off:
			controltype = REMOTE_ROB_CLOSE;
			msgDialog = new MsgcodeAlertDialog(mContext, 0);
			msgDialog.show();
			break;
		}
	}

	/**
	 * Sends the current control code using a fixed message code and the stored secupass_set value,
	 * and posts REMOTE_SETTING first so the prompt changes before the request goes out.
	 */
	private void controltoTsp() {
		if (HttpGetUtil.isNetworkConnected(mContext)) {
			String secupassTmp = SharedPreferencesMgr.getStringValue(mContext,
					"secupass_set", "");
			myHandler.sendEmptyMessage(SHOW_PROGRESS);
			myHandler.sendEmptyMessage(REMOTE_SETTING);
			carStatusManager.getRemoteControlFromTSP("111111", secupassTmp,
					String.valueOf(controltype));
		} else {
			myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
		}
	}

	/**
	 * Both Requestinterface callbacks are empty; outcomes arrive through mListener instead.
	 */
	@Override
	public void success() {

	}

	@Override
	public void failed() {

	}

	/**
	 * Collects a message code and a safe code before a control request is sent. Being an inner
	 * class, it reads and writes the fragment's controltype, requesttype, timeCount and myHandler.
	 */
	public class MsgcodeAlertDialog extends Dialog implements
			android.view.View.OnClickListener {
		private Button cancelBtn;
		private Button confirmBtn;
		private TextView titleTxt;
		private EditText msgEdt;
		private EditText safeEdt;
		private CheckBox eyechk;
		private TextView getCodeBtn;
		private Context dialogContext;
		/**
		 * 0 shows the message-code field and the get-code button, and confirm sends a request; any
		 * other value hides both, and confirm sends nothing.
		 */
		private int type = 0;

		public MsgcodeAlertDialog(Context context) {
			// Passes the style id as the type argument, so the dialog's type is that resource id
			// rather than a chosen mode.
			this(context, R.style.MyDialogTheme);
		}

		public MsgcodeAlertDialog(Context context, int type) {
			super(context, R.style.MyDialogTheme);
			// Tapping outside does not close it, and onBackPressed is overridden as well, so only
			// the two dialog buttons dismiss it.
			this.setCanceledOnTouchOutside(false);
			this.type = type;
			dialogContext = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.remotedialog);

			titleTxt = (TextView) findViewById(R.id.dialog_title);
			titleTxt.setText(FragmentCenterControl.this.getResources()
					.getString(R.string.authentication));

			cancelBtn = (Button) findViewById(R.id.dialog_btn_left);
			cancelBtn.setText(FragmentCenterControl.this.getResources()
					.getString(R.string.cancel));
			cancelBtn.setOnClickListener(this);
			confirmBtn = (Button) findViewById(R.id.dialog_btn_right);
			confirmBtn.setText(FragmentCenterControl.this.getResources()
					.getString(R.string.confirm));
			confirmBtn.setOnClickListener(this);

			msgEdt = (EditText) findViewById(R.id.msgcode);
			safeEdt = (EditText) findViewById(R.id.safecode);
			eyechk = (CheckBox) findViewById(R.id.eyechk);
			eyechk.setOnCheckedChangeListener(onCheckedListener);
			getCodeBtn = (TextView) findViewById(R.id.get_code);
			getCodeBtn.setOnClickListener(this);

			if (type == 0) {
				msgEdt.setVisibility(View.VISIBLE);
				getCodeBtn.setVisibility(View.VISIBLE);
			} else {
				msgEdt.setVisibility(View.GONE);
				getCodeBtn.setVisibility(View.GONE);
			}
		}

		public void onBackPressed() {
			// Do nothing
		}

		private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.eyechk:
					// Re-setting the same checked state does not fire the listener again, because
					// CompoundButton notifies only on a change, so this cannot recurse.
					eyechk.setChecked(isChecked);
					if (isChecked) {
						// Checked shows the safe code as plain text; unchecked masks it again.
						safeEdt.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
					} else {
						safeEdt.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					}
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_left:
				this.dismiss();
				break;
			case R.id.dialog_btn_right:
				// The message code is sent as typed and the safe code is sent as its MD5.convert32
				// digest. The dialog closes whether or not the network was available.
				Logger.d(TAG, "controlType=" + controltype);
				if (HttpGetUtil.isNetworkConnected(dialogContext)) {
					myHandler.sendEmptyMessage(SHOW_PROGRESS);
					if (type == 0) {
						myHandler.sendEmptyMessage(REMOTE_SETTING);
						carStatusManager
								.getRemoteControlFromTSP(msgEdt.getText()
										.toString(), MD5.convert32(safeEdt
										.getText().toString()),
										String.valueOf(controltype));
					}
				} else {
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
				}
				this.dismiss();
				break;
			case R.id.get_code:
				if (HttpGetUtil.isNetworkConnected(dialogContext)) {
					// Starts a countdown of 60010 ms with 1000 ms ticks bound to the get-code
					// view. Setting requesttype makes mListener treat the next reply as a code
					// request.
					timeCount = new TimecountUtils(dialogContext, 60 * 1000 + 10,
							1000, getCodeBtn);
					timeCount.start();
					requesttype = GET_ACTIVATECODE_REQUEST;
					carStatusManager.getActivateCodeFromTSP("",
							"no_phone_control");
				} else {
					myHandler.sendEmptyMessage(FAILED_NETWORK_NOT_CONN);
				}
				break;
			}
		}

	}

	/**
	 * Defaults used before any status is cached: engine "0" reads as closed, door "2" reads as
	 * unlocked, and rob "0" reads as closed.
	 */
	private void getCarstatusParams() {
		enginestat = SharedPreferencesMgr.getStringValue(mContext,
				"save_enginestat", "0");
		cardoorstat = SharedPreferencesMgr.getStringValue(mContext,
				"save_cardoorstat", "2");
		agrobstat = SharedPreferencesMgr.getStringValue(mContext,
				"save_agrobstat", "0");
	}

	/**
	 * Applies a full status update. Without control rights it only refreshes the texts. With
	 * rights it re-enables the buttons, honouring gealboxtype "2" for the engine, and resets every
	 * stored state to 2.
	 */
	private void updateView() {
		getCarstatusParams();
		if (MainActivity2nd.authorityStatus == 0) {
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
			lockOnBtn.setEnabled(false);
			lockOffBtn.setEnabled(false);
			robOnBtn.setEnabled(false);
			robOffBtn.setEnabled(false);
			enginePrompt
					.setText(enginestat.equals("1")||enginestat.equals("2") ? opened : closed);
			lockPrompt.setText(cardoorstat.equals("1") ? locked : unlocked);
			robPrompt.setText(agrobstat.equals("1")||agrobstat.equals("2")? opened : closed);
		} else {
			String gealbox=SharedPreferencesMgr.getStringValue(mContext,
					"gealboxtype", "1");
			LogUtil.debug(TAG, "gealbox=" + gealbox);
			if(!gealbox.equals("2")){
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
			}else{
				engineOnBtn.setEnabled(false);
				engineOffBtn.setEnabled(false);
			}
			lockOnBtn.setEnabled(true);
			lockOffBtn.setEnabled(true);
			robOnBtn.setEnabled(true);
			robOffBtn.setEnabled(true);
			SharedPreferencesMgr.saveIntValue(mContext,
					"save_setstatus_engine", 2);
			SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_lock",
					2);
			SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_rob",
					2);
			// The temporaries are fixed at 2, so only the last branch of each chain below runs,
			// showing the cached status.
			int engineStatusTemp = 2;
			int lockStatusTemp = 2;
			int robStatusTemp = 2;

			if (engineStatusTemp == 0) {
				enginePrompt.setText(opening);
			} else if (engineStatusTemp == 1) {
				enginePrompt.setText(closing);
			} else if (engineStatusTemp == 2) {
				enginePrompt.setText(enginestat.equals("1")||enginestat.equals("2") ? opened : closed);
			}

			if (lockStatusTemp == 0) {
				lockPrompt.setText(locking);
			} else if (lockStatusTemp == 1) {
				lockPrompt.setText(unlocking);
			} else if (lockStatusTemp == 2) {
				lockPrompt.setText(cardoorstat.equals("1") ? locked : unlocked);
			}

			if (robStatusTemp == 0) {
				robPrompt.setText(opening);
			} else if (robStatusTemp == 1) {
				robPrompt.setText(closing);
			} else if (robStatusTemp == 2) {
				robPrompt.setText(agrobstat.equals("1")||agrobstat.equals("2") ? opened : closed);
			}
		}
	}

	private void sendStateChangedBroadcast() {
		// The receiver registered in onCreate listens for this action and answers it with
		// initQueryView.
		Intent updateintent = new Intent("com.intent.remotecontrol.statechanged");
		mContext.sendBroadcast(updateintent);
	}

	/**
	 * Applies a single-column update from the updateitem broadcast. A column name other than the
	 * three below only re-applies the engine-button rule.
	 */
	private void updateItemView() {
		if (MainActivity2nd.authorityStatus == 0) {
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
			lockOnBtn.setEnabled(false);
			lockOffBtn.setEnabled(false);
			robOnBtn.setEnabled(false);
			robOffBtn.setEnabled(false);
		} else {
			String gealbox=SharedPreferencesMgr.getStringValue(mContext,
					"gealboxtype", "1");
			LogUtil.debug(TAG, "gealbox=" + gealbox);
			if(!gealbox.equals("2")){
				engineOnBtn.setEnabled(true);
				engineOffBtn.setEnabled(true);
			}else{
				engineOnBtn.setEnabled(false);
				engineOffBtn.setEnabled(false);
			}
			// The engine branch leaves button enabling to the gealboxtype check above, while the
			// lock and rob branches re-enable their own buttons.
			if (columnname.equals("enginestat")) {
				myHandler.removeCallbacks(engineRunnable);
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_engine", 2);
				enginePrompt
						.setText(columnvalue.equals("1")||columnvalue.equals("2")? opened : closed);

			} else if (columnname.equals("cardoorstat")) {
				myHandler.removeCallbacks(lockRunnable);
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_lock", 2);
				lockPrompt.setText(columnvalue.equals("1") ? locked : unlocked);
				lockOnBtn.setEnabled(true);
				lockOffBtn.setEnabled(true);
			
			} else if (columnname.equals("agrobstat")) {
				myHandler.removeCallbacks(robRunnable);
				SharedPreferencesMgr.saveIntValue(mContext,
						"save_setstatus_rob", 2);
				robPrompt.setText(columnvalue.equals("1")||columnvalue.equals("2") ? opened : closed);
				robOnBtn.setEnabled(true);
				robOffBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Central state machine for one item. The settinging action stores 0 (open) or 1 (close),
	 * disables the buttons and schedules a timeout. The feedbackTimeout action stores 2 and
	 * re-enables. The settingFailed action cancels the timeout, stores 3 and shows failed.
	 * Example: lock_btn_off stores 8 in controltype; on confirm, settinging stores lock state 1
	 * and shows locking for up to 60000 ms, then lockRunnable re-enables the buttons unless an
	 * update arrived first.
	 */
	private void update_prompt_View(int ctltype, String type) {
		if (MainActivity2nd.authorityStatus == 0) {
			engineOnBtn.setEnabled(false);
			engineOffBtn.setEnabled(false);
			lockOnBtn.setEnabled(false);
			lockOffBtn.setEnabled(false);
			robOnBtn.setEnabled(false);
			robOffBtn.setEnabled(false);
		} else {

			switch (ctltype) {
			case REMOTE_ENGINE_OPEN:
				if (type.equals(settinging)) {
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 0);
					// Engine open waits 180000 ms before reporting a feedback timeout, three times
					// the other items.
					myHandler.postDelayed(engineRunnable, REMOTE_ENGINE_OPEN_COUNT);
					engineOnBtn.setEnabled(false);
					engineOffBtn.setEnabled(false);
					enginePrompt.setText(opening);

				} else if (type.equals(feedbackTimeout)) {
					enginePrompt.setText(feedbacktimeout);
					engineOnBtn.setEnabled(true);
					engineOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 2);
				} else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(engineRunnable);
					enginePrompt.setText(failed);
					engineOnBtn.setEnabled(true);
					engineOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 3);
				}
				break;
			case REMOTE_ENGINE_CLOSE:
				if (type.equals(settinging)) {
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 1);
					enginePrompt.setText(closing);
					engineOnBtn.setEnabled(false);
					engineOffBtn.setEnabled(false);
					myHandler.postDelayed(engineRunnable, REMOTE_COUNT);
				}else if (type.equals(feedbackTimeout)) {
					enginePrompt.setText(feedbacktimeout);
					engineOnBtn.setEnabled(true);
					engineOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 2);
				}
				else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(engineRunnable);
					enginePrompt.setText(failed);
					engineOnBtn.setEnabled(true);
					engineOffBtn.setEnabled(true);
					// Only this failure is forwarded to the host activity, using the key
					// "enginePrompt".
					mStateChangedCallback.onCenterControlStateChange("enginePrompt", failed);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_engine", 3);
				}
				break;
			case REMOTE_ROB_OPEN:
				if (type.equals(settinging)) {
					SharedPreferencesMgr
							.saveIntValue(mContext, "save_setstatus_rob", 0);
					robPrompt.setText(opening);
					robOnBtn.setEnabled(false);
					robOffBtn.setEnabled(false);
					myHandler.postDelayed(robRunnable, REMOTE_COUNT);
				}else if (type.equals(feedbackTimeout)) {
					robPrompt.setText(feedbacktimeout);
					robOnBtn.setEnabled(true);
					robOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_rob", 2);
				}
				else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(robRunnable);
					robPrompt.setText(failed);
					robOnBtn.setEnabled(true);
					robOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_rob", 3);
				}
				break;
			case REMOTE_ROB_CLOSE:
				if (type.equals(settinging)) {
					SharedPreferencesMgr
							.saveIntValue(mContext, "save_setstatus_rob", 1);
					robPrompt.setText(closing);
					robOnBtn.setEnabled(false);
					robOffBtn.setEnabled(false);
					myHandler.postDelayed(robRunnable, REMOTE_COUNT);
				} else if (type.equals(feedbackTimeout)) {
					robPrompt.setText(feedbacktimeout);
					robOnBtn.setEnabled(true);
					robOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_rob", 2);
				} else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(robRunnable);
					robPrompt.setText(failed);
					robOnBtn.setEnabled(true);
					robOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_rob", 3);
				}
				break;
			case REMOTE_LOCK_OPEN:
				if (type.equals(settinging)) {
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 0);
					lockPrompt.setText(unlocking);
					lockOnBtn.setEnabled(false);
					lockOffBtn.setEnabled(false);
					myHandler.postDelayed(lockRunnable, REMOTE_COUNT);
				}else if (type.equals(feedbackTimeout)) {
					lockPrompt.setText(feedbacktimeout);
					lockOnBtn.setEnabled(true);
					lockOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 2);
				}
				else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(lockRunnable);
					lockPrompt.setText(failed);
					lockOnBtn.setEnabled(true);
					lockOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 3);
				}
				break;
			case REMOTE_LOCK_CLOSE:
				if (type.equals(settinging)) {
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 1);
					lockPrompt.setText(locking);
					lockOnBtn.setEnabled(false);
					lockOffBtn.setEnabled(false);
					myHandler.postDelayed(lockRunnable, REMOTE_COUNT);
				}else if (type.equals(feedbackTimeout)) {
					lockPrompt.setText(feedbacktimeout);
					lockOnBtn.setEnabled(true);
					lockOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 2);
				}
				else if (type.equals(settingFailed)) {
					myHandler.removeCallbacks(lockRunnable);
					lockPrompt.setText(failed);
					lockOnBtn.setEnabled(true);
					lockOffBtn.setEnabled(true);
					SharedPreferencesMgr.saveIntValue(mContext,
							"save_setstatus_lock", 3);
				}
				break;
			}
		}
	}

	/**
	 * Open and close share an identical feedbackTimeout branch for each item, so the fixed code
	 * here only chooses which item times out, not its direction.
	 */
	private Runnable engineRunnable = new Runnable() {
		@Override
		public void run() {
			update_prompt_View(REMOTE_ENGINE_OPEN, feedbackTimeout);
		}
	};

	/**
	 * Posted for both lock directions in update_prompt_View; removed when a status update, an
	 * operate result or a failure arrives first.
	 */
	private Runnable lockRunnable = new Runnable() {
		@Override
		public void run() {
			update_prompt_View(REMOTE_LOCK_CLOSE, feedbackTimeout);
		}
	};

	/**
	 * Posted for both rob directions; the full status update in the receiver does not remove it.
	 */
	private Runnable robRunnable = new Runnable() {
		@Override
		public void run() {
			update_prompt_View(REMOTE_ROB_CLOSE, feedbackTimeout);
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.e(TAG, "setUserVisibleHint()isVisibleToUser="+isVisibleToUser);
		// Refreshes only when becoming visible and only after onCreateView has set view; before
		// that the widgets are still null.
		if(isVisibleToUser){
			if(view!=null){
				initQueryView();
			}else{
				Logger.e(TAG, "view=null,no need to refresh!");
			}
		}
	}
}
