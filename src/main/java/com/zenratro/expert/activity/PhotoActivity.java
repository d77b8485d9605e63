/*
 * Previews the image paths from the "datalist" extra, one page per path, with a "current/total"
 * counter. Each page decodes its image through Bimp.revitionImageSize when the pager creates it.
 * Deleting removes the current path and forces every page to be rebuilt. Finishing returns result
 * 9001 with the remaining list.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.photo.Bimp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 选中图片的大图预览：左右翻页，可删除当前图；完成时返回9001和剩下的"datalist"，全删光时不带数据返回9001
 */
@ContentView(R.layout.pic_big_photo)
public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.pic_big_num)
	private TextView pic_big_num;
	/**
	 * The same list object is edited by delete and sent back on finish.
	 */
	private ArrayList<String> mDataList;

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotoActivity.this);
			try {
				// A decode failure is only logged and leaves that page blank.
				iv.setImageBitmap(Bimp.revitionImageSize(mDataList.get(position)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The page adds its own view and returns it as the key; isViewFromObject then matches
			// by identity.
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** 删除后让所有页重建 */
		@Override
		public int getItemPosition(Object object) {
			// Without POSITION_NONE, notifyDataSetChanged would keep the old pages and a deleted
			// image could stay on screen.
			return POSITION_NONE;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDataList = getIntent().getStringArrayListExtra("datalist");
		viewpager.setAdapter(mAdapter);
		viewpager.setOnPageChangeListener(this);
		// Sets the counter for the first page before any swipe.
		onPageSelected(0);
	}

	@OnClick({ R.id.photo_bt_del, R.id.photo_bt_enter })
	private void onclick(View v) {
		if (v.getId() == R.id.photo_bt_del) {
			// remove(int) removes by index, so the current image goes; the counter is then
			// recomputed from whatever item the pager reports as current.
			mDataList.remove(viewpager.getCurrentItem());
			if (!mDataList.isEmpty()) {
				mAdapter.notifyDataSetChanged();
				onPageSelected(viewpager.getCurrentItem());
				return;
			}
			// After the last image is deleted, the result carries no intent at all.
			setResult(9001);
		} else {
			setResult(9001, new Intent().putStringArrayListExtra("datalist", mDataList));
		}
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		pic_big_num.setText((position + 1) + "/" + mDataList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
