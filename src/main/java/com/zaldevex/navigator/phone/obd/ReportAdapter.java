/*
 * Feeds a ListView with Report rows from a list it shares with its caller, so the caller must call
 * notifyDataSetChanged after changing that list. Each row shows an icon and text colours chosen by
 * the report's read flag, along with its title and formatted date. A checkbox appears only in
 * selection mode. Checking a box writes the selection flag straight back into the Report at that
 * row, and the owning screen later reads that flag to decide what to delete.
 */
package com.zaldevex.navigator.phone.obd;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.data.Report;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held by reference, not copied; a null list gives a count of zero.
	 */
	private ArrayList<Report> list = null;
	/**
	 * When true, rows show checkboxes that reflect each report's selection flag; it changes only
	 * through setShowChkbox.
	 */
	private boolean showChkbox;

	public ReportAdapter(Context context, ArrayList<Report> pList) {
		this.inflater = LayoutInflater.from(context);
		this.list = pList;
	}

	public int getCount() {

		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * One listener is shared by all rows. It finds its report through the position tag that
	 * getView sets, so a recycled checkbox updates the row it currently shows.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			Report r = list.get(position);
			r.setIsSelected(isChecked ? 1 : 0);
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.report_item, null);
			holder = new ViewHolder();
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.itemContent = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.itemDate = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);
			holder.chkbox.setOnCheckedChangeListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag must be set before setChecked below, because setChecked fires the listener,
		// which reads this tag to pick the report.
		holder.chkbox.setTag(position);

		Report report = list.get(position);
		int read = report.getRead();
		// A read value of 0 gets one icon and text colour, and any other value gets the other
		// pair.
		if (read == 0) {
			holder.itemImg.setImageResource(R.drawable.warnning_read);
			holder.itemContent.setTextColor(Color.parseColor("#606060"));
			holder.itemDate.setTextColor(Color.parseColor("#606060"));
		} else {
			holder.itemImg.setImageResource(R.drawable.warnning_unread);
			holder.itemContent.setTextColor(Color.parseColor("#8b8b8b"));
			holder.itemDate.setTextColor(Color.parseColor("#8b8b8b"));
		}

		if (showChkbox) {
			holder.chkbox.setVisibility(View.VISIBLE);
			int selected = report.getIsSelected();
			if (selected == 0) {
				holder.chkbox.setChecked(false);
			} else {
				holder.chkbox.setChecked(true);
			}
		} else {
			holder.chkbox.setVisibility(View.GONE);
		}
		holder.itemContent.setText(report.getTitle());
		holder.itemDate.setText(report.getDateFmt());
		return convertView;
	}

	public boolean isShowChkbox() {
		return showChkbox;
	}

	public void setShowChkbox(boolean showChkbox) {
		// Notifies only on an actual change, so a caller that needs a refresh must pass the
		// opposite of the current state.
		if (this.showChkbox != showChkbox) {
			this.showChkbox = showChkbox;
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView itemContent;
		ImageView itemImg;
		TextView itemDate;
		CheckBox chkbox;
	}

}
