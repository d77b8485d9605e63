/*
 * Lists gift entries of type VoiceAnswer, one row each with the sender's avatar and name, the gift
 * name, icon and count, and a time. The list is held untyped and its elements are cast to
 * VoiceAnswer inside getView. Any exception while binding is printed, and the row is returned with
 * whatever it already held. A header view appears only above the first row.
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
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CircleImage;

import java.util.ArrayList;

public class GiftsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private Context mContext; 
  
	public GiftsAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext = context;
	}

	private int mType=0;
    public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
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
			// Inflated with a null parent, so the layout params in the row XML are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.gift_item, null);
			vh = new ViewHolder();
			vh.mTopInView = convertView.findViewById(R.id.mTopInView); 
	 		vh.mImageViewImg = (CircleImage) convertView
					.findViewById(R.id.mImageViewContentImg);
			vh.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.mTextViewTitle);
			vh.mTextViewContent = (TextView) convertView
					.findViewById(R.id.mTextViewContent);
			vh.mTextViewTime = (TextView) convertView
					.findViewById(R.id.mTextViewTime); 
			vh.mTVNumber=(TextView) convertView
					.findViewById(R.id.mTVNumber);
			vh.mIVLeaf=(ImageView) convertView
					.findViewById(R.id.mIVLeaf);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		 
		try {  
		 		// Only row 0 shows mTopInView; other rows hide it explicitly, because a view
		 		// recycled from row 0 can turn up at any position.
		 		if (position == 0) {
					vh.mTopInView.setVisibility(View.VISIBLE);
				} else {
					vh.mTopInView.setVisibility(View.GONE);
				} 
		 		
		 		// The constructor accepts any list, so an element that is not a VoiceAnswer makes
		 		// the next line throw a ClassCastException; the catch below prints it and the row
		 		// keeps its old content.
		 		ArrayList<VoiceAnswer> pro = (ArrayList<VoiceAnswer>) list;
		 		
		 		VoiceAnswer mData = pro.get(position);
		 		
				// An empty lurl falls back to a bundled leaf drawable, so a recycled row never
				// keeps another entry's icon.
				if(!StringUtils.isNullOrEmpty(mData.lurl)){
					BitmapHelp.getBitmapUtils(mContext, 3).display(vh.mIVLeaf,mData.lurl );
				} else {
					vh.mIVLeaf.setImageResource(R.drawable.shuye_1);
				}
				 
				vh.mTextViewTitle.setText(mData.name);
				vh.mTextViewContent.setText("送您 "+mData.lname);
				BitmapHelp.getBitmapUtils(mContext, 3).display(vh.mImageViewImg,mData.avatar );
				// The count is shown after a leading space and before a unit suffix; for example,
				// lnum 3 becomes " 3" followed by the suffix.
				vh.mTVNumber.setText(" "+mData.lnum+"个");
				vh.mTextViewTime.setText(mData.lat); 
				 
			 
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		CircleImage mImageViewImg;
		ImageView mIVLeaf;
 		TextView mTextViewTitle, mTextViewContent, mTextViewTime,mTVNumber;
 		View mTopInView;
 	}
}
