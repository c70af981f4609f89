/*
 * Shows a list of name and number entries built from two string-array resources. onCreate inflates
 * sms_layout once, places it in the smslistLayout container, takes its first child as the ListView
 * and fills it through SmsListAdapter. getSmsdata pairs the two arrays by index into Sms objects.
 * CallTelephone places a call to a number, and ViewListner closes the screen when the back button
 * is pressed.
 */
package com.zaldevex.navigator.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldevex.navigator.phone.adapter.SmsListAdapter;
import com.zaldevex.navigator.phone.data.Sms;

import java.util.ArrayList;
import java.util.List;

public class SosMainActivity extends Activity {
	
	private static String TAG="sos_MainActivity";
	public ListView defaultsmsList=null;
	private SmsListAdapter smsAdapter=null;
	private LayoutInflater inflater=null;
	private List<Sms> smsData=new ArrayList<Sms>();
	private LinearLayout layoutContainer = null;
	private View contentView =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_main);
		
		layoutContainer = (LinearLayout) findViewById(R.id.smslistLayout);
		inflater = LayoutInflater.from(this);
		
		
		Log.e(TAG,"oncraet");
		
		LinearLayout lLayout = (LinearLayout) getContentView();
		lLayout.setVerticalScrollBarEnabled(false);
		layoutContainer.removeAllViews();
		layoutContainer.addView(lLayout);
		// Relies on the root of sms_layout having the ListView as its first child; any other first
		// child makes this cast fail.
		defaultsmsList  = (ListView) lLayout.getChildAt(0);
		
		getSmsdata();
		// The adapter is attached only when at least one entry was loaded, so empty arrays leave
		// the list without an adapter.
		if((smsData != null)&&(smsData.size()>0)){
			smsAdapter = new SmsListAdapter(this, smsData);
			defaultsmsList.setAdapter(smsAdapter);
		}
	}

	private void getSmsdata()
	{
		String[] companies = getResources().getStringArray(R.array.name);
		String[] telephones =getResources().getStringArray(R.array.number);
		
		Log.e(TAG,"companies.length:"+ companies.length);
		
		// The loop is bounded by the name array. A shorter number array throws
		// ArrayIndexOutOfBoundsException, and extra numbers are ignored; for example, names {A, B}
		// with numbers {1, 2, 3} gives two entries.
		for(int i=0;i<companies.length;i++){
			Sms sms=new Sms(companies[i], telephones[i]);
			smsData.add(sms);	
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sos_main, menu);
		return true;
	}
	
	public void ViewListner(View v) 
	{
		switch (v.getId())
		{
		case R.id.backBut:
			finish();
			break;
		}
	}
	

	 public View getContentView()
	 {
	    if (contentView == null) 
	    {
	        // Inflated only on the first call and cached afterwards; inflater must already be set,
	        // which onCreate does before calling this.
	        contentView = inflater.inflate(R.layout.sms_layout, null); 
	    }
	    return contentView;
	 }
	 
	public void CallTelephone(String telephone)
	 {
		 // ACTION_CALL places the call directly without showing the dialer first, and needs the
		 // CALL_PHONE permission.
		 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telephone));  
		 startActivity(intent); 
	 }
	
	
}
