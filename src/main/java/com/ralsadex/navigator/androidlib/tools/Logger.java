/*
 * Logs each message to Android logcat and then passes the same level, tag and message to one
 * optional static listener. Each level carries a display colour that the listener can use. The
 * single-argument d and i use a fixed default tag.
 */
package com.ralsadex.navigator.androidlib.tools;

import android.graphics.Color;
import android.util.Log;

/**
 * Logging facade: writes to logcat and hands each line to the listener, if one is set (the debug
 * screen shows them).
 */
public class Logger {
	private static final String DEFAULT_TAG = "Logger";

	public enum Level {
		DEBUG(Color.GRAY), INFO(Color.BLUE), WARN(Color.rgb(0xCC, 0x88, 0x00)), ERROR(Color.RED);

		public final int color;

		Level(int color) {
			this.color = color;
		}
	}

	public interface LogListener {
		void onAddLog(Level level, String tag, String msg);
	}

	/**
	 * Volatile, so a listener set on one thread is seen by logging calls on other threads. notify
	 * copies it to a local first, so a concurrent setListener(null) cannot empty it between the
	 * check and the call.
	 */
	private static volatile LogListener listener;

	private Logger() {}

	public static void setListener(LogListener l) {
		listener = l;
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" for logcat, but the listener still
		// receives the original null.
		Log.d(tag, String.valueOf(msg));
		notify(Level.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		notify(Level.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		notify(Level.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		notify(Level.ERROR, tag, msg);
	}

	private static void notify(Level level, String tag, String msg) {
		LogListener l = listener;
		if (l != null) {
			l.onAddLog(level, tag, msg);
		}
	}
}
