/*
 * Lists circles, each showing a cover image, name, live and on-demand course counts, post count
 * and introduction. In add mode each row also has a follow or unfollow button. Follow state comes
 * from the Circle's is_focused string parsed as an integer, where 1 means followed. Login state is
 * the stored "Userinfo" entry read through DsShareUtils. Button clicks go to the AddOrDelete
 * listener, which setAddOrDelete must supply before a click happens in add mode.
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
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CircleAdapter extends BaseAdapter{

	/**
	 * When true, the follow button is visible and gets a click listener. When false, it is hidden.
	 */
	private boolean isAdd = false;
	private Context mContext;
	private List<Circle> mCricles;
	private LayoutInflater mInflater;
	private UserInfo mUserInfo;
	private AddOrDelete mAddOrDelete;
	private DsShareUtils mDsShareUtils;
	private BitmapUtils mBitmapUtils;

	/**
	 * Builds the share-storage helper and inflater from the given context. The circle list is kept
	 * by reference.
	 */
	public CircleAdapter(Context mContext, List<Circle> mCricles,
			boolean isAdd) {
		super();
		this.mContext = mContext;
		this.mCricles = mCricles;
		this.isAdd = isAdd;
		mDsShareUtils = new DsShareUtils(mContext);
		mBitmapUtils = new BitmapUtils(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCricles.size();
	}

	@Override
	public Circle getItem(int arg0) {
		return mCricles.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_circle_item, null);
			holder = new ViewHolder();
			holder.mIVVideo = (ImageView) convertView
					.findViewById(R.id.mIVVideo);
			holder.mIVAddOrDelete = (ImageView) convertView
					.findViewById(R.id.mIVAddOrDelete);
			holder.mTVTitle = (TextView) convertView
					.findViewById(R.id.mTVTitle);
			holder.mTVContent = (TextView) convertView
					.findViewById(R.id.mTVContent);
			holder.tv_live = (TextView) convertView
					.findViewById(R.id.tv_live);
			holder.tv_cards = (TextView) convertView
					.findViewById(R.id.tv_cards);
			holder.tv_finished = (TextView) convertView
					.findViewById(R.id.tv_finished);
			holder.mTVContent = (TextView) convertView
					.findViewById(R.id.mTVContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Circle mCircle = mCricles.get(position);
		// With no stored user, the row shows the add icon. With a user, is_focused equal to 1
		// shows the delete icon.
		if (mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class) == null) {
			holder.mIVAddOrDelete.setImageResource(R.drawable.add_circle_p);
		}else{
			if(Integer.valueOf(mCircle.is_focused) == 1){
				DsLogUtil.e("info", "111111"+mCircle.circle_id);
				holder.mIVAddOrDelete.setImageResource(R.drawable.delete_circle);
			}else{
				DsLogUtil.e("info", "00000"+mCircle.circle_id);
				holder.mIVAddOrDelete.setImageResource(R.drawable.add_circle_p);
			}
		}
		if (isAdd) {
			holder.mIVAddOrDelete.setVisibility(View.VISIBLE);
		} else {
			holder.mIVAddOrDelete.setVisibility(View.GONE);
		}
		// This check runs after the login-based one and looks only at is_focused, so the icon it
		// sets is the one the row ends up with.
		if(Integer.valueOf(mCircle.is_focused) == 1){
			DsLogUtil.e("info", "111111");
			holder.mIVAddOrDelete.setImageResource(R.drawable.delete_circle);
		}else{
			DsLogUtil.e("info", "00000");
			holder.mIVAddOrDelete.setImageResource(R.drawable.add_circle_p);
		}
		// The user is read again at click time, so logging in after the row was drawn takes
		// effect. No user calls toLogin. Otherwise is_focused 1 calls deleteCircle and any other
		// value calls addCircle. The circle is fetched by position when clicked.
		if (isAdd) {
			holder.mIVAddOrDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
					if (mUserInfo == null) {
						mAddOrDelete.toLogin(mCricles.get(position));
					} else {
						if (Integer.valueOf(mCricles.get(position).is_focused) == 1) {
							mAddOrDelete.deleteCircle(mCricles.get(position));
						} else {
							mAddOrDelete.addCircle(mCricles.get(position));
						}
					}
				}
			});
		}
		// Each field is written only when non-empty, so a recycled row keeps its earlier text for
		// an empty field. For example, v1_num "5" shows as 直播课程:5.
		if(!StringUtils.isNullOrEmpty(mCircle.cover)){
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mIVVideo, mCircle.cover);
		}
		if(!StringUtils.isNullOrEmpty(mCircle.name)){
			holder.mTVTitle.setText(mCircle.name);
		}
		if(!StringUtils.isNullOrEmpty(mCircle.v1_num)){
			holder.tv_live.setText("直播课程:"+mCircle.v1_num);
		}
		if(!StringUtils.isNullOrEmpty(mCircle.v2_num)){
			holder.tv_finished.setText("点播课程:"+mCircle.v2_num);
		}
		if(!StringUtils.isNullOrEmpty(mCircle.introduction)){
			holder.mTVContent.setText(mCircle.introduction);
		}
		if(!StringUtils.isNullOrEmpty(mCircle.follow_num)){
			holder.tv_cards.setText("帖子数:"+mCircle.follow_num);
		}
		return convertView;
	}

	public void setAddOrDelete(AddOrDelete mAddOrDelete) {
		this.mAddOrDelete = mAddOrDelete;
	}

	/**
	 * Callback the host implements to follow, unfollow, or send the user to log in for a given
	 * circle.
	 */
	public interface AddOrDelete {
		public void addCircle(Circle circle);
		public void deleteCircle(Circle circle);
		public void toLogin(Circle circle);
	}

	/**
	 * Child views of one circle row, kept as the row's tag.
	 */
	class ViewHolder {
		ImageView mIVVideo;
		ImageView mIVAddOrDelete;
		TextView mTVTitle;
		TextView mTVContent;
		TextView tv_live;
		TextView tv_cards;
		TextView tv_finished;
		View view_line;
	}

}
