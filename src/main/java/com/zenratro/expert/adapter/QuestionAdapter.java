/*
 * Lists questions in rows showing name, time, highlighted text and a select icon, and lets the
 * main speaker pick questions once recording has started. A tap on a row's icon puts the item's
 * qid in selecteds, shows the checked icon and passes the item to the SendSocket callback;
 * otherwise the tap only shows a toast. setRecoding has to be called before any tap can select,
 * and setSendSocket before the first selection, because the callback is invoked without a null
 * check. The onClick handler for dialog buttons either sends mVoiceAnswer again or removes its
 * qid, so it acts on whichever item was stored there last.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.PhotoDialog;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Shared by getView and the tap handlers: each bind overwrites it with the row being drawn,
	 * and a selection overwrites it with the chosen item.
	 */
	public VoiceAnswer mVoiceAnswer;
	List<VoiceAnswer> list;
	private boolean isRecording = false;
	private boolean isMain = false;
	private android.content.Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holds the qids of chosen questions; a row's icon image and whether it gets a click listener
	 * are both decided from it, and only the mBtnCancel branch removes entries.
	 */
	private ArrayList<String> selecteds = new ArrayList<String>();
	
	private SendSocket mSendSocket;
	public interface SendSocket {
		public void mSendSocket(VoiceAnswer mmVoiceAnswer);
	}
	
	public void setSendSocket(SendSocket _mSendSocket) {
		mSendSocket = _mSendSocket;
	}
	
	/**
	 * isRecording decides whether a tap may select at all, and isMain decides between selecting
	 * and the refusal toast.
	 */
	public void setRecoding(boolean isRecoding, boolean isMainUser) {
		this.isMain = isMainUser;// 是否是主讲人
		this.isRecording = isRecoding;// 是否开始录制视频
	}

	/** 会议: 主持人可选问题, 嘉宾不可 */
	public void setRecoding(boolean isMainUser) {
		// With true both flags are set, so the host can select at once; with false both are
		// cleared, so a guest always gets a toast.
		setRecoding(isMainUser, isMainUser);
	}

	public QuestionAdapter(Context context, List<VoiceAnswer> _list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = _list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VoiceAnswer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		mVoiceAnswer = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflated row is tagged with its holder so recycled rows skip the findViewById
			// lookups.
			convertView = inflater.inflate(R.layout.message_adapter, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.snm))
			holder.tv_name.setText(mVoiceAnswer.snm);
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.qat))
			holder.tv_time.setText(mVoiceAnswer.qat);
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.que))
			holder.tv_content.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));

		// A row whose qid is already in selecteds has its listener cleared here, so a selected
		// question cannot be sent twice by this path.
		if (mVoiceAnswer != null && !selecteds.contains(mVoiceAnswer.qid)) {
			final ViewHolder selectHolder = holder;
			holder.iv_select.setOnClickListener(new View.OnClickListener() {
				private VoiceAnswer mmVoiceAnswer;

				@Override
				public void onClick(View v) {
					if(!isRecording){//判断是否开始录制
						if(isMain){
							Toast.makeText(mContext, "亲，课程还没开始哦！不要着急", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(mContext, "嘉宾没有选择问题的权限！", Toast.LENGTH_LONG).show();
						}
					}else{
						if(isMain){
							// The item is read again by position because mVoiceAnswer at tap time
							// holds whichever row was bound last, not this one.
							mmVoiceAnswer = list.get(position);
							mVoiceAnswer = mmVoiceAnswer;
							// The qid is added before sending, so the next bind of this row finds
							// it in selecteds and clears the listener.
							selecteds.add(mVoiceAnswer.qid);
							DsLogUtil.e("VoiceAnswer", "mmVoiceAnswer" +mmVoiceAnswer.toString());
							selectHolder.iv_select.setImageResource(R.drawable.checked_question);// 选中
							mSendSocket.mSendSocket(mVoiceAnswer);
						}else{
							Toast.makeText(mContext, "嘉宾没有选择问题的权限！", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		} else {
			holder.iv_select.setOnClickListener(null);
		}
		// 通过判断selected集合中是否含有list中当前选中的条目的id来分配selected值。
		if (selecteds.contains(list.get(position).qid)) {
			holder.iv_select
					.setImageResource(R.drawable.checked_question);
		} else {
			holder.iv_select
					.setImageResource(R.drawable.check_question);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtnPhoto:
			mSendSocket.mSendSocket(mVoiceAnswer);
			if (mPhotoDialog != null)
				mPhotoDialog.dismiss();
			break;
		case R.id.mBtnCancel:// 取消
			// Removing the qid and refreshing lets the row draw unchecked and get a click listener
			// again on the next bind.
			selecteds.remove(mVoiceAnswer.qid);
			if (mPhotoDialog != null)
				mPhotoDialog.dismiss();
			this.notifyDataSetChanged();
			break;
		}
	}

	private PhotoDialog mPhotoDialog;

	class ViewHolder {
		ImageView iv_select;

		TextView tv_content;

		TextView tv_name;

		TextView tv_time;

		View v_line;

	}

}
