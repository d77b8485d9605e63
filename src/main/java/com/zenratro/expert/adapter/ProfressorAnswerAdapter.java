/*
 * Lists one person's answered questions and keeps their like counts in step with the detail
 * screen. The constructor passes this adapter to ProfressorAnswerActivity through a static setter,
 * so the activity can call add or delete with a row position after a like changes. getView shows
 * the author's avatar and name from the author JSON, the question and answer rendered from HTML,
 * the time and the like count. Tapping the answer area opens the detail screen with the position,
 * the answer object and mProfessor.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ProfressorAnswerActivity;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfressorAnswerAdapter extends BaseAdapter implements ProfressorAnswerActivity.ZanChange{
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private Context mContext;
	private ProfresorEntity mProfessor;
	/**
	 * The same list object as list, cast once to ProfressorAanswer, so add and delete edit the
	 * very rows that getView draws.
	 */
	private ArrayList<ProfressorAanswer> pro;


	public ProfressorAnswerAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mContext = context;
		pro = (ArrayList<ProfressorAanswer>) list;
		ProfressorAnswerActivity.setIterCome(this);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.professor_zixunitem,
					null);
			holder = new ViewHolder();
			holder.mImageViewContentImg = (ImageView) convertView
					.findViewById(R.id.mImageViewContentImg);
			holder.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.mTextViewTitle);
			holder.mTextViewContent = (TextView) convertView
					.findViewById(R.id.mTextViewContent);
			holder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.mTextViewTime);
			holder.mTextViewAnswer = (TextView) convertView
					.findViewById(R.id.mTextViewAnswer);
			holder.mTextViewZixunZanNum = (TextView) convertView
					.findViewById(R.id.mTextViewZixunZanNum);
			holder.mLinearLayoutAnswer=(LinearLayout) convertView
					.findViewById(R.id.mLinearLayoutAnswer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			FocusProfessor mPostItem = null;
			// A missing or undecodable author falls back to the default drawable and an empty
			// name, which also clears what a recycled row showed.
			if(!StringUtils.isNullOrEmpty(pro.get(position).author)){
				try {
					mPostItem = JsonUtils.getBean(pro.get(position).author, null,
							null, FocusProfessor.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mPostItem != null) {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 3);
				bitmapUtils.display(holder.mImageViewContentImg, mPostItem.avatar);
				holder.mTextViewTitle.setText(mPostItem.name);
			} else {
				holder.mImageViewContentImg.setImageResource(R.drawable.denglumorentupian);
				holder.mTextViewTitle.setText("");
			}

			holder.mTextViewContent.setText(Html.fromHtml(pro.get(position).title));
			holder.mTextViewTime.setText(pro.get(position).issue_at);
			// like_num is shown as stored; add and delete parse it, so it must hold an integer
			// string.
			holder.mTextViewZixunZanNum.setText(pro.get(position).like_num);
			holder.mTextViewAnswer.setText(Html.fromHtml(pro.get(position).answer));
			holder.mLinearLayoutAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The detail screen reports likes back by this index into pro, so add and
					// delete reach the right row only while the list keeps its order.
					intent.putExtra("position", position);
					intent.putExtra("answer", (Serializable)pro.get(position));
					intent.putExtra("mProfessor", mProfessor);
					intent.setClass(mContext,ProfressorAnswerActivity.class);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView mImageViewContentImg;
		TextView mTextViewTitle;
		TextView mTextViewContent;
		TextView mTextViewTime;
		TextView mTextViewAnswer;
		TextView mTextViewZixunZanNum;
		LinearLayout mLinearLayoutAnswer;
	}


	/**
	 * The detail screen receives whatever value is set here when a row is tapped.
	 */
	public void setmProfressor(ProfresorEntity mProfressor) {
		this.mProfessor = mProfressor;
	}


	@Override
	public void add(int mPosition) {
		ProfressorAanswer mProfressorAanswer=pro.get(mPosition);
		mProfressorAanswer.is_like="1";
		// Example: like_num "7" becomes "8" and is_like becomes "1". A non-numeric count throws
		// here after is_like has already changed, and no refresh happens.
		mProfressorAanswer.like_num=""+(Integer.parseInt(mProfressorAanswer.like_num)+1);
		notifyDataSetChanged();
	}

	@Override
	public void delete(int mPosition) {
		ProfressorAanswer mProfressorAanswer=pro.get(mPosition);
		mProfressorAanswer.is_like="0";
		// Reverses add: "8" becomes "7" and is_like becomes "0". No lower bound is checked, so "0"
		// becomes "-1".
		mProfressorAanswer.like_num=""+(Integer.parseInt(mProfressorAanswer.like_num)-1);
		notifyDataSetChanged();
	}
}
