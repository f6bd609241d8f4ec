package com.fenmetro.myearbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tiles of a research page: a header and a text over an image.
 */
public class MainContentViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<String> mTexts;
	private final ArrayList<Bitmap> mImages;
	private final ArrayList<String> mHeaders;

	public MainContentViewAdapter(Context context, ArrayList<String> texts, ArrayList<Bitmap> images,
			ArrayList<String> headers) {
		mContext = context;
		mTexts = texts;
		mImages = images;
		mHeaders = headers;
	}

	public int getCount() {
		return mTexts.size();
	}

	public String getItem(int position) {
		return mHeaders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.maincontent_cell, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(mHeaders.get(position));
		TextView text = (TextView) convertView.findViewById(R.id.textView2);
		text.setText(mTexts.get(position));
		text.setVisibility(mTexts.get(position).equals("") ? View.GONE : View.VISIBLE);
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageBitmap(mImages.get(position));
		return convertView;
	}
}
