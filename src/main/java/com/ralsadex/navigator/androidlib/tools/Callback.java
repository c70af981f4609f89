package com.ralsadex.navigator.androidlib.tools;

/**
 * used for user register a call back to query something asynchronously.
 * 
 * 
 * @param <T>
 */
public interface Callback<T> {
	/**
	 * after query over, this method will get the result
	 * 
	 * @param result
	 *            the result
	 */
	public void onCallback(T result);
}
