package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenratro.expert.R;

/**
 * Round avatar that pulses (scale from scalestart to scaleend and back, every time ms) while the
 * expert asks for the microphone; run starts the pulse at inflation.
 */
public class RAnimImageView extends RoundImageView {
	private final float mScaleStart, mScaleEnd;
	private final int mTime;

	public RAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mScaleStart = a.getFloat(R.styleable.roundedimageview_scalestart, 1f);
		mScaleEnd = a.getFloat(R.styleable.roundedimageview_scaleend, 1.15f);
		mTime = a.getInt(R.styleable.roundedimageview_time, 600);
		boolean run = a.getBoolean(R.styleable.roundedimageview_run, false);
		a.recycle();
		if (run) {
			startAnim();
		}
	}

	public void startAnim() {
		if (getAnimation() != null) {
			return;
		}
		ScaleAnimation pulse = new ScaleAnimation(mScaleStart, mScaleEnd, mScaleStart, mScaleEnd,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(mTime);
		pulse.setRepeatCount(Animation.INFINITE);
		pulse.setRepeatMode(Animation.REVERSE);
		startAnimation(pulse);
	}

	public void stopAnim() {
		clearAnimation();
	}
}
