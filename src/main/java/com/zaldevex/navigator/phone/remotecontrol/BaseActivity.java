package com.zaldevex.navigator.phone.remotecontrol;

import android.app.Activity;

public class BaseActivity extends Activity {

}
