/*
 * Shows a grid of Leaf items, each an icon plus a name. The icon switches between the item's
 * selected and normal drawable according to its isSelect flag. Each bound cell replays one shared
 * slide-in animation.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.main.Leaf;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 叶子GridView适配器
 */
public class LeafGridAdapter extends BaseAdapter {
	private List<Leaf> leaves = new ArrayList<Leaf>();
	private Context mContext;
	TranslateAnimation taBlow;
	private LayoutInflater inflater;

	public LeafGridAdapter() {

	}

	public LeafGridAdapter(List<Leaf> leaves, Context mContext) {
		this.leaves = leaves;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// Moves a cell from one parent height above (y = -1 relative to the parent) down to its
		// resting place, with no horizontal movement.
		taBlow = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1f, Animation.RELATIVE_TO_PARENT, 0.0f);
	}

	@Override
	public int getCount() {
		return leaves.size();
	}

	@Override
	public Leaf getItem(int position) {
		return leaves.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.gv_leaf_item, parent, false);
			holder = new ViewHolder();
			holder.iv_leaf = (ImageView) convertView
					.findViewById(R.id.iv_leaf);

			holder.tv_leaf_name = (TextView) convertView
					.findViewById(R.id.tv_leaf_name);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Leaf mLeaf = leaves.get(position);

		// Selection state lives on the Leaf itself, so toggling isSelect and refreshing the grid
		// redraws the icon.
		if (mLeaf.isSelect) {

			holder.iv_leaf.setImageResource(mLeaf.id_select);

		} else {

			holder.iv_leaf.setImageResource(mLeaf.id_normal);
		}
		if (!StringUtils.isNullOrEmpty(mLeaf.name))
			holder.tv_leaf_name.setText(mLeaf.name);
		else
			holder.tv_leaf_name.setText("");

		// This also runs on recycled cells, so every bind, including binds during scrolling,
		// replays the drop-in.
		convertView.startAnimation(taBlow);
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_leaf;
		private TextView tv_leaf_name;
	}

}
