package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;

/** Full-height GridView inside a list row, the same as MyGridView. */
public class GVForSV extends MyGridView {
	public GVForSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
