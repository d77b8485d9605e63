/*
 * Feeds a looping image carousel to a ViewPager from pre-built page views, where the view list
 * carries one extra page at each end. instantiateItem attaches a page and maps its position onto
 * the data list, wrapping the two end pages to the opposite ends of the data. It then loads that
 * item's url into the page's mIVVideo image, using one of two loaders picked by isDetail.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

/**活动详情顶部图片轮播适配器
 * 
 *
 */
public class ActionDetailAdapter extends PagerAdapter {
	private ArrayList<View> listView;// 存放界面的集合
	private ArrayList<Shuffling> listData;// 数据
	private Shuffling slide;
	private Context mContext;
	private boolean isDetail = true;

	public ActionDetailAdapter(Context context, ArrayList<Shuffling> mShuffing,
			List<View> views) {
		this.mContext = context;
		this.listData = mShuffing;
		// The index mapping needs mShuffing to hold at least as many items as there are views
		// minus two.
		this.listView = (ArrayList<View>) views;
	}

	public boolean isDetail() {
		return isDetail;
	}

	public void setDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}

	@Override
	public int getCount() {
		return listView.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(listView.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = listView.get(position);
		((ViewGroup) container).addView(view, 0);
		ImageView mIVVideo = (ImageView) view.findViewById(R.id.mIVVideo);
		if (view != null) {
			// With five views and three items, positions 0 to 4 show items 2, 0, 1, 2, 0.
			if (position == 0) {// 如果是第一个图片，那么就显示最后一个数据
				slide = listData.get(listData.size() - 1);
			} else if (position == listView.size() - 1) {// 如果是最后一个图片，那么就显示第一个数据。
				slide = listData.get(0);
			} else {// 取listView差一个位的数据，因为取第一个item占据着一个position,所以相差一个position索引个item
				slide = listData.get(position-1);
			}
			// isDetail is read when a page is created, so changing it affects only pages created
			// afterwards.
			if(isDetail){
				BitmapHelp.getBitmapUtils(mContext, 1).display(mIVVideo, slide.url);
			}else{
				BitmapHelp.setImage(mContext, mIVVideo, slide.url);
			}
			
		}
		return view;
	}

}
