/*
 * Shows a full-screen, swipeable image pager over the Shuffling list passed as "iamges", starting
 * at the pager index passed as "position"; tapping any image closes the activity. addVedioToVP
 * inflates size+2 pages so that the first and last pages act as wrap-around pages. onPageSelected
 * jumps from either of them to the matching real page without animation. A row of indicator dots,
 * one per page, is built alongside, though the row itself is hidden.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ActionDetailAdapter;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.view.CtroSrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.scanimage)
public class ScanImage extends BaseActivity implements ViewPager.OnPageChangeListener{

	@ViewInject(R.id.mViewPagerVideo)
	private CtroSrollViewPager mViewPagerVideo;

	private ActionDetailAdapter mViewPagerAdapter;

	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;

	private List<View> views;

	private List<ImageView> tips;

	/**
	 * Holds the pager index after the wrap-around mapping in onPageSelected.
	 */
	private int mSelectPosition;

	
    private ArrayList<Shuffling> mShuffing;
    private int selectPostion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);

		initData(savedInstanceState);

	}

	private void initData(Bundle savedInstanceState) {

		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();
		mShuffing = new ArrayList<Shuffling>();
		selectPostion = getIntent().getIntExtra("position",0);
		// Replaces the empty list created above; it is null if the extra is absent, and then no
		// pages are built.
		mShuffing = (ArrayList<Shuffling>) getIntent().getSerializableExtra("iamges");
		mViewPagerVideo.setOnPageChangeListener(this);

		addVedioToVP();
		mViewGroup.setVisibility(View.GONE);
		

	}

	
	private void addVedioToVP() {

		if(mShuffing!=null && mShuffing.size()!=0){
			// Builds two pages more than there are images: with 3 images the pager has pages 0 to
			// 4, where 0 and 4 are the wrap-around pages.
			for (int i = 0; i < mShuffing.size()+2; i++) {//往viewpager中填条目

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = inflater.inflate(R.layout.scan_item, null);
				ImageView mImage = (ImageView) view1.findViewById(R.id.mIVVideo);

				mImage.setOnClickListener(mOnclckerItem);

				views.add(view1);
			}
		}

		// Each dot matches the pager page of the same index. With 5 pages, dots 0 and 4 are
		// hidden, dot 1 starts highlighted, and dots 2 and 3 are plain.
		for(int j=0;j<views.size();j++){ //往tips加imageview，用来滑动时设默认是小圆点
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lap = new LinearLayout.LayoutParams(32,32);
			lap.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lap.width = LinearLayout.LayoutParams.WRAP_CONTENT;

			tips.add(imageView);

			if (j == 0) {
				imageView.setVisibility(View.GONE);
			} else if (j == 1) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo_p);
			} else if (j > 1 && j < views.size()-1) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo);
			}else{
				imageView.setVisibility(View.GONE);
			}

			mViewGroup.addView(imageView);

			// Built from the params that addView just assigned, so the dot keeps that size and
			// gains a left margin.
			ViewGroup.MarginLayoutParams viewParams = new 
					ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
				viewParams.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_8px), 0, 
						0, 0); // l t r b
				LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(viewParams);

			imageView.setLayoutParams(lap);//---为ImageView设置布局参数
			imageView.setLayoutParams(linearLayout);
		}

		mViewPagerAdapter = new ActionDetailAdapter(this, mShuffing, views);
		mViewPagerAdapter.setDetail(false);
		mViewPagerVideo.setAdapter(mViewPagerAdapter);//往viewpager里填放条目的view,也是设置adapter
		mViewPagerVideo.setCurrentItem(selectPostion);

		if(mShuffing!=null){
			// A single image disables swiping, even though the pager still holds three pages.
			if(mShuffing.size() == 1){
				mViewGroup.setVisibility(View.GONE);
				mViewPagerVideo.setScrollable(false);

			}
		}

	}

	View.OnClickListener mOnclckerItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	
	/**
	 * Worked example with 3 images: selecting page 0 maps to page 3, and selecting page 4 maps to
	 * page 1, while pages 1 to 3 map to themselves. Both branches of the check below store the
	 * same pg value.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
		int pg=arg0;
		if(arg0==0){
			pg=mShuffing.size();
		}else if(arg0==(mShuffing.size()+1)){
			pg=1;
		}
		
		if(arg0!=pg){
			mSelectPosition=pg;
		}else{
			mSelectPosition=arg0;
		}
		
		mViewPagerVideo.setCurrentItem(mSelectPosition,false);
		setImageBackground(mSelectPosition);
	}
	
	
	private void setImageBackground(int selectItems) {
		// Highlights only the dot at selectItems and resets every other one; hidden dots get a
		// background too but stay hidden.
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}
	
	
}
