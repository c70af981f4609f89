/*
 * Debug screen that streams Logger output into a text view as colored lines, with menu actions to
 * request parameters, open system settings, clear the log and restart the main service. The log
 * listener is installed in onCreate and cleared in onDestroy.
 */
package com.ralsadex.navigator.connectionService.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.service.UpdateParamService;

public class DebugActivity extends Activity {
	private TextView logView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		logView = (TextView) findViewById(R.id.log);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The span is built on the thread that logs, and only the append is posted through
		// runOnUiThread, since views must be touched on the UI thread.
		Logger.setListener(new Logger.LogListener() {
			@Override
			public void onAddLog(final Logger.Level level, final String tag, final String msg) {
				final CharSequence span = createLogSpan(level.color, tag, msg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logView.append(span);
						logView.append("\n");
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.setListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_debug, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_get_params:
				Intent intent = new Intent(UpdateParamService.ACTION_UPDATE_PARAMS);
				startService(intent);
				break;
			case R.id.menu_network_setting:
				try {
					Intent intentNet = new Intent(Settings.ACTION_SETTINGS); // 进入设置系统应用
					startActivity(intentNet);
				} catch (Exception e) {
				}
				break;
			case R.id.menu_clear:
				logView.setText("");
				break;
			case R.id.menu_login:
				relogin(item);
				break;
			default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restarts the connection service on a background thread, with stop and restart 3000 ms apart.
	 * The menu item stays disabled until the new start request has been made, which blocks
	 * overlapping relogins from this menu.
	 */
	private void relogin(final MenuItem item) {
		App.setServerAvailable(true);
		item.setEnabled(false);
		new Thread() {
			@Override public void run() {
				App.stopService();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				startService(new Intent(DebugActivity.this, MainService.class));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted to the UI thread because menu items belong to it.
						item.setEnabled(true);
					}
				});
			}
		}.start();

	}


	/**
	 * Colors the whole "tag | msg" line with one span; for example, tag "Net" and msg "ok" give
	 * "Net | ok", colored over all 8 characters.
	 */
	private CharSequence createLogSpan(int color, String tag, String msg) {
		String s = tag + " | " + msg;
		SpannableString span = new SpannableString(s);
		span.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

}
