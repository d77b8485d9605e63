/*
 * Shows babies in a grid, one cell each with a gender avatar and an age text computed by
 * CalendarUtils from the birthday. getView inflates a cell only when none is recycled and reuses
 * its cached views through a ViewHolder.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.utils.CalendarUtils;

import java.util.ArrayList;

public class BabyGridAdapter extends BaseAdapter {
	/**
	 * Replaced by the list passed to the constructor, which is held by reference.
	 */
	private ArrayList<Baby> babies = new ArrayList<Baby>();
	private Context mContext;
	private LayoutInflater inflater;

	public BabyGridAdapter(ArrayList<Baby> babies, Context mContext) {
		this.babies = babies;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Leaves the list empty and the context and inflater unset.
	 */
	public BabyGridAdapter() {

	}

	@Override
	public int getCount() {
		return babies.size();
	}

	@Override
	public Baby getItem(int position) {
		return babies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent,
					false);
			holder = new ViewHolder();
			holder.mCircleImage = (ImageView) convertView
					.findViewById(R.id.mCircleImage);
			holder.mTVBirth = (TextView) convertView
					.findViewById(R.id.mTVBirth);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Baby mBaby = babies.get(position);
		// gender must parse as an integer; null or text throws NumberFormatException. Only 1 and 2
		// pick a drawable, and any other value clears the image.
		if (Integer.valueOf(mBaby.gender) == 1) {
			holder.mCircleImage.setImageResource(R.drawable.nankaola);
		} else if (Integer.valueOf(mBaby.gender) == 2) {
			holder.mCircleImage.setImageResource(R.drawable.nvkaola);
		} else {
			holder.mCircleImage.setImageDrawable(null);
		}
		// Made visible on every bind so each cell, new or recycled, shows the age.
		holder.mTVBirth.setVisibility(View.VISIBLE);
		holder.mTVBirth.setText(CalendarUtils.getAge(mBaby.birthday));
		return convertView;
	}

	/**
	 * Caches the avatar and age views of one cell so rebinding skips findViewById.
	 */
	class ViewHolder {
		private ImageView mCircleImage;
		private TextView mTVBirth;
	}

}
