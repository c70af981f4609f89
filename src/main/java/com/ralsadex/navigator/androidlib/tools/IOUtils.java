/*
 * Helpers for closing resources that accept null. closeObjects passes each argument in turn to
 * close, which skips nulls and prints any IOException instead of throwing it.
 */
package com.ralsadex.navigator.androidlib.tools;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
	private IOUtils() {}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeObjects(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			close(closeable);
		}
	}
}
