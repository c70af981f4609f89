/*
 * Lets the user switch between two sets of HTTP and TCP host and port values, which it writes into
 * four keys of the system settings table, and shows which set is active. Each button click calls
 * setConfig with the official or non-official type. setConfig writes all four keys, shows a toast
 * and refreshes the label through updateView. updateView runs on every resume and reads back the
 * HTTP host and port. When no host is stored, it writes the official set first, so a first visit
 * ends with the official values saved and shown.
 */
package com.zaldevex.navigator.phone.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.R;

public class TCLPhoneConfigMainActivity extends Activity implements View.OnClickListener{
	/**
	 * Only the value 1 selects the official values; setConfig treats any other value as the
	 * non-official set.
	 */
	private static int OFFICAL_CONFIG_TYPE = 1;
	private static int NONOFFICAL_CONFIG_TYPE = 0;
	private Button mOfficalBtn;
	private Button mNonOfficalBtn;
	private TextView mShow;
	
	private String NON_OFFICAL_HTTP_DEF_HOST = "cs.vendor-a.example";
	private String NON_OFFICAL_HTTP_DEF_PORT = "80";
	private String NON_OFFICAL_TCP_DEF_HOST = "ts.vendor-a.example";
	private String NON_OFFICAL_TCP_DEF_PORT = "80";
	

	private String OFFICAL_HTTP_DEF_HOST = "api.vendor-b.example";
	private String OFFICAL_HTTP_DEF_PORT = "80";
	private String OFFICAL_TCP_DEF_HOST = "ts.api.vendor-b.example";
	private String OFFICAL_TCP_DEF_PORT = "80";


	
	private String CLEAR_HTTP_DEF_HOST = "";
	private String CLEAR_HTTP_DEF_PORT = "";
	private String CLEAR_TCP_DEF_HOST = "";
	private String CLEAR_TCP_DEF_PORT = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tclphone_config_main);
		mOfficalBtn = (Button) findViewById(R.id.offical_config);
		mNonOfficalBtn = (Button) findViewById(R.id.non_offical_config);
		mShow = (TextView) findViewById(R.id.config_show);
		
		mOfficalBtn.setOnClickListener(this);
		mNonOfficalBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.offical_config:
				Log.d("cfg", "offical_config click");
				setConfig(OFFICAL_CONFIG_TYPE);
				break;
			case R.id.non_offical_config:
				Log.d("cfg", "non_offical_config click");
				setConfig(NONOFFICAL_CONFIG_TYPE);				
				break;
			default:
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	
	/**
	 * Writes all four keys from the same set so that hosts and ports stay matched. It then calls
	 * updateView, which finds the non-empty host just written, sets the label and does not call
	 * back here.
	 */
	private void setConfig(int type) {
		Log.d("cfg", "setConfig type="+type);
		ContentResolver resolver = getContentResolver();
		Settings.System.putString(resolver, "com.ralsadex.settings.tsp_http_host", 
				type==OFFICAL_CONFIG_TYPE?OFFICAL_HTTP_DEF_HOST:NON_OFFICAL_HTTP_DEF_HOST);
		Settings.System.putString(resolver, "com.ralsadex.settings.tsp_http_port", 
				type==OFFICAL_CONFIG_TYPE?OFFICAL_HTTP_DEF_PORT:NON_OFFICAL_HTTP_DEF_PORT);
		Settings.System.putString(resolver, "com.ralsadex.settings.tsp_tcp_host", 
				type==OFFICAL_CONFIG_TYPE?OFFICAL_TCP_DEF_HOST:NON_OFFICAL_TCP_DEF_HOST);
		Settings.System.putString(resolver, "com.ralsadex.settings.tsp_tcp_port", 
				type==OFFICAL_CONFIG_TYPE?OFFICAL_TCP_DEF_PORT:NON_OFFICAL_TCP_DEF_PORT);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.setsuccess), Toast.LENGTH_SHORT).show();
		updateView();
	}
	
	private void updateView() {
		ContentResolver resolver = getContentResolver();
		String httphost = Settings.System.getString(resolver, "com.ralsadex.settings.tsp_http_host");
		String httpport = Settings.System.getString(resolver, "com.ralsadex.settings.tsp_http_port");
		Settings.System.getString(resolver, "com.ralsadex.settings.tsp_tcp_host");
		Settings.System.getString(resolver, "com.ralsadex.settings.tsp_tcp_port");
		// A missing or empty host means nothing has been configured yet. Writing the official set
		// here re-enters updateView through setConfig, and that second pass finds the host filled
		// and sets the label.
		if(httphost==null||"".equals(httphost)) {
			setConfig(OFFICAL_CONFIG_TYPE);
			return;
		}
		// Only the HTTP host and port decide the label; the TCP values are read but not compared.
		// A match with the non-official pair shows fuerda_offical_show, a match with the official
		// pair shows offical_show, and any other pair shows non_offical_show.
		if(httphost.equals(NON_OFFICAL_HTTP_DEF_HOST) && httpport.equals(NON_OFFICAL_HTTP_DEF_PORT)) {
			mShow.setText(getResources().getString(R.string.fuerda_offical_show));
		} else if(httphost.equals(OFFICAL_HTTP_DEF_HOST) && httpport.equals(OFFICAL_HTTP_DEF_PORT)) {
			mShow.setText(getResources().getString(R.string.offical_show));
		} else {
			mShow.setText(getResources().getString(R.string.non_offical_show));
		}
	}

}
