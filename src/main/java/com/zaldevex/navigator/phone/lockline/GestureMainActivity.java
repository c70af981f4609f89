/*
 * Collects a new gesture password in two passes. The first pattern from CustomLockView is kept in
 * memory, and the second must match it element by element. Only then is it written through
 * LockUtil and the screen closes. A mismatch drops the first pattern, so the user starts over from
 * the first pass.
 */
package com.zaldevex.navigator.phone.lockline;

import java.util.Arrays;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.lockline.util.LockUtil;
import com.zaldevex.navigator.phone.lockline.widget.CustomLockView;

/**
 * 设置手势密码：画两次，一致后由 LockUtil 保存。
 */
public class GestureMainActivity extends Activity {

	private static final int MIN_POINTS = 4;

	private TextView tvWarn;
	private CustomLockView cl;
	// 第一次画的手势，null 表示还没画
	private int[] firstIndexs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_lockline);

		tvWarn = (TextView) findViewById(R.id.tvWarn);
		tvWarn.setText("请绘制手势密码");
		cl = (CustomLockView) findViewById(R.id.cl);
		// Status 0 makes the view hand every finished pattern to onComplete without comparing it
		// to a stored one.
		cl.setStatus(0);
		cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {

			@Override
			public void onComplete(int[] indexs) {
				if (firstIndexs == null) {
					// Only the first pass is length-checked; a pattern of three points is rejected
					// and firstIndexs stays null.
					if (indexs.length < MIN_POINTS) {
						showWarn("至少连接" + MIN_POINTS + "个点，请重新绘制");
						return;
					}
					firstIndexs = indexs;
					tvWarn.setTextColor(getResources().getColor(R.color.color_black));
					tvWarn.setText("请再次绘制手势密码");
				} else if (Arrays.equals(firstIndexs, indexs)) {
					LockUtil.setPwd(GestureMainActivity.this, indexs);
					Toast.makeText(GestureMainActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					firstIndexs = null;
					showWarn("两次绘制不一致，请重新绘制");
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private void showWarn(String msg) {
		tvWarn.setText(msg);
		tvWarn.setTextColor(getResources().getColor(R.color.red));
	}
}
