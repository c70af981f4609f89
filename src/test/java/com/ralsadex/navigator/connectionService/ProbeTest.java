package com.ralsadex.navigator.connectionService;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() {
		Context c = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		System.out.println("PROBE procs " + am.getRunningAppProcesses());
		if (am.getRunningAppProcesses() != null) for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) System.out.println("PROBE " + p.processName + " " + p.importance);
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		System.out.println("PROBE sim " + tm.getSimOperator());
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		System.out.println("PROBE net0 " + cm.getNetworkInfo(0));
		System.out.println("PROBE target " + c.getApplicationInfo().targetSdkVersion);
		System.out.println("PROBE app " + c.getClass() + " " + App.getContext());
	}
}
