/*
 * Binds a list of Card entries to rows of R.layout.card_item, showing either a compact pinned row
 * with only the title or a full row with badges, author, time, comment count and avatar. When the
 * stored user info marks the viewer as PostMaster, each full row also shows two delete actions.
 * Tapping one records the row position, the target id and the kind of deletion, then opens an
 * ExitDialog whose buttons mOnclcker handles. Confirming runs delCard, which posts to one of two
 * endpoints with the session token and, on a "success" result, removes the remembered row and
 * refreshes the list.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Card;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	private ToComment mToComment;
	private List<Card> mCards;
	private DsHttpUtils http;
	private Card mCard;
	private DsShareUtils mDsShareUtils;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * Holds the post_id or user_id of the last tapped row, chosen by type; delCard sends it as the
	 * body parameter.
	 */
	private String mDelId;
	private UserInfo mUserInfo;
	private ExitDialog dialogExit;
	private int type;// 1: delete post, 2: delete user

	public CardAdapter(Context context, List<Card> cards) {
		mContext = context;
		mCards = cards;
		http = new DsHttpUtils(mContext);
		mBitmapUtils = new BitmapUtils(context);
		mDsShareUtils = new DsShareUtils(context);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here to decide whether delete actions appear; a null entry hides them for
		// every row.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	@Override
	public int getCount() {
		return mCards.size();
	}

	@Override
	public Card getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a fresh row view; recycled views reuse the
		// holder kept in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.card_item, null);
			holder = new ViewHolder();
			holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
			// 置顶
			holder.mTVCardTitle_1 = (TextView) convertView
					.findViewById(R.id.mTVCardTitle_1);
			// 非置顶
			holder.rl_bottom = (RelativeLayout) convertView
					.findViewById(R.id.rl_bottom);

			holder.mIVCardPhoto = (ImageView) convertView
					.findViewById(R.id.mIVCardPhoto);
			// 认证
			holder.mIVDaren = (ImageView) convertView
					.findViewById(R.id.mIVDaren);

			// 删除
			holder.tvDelCard = (TextView) convertView
					.findViewById(R.id.tvDelCard);

			holder.mTVNew = (ImageView) convertView.findViewById(R.id.mTVNew);
			holder.mTVImage = (ImageView) convertView
					.findViewById(R.id.mTVImage);
			holder.mTVJing = (ImageView) convertView.findViewById(R.id.mTVJing);
			holder.mTVCardTitle = (TextView) convertView
					.findViewById(R.id.mTVCardTitle);
			holder.mTVName = (TextView) convertView.findViewById(R.id.mTVName);
			holder.mTVTime = (TextView) convertView.findViewById(R.id.mTVTime);
			holder.tvDelUser = (TextView) convertView
					.findViewById(R.id.tvDelUser);
			holder.mTVMessage = (TextView) convertView
					.findViewById(R.id.mTVMessage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DsLogUtil.e("state", "getview");
		// mCard is overwritten on each bind, so it refers to the most recently bound row, not to
		// any tapped row.
		mCard = mCards.get(position);
		// Only a null or empty is_top gives the full row; any other value, even "0", selects the
		// pinned layout.
		if (StringUtils.isNullOrEmpty(mCard.is_top)) {
			//非置顶
			holder.ll_1.setVisibility(View.GONE);
			holder.rl_bottom.setVisibility(View.VISIBLE);
			// Only an is_latest that parses to 1 shows the new badge; null, empty or other numbers
			// hide it.
			if (!StringUtils.isNullOrEmpty(mCard.is_latest)) {
				if (Integer.valueOf(mCard.is_latest) == 1) {
					holder.mTVNew.setVisibility(View.VISIBLE);
				} else {
					holder.mTVNew.setVisibility(View.GONE);
				}
			} else {
				holder.mTVNew.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(mCard.has_images)) {
				// Boolean.valueOf is true only for "true", ignoring case, so a value such as "1"
				// hides the image badge.
				if (Boolean.valueOf(mCard.has_images)) {
					holder.mTVImage.setVisibility(View.VISIBLE);
				} else {
					holder.mTVImage.setVisibility(View.GONE);
				}
			} else {
				holder.mTVImage.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(mCard.is_selected)) {
				if(Boolean.valueOf(mCard.is_selected)){
					holder.mTVJing.setVisibility(View.VISIBLE);
				}else{
					holder.mTVJing.setVisibility(View.GONE);
				}
			} else {
				holder.mTVJing.setVisibility(View.GONE);
			}
			// Every text is set even when empty, so a recycled view never keeps the previous row's
			// text.
			if (!StringUtils.isNullOrEmpty(mCard.title)) {
				holder.mTVCardTitle.setText(mCard.title);
			} else {
				holder.mTVCardTitle.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mCard.name)) {
				holder.mTVName.setText(mCard.name);
			} else {
				holder.mTVName.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mCard.friendly_time)) {
				holder.mTVTime.setText(mCard.friendly_time);
			} else {
				holder.mTVTime.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mCard.comment_count)) {
				holder.mTVMessage.setText(mCard.comment_count);
			} else {
				holder.mTVMessage.setText("");
			}
			// Role 1 hides the badge, 2 shows the expert drawable and 3 the daren drawable; other
			// numbers keep it visible with its current image.
			if(!StringUtils.isNullOrEmpty(mCard.role)){
				holder.mIVDaren.setVisibility(View.VISIBLE);
				if(Integer.valueOf(mCard.role) == 1){
					holder.mIVDaren.setVisibility(View.GONE);
				}else if(Integer.valueOf(mCard.role) == 2){
					holder.mIVDaren.setImageResource(R.drawable.card_expert);
				}else if(Integer.valueOf(mCard.role) == 3){
					holder.mIVDaren.setImageResource(R.drawable.card_daren);
				}
			}else{
				holder.mIVDaren.setVisibility(View.GONE);
			}
			// Loads the avatar URL into the photo view through the BitmapUtils that BitmapHelp
			// returns.
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mIVCardPhoto, mCard.avatar);
			if (mUserInfo != null) {
				// Listeners are attached again on every bind so each one captures the position of
				// the row now shown in this view.
				if ("1".equals(mUserInfo.PostMaster)) {
					holder.tvDelCard.setVisibility(View.VISIBLE);
					holder.tvDelUser.setVisibility(View.VISIBLE);
					holder.tvDelCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// The position lets onSuccess remove this row; mDelId and type
								// tell delCard which id and endpoint to use.
								mClickPostion = position;
								Card mCards_item = mCards.get(position);
								mDelId = mCards_item.post_id;
								type = 1;
								dialog();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
					holder.tvDelUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								mClickPostion = position;
								Card mCards_items = mCards.get(position);
								// Deleting a user targets the author of this row, not the post.
								mDelId = mCards_items.user_id;
								type = 2;
								dialog();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});
				} else {
					holder.tvDelUser.setVisibility(View.GONE);
					holder.tvDelCard.setVisibility(View.GONE);
				}
			} else {
				holder.tvDelUser.setVisibility(View.GONE);
				holder.tvDelCard.setVisibility(View.GONE);
			}
		} else {
			holder.ll_1.setVisibility(View.VISIBLE);
			holder.rl_bottom.setVisibility(View.GONE);
			holder.mTVCardTitle_1.setText(mCard.title);
		}
		return convertView;
	}

	public void setToComment(ToComment toComment) {
		this.mToComment = toComment;
	}

	/**
	 * A new dialog is built for each tap and kept in dialogExit so mOnclcker can dismiss it.
	 */
	private void dialog() {
		dialogExit = new ExitDialog(mContext, mOnclcker, 1);
		dialogExit.show();
	}

	// 删除
	protected void delCard() {
		RequestParams params = new RequestParams();
		// Re-reads the stored user so the current session token is sent; with no stored user,
		// nothing is sent.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			return;
		}
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		String url = null;
		// Type 1 sends post_id to post/admin/delete; type 2 sends uid to user/delete.
		if (type == 1) {
			params.addBodyParameter("post_id", mDelId);
			url = "post/admin/delete";
		} else if (type == 2) {
			params.addBodyParameter("uid", mDelId);
			url = "user/delete";
		}

		http.send(HttpRequest.HttpMethod.POST,
				"https://api.sample-host.example/" + url, params,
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
							// The row is removed only when res equals "success"; any parse error
							// is caught and logged, leaving the list unchanged.
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							if (result.res.equals("success")) {
								// 成功
								mCards.remove(mClickPostion);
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
						// A failed request is only logged; the list and dialog state stay as they
						// were.
						LogUtils.e("onFailure-----msg--" + msg);
				}
		});
	}

	/**
	 * Position of the row whose delete action was last tapped; written by the row listeners and
	 * read in onSuccess.
	 */
	protected int mClickPostion;

	/**
	 * The confirm button dismisses the dialog and then starts delCard; the cancel button only
	 * dismisses.
	 */
	View.OnClickListener mOnclcker = new View.OnClickListener() {
		@Override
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

	/**
	 * Caches the child views of one inflated row so binds skip findViewById.
	 */
	class ViewHolder {
		// 置顶部分
		LinearLayout ll_1;
		TextView mTVCardTitle_1;

		ImageView mIVCardPhoto;
		TextView mTVName;
		TextView tvDelCard;
		TextView tvDelUser;
		TextView mTVTime;
		ImageView mTVNew;
		ImageView mTVJing;
		ImageView mTVImage;
		TextView mTVCardTitle;
		TextView mTVMessage;
		ImageView mIVDaren;
		RelativeLayout rl_bottom;

	}

	/**
	 * Callbacks that receive a Card for login or commenting, registered through setToComment.
	 */
	public interface ToComment {
		void toLogin(Card card);

		void toComment(Card card);
	}
}
