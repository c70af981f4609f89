/*
 * Lets the user switch the gesture lock on or off and open the screens that set or change the
 * pattern. A checkbox writes the on/off flag through LockUtil. Turning it on shows the "modify"
 * row and opens GestureMainActivity to draw a pattern. Tapping the row opens LoginLockActivity in
 * modify mode, which checks the old pattern before allowing a change.
 */
package com.zaldevex.navigator.phone.lockline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.lockline.util.LockUtil;

/**
 * 手势管理
 */
public class GestureManagerActivity extends Activity{

	private ImageView returnImg;
	private TextView titleTxt;
	
	private RelativeLayout modify_gesture;
	private CheckBox chkbox;
	/**
	 * Routes taps from the back image and the "modify gesture" row; any other view id is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{

			case R.id.modify_gesture:
				// Passes MODIFYTYPE, so LoginLockActivity asks for the current pattern and, if it
				// matches, goes on to GestureMainActivity instead of the main screen.
				StartLockActivity(LoginLockActivity.MODIFYTYPE);
				break;
			case R.id.btn_left:
				finish();
				break;
			}
		}
	};

	/**
	 * Handles only user toggles, because onCreate sets the initial checked state before attaching
	 * this listener.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// The flag is saved before the pattern screen opens. If the user leaves that screen
			// without drawing, the lock stays marked as enabled.
			LockUtil.setPwdStatus(getApplicationContext(), isChecked);
			if (isChecked) {
				modify_gesture.setVisibility(View.VISIBLE);
				// Turning the lock on goes straight to drawing a new pattern. Turning it off only
				// hides the row and does not clear the stored pattern.
				startGestureActivity();
			} else {
				modify_gesture.setVisibility(View.GONE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_manager_layout);
		
		returnImg = (ImageView) findViewById(R.id.btn_left);
		returnImg.setOnClickListener(onClickListener);
		
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(R.string.gesturemanager);
		
		modify_gesture = (RelativeLayout) findViewById(R.id.modify_gesture);
		modify_gesture.setOnClickListener(onClickListener);
		
		chkbox = (CheckBox) findViewById(R.id.chkbox_gesture);
		
		// Restores the checkbox and row visibility from the saved flag. This runs before the
		// listener is attached, so setChecked here does not re-save the flag or launch the pattern
		// screen.
		if(LockUtil.getPwdStatus(getApplicationContext())){
			chkbox.setChecked(true);
			modify_gesture.setVisibility(View.VISIBLE);
		}else{
			chkbox.setChecked(false);
			modify_gesture.setVisibility(View.GONE);
		}
		chkbox.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	/**
	 * Uses FLAG_ACTIVITY_NEW_TASK. The "type" extra is what LoginLockActivity reads to pick
	 * between login and modify behaviour.
	 */
	public void StartLockActivity(String type) {
		Intent myIntent = new Intent();
		myIntent.setClass(this, LoginLockActivity.class);
		myIntent.putExtra("type", type);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
		
	}
	
	/**
	 * Opens the pattern-drawing screen in the current task with no extras.
	 */
	private void startGestureActivity(){
		Intent intent = new Intent();
		intent.setClass(this, GestureMainActivity.class);
		startActivity(intent);
	}


	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }  

    @Override  
    protected void onPause() {  
        super.onPause();  
    }  

    @Override  
    protected void onRestart() {  
        super.onRestart();  
    }  

    @Override  
    protected void onResume() {  
        super.onResume();  
    }  

    @Override  
    protected void onStart() {  
        super.onStart();  
    }  

    @Override  
    protected void onStop() {  
        super.onStop();  
    }  
}
