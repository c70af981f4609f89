package com.ralsadex.navigator.androidlib.data;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 * 
 * some class has no <code>toString()</code> method to get valid information<br>
 * tool for this case
 * 
 * 
 */
public class ToStringUtil {

	private ToStringUtil() {

	}

	/**
	 * describe an intent together with its extras
	 * 
	 * @param intent
	 * @return the description, or "null"
	 */
	public static String parseIntent(Intent intent) {
		String result;
		if (intent == null) {
			result = "null";
		} else {
			result = intent.toString();
			Bundle bundle = intent.getExtras();
			// Extras may be null, which parseBundle prints as "null".
			result += "\nextras:" + parseBundle(bundle);
		}
		return result;
	}

	/**
	 * describe every key and value of a bundle
	 * 
	 * @param bundle
	 * @return the description, or "null"
	 */
	public static String parseBundle(Bundle bundle) {
		if (null != bundle) {
			StringBuilder builder = new StringBuilder();
			builder.append("{");
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				// Values print with their own toString, so a nested Bundle is not expanded key by
				// key.
				builder.append("\n").append(key).append(":")
						.append(bundle.get(key));
			}
			builder.append("}");
			return builder.toString();
		} else
			return "null";
	}
}
