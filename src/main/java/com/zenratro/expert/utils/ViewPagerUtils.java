/*
 * Rebuilds a looping video-classroom carousel in place. It refills the caller's views and tips
 * lists and the dot container, sizes the pager to the screen width at a 4:3 ratio, and then
 * installs a fresh adapter that receives the same views list.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.VideoClassRoomAdapter;
import com.zenratro.expert.data.VideoClassRoom;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerUtils {

	/**
	 * 课堂轮播: 多于一个时首尾各加一页以便循环滑动, 每页一个圆点(首尾的隐藏), 打开时停在第1页.
	 * 每次都新建适配器(传入的 adapter 会被替换)
	 */
	public static void addVedioToVP(ArrayList<VideoClassRoom> list, LayoutInflater inflater,
			List<View> views, List<ImageView> tips, Context mContext, ViewGroup mViewGroup,
			VideoClassRoomAdapter adapter, ViewPager mViewPager,
			VideoClassRoomAdapter.ToVideoClass toVideoClass) {
		views.clear();
		tips.clear();
		mViewGroup.removeAllViews();
		// Example: 3 items give 5 pages, with 0 and 4 as the extra wrap pages. One item gives a
		// single page and no loop, and an empty list also gives count 1, so one page is still
		// inflated.
		int count = list.size() > 1 ? list.size() + 2 : 1;
		for (int i = 0; i < count; i++) {
			views.add(inflater.inflate(R.layout.vp_item, null));
			ImageView image = new ImageView(mContext);
			// Wrap pages get a hidden dot so only real items show one. Page 1, the first real
			// item, starts highlighted to match setCurrentItem(1). With count 1, index 0 is also
			// count - 1, so the only dot is hidden.
			if (i == 0 || i == count - 1) {
				image.setVisibility(View.GONE);
			} else {
				image.setBackgroundResource(i == 1 ? R.drawable.lunbo_p : R.drawable.lunbo);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dd_dimen_10px);
			tips.add(image);
			mViewGroup.addView(image, params);
		}
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		params.width = DSDeviceUtil.getScreenWidth(mContext);
		// Height is three quarters of the width; for example, a 1080-pixel-wide screen gives 810.
		params.height = params.width * 3 / 4;
		mViewPager.setLayoutParams(params);
		// Reassigning the parameter does not change the caller's variable, so the new adapter is
		// reachable through mViewPager.getAdapter().
		adapter = new VideoClassRoomAdapter(mContext, list);
		adapter.setToCardList(toVideoClass);
		adapter.setViews(views);
		mViewPager.setAdapter(adapter);
		// With a single page there is no item 1, and ViewPager clamps the index to 0.
		mViewPager.setCurrentItem(1);
	}
}
