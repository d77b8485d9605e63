/*
 * Shows a grid of Baby entries. An entry without a birthday is drawn as an add placeholder with no
 * text. Any other entry gets a gender image plus either its friendly_birthday text or an age that
 * CalendarUtils computes from birthday.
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
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
	private ArrayList<Baby> babies = new ArrayList<Baby>(); 
	private  LayoutInflater inflater;
	private Context mContext;
	/**
	 * Leaves inflater and mContext null and the list empty; getCount then returns 0, so the grid
	 * asks getView for no rows.
	 */
	public GridAdapter(){
		
	}
	public GridAdapter(ArrayList<Baby> babies, Context context){
			this.babies = babies;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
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
	
	class ViewHolder  
    {  
	 private	ImageView mCircleImage;  
	 private	TextView mTVBirth;     
    }  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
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
		// A null or empty birthday marks the add entry, and neither gender nor the age text is
		// read for it.
		if (StringUtils.isNullOrEmpty(babies.get(position).birthday)){
			holder.mCircleImage.setImageResource(R.drawable.addbaby_p); 
			holder.mTVBirth.setVisibility(View.GONE);
		} else { 
			// gender is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException; values other than 1 and 2 set no image and keep what the
			// recycled view showed.
			if (Integer.valueOf(mBaby.gender) == 1) { 
				holder.mCircleImage.setImageResource(R.drawable.nankaola); 
			} else if (Integer.valueOf(mBaby.gender) == 2) { 
				holder.mCircleImage.setImageResource(R.drawable.nvkaola);
			}   
			holder.mTVBirth.setVisibility(View.VISIBLE);
			// friendly_birthday is used when present; only when it is empty is the age computed
			// from birthday.
			if (StringUtils.isNullOrEmpty(babies.get(position).friendly_birthday)){
				holder.mTVBirth.setText(CalendarUtils.getAge(babies.get(position).birthday));
			} else {
				holder.mTVBirth
				.setText(babies.get(position).friendly_birthday);
				
			}
		}
	return convertView;
	}
 
}
