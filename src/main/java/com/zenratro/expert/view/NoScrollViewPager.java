package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;

/** ViewPager that never swipes; its tabs switch the pages. */
public class NoScrollViewPager extends CtroSrollViewPager {
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollable(false);
	}
}
