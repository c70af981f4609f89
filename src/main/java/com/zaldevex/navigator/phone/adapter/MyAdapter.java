/*
 * Contract for adapters that accept a page of Sms rows and two boolean display flags.
 */
package com.zaldevex.navigator.phone.adapter;

import com.zaldevex.navigator.phone.data.Sms;

import java.util.List;

public interface MyAdapter {
	public void refreshListView(List<Sms> smsList, int currentpage);
	public void setVisflag(boolean visflag, boolean isallsel);
}
