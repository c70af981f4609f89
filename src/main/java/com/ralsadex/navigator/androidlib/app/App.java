package com.ralsadex.navigator.androidlib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * this class is extended from {@link android.app.Application} which can grab an
 * instance of context conveniently
 * 
 * 
 */
public class App extends Application {

	private static Application instance;
	public static String packageName;

	@Override
	public void onCreate() {
		super.onCreate();
		// instance stays null until the framework calls onCreate, so getContext and startActivity
		// must not be used before then.
		instance = this;
		// Cached so getAppPackageName needs no Context; it is null before onCreate.
		packageName = getPackageName();
	}

	/**
	 * get the {@link Application} instance
	 * 
	 * @return the {@link Application} instance
	 */
	public static Application getContext() {
		return instance;
	}

	/**
	 * get the package name
	 * 
	 * @return the package name
	 */
	public static String getAppPackageName() {
		return packageName;
	}

	/**
	 * start an {@link Activity} with its class
	 * 
	 * @param clz
	 *            the class extend {@link Activity}
	 */
	public static <T extends Activity> void startActivity(Class<T> clz) {
		instance.startActivity(new Intent(instance, clz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * exit app
	 */
	public static void exit() {
		// Ends the whole process with status 0.
		System.exit(0);
	}
}
