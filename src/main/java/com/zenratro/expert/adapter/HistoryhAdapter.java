/*
 * Shows a list of strings with an icon on each row. In history mode the last row gets its own icon
 * and the other rows share another; otherwise every row gets a third icon. Each element is cast to
 * String when it is bound.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;

import java.util.ArrayList;

public class HistoryhAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<?> list;
	private Context mContext;
	/**
	 * Read on every getView call; setHistory does not notify, so callers must call
	 * notifyDataSetChanged before visible rows switch icons.
	 */
	private boolean isHistory = true;

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public HistoryhAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext = context;
	}

	public int getCount() {
		return list.size();

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.historyitem, null);
			vh = new ViewHolder();
			vh.mTextViewHistory = (TextView) convertView
					.findViewById(R.id.mTextViewHistory);
			vh.mImageViewT = (ImageView) convertView
					.findViewById(R.id.mImageViewT);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (isHistory) {
			// Example: with 5 entries, position 4 gets the shanchulishijilu drawable and positions
			// 0 to 3 get lishijilu.
			if (position == list.size() - 1) {
				vh.mImageViewT
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.shanchulishijilu));
			} else {
				vh.mImageViewT
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.lishijilu));
			}	

		} else {
			vh.mImageViewT.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.liangxiang));
		}
		// An element that is not a String throws ClassCastException here.
		vh.mTextViewHistory.setText((String) list.get(position));

		return convertView;
	}

	private class ViewHolder {
		TextView mTextViewHistory;
		ImageView mImageViewT;

	}
	private SpannableString word;
}
