/*
 * Shows the first-run guide: a ViewPager with one page per image in mImageViewArray and a row of
 * indicator dots kept in step with the selected page. initData must run before initView, because
 * it creates tips, which initView fills, and mDsShareUtils, which the start button reads. It also
 * stores isFirstIn as false in the "first_pref" preferences. The start button, shown only on the
 * last page, opens login or the main tabs depending on whether user info is stored, then closes
 * the guide.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ViewPagerAdapter;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
@ContentView(R.layout.guide)
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.mViewPagerGuide)
	private ViewPager mViewPagerGuide;// 引导界面的viewPager;
	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;// 引导小蓝点的容器
	// 存放引导界面图片的数组
	private int[] mImageViewArray = { R.drawable.start1, R.drawable.start2,
			R.drawable.start3 };
	// 存放引导页视图的list
	private List<View> lists = new ArrayList<View>();
	private List<ImageView> tips;

	// 动画
	private Animation animation;
	private int bmWidth;
	private int offSet;
	/**
	 * Index of the page shown before the latest selection; onPageSelected reads it to choose the
	 * animation, then updates it.
	 */
	private int currentItem;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();// 初始化
		initView();// 初始化界面
	}

	private void initView() {
		ViewUtils.inject(this);

		// 引导页
		for (int i = 0; i < mImageViewArray.length; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.guide_viewpager_item, null);
			ImageView mGuideImg = (ImageView) view.findViewById(R.id.mGuideImg);
			Button mBtnStart = (Button) view.findViewById(R.id.mBtnStart);
			lists.add(view);
			mGuideImg.setImageResource(mImageViewArray[i]);
			// Only the last page shows the start button, though every page's button gets the
			// mOnclicker listener.
			if (i == mImageViewArray.length - 1) {
				mBtnStart.setVisibility(View.VISIBLE);
			} else {
				mBtnStart.setVisibility(View.GONE);
			}
			mBtnStart.setOnClickListener(mOnclicker);
		}

		// 导航
		for (int i = 0; i < mImageViewArray.length; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					32, 32);
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tips.add(imageView);
			// The first dot starts highlighted to match page 0; setImageBackground moves the
			// highlight after that.
			if (i == 0) {
				// 设置第一个位置的背景
				imageView.setBackgroundResource(R.drawable.startlunpo_p);
			} else {
				imageView.setBackgroundResource(R.drawable.startlunpo);
			}
			mViewGroup.addView(imageView);
			ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
					imageView.getLayoutParams());
			m.setMargins((int) getResources().getDimension(
					R.dimen.dd_dimen_16px), 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m);
			imageView.setLayoutParams(layoutParams);
			// The margin params are set last, so they are the ones the dot keeps, giving each dot
			// a left margin of dd_dimen_16px.
			imageView.setLayoutParams(params);
		}

		ViewPagerAdapter mAapter = new ViewPagerAdapter(lists);
		mViewPagerGuide.setAdapter(mAapter);
		mViewPagerGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int size = mImageViewArray.length - 1;
				// Dots are hidden on the last page, where the start button shows; with three
				// images that is position 2.
				if (position == size) {
					mViewGroup.setVisibility(View.GONE);
				} else {
					mViewGroup.setVisibility(View.VISIBLE);
				}
				// pop动画开始
				if (currentItem == 0) {
					// The animation depends on the page being left: pages 0 and 1 each build a new
					// TranslateAnimation, and leaving any other page reuses the previous one.
					animation = new TranslateAnimation(0, offSet * 4 + bmWidth
							* 2, 0, 0);
				} else if (currentItem == 1) {
					animation = new TranslateAnimation(offSet * 2 + bmWidth,
							offSet * 4 + bmWidth * 2, 0, 0);
				}
				// Updated only after the animation is chosen, so the choice is based on the old
				// page.
				currentItem = position;
				animation.setDuration(500);
				animation.setFillAfter(true);
				// Animates the whole ViewPager, and fillAfter keeps it at the end position.
				mViewPagerGuide.startAnimation(animation);
				setImageBackground(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setImageBackground(int position) {
		// Highlights only the dot at position and resets every other dot.
		for (int i = 0; i < tips.size(); i++) {
			if (i == position) {
				tips.get(i).setBackgroundResource(R.drawable.startlunpo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.startlunpo);
			}
		}
	}

	/**
	 * 点击开始按钮的点击事件
	 */
	View.OnClickListener mOnclicker = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mBtnStart:

				// Read at tap time, so any user info stored while the guide was open is taken into
				// account.
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
						UserInfo.class);

				//判断是否有用户信息。有的话，直接就进去，无得话先登陆；
				Intent intent = new Intent();
				if(mUserInfo == null){
					intent.setClass(GuideActivity.this,LoginActivity.class)
					.putExtra("isFirstIn", true);
				}else{
					intent.setClass(GuideActivity.this,MainTabActivity.class);
				}
				
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back on the next screen does
				// not return here.
				GuideActivity.this.finish();
				break;
			}
		}
	};

	private void initData() {

		// Created here, before initView adds one dot per image to it.
		tips = new ArrayList<ImageView>();
		SharedPreferences preferences = getSharedPreferences(
				"first_pref", MODE_PRIVATE);
		mDsShareUtils = new DsShareUtils(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Written each time this screen is created, before any page is shown; commit writes
		// synchronously.
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}

}
