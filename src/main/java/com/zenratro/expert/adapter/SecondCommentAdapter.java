/*
 * Renders the replies under one comment as list rows and handles row taps and deletion. getView
 * builds each row's text from a Subcomment: author, an optional reply target, the content and the
 * time shown in grey. Taps on a name open PersonInfomationActivity, and taps on the content go to
 * the listener given to setToSecondCommListenner. Users whose stored PostMaster is "1" also get a
 * delete label. Tapping it saves the row position and the comment ids in fields, opens a
 * confirmation dialog, and on confirm delCard posts those ids and removes the row when the server
 * answers "success".
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class SecondCommentAdapter extends BaseAdapter{
	private ArrayList<Subcomment> subcomments;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Overwritten by every getView call and every name tap, so it only holds whichever row was
	 * touched last.
	 */
	private Subcomment mSubcomment;
	private CardComment mCardComment;
	private DsHttpUtils http;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private ExitDialog dialogExit;
	/**
	 * The post id is fixed per adapter; the other two are set by the latest delete tap and read
	 * later by delCard.
	 */
	private String mDelId;
	private String mDelCommentId;
	private String mDelSubcommentId;
	public SecondCommentAdapter(){}
	/**
	 * The list reference is kept as given, so rows removed after a delete also disappear from the
	 * caller's list.
	 */
	public SecondCommentAdapter(ArrayList<Subcomment> subcomments, Context mContext, CardComment mCardComment, String delId) {
		this.mCardComment = mCardComment;
		this.mContext = mContext;
		this.mDelId = delId;
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		// The stored user is read once here to decide delete visibility; later steps re-read it.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		this.subcomments = subcomments;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return subcomments.size();
	}

	@Override
	public Subcomment getItem(int position) {
		return subcomments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift after a row is removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the holder kept in the view tag instead of searching the layout
		// again.
		if(convertView == null){
			 convertView = mInflater.inflate(R.layout.second_comment_item, null);
			 holder = new ViewHolder();
			 holder.tv_second_name = (TextView) convertView.findViewById(R.id.tv_second_name);
			 holder.tvDelSedComment = (TextView) convertView.findViewById(R.id.tvDelSedComment);
			 holder.tv_second_huifu = (TextView) convertView.findViewById(R.id.tv_second_huifu);
			 holder.tv_second_name_replay = (TextView) convertView.findViewById(R.id.tv_second_name_replay);
			 holder.tv_second_name_content = (TextView) convertView.findViewById(R.id.tv_second_name_content);
			 convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * reply_user_id
		 * reply_user_name
		 * subcomment_user_id
		 * subcomment_user_name
		 */
		mSubcomment = subcomments.get(position);
		// passValue mirrors the visible name labels plus content and time, so the styled span can
		// be measured against it.
		String passValue = "";
		// Without a reply target the colon follows the author. For example, author "A", content
		// "hi" and time "1m" give "A:  hi  1m".
		if (StringUtils.isNullOrEmpty(mSubcomment.reply_user_name)) {
			holder.tv_second_name_replay.setVisibility(View.GONE);
			holder.tv_second_huifu.setVisibility(View.GONE);
			holder.tv_second_name.setText(mSubcomment.subcomment_user_name + ":");
			passValue = holder.tv_second_name.getText().toString() + "  "+ mSubcomment.content + "  " + mSubcomment.friendly_time;

		}else{
			holder.tv_second_huifu.setVisibility(View.VISIBLE);
			holder.tv_second_name_replay.setVisibility(View.VISIBLE);
			holder.tv_second_name_replay.setText(mSubcomment.reply_user_name + ":");
			holder.tv_second_name.setText(mSubcomment.subcomment_user_name);
			// With a reply target the colon moves after the target: author, then the reply label's
			// own layout text, then "B:", content and time.
			passValue = holder.tv_second_name.getText().toString()+ holder.tv_second_huifu.getText().toString() + holder.tv_second_name_replay.getText().toString() + "  " + mSubcomment.content + "  " + mSubcomment.friendly_time;
		}
		
		SpannableString word = StringUtils.addStringLight(mContext, passValue);
		// The span runs from the text length minus the time length to the end, so only the
		// trailing time is resized and greyed. For "A:  hi  1m" (length 10, time length 2) that is
		// 8 to 10.
		SpannableString style = StringUtils.getSizeStyle(word, mContext, "", 22, passValue.length() - mSubcomment.friendly_time.length(), passValue.length(), mContext.getResources().getColor(R.color.dsc3c3c3), 0);
		holder.tv_second_name_content.setText(style);
		
		// Listeners are set again on every bind because recycled views still carry listeners for
		// an earlier position.
		holder.tv_second_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mSubcomment = subcomments.get(position);
					toPerInfomation(mSubcomment.subcomment_user_id,
							mSubcomment.subcomment_user_name);
					DsLogUtil
							.e("info", "mSubcomment" + mSubcomment.toString());
			}
		});
		holder.tv_second_name_replay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubcomment = subcomments.get(position);
				toPerInfomation(mSubcomment.reply_user_id,
						mSubcomment.reply_user_name);
				DsLogUtil.e("info", "mSubcomment" + mSubcomment.toString());
			}
		});
		holder.tv_second_name_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the row's own item rather than mSubcomment, which another row may have
				// overwritten.
				toSecondComment(subcomments.get(position));
			}
		});
		// Both hiding branches matter because a recycled row may have shown the delete label for
		// an earlier user state.
		if (mUserInfo != null) {
			if ("1".equals(mUserInfo.PostMaster)) {
				holder.tvDelSedComment.setVisibility(View.VISIBLE);
				holder.tvDelSedComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// Only one pending deletion is remembered; a second tap before
							// confirming replaces the position and ids.
							mClickPostion = position;
							Subcomment subcomment = subcomments.get(position);
							mDelCommentId = mCardComment.post_comment_id;
							mDelSubcommentId = subcomment.post_subcomment_id;
							dialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				holder.tvDelSedComment.setVisibility(View.GONE);
			}
		}else{
			holder.tvDelSedComment.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_second_name;
		TextView tv_second_huifu;
		TextView tv_second_name_replay;
		TextView tv_second_name_content;
		TextView tvDelSedComment;
	}
	
	/**
	 * Must be set before any content tap, since toSecondComment calls it without a check.
	 */
	private ToSecondCommListenner mToSecondCommListenner;
	
	
	public interface ToSecondCommListenner{
		public void toSecondComm(Subcomment subcomment);
	}
	
	/**
	 * 点击listview 是触发
	 * @param toSecondCommListenner 
	 */
	public void setToSecondCommListenner(
			ToSecondCommListenner toSecondCommListenner) {
		mToSecondCommListenner = toSecondCommListenner;
	}
	
	private void toPerInfomation(String id, String username){
		mContext.startActivity(new Intent(mContext, PersonInfomationActivity.class)
		.putExtra("userid", id)
		.putExtra("username", username));
	}
	
	private void toSecondComment(Subcomment subcomment){
		// Refreshes the stored user before forwarding the tap, so later delete checks see the
		// current login.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mToSecondCommListenner.toSecondComm(subcomment);
	}
	/**
	 * Shared by the confirmation dialog's buttons and told apart by view id; only the confirm
	 * button triggers the request.
	 */
	OnClickListener mOnclcker = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mButtonExit:
				dialogExit.dismiss();
				delCard();

				break;
			case R.id.mButtonCancel:
				dialogExit.dismiss();
				break;
			default:
				break;
			}
		}
	};
	protected int mClickPostion;

	private void dialog() {
		dialogExit = new ExitDialog(mContext, mOnclcker, 1);
		dialogExit.show();
	}
	/**
	 * Reads the user again and sends nothing when none is stored, because the request needs its
	 * session token.
	 */
	protected void delCard() {
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			return;
		}
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("post_id",mDelId);
		params.addBodyParameter("comment_id",mDelCommentId);
		params.addBodyParameter("sub_comment_id",mDelSubcommentId);
		// The ids come from the last delete tap, not from the row currently on screen.
		http.send(HttpRequest.HttpMethod.POST, "https://api.appserver.example/post/admin/del_sub_comment", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus" + responseInfo.result);
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result,
									null, "",
									Result.class);
							// Only an exact "success" removes the row. It is removed by the
							// position saved at tap time, and notifyDataSetChanged then redraws
							// the list.
							if (result.res.equals("success")) {
								subcomments.remove(mClickPostion);
								notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only logged; the list and the saved ids are left
						// unchanged.
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}
}
