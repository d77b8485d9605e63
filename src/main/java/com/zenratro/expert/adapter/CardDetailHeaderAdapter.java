/*
 * Supplies one ImageView row per Photo in the given list, inflating R.layout.carddetail_header_iv
 * and reusing recycled views through a ViewHolder kept in the view tag. Each bind either starts a
 * load of the photo's URL through BitmapHelp.setImage or shows the default_big_pic drawable. The
 * list is kept by reference, so count and items follow the caller's list.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Photo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CardDetailHeaderAdapter extends BaseAdapter {

	private List<Photo> mImageUrls;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;

	public CardDetailHeaderAdapter(Context context, List<Photo> imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
		mBitmapUtils = new BitmapUtils(context);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Photo getItem(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The lookup of the image view runs only when a fresh view is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.carddetail_header_iv, null);
			holder = new ViewHolder();
			holder.iv_carddetail_heander = (ImageView) convertView.findViewById(R.id.iv_carddetail_heander);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Photo mPhoto = mImageUrls.get(position);
		// A Photo with a null or empty url starts no image load, and its view shows the placeholder.
		if(!StringUtils.isNullOrEmpty(mPhoto.url)){
			BitmapHelp.setImage(mContext, holder.iv_carddetail_heander, mPhoto.url);

		} else {
			// Setting the drawable also replaces any image a recycled view still shows from an
			// earlier Photo.
			holder.iv_carddetail_heander.setImageResource(R.drawable.default_big_pic);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_carddetail_heander;

	}
}
