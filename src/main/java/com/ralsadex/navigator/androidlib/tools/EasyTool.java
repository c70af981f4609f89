package com.ralsadex.navigator.androidlib.tools;

public class EasyTool {
	private EasyTool() {}

	/**
	 * @return an int whose bit i is set when array[i] is true
	 */
	public static int parseBoolArrayToInt(boolean[] array) {
		int result = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i]) {
				result |= 1 << i;
			}
		}
		return result;
	}
}
