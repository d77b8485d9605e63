package com.zenratro.expert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping can be switched off (one picture only); pages still change by code. */
public class CtroSrollViewPager extends ViewPager {
	private boolean mScrollable = true;

	public CtroSrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return mScrollable && super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// zoomable pages can hand over events whose pointer index is gone
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollable && super.onTouchEvent(ev);
	}
}
