/*
 * Binds a list of CardComment entries to the rows of a post-detail screen. An entry with a
 * non-empty url is drawn as a picture row; any other entry is drawn as a comment with author,
 * avatar, text, time and up to two inline replies. Taps on avatars and names open a profile screen
 * chosen by the is_expert flag. Taps on reply icons, reply lines or the "more replies" link open
 * SecondCommentActivity for result with request code 10003, or go to the
 * ToSecondInfomationListenner when no user info is stored. When the stored user's PostMaster flag
 * is "1", a delete control saves the row position and ids, asks for confirmation in an ExitDialog,
 * posts a delete request, and on success removes the entry from the list given to the constructor.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.SecondCommentActivity;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.TZDetail;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详细Adapter
 */
public class TZDetailAapter extends BaseAdapter {

	/**
	 * Receives the comment and optional reply when a reply is attempted with no stored user info;
	 * toSecondComment calls it without a null check, so it must be set before such taps.
	 */
	private ToSecondInfomationListenner mToSecondInfomationListenner;
	private DsHttpUtils http;
	/**
	 * Held by reference, so removals made after a successful delete also change the caller's list.
	 */
	private ArrayList<CardComment> mCardComments;
	private Activity mContext;
	private BitmapUtils mBitmapUtils;
	private TZDetail mTZDetail;
	private int imageSize = 0;
	private LayoutInflater mInflater;
	/**
	 * Overwritten with the current row on every getView call, so it holds the row bound most
	 * recently; click handlers re-read the list by position instead of using it.
	 */
	private CardComment mCardComment;
	private ExitDialog dialogExit;
	private View subCommentView;
	private TextView tv_name1,tv_name2,tv_huifu,tv_content;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * Set together with mClickPostion by the delete click and read later by delCardComment, after
	 * the dialog confirms.
	 */
	private String mDelCommentId,mDelId;
	protected int mClickPostion;

	public TZDetailAapter() {
		super();
	}

