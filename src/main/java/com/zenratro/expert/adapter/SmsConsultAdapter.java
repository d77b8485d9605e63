package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.ConsultItem;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;

public class SmsConsultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private Context mContext;
	private UserInfo mUserInfo;
	public UserInfo getmUserInfo() {
		return mUserInfo;
	}

	public void setmUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public int getMfromType() {
		return mfromType;
	}

	public void setMfromType(int mfromType) {
		this.mfromType = mfromType;
	}

	private int mfromType = 900;

	public SmsConsultAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Consult> tree = (ArrayList<Consult>) list;
			Consult consult2 = tree.get(position);
			if (mfromType == 900) {
				if (!StringUtils.isNullOrEmpty(consult2.expert)) {
					mExpert = JsonUtils.getBean(consult2.expert,
							null, null, ConsultItem.class);
				}
				if (!StringUtils.isNullOrEmpty(consult2.author)) {
					consult = JsonUtils.getBean(consult2.author,
							null, null, ConsultItem.class);
				}
			} else {
				if (!StringUtils.isNullOrEmpty(consult2.chat_with)) {
					consult = JsonUtils.getBean(
							consult2.chat_with, null, null, ConsultItem.class);
				}
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smsconsultitem, null);
				holder = new ViewHolder();
				holder.mImageViewPhoto = (ImageView) convertView
						.findViewById(R.id.mImageViewPhoto);
				holder.mImageViewNew = (ImageView) convertView
						.findViewById(R.id.mImageViewNew);
				holder.mTextViewNumber = (TextView) convertView
						.findViewById(R.id.mTextViewNumber);
				holder.mTextViewName = (TextView) convertView
						.findViewById(R.id.mTextViewName);
				holder.mTextViewContent = (TextView) convertView
						.findViewById(R.id.mTextViewContent);
				holder.mTextViewTime = (TextView) convertView
						.findViewById(R.id.mTextViewTime);
				holder.mFrameLayout = (FrameLayout) convertView
						.findViewById(R.id.mFrameLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mImageViewNew.setBackground(mContext.getResources()
					.getDrawable(R.drawable.mainxiaoxi));
			if (mfromType == 900) {
				// 咨询标志
				String unread_num = null;
				if ("1".equals(mUserInfo.is_pro)
						|| "1".equals(mUserInfo.is_expert)) {
					unread_num = consult2.is_answer;
					
				} else {
					unread_num = consult2.is_read;
				}
				if ("true".equals(consult2.is_answer)) {
					holder.mTextViewTime.setText(consult2.answer_at);
				} else {
					holder.mTextViewTime.setText(consult2.issue_at);
				}
				if ("true".equals(unread_num)) {
					holder.mFrameLayout.setVisibility(View.GONE);
				} else {
					holder.mFrameLayout.setVisibility(View.VISIBLE);
				}

				holder.mTextViewContent.setText(consult2.title);
				holder.mTextViewNumber.setVisibility(View.GONE);
			} else {
				// 新消息
				String unread_num = consult2.unread_num;
				if ("0".equals(unread_num)) {
					holder.mFrameLayout.setVisibility(View.GONE);
				} else {
					holder.mFrameLayout.setVisibility(View.VISIBLE);
				}
				holder.mTextViewNumber.setVisibility(View.VISIBLE);
				holder.mTextViewNumber.setText(unread_num);
				word = StringUtils
						.addStringLight(mContext, consult2.last_message);
				holder.mTextViewContent.setText(word);
				holder.mTextViewTime.setText(consult2.last_message_send_time);
			}
			if (mfromType == 900) {
				if (consult.user_id.equals(mUserInfo.user_id)) {
					holder.mTextViewName.setText(mExpert.expert_name);
					BitmapHelp.getBitmapUtils(mContext, 3).display(
							holder.mImageViewPhoto, mExpert.expert_avatar);
				} else {
					holder.mTextViewName.setText(consult.name);
					BitmapHelp.getBitmapUtils(mContext, 3).display(
							holder.mImageViewPhoto, consult.avatar);
				}
			} else {
				holder.mTextViewName.setText(consult.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView mImageViewPhoto;
		TextView mTextViewName;
		TextView mTextViewNumber;
		ImageView mImageViewNew;
		public TextView mTextViewContent;
		TextView mTextViewTime;
		public FrameLayout mFrameLayout;
	}

	private ConsultItem consult;
	private ConsultItem mExpert;
	private SpannableString word;

}
