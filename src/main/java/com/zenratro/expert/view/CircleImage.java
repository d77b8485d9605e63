package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;

/** Circular avatar, the same as RoundImageView. */
public class CircleImage extends RoundImageView {
	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
