package com.zenratro.expert.adapter;

import android.view.View;

import java.util.List;

/** The emoticon panel's pages, one grid of faces each. */
public class FacePageAdeapter extends ViewPagerAdapter {
	public FacePageAdeapter(List<View> views) {
		super(views);
	}
}
