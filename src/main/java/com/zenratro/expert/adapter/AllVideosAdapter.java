/*
 * Shows local videos as a grid of square thumbnails, each with an mm:ss duration label. The
 * constructor computes the cell side from the screen width once; getView sizes each new cell to
 * it, reuses cells through a ViewHolder, and asks the VideoThumbnail to load the frame by the
 * video's id.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.view.VideoThumbnail;

import java.util.ArrayList;
import java.util.List;

public class AllVideosAdapter extends BaseAdapter {
	private List<VideoLocal> mVideoLocals = new ArrayList<VideoLocal>();
	/**
	 * Sets a loaded bitmap only when both the view and the bitmap are present.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Side length in pixels shared by every cell: with a 1080 px screen and a 6 px dimension,
	 * (1080 − 12) / 4 = 267.
	 */
	int covertviewWidth;
	BitmapCache cache;

	public AllVideosAdapter(List<VideoLocal> mVideoLocals, Context mContext) {
		this.mVideoLocals = mVideoLocals;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		cache = new BitmapCache();
		int width = DSDeviceUtil.getScreenWidth(mContext);
		// Four square cells per row
		covertviewWidth = (width - (int) mContext.getResources()
				.getDimension(R.dimen.dd_dimen_6px) * 2) / 4;
	}

	/**
	 * Leaves the list empty and the context, inflater and cell size unset.
	 */
	public AllVideosAdapter() {

	}

	@Override
	public int getCount() {
		return mVideoLocals.size();
	}

	@Override
	public VideoLocal getItem(int position) {
		return mVideoLocals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vedio_image_grid, parent,
					false);
			holder = new ViewHolder();
			holder.image = (VideoThumbnail) convertView.findViewById(R.id.image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// Square layout params are applied once at inflation; recycled cells keep them.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					covertviewWidth, covertviewWidth));
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoLocal mVideoLocal = mVideoLocals.get(position);
		if (mVideoLocal.duration != 0) {
			// Duration is in milliseconds. 75000 becomes 75 seconds. A duration of 0 clears the
			// label.
			setTime((int) mVideoLocal.duration / 1000, holder.tv_time);
		} else {
			holder.tv_time.setText("");
		}

		// The thumbnail is fetched on every bind, so a recycled cell is given the new video's id.
		holder.image.fetchImage((long)mVideoLocal.id);
		return convertView;
	}

	class ViewHolder {
		private VideoThumbnail image;
		private TextView tv_time;
	}

	// Shows a duration in seconds as mm:ss
	private void setTime(int videoTime, TextView tv_time) {
		String minute;
		String larger;
		// Above 59 seconds the value splits into minutes and remaining seconds, each padded to two
		// digits: 75 gives 01:15, 9 gives 00:09 and 600 gives 10:00. Zero or less leaves the label
		// as it is.
		if (videoTime > 0) {
			if (videoTime < 60) {
				minute = "00";
				if (videoTime < 10) {
					if (videoTime >= 0) {
						larger = "0" + videoTime;
					} else {
						larger = "00";
					}
				} else {
					larger = videoTime + "";
				}
			} else {
				minute = (videoTime / 60 < 10 ? "0" : "") + videoTime / 60;
				if (videoTime % 60 < 10) {
					larger = "0" + videoTime % 60;
				} else {
					larger = videoTime % 60 + "";
				}
			}
			tv_time.setText(minute + ":" + larger);
		}
	}

}
