/*
 * Fills one page of the emoticon grid. At construction the face resources are copied into a list
 * in the order the map's values() iterates, and a page's cells map to that list starting at page *
 * NUM. Every page has NUM + 1 cells: the last is the delete key, and cells past the end of the
 * faces stay blank.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.main.ZenraTroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the emoticon panel: NUM (17) faces, page * NUM onwards in the face map's order, then
 * the delete key in the last cell.
 */
public class FaceAdapter extends BaseAdapter {
	private final Context mContext;
	private final int mPage;
	/**
	 * A null face map leaves this empty, and then every cell but the delete key is blank.
	 */
	private final List<Integer> mFaces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int page) {
		mContext = context;
		mPage = page;
		Map<String, Integer> faces = ZenraTroApplication.getInstance().getFaceMap();
		if (faces != null) {
			mFaces.addAll(faces.values());
		}
	}

	@Override
	public int getCount() {
		// The count is fixed even on the last page, so the delete key keeps the same cell on every
		// page.
		return ZenraTroApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vp_emotion_item, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.face_iv);
		// With NUM at 20, page 2 and position 5 would map to face 45.
		int index = mPage * ZenraTroApplication.NUM + position;
		if (position == ZenraTroApplication.NUM) {
			face.setImageResource(R.drawable.emotion_del_selector);
		} else if (index < mFaces.size()) {
			face.setImageResource(mFaces.get(index));
		} else {
			// The image is cleared because a recycled cell may still show an earlier face.
			face.setImageDrawable(null);
		}
		return convertView;
	}
}
