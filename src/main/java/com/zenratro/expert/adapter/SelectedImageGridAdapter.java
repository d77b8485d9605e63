package com.zenratro.expert.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.utils.BitmapHelp;

import java.util.ArrayList;

/**
 * Grid of the pictures picked for a post or comment. An empty path is the "add" cell (the caller
 * opens the picker on it); every other path is a local file, shown with a delete button that
 * sends message 50001 with the index in arg1 to the caller's handler.
 */
public class SelectedImageGridAdapter extends BaseAdapter {
	private static final int MSG_DELETE = 50001;
	private final Context mContext;
	private final ArrayList<String> mPaths;
	private final Handler mHandler;
	private final View.OnClickListener mOnDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.obtainMessage(MSG_DELETE, (Integer) v.getTag(), 0).sendToTarget();
		}
	};

	public SelectedImageGridAdapter(Context context, ArrayList<String> paths, Handler handler) {
		mContext = context;
		mPaths = paths;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public String getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mPaths.get(position).length() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean add = getItemViewType(position) == 0;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(add ? R.layout.gv_image_item : R.layout.gv_image_delete_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		if (add) {
			image.setImageResource(R.drawable.add_selecter);
		} else {
			BitmapHelp.getBitmapUtils(mContext, 1).display(image, mPaths.get(position));
			ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			delete.setTag(position);
			delete.setOnClickListener(mOnDelete);
		}
		return convertView;
	}
}
