/*
 * Binds ImageItem photos to square grid cells with a checkbox overlay and lets the user toggle
 * selection up to a limit. Thumbnails load asynchronously through BitmapCache, and the callback
 * shows a bitmap only if the cell's tag still matches the loaded path. Each toggle updates
 * selectTotal, the path map and the optional TextCallback, and posts a message to the Handler. The
 * limit compares Bimp.drr's size plus selectTotal with maxNum.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.ImageTools;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.utils.photo.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：照片适配器
 *
 */
public class ImageGridAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();

	Activity act;
	List<ImageItem> dataList;

	BitmapCache cache;
	private Handler mHandler;
	/**
	 * Starts at the count passed in, so selections made elsewhere are included; each toggle
	 * changes it by one.
	 */
	private int selectTotal = 0;
	private int maxNum;
	int covertviewWidth;
	/**
	 * Holds the paths currently selected through this adapter, with each path as both key and
	 * value.
	 */
	public Map<String, String> map = new HashMap<String, String>();

	public ImageGridAdapter(Activity act, List<ImageItem> list,
			Handler mHandler, int selectTotal, int maxNum) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
		this.mHandler = mHandler;
		this.selectTotal = selectTotal;
		this.maxNum = maxNum;
		int width = DSDeviceUtil.getScreenWidth(act);
		// Four columns share the screen width minus two 6px gaps; for example, a 1080px screen
		// with a 6px gap gives (1080 - 12) / 4 = 267px per side.
		covertviewWidth = (width - (int) act.getResources().getDimension(R.dimen.dd_dimen_6px) * 2) / 4;
	}

	private TextCallback textcallback = null;

	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			// params[0] is the path the load was started for; the bitmap is shown only if it still
			// equals the view's tag, and is first rotated by the degree read from that file.
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					int degree = ImageTools.readPictureDegree((String) imageView
							.getTag());
					imageView.setImageBitmap(ImageTools.rotaingImageView(degree,
							bitmap));
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	public int getCount() {
		int count = 0;
		if (dataList != null)
			count = dataList.size();

		return count;

	}

	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	/**
	 * Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.pic_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setLayoutParams(new AbsListView.LayoutParams(covertviewWidth, covertviewWidth));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = dataList.get(position);
		// The tag must be set before displayBmp so the load callback can compare it with the
		// finished path.
		holder.iv.setTag(item.imagePath);
		DsLogUtil.e("imagePath","item.imagePath"+ item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);

		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.pic_cb_sel);
		} else {
			holder.selected.setImageResource(R.drawable.pic_cb);
		}

		final Holder holderRef = holder;
		holder.iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String path = dataList.get(position).imagePath;

				/**
				 * 选择图片总数小于设置值的时候
				 */
				if (Bimp.drr.size() + selectTotal < maxNum) {// 未达选择最大数
					item.isSelected = !item.isSelected;

					if (item.isSelected) {
						holderRef.selected.setImageResource(R.drawable.pic_cb_sel);
						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.put(path, path);
						{// 发送消息
							Message msg = new Message();
							msg.what = 40002;
							msg.obj = path;
							mHandler.sendMessage(msg);
						}
					} else if (!item.isSelected) {
						holderRef.selected.setImageResource(R.drawable.pic_cb);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						{// 发送消息
							Message msg = new Message();
							msg.what = 40001;
							msg.obj = path;
							mHandler.sendMessage(msg);
						}
					}
					/**
					 * 选择图片总数大于等于设置值的时候
					 */
				} else if(Bimp.drr.size() + selectTotal >= maxNum) {
					if (item.isSelected) {
						item.isSelected = (item.isSelected) ? false : true;
						holderRef.selected.setImageResource(R.drawable.pic_cb);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						{// 发送消息
							Message msg = new Message();
							msg.what = 40001;
							msg.obj = path;
							mHandler.sendMessage(msg);
						}
					} else {
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
	}

}
