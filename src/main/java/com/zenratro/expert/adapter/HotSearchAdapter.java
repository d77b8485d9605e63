package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.R;

import java.util.ArrayList;

/** 热门搜索 grid: the first entry is the heading, shown bold and without the chip background; the rest are keywords. */
public class HotSearchAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<String> mList;

	public HotSearchAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.searchtest, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.mTextView);
		if (position == 0) {
			text.setBackground(null);
			text.setTypeface(Typeface.DEFAULT_BOLD);
		}
		text.setText(mList.get(position));
		return convertView;
	}
}
