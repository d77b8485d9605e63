/*
 * Binds each CommentImage to a comment_adapter row, reusing rows through a ViewHolder kept in the
 * view's tag. A single expert flag, is_expert equal to "1", drives the badge, the role label and
 * which profile screen the avatar opens. Every bound field is set again on each call, and the
 * picture row is cleared and rebuilt, so a recycled row keeps nothing from its last comment.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.data.CommentImage;
import com.zenratro.expert.data.Photo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;

import java.util.List;

/**
 * 视频评论: avatar (opens the author's expert or personal page), name with expert role and PRO
 * badges, place, time, the text with its emoticons, and the comment's pictures in a row.
 */
public class CommentAdapter extends BaseAdapter {
	private final List<CommentImage> mComments;
	private final Context mContext;

	public CommentAdapter(List<CommentImage> comments, Context context) {
		mComments = comments;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public CommentImage getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates it and caches its child views; recycled rows skip the
		// findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_adapter, parent, false);
			holder = new ViewHolder();
			holder.iv_touxiang = (RoundImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.iv_header_daren = (ImageView) convertView.findViewById(R.id.iv_header_daren);
			holder.iv_header_pro = (ImageView) convertView.findViewById(R.id.iv_header_pro);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_daren = (TextView) convertView.findViewById(R.id.tv_daren);
			holder.tv_location_city = (TextView) convertView.findViewById(R.id.tv_location_city);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.mLinearLayoutImg = (LinearLayout) convertView.findViewById(R.id.mLinearLayoutImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentImage comment = mComments.get(position);
		// Only the exact string "1" counts as an expert; null or any other value does not.
		final boolean expert = "1".equals(comment.is_expert);
		BitmapHelp.getBitmapUtils(mContext, 3).display(holder.iv_touxiang, comment.avatar);
		// A new listener is set on every bind, replacing the one from the row's last comment, so
		// the tap opens this comment's author.
		holder.iv_touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, expert ? ProfessorActivity.class : PersonInfomationActivity.class)
						.putExtra("userid", comment.user_id).putExtra("username", comment.name));
			}
		});
		holder.iv_header_daren.setVisibility(expert ? View.VISIBLE : View.GONE);
		holder.iv_header_pro.setVisibility("1".equals(comment.is_pro) ? View.VISIBLE : View.GONE);
		holder.tv_name.setText(comment.name);
		// The role label needs both the expert flag and a non-empty role.
		holder.tv_daren.setVisibility(expert && !StringUtils.isNullOrEmpty(comment.role) ? View.VISIBLE : View.GONE);
		holder.tv_daren.setText(comment.role);
		holder.tv_location_city.setText(comment.location);
		// friendly_time is preferred; commented_at is used only when it is null or empty.
		holder.tv_time.setText(StringUtils.isNullOrEmpty(comment.friendly_time) ? comment.commented_at : comment.friendly_time);
		// Null content becomes an empty string before StringUtils.addStringLight processes it.
		holder.tv_content.setText(StringUtils.addStringLight(mContext, comment.content == null ? "" : comment.content));
		// A recycled row still holds the last comment's pictures, so they are removed before
		// adding new ones.
		holder.mLinearLayoutImg.removeAllViews();
		List<Photo> photos = comment.getPhotos();
		holder.mLinearLayoutImg.setVisibility(photos == null || photos.isEmpty() ? View.GONE : View.VISIBLE);
		// Squares use this dimension with a sixteenth of it as right margin: at 160 px each
		// picture is 160×160 with a 10 px gap.
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.dd_dimen_160px);
		for (int i = 0; photos != null && i < photos.size(); i++) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 16;
			holder.mLinearLayoutImg.addView(image, lp);
			Photo photo = photos.get(i);
			// The thumbnail is preferred, with url used when it is empty.
			BitmapHelp.getBitmapUtils(mContext, 1).display(image, StringUtils.isNullOrEmpty(photo.thumb) ? photo.url : photo.thumb);
		}
		return convertView;
	}

	private static class ViewHolder {
		RoundImageView iv_touxiang;
		ImageView iv_header_daren, iv_header_pro;
		TextView tv_name, tv_daren, tv_location_city, tv_time, tv_content;
		LinearLayout mLinearLayoutImg;
	}
}
