/*
 * Shows one drive's begin and end times, distance, fuel used and average consumption. On every
 * onStart it reads a serial from shared preferences under fuel_grade and sends a GET request for
 * that serial's drive data. The XML reply is parsed into a DriveDataResponse, and its DriveData
 * fills the text views. The host FuelStatsActivity's loading bar is shown while the request runs
 * and hidden on success or error; onDestroy cancels the pending request.
 */
package com.zaldevex.navigator.phone.fuel;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.data.DriveData;
import com.zaldevex.navigator.phone.http.HttpClient;
import com.zaldevex.navigator.phone.http.IHttpResponse;
import com.zaldevex.navigator.phone.http.ServerParams;
import com.zaldevex.navigator.phone.http.response.DriveDataResponse;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.utils.LogUtil;
import com.zaldevex.navigator.phone.utils.XmlParserUtil;

public class DriveDataFragment extends Fragment implements IHttpResponse {

	private static final String TAG = "DriveDataFragment";
	
	//开始时间
	private TextView startTimeTxt;
	
	//行驶里程
	private TextView mileageTxt;
	
	//结束时间
	private TextView endTimeTxt;
	
	//油耗
	private TextView fuelConsumeTxt;
	
	//百公里
	private TextView fuelAverageTxt;
	
	/**
	 * Holds only the most recently started request; each onStart replaces it, so onDestroy cancels
	 * only that one.
	 */
	private HttpClient client;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.drive_data_fragment, container, false);
		initView(contentView);
		return contentView;
	}
	
	private void initView(View contentView) {
		
		startTimeTxt = (TextView)contentView.findViewById(R.id.start_time_txt);
		endTimeTxt = (TextView)contentView.findViewById(R.id.end_time_txt);
		mileageTxt = (TextView)contentView.findViewById(R.id.mileage_txt);
		fuelConsumeTxt = (TextView)contentView.findViewById(R.id.fuel_consume_txt);
		fuelAverageTxt = (TextView)contentView.findViewById(R.id.fuel_average_txt);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.debug(TAG, "onActivityCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.debug(TAG, "onStart");
		exeGetDriveDataTask();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.debug(TAG, "onDestroy");
		// An answer still on its way would otherwise reach a fragment without its activity.
		if (client != null) {
			client.cancel(true);
		}
	}
	
	public void showLoadingBar(boolean isShow) {
		((FuelStatsActivity)getActivity()).showLoadingBar(isShow);
	}
	
	private void exeGetDriveDataTask() {
		// An empty or missing serial skips the fetch without any message; the literal string
		// "null" means no device is bound and shows a toast instead of sending a request.
		String sn = SharedPreferencesMgr.getStringValue(getActivity(), "fuel_grade", "");
		if (!TextUtils.isEmpty(sn)) {
			if ("null".equals(sn)) {
				Toast.makeText(getActivity(), "此功能需要绑定示例车机", Toast.LENGTH_SHORT).show();
			} else {
				showLoadingBar(true);
				client = new HttpClient();
				client.setResponseListener(this);
				String url = ServerParams.getDriveDataAddr(sn);
				client.doGet(url);
			}
		}
	}
	
	/**
	 * If the response carries no drive data, the previous text stays in place. Numbers are shown
	 * with their unit appended, so a distance of 80.0 becomes 80.0KM.
	 */
	private void updateView(DriveDataResponse response) {
		DriveData data = response.getDriveData();
		if (data != null) {
			startTimeTxt.setText(data.getBeginTime());
			endTimeTxt.setText(data.getEndTime());
			mileageTxt.setText(new StringBuilder().append(data.getDriveMileage()).append("KM").toString());
			fuelConsumeTxt.setText(new StringBuilder().append(data.getConsumeFuel()).append("L").toString());
			fuelAverageTxt.setText(new StringBuilder().append(data.getAverageFuel()).append("L/BKM").toString());
		}
	}

	@Override
	public void onSuccess(String response, byte[] respContent) {
		showLoadingBar(false);
		DriveDataResponse resp = XmlParserUtil.parseDriveDataRespXml(response);
		// When the server marks a reply as not correct, its message is shown as a toast and the
		// views are left unchanged.
		if (resp.isRespondingCorrectly()) {
			updateView(resp);
		} else {
			Toast.makeText(getActivity(), resp.getRsMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(int respCode, String error) {
		// The loading bar is hidden first, so a failed request does not leave it on screen before
		// the error toast appears.
		showLoadingBar(false);
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}
	
}
