/*
 * Feeds a list view from a list of Sms entries, one row per entry showing company name and
 * telephone next to a call button. Rows are recycled through a holder kept in each view's tag. A
 * tap on a row's button passes that row's number to the owning SosMainActivity through
 * CallTelephone. The two MyAdapter methods have empty bodies, so the rows shown follow whatever is
 * in smsList when the list view next asks for them.
 */
package com.zaldevex.navigator.phone.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.SosMainActivity;
import com.zaldevex.navigator.phone.data.Sms;

import java.io.Serializable;
import java.util.List;

public class SmsListAdapter extends BaseAdapter implements MyAdapter, Serializable {

	/**
	 * Held by reference, not copied; getCount, getItem and getView read it live, so it must not be
	 * null.
	 */
	public List<Sms> smsList;
	private static String TAG = "sos_smsAdapter";

	private SosMainActivity context = null;

	private LayoutInflater inflater = null;

	

	public SmsListAdapter(SosMainActivity context, List<Sms> data) {
		inflater = LayoutInflater.from(context);

		Log.e(TAG, "SmsListAdapter SmsListAdapter");
		this.smsList = data;
		this.context = context;
	}

	public int getCount() {
		Log.e(TAG, "smsList.size():" + smsList.size());
		return smsList.size(); // 返回XXXList的条数
	}

	public Sms getItem(int position) { // 根据ListView的Item的位置返回对象
		Log.e(TAG, "getItem:" + String.valueOf(smsList.get(position)));
		return smsList.get(position);
	}

	public long getItemId(int position) { // 根据ListView的Item的id（位置）返回id值
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) { // 根据ListView的Item的位置返回布局
		
	
		Log.e(TAG, "get view ");
		ListItemView  listItemView = null;
		
		// Only a fresh row is inflated and given a fixed height of 120 pixels; a recycled row
		// reuses the holder stored in its tag instead of looking its views up again.
		if (convertView == null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 120);

			listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.listview_item,
					null);
			listItemView.companyName = (TextView) convertView
					.findViewById(R.id.compnayname);
			listItemView.telephone = (TextView) convertView
					.findViewById(R.id.telephone);
		
			listItemView.TelBtn = (ImageView)convertView.findViewById(R.id.telbut);
			convertView.setTag(listItemView);
			convertView.setLayoutParams(lp);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.companyName.setText(smsList.get(position).getCompanyName());
		listItemView.telephone.setText(smsList.get(position).getTelephone());
		
		// The listener is set again on every bind, so a recycled row dials the entry at its
		// current position rather than the one it was first built for.
		listItemView.TelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The telephone is read at click time, so an edit made to the entry after the row
				// was bound is what gets passed to the activity.
				if(smsList!=null&&smsList.size()>0){
					if(position!=-1){
						String telephone = smsList.get(position).getTelephone();
						Log.d(TAG, "点击button fixposition:" + position);
						Log.d(TAG, "点击button telephone:" + telephone);
						context.CallTelephone(telephone);
					}
				}
			}
	    });
		return convertView;

	}

	public static class ListItemView { // 列表项中各控件的持有者
		public TextView companyName;
		public TextView telephone;
		public ImageView TelBtn;
	}

	@Override
	public void refreshListView(List<Sms> smsList, int currentpage) {
		
	}

	@Override
	public void setVisflag(boolean visflag, boolean isallsel) {
		
	}

	

}
