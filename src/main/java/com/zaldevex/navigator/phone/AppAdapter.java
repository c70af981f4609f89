/*
 * Grid adapter with one cell per image id, showing imgResIds[i] with the string txtResIds[i]. Each
 * cell is inflated once and then recycled through a view holder kept in its tag.
 */
package com.zaldevex.navigator.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One grid cell per app entry: imgResIds[i] above txtResIds[i].
 */
public class AppAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] imgResIds;
	private int[] txtResIds;

	public AppAdapter(Context context, int[] imgResIds, int[] txtResIds) {
		inflater = LayoutInflater.from(context);
		this.imgResIds = imgResIds;
		this.txtResIds = txtResIds;
	}

	@Override
	public int getCount() {
		// The count comes from the image array, so txtResIds must be at least as long, or getView
		// fails for the extra positions.
		return imgResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the text resource id, boxed as an Integer.
		return txtResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// New cells are inflated and their two child views are cached in the tag; recycled cells
		// reuse that holder without calling findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.data_item, parent, false);
			itemView = new ItemView();
			itemView.img = (ImageView) convertView.findViewById(R.id.data_img);
			itemView.txt = (TextView) convertView.findViewById(R.id.data_name);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.img.setImageResource(imgResIds[position]);
		// setText with an int treats the value as a string resource id.
		itemView.txt.setText(txtResIds[position]);
		return convertView;
	}

	private static class ItemView {
		ImageView img;
		TextView txt;
	}
}
