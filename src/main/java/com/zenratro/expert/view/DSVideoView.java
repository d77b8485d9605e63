package com.zenratro.expert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/** VideoView that can fit its box to the video's aspect ratio. */
public class DSVideoView extends VideoView {
	public DSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shrinks view's current bounds to the largest box of videoWidth:videoHeight inside them, centered. */
	public void adjustAspectRatio(View view, int videoWidth, int videoHeight) {
		int width = view.getWidth(), height = view.getHeight();
		if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if ((long) height * videoWidth > (long) width * videoHeight) {
			lp.width = width;
			lp.height = width * videoHeight / videoWidth;
		} else {
			lp.width = height * videoWidth / videoHeight;
			lp.height = height;
		}
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
		}
		view.setLayoutParams(lp);
	}
}
