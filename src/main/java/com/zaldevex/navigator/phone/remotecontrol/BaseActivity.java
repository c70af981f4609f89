/*
 * Plain Activity base whose only addition is getViewById, a protected pass-through to
 * findViewById.
 */
package com.zaldevex.navigator.phone.remotecontrol;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

	protected View getViewById(int id) {
		return findViewById(id);
	}
}
