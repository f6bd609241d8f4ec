package com.fenmetro.myearbook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of a name over its icon; the item of a cell is its name.
 */
public class GridviewAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final ArrayList<String> mNames;
	private final ArrayList<Integer> mIcons;

	public GridviewAdapter(Activity activity, ArrayList<String> names, ArrayList<Integer> icons) {
		mActivity = activity;
		mNames = names;
		mIcons = icons;
	}

	public int getCount() {
		return mNames.size();
	}

	public String getItem(int position) {
		return mNames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.gridview_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(mNames.get(position));
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(mIcons.get(position));
		return convertView;
	}
}
