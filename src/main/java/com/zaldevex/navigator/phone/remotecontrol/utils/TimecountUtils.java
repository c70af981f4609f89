/*
 * Runs a resend countdown on a button or text view. While the CountDownTimer ticks, the view is
 * disabled and shows the seconds left; when it finishes, the view is enabled again and shows a
 * retry prompt.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

public class TimecountUtils extends CountDownTimer
{
	private static final String TAG = "RemoteControl";
   private Button mBtn = null;
   private TextView mTxt = null;
   private Context mContext;
   
   public TimecountUtils(Context context,long millisInFuture, long countDownInterval,Button btn)
   {
       super(millisInFuture, countDownInterval);
       mBtn = btn;
       // Button extends TextView, so the callbacks update the button through mTxt.
       mTxt = btn;
   }

   public TimecountUtils(Context context,long millisInFuture, long countDownInterval,TextView txt)
   {
       super(millisInFuture, countDownInterval);
       
       mTxt = txt;
   }

   @Override
   public void onFinish()
   {
	   LogUtils.d(TAG, "onFinish()");
       mTxt.setText("重新获取验证码");
       mTxt.setEnabled(true);
       mTxt.setClickable(true);
   }

   @Override
   public void onTick(long millisUntilFinished)
   {
       mTxt.setEnabled(false);
       mTxt.setClickable(false);
       // Integer division truncates, so 59900 ms left shows 59.
       mTxt.setText(millisUntilFinished / 1000 + "秒后可重新发送");
   }

   public void cancelCount()
   {
	   LogUtils.d(TAG, "cancelCount()");
	   // Enables the view again but keeps its countdown text and does not cancel the timer itself.
	   mTxt.setEnabled(true);
       mTxt.setClickable(true);
       
   }
}