	/**
	 * The user info is read from shared storage once here, and that value alone decides in getView
	 * whether delete controls appear; a later login or logout needs a new adapter or a refreshed
	 * mUserInfo.
	 */
	public TZDetailAapter(Activity mContext,
			ArrayList<CardComment> mCardComments, TZDetail mTZDetail) {
		this.mCardComments = mCardComments;
		this.mContext = mContext;
		this.mTZDetail = mTZDetail;
		if (mTZDetail.getmImages() != null) {
			imageSize = mTZDetail.getmImages().size();
		} else {
			imageSize = 0;
		}
		http = new DsHttpUtils(mContext);
		mBitmapUtils = new BitmapUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		subCommentView = mInflater.inflate(R.layout.comment_item, null);
		tv_name1 = (TextView) subCommentView.findViewById(R.id.tv_name1);
		tv_name2 = (TextView) subCommentView.findViewById(R.id.tv_name2);
		tv_huifu = (TextView) subCommentView.findViewById(R.id.tv_huifu);
		tv_content = (TextView) subCommentView.findViewById(R.id.tv_content);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);

	}

	@Override
	public int getCount() {

		return mCardComments.size();
	}

	@Override
	public CardComment getItem(int position) {
		return mCardComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row through its ViewHolder tag, then sets the visibility of every optional
	 * part explicitly so that state left over from a previously bound comment does not show
	 * through.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.tz_detail_item, null);
			holder = new ViewHolder();
			holder.view_margin_line = convertView.findViewById(R.id.view_margin_line);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.rl_card_comment = (RelativeLayout) convertView.findViewById(R.id.rl_card_comment);
			holder.iv_carddetail_heander = (ImageView) convertView.findViewById(R.id.iv_carddetail_heander);
			holder.iv_touxiang = (ImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.iv_huifu = (ImageView) convertView.findViewById(R.id.iv_huifu);
			holder.tvDelComment = (TextView) convertView.findViewById(R.id.tvDelComment);
			holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.tv_card_content = (TextView) convertView.findViewById(R.id.tv_card_content);
			holder.tv_pub_time = (TextView) convertView.findViewById(R.id.tv_pub_time);
			holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.tv_huifu1 = (TextView) convertView.findViewById(R.id.tv_huifu1);
			holder.tv_name_content1 = (TextView) convertView.findViewById(R.id.tv_name_content1);
			holder.tv_name_replay1 = (TextView) convertView.findViewById(R.id.tv_name_replay1);
			holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			holder.tv_huifu2 = (TextView) convertView.findViewById(R.id.tv_huifu2);
			holder.tv_name_replay2 = (TextView) convertView.findViewById(R.id.tv_name_replay2);
			holder.tv_name_content2 = (TextView) convertView.findViewById(R.id.tv_name_content2);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.layout_1 = (RelativeLayout) convertView.findViewById(R.id.layout_1);
			holder.layout_2 = (RelativeLayout) convertView.findViewById(R.id.layout_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows whose url is non-empty are picture rows: the comment block is hidden and only the
		// image is shown.
		mCardComment = mCardComments.get(position);

		if (!StringUtils.isNullOrEmpty(mCardComment.url)) {
			holder.iv_carddetail_heander.setVisibility(View.VISIBLE);
			holder.rl_card_comment.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(mCardComment.url)) {

				BitmapHelp.setImage(mContext, holder.iv_carddetail_heander,
						mCardComment.url);
			}
			// The divider lines appear only on the row whose position equals the last index of the
			// post's image list, e.g. with 3 images only position 2 shows them; this reads
			// getmImages() directly, so the list must be non-null whenever an entry carries a url.
			if (position == mTZDetail.getmImages().size() - 1) {
				holder.view_margin_line.setVisibility(View.VISIBLE);
				holder.view_line.setVisibility(View.VISIBLE);
			} else {
				holder.view_margin_line.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
			}

		} else {
			// Comment rows always show the full divider and hide the margin divider.
			holder.iv_carddetail_heander.setVisibility(View.GONE);
			holder.rl_card_comment.setVisibility(View.VISIBLE);
			holder.view_margin_line.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.VISIBLE);
		List<Subcomment> fComment = mCardComment.getmSubcomments();
		String s1;
		if (!StringUtils.isNullOrEmpty(mCardComment.content)) {
			holder.tv_card_content.setText(StringUtils.addStringLight(
					mContext, mCardComment.content));
		} else {
			holder.tv_card_content.setText("");
		}
		if (!StringUtils.isNullOrEmpty(mCardComment.mAuthor.name)) {
			holder.tv_comment_name.setText(mCardComment.mAuthor.name);
		} else {
			holder.tv_comment_name.setText("");
		}
		if (!StringUtils.isNullOrEmpty(mCardComment.friendly_time)) {
			holder.tv_pub_time.setText(mCardComment.friendly_time);
		} else {
			holder.tv_pub_time.setText("");
		}
		// The local shadows the field of the same name; any exception while loading the avatar is
		// caught and printed, so binding of the rest of the row goes on.
		BitmapUtils mBitmapUtils;
		try {
			mBitmapUtils = BitmapHelp.getBitmapUtils(mContext, 3);
			mBitmapUtils.display(holder.iv_touxiang,
					mCardComment.mAuthor.avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each listener captures the final position and looks the entry up again at click time, so
		// it uses whatever entry sits at that index when the tap happens.
		holder.iv_touxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmAuthor().user_id, mCardComments.get(position).mAuthor.name, mCardComments.get(position).mAuthor.is_expert);
			}
		});
		holder.tv_comment_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmAuthor().user_id, mCardComments.get(position).mAuthor.name, mCardComments.get(position).mAuthor.is_expert);
			}
		});
		// The delete control appears only for a stored user whose PostMaster value is exactly the
		// string "1"; with no stored user or any other value it is hidden.
		if (mUserInfo != null) {
			if ("1".equals(mUserInfo.PostMaster)) {
				holder.tvDelComment.setVisibility(View.VISIBLE);
				holder.tvDelComment.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						try {
							// The position and ids are saved in fields before the dialog opens,
							// because the dialog's confirm handler has no other route to the row
							// being deleted.
							mClickPostion = position;
							CardComment mCardComment = mCardComments
									.get(position);
							mDelCommentId = mCardComment.post_comment_id;
							mDelId = mTZDetail.post_id;
							dialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
	
					}
				});
			} else {
				holder.tvDelComment.setVisibility(View.GONE);
			}
		} else {
			holder.tvDelComment.setVisibility(View.GONE);
		}
		
		// These handlers index subcomments 0 and 1 directly; they can only be tapped while
		// layout_1 or layout_2 is visible, which the code below allows only when that many
		// subcomments exist.
		holder.tv_name1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmSubcomments().get(0).subcomment_user_id, mCardComments.get(position).getmSubcomments().get(0).subcomment_user_name,mCardComments.get(position).getmSubcomments().get(0).subcomment_is_expert);
			}
		});
		holder.tv_name_replay1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmSubcomments().get(0).reply_user_id, mCardComments.get(position).getmSubcomments().get(0).reply_user_name, mCardComments.get(position).getmSubcomments().get(0).reply_is_expert);
			}
		});
		holder.tv_name2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmSubcomments().get(1).subcomment_user_id, mCardComments.get(position).getmSubcomments().get(1).subcomment_user_name,mCardComments.get(position).getmSubcomments().get(1).subcomment_is_expert);
			}
		});
		holder.tv_name_replay2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPerInfomation(mCardComments.get(position).getmSubcomments().get(1).reply_user_id, mCardComments.get(position).getmSubcomments().get(1).reply_user_name,mCardComments.get(position).getmSubcomments().get(1).reply_is_expert);
			}
		});
		
		// The "more replies" link opens SecondCommentActivity with type 1 and no Subcomment, while
		// the reply paths below go through toSecondComment with type 2.
		holder.tv_total.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CardComment mCardComment = mCardComments.get(position);
				mCardComment.position = position;
				mContext.startActivityForResult(new Intent(mContext,
						SecondCommentActivity.class)
						.putExtra("CardComment", mCardComment)
						.putExtra("type", 1).putExtra("mTZDetail", mTZDetail)
						.putExtra("positon", mCardComment.position), 10003);
				
			}
		});

		holder.iv_huifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CardComment mCardComment = mCardComments.get(position);
				mCardComment.position = position;
				toSecondComment(mCardComments.get(position),null);
			}
		});
		// Tapping a reply line passes that specific Subcomment, so the next screen knows which
		// reply is being answered.
		holder.tv_name_content1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CardComment mCardComment1 = mCardComments.get(position);
				mCardComment1.position = position;
				toSecondComment(mCardComment1,mCardComments
						.get(position).getmSubcomments().get(0));
			}
		});
		holder.tv_name_content2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CardComment mCardComment1 = mCardComments.get(position);
				mCardComment1.position = position;
				toSecondComment(mCardComment1,mCardComments
						.get(position).getmSubcomments().get(1));
			}
		});
		
		// A null or empty subcomment list hides the whole reply area; one subcomment shows only
		// the first line; two show both lines plus, when needed, the "more" link.
		if (fComment != null) {
			if (fComment.size() != 0) {
				holder.layout.setVisibility(View.VISIBLE);
				if (fComment.size() == 1) {
					holder.tv_total.setVisibility(View.GONE);

					holder.layout_1.setVisibility(View.VISIBLE);
					holder.layout_2.setVisibility(View.GONE);
					// Without a reply target the line reads "name:  content  time"; with one it
					// reads name, the tv_huifu1 text from the layout, "target:" then content and
					// time, e.g. "Ann" + huifu text + "Bob:" + "hi" + "  " + "3m".
					if (StringUtils.isNullOrEmpty(fComment.get(0).reply_user_name)) {
						holder.tv_huifu1.setVisibility(View.GONE);
						holder.tv_name_replay1.setVisibility(View.GONE);
						holder.tv_name1.setText(fComment.get(0).subcomment_user_name+":");
						s1 = holder.tv_name1.getText().toString()+"  "+fComment.get(0).content+"  "+fComment.get(0).friendly_time;
					} else {
						holder.tv_huifu1.setVisibility(View.VISIBLE);
						holder.tv_name_replay1.setVisibility(View.VISIBLE);
						holder.tv_name1.setText(fComment.get(0).subcomment_user_name);
						holder.tv_name_replay1.setText(fComment.get(0).reply_user_name+":");
						s1 = holder.tv_name1.getText().toString()+holder.tv_huifu1.getText().toString()+holder.tv_name_replay1.getText().toString()
								+fComment.get(0).content+"  "+fComment.get(0).friendly_time;
					}
                    
                    // Logs the assembled line.
                    DsLogUtil.e("info", "s1----"+s1.toString());
                    SpannableString spannableString = StringUtils
							.addStringLight(mContext, s1.toString());

					// The styled range covers only the trailing time: for s1 = "Ann:  hello  3m"
					// (length 15) and time "3m" (length 2) it runs from 13 to 15, which gets size
					// 22 and the dsc3c3c3 colour.
					holder.tv_name_content1.setText(StringUtils.getSizeStyle(
							spannableString, mContext, "", 22,s1.length()-fComment.get(0).friendly_time.length(),s1.length(),
							mContext.getResources().getColor(
									R.color.dsc3c3c3), 0));
				} else if (fComment.size() == 2) {
					// subcomments_total is parsed with Integer.valueOf, so it must hold a numeric
					// string here; a total of exactly 2 hides the "more" link.
					if (Integer.valueOf(mCardComment.subcomments_total) == 2) {
						holder.tv_total.setVisibility(View.GONE);
					}
					holder.layout_1.setVisibility(View.VISIBLE);
					holder.layout_2.setVisibility(View.VISIBLE);
					if (Integer.valueOf(mCardComment.subcomments_total) > 2) {
						holder.tv_total.setVisibility(View.VISIBLE);
						// The count shown is the total minus the two replies already drawn, e.g. a
						// total of "5" gives "更多3条回复......".
						int moreCount = Integer
								.valueOf(mCardComment.subcomments_total) - 2;
						holder.tv_total.setText("更多" + moreCount + "条回复......");
					}
					// The loop only acts on indices 0 and 1, which are the only ones a two-item
					// list has.
					for (int i = 0; i < fComment.size(); i++) {
						
						if (i == 0) {
							if (StringUtils.isNullOrEmpty(fComment.get(0).reply_user_name)) {
								holder.tv_huifu1.setVisibility(View.GONE);
								holder.tv_name_replay1.setVisibility(View.GONE);
								holder.tv_name1.setText(fComment.get(0).subcomment_user_name+":");
								s1 = holder.tv_name1.getText().toString()+"  "+fComment.get(0).content+"  "+fComment.get(0).friendly_time;
							} else {
								holder.tv_huifu1.setVisibility(View.VISIBLE);
								holder.tv_name_replay1.setVisibility(View.VISIBLE);
								holder.tv_name1.setText(fComment.get(0).subcomment_user_name);
								holder.tv_name_replay1.setText(fComment.get(0).reply_user_name+":");
								s1 = holder.tv_name1.getText().toString()+holder.tv_huifu1.getText().toString()+holder.tv_name_replay1.getText().toString()
										+fComment.get(0).content+"  "+fComment.get(0).friendly_time;
							}
							

							SpannableString spannableString = StringUtils
									.addStringLight(mContext, s1.toString());

							holder.tv_name_content1.setText(StringUtils.getSizeStyle(
									spannableString, mContext, "", 22,s1.length()-fComment.get(0).friendly_time.length(),s1.length(),
									mContext.getResources().getColor(
											R.color.dsc3c3c3), 0));


						} else if(i==1){

							// The second line has three forms: no reply target; a reply to a
							// different user, which shows the connector and the target name; and a
							// reply whose reply_user_id equals its own subcomment_user_id, which
							// is drawn like a plain line but without the two spaces before the
							// content.
							if (StringUtils.isNullOrEmpty(fComment.get(1).reply_user_name)) {
								holder.tv_huifu2.setVisibility(View.GONE);
								holder.tv_name_replay2.setVisibility(View.GONE);
								holder.tv_name2.setText(fComment.get(1).subcomment_user_name+":");
								s1 = holder.tv_name2.getText().toString()+"  "+fComment.get(1).content+"  "+fComment.get(1).friendly_time;
								
								
								
							} else if (!fComment.get(1).reply_user_id.equals(fComment.get(1).subcomment_user_id)){
								holder.tv_huifu2.setVisibility(View.VISIBLE);
								holder.tv_name_replay2.setVisibility(View.VISIBLE);
								holder.tv_name2.setText(fComment.get(1).subcomment_user_name);
								holder.tv_name_replay2.setText(fComment.get(1).reply_user_name+":");
								s1 = holder.tv_name2.getText().toString()+holder.tv_huifu2.getText().toString()+holder.tv_name_replay2.getText().toString()
										+fComment.get(1).content+"  "+fComment.get(1).friendly_time;
							}else {
								
								holder.tv_huifu2.setVisibility(View.GONE);
								holder.tv_name_replay2.setVisibility(View.GONE);
								holder.tv_name2.setText(fComment.get(1).subcomment_user_name+":");
								s1 = holder.tv_name2.getText().toString()+fComment.get(1).content+"  "+fComment.get(1).friendly_time;
							}
							

							SpannableString spannableString2 = StringUtils
									.addStringLight(mContext, s1.toString());

							// Same time-only styling as the first line, computed from the second
							// line's own length and time.
							holder.tv_name_content2.setText(StringUtils.getSizeStyle(
									spannableString2, mContext, "", 22,s1.length()-fComment.get(1).friendly_time.length(),s1.length(),
									mContext.getResources().getColor(
											R.color.dsc3c3c3), 0));
						}
					}
				}
			} else {
				holder.layout.setVisibility(View.GONE);
			}
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		}
		return convertView;
	}

	/**
	 * Caches the views of one inflated tz_detail_item row so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView iv_carddetail_heander;
		ImageView iv_touxiang;
		TextView tv_comment_name, tv_pub_time, tv_card_content, tv_total;
		TextView tv_name1;
		TextView tv_huifu1;
		TextView tv_name_content1;
		TextView tv_name2;
		TextView tv_huifu2;
		TextView tv_name_content2;
		TextView tv_name_replay1;
		TextView tv_name_replay2;
		RelativeLayout rl_card_comment;
		ImageView iv_huifu;
		TextView tvDelComment;
		View view_margin_line;
		View view_line;
		
		LinearLayout layout;
		RelativeLayout layout_1;
		RelativeLayout layout_2;
	}

	/**
	 * Implemented by the host to handle reply attempts when no user info is stored.
	 */
	public interface ToSecondInfomationListenner {
		public void toSecondInfomation(CardComment mCardComment,Subcomment mSubcomment);
	}

	public void setToSecondInfomationListenner(
			ToSecondInfomationListenner toSecondInfomationListenner) {
		mToSecondInfomationListenner = toSecondInfomationListenner;
	}
	
	/**
	 * Picks the profile screen from is_expert: a value that parses to 1 opens ProfessorActivity;
	 * any other number, or a null or empty value, opens PersonInfomationActivity. Both get the
	 * same "userid" and "username" extras. A non-empty value must be numeric.
	 */
	private void toPerInfomation(String id,String username,String is_expert){

    	if (!StringUtils.isNullOrEmpty(is_expert)) {
			if (Integer.valueOf(is_expert) == 1) {
				mContext
						.startActivity(new Intent(
								mContext,
								ProfessorActivity.class).putExtra(
								"userid", id).putExtra("username",username));
			} else {
				mContext
				.startActivity(new Intent(
						mContext,
						PersonInfomationActivity.class).putExtra(
						"userid", id).putExtra("username", username));
			}
		}else {
			mContext
			.startActivity(new Intent(
					mContext,
					PersonInfomationActivity.class).putExtra(
					"userid", id).putExtra("username", username));
		}
	
    }
	
	/**
	 * User info is read again from shared storage on every call, so a login made after the adapter
	 * was built is seen here.
	 */
	private void toSecondComment(CardComment mCardComment,Subcomment mSubcomment) {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		if (mUserInfo == null) {
			mToSecondInfomationListenner.toSecondInfomation(mCardComment,mSubcomment);
		}else {
			// Request code 10003 matches the one used by the "more replies" link, so the host's
			// onActivityResult handles both; mCardComment.position must already be set by the
			// caller, as each click handler does just before calling.
			mContext.startActivityForResult(
					new Intent(
							mContext,
							SecondCommentActivity.class).putExtra("CardComment", mCardComment)
							.putExtra("Subcomment", mSubcomment).putExtra("type",
									2).putExtra("mTZDetail", mTZDetail).putExtra("positon", mCardComment.position),
					10003);
		}
		
	}
	/**
	 * Creates a new dialog on each delete click and keeps it in dialogExit, so mOnclcker can
	 * dismiss the current one.
	 */
	private void dialog(){
		dialogExit = new ExitDialog(mContext,mOnclcker,1);
		dialogExit.show();
	}
	
	/**
	 * Handles the two ExitDialog buttons by view id: confirm dismisses and starts the delete,
	 * cancel only dismisses, and any other id is ignored.
	 */
	OnClickListener mOnclcker = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.mButtonExit:
				dialogExit.dismiss();
				delCardComment();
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
	 * Depends on mDelId, mDelCommentId and mClickPostion from the most recent delete click; if no
	 * user info is stored it returns without sending anything.
	 */
	protected void delCardComment() {

		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			return;
		}
		// The stored session token goes in the "sesstoken" header, with post and comment ids as
		// POST body fields.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("post_id", mDelId);
		params.addBodyParameter("comment_id", mDelCommentId);

		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.parenting.example/post/admin/del_comment",
				params,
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
							// Only a parsed result whose res equals "success" removes the row; a
							// parse failure or null field is caught and printed, and the list is
							// left unchanged.
							Result result = JsonUtils.getBean(responseInfo.result,null, "",
									Result.class);
							if (result.res.equals("success")) {
								// Removes by the saved index rather than by id, then
								// notifyDataSetChanged redraws the list without that entry.
								mCardComments.remove(mClickPostion);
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
						// On network failure only the message is logged, and the list stays as it
						// was.
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});

	}
	
}
