package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenratro.expert.R;

/**
 * ImageView for the app's animations (loading, speaking, live badge). An animatable drawable
 * (animation-list, animated image) runs while the view is shown: at once when auto_play is true
 * (the default), otherwise after a tap, which toggles it.
 */
public class ZenratroImageView extends ImageView {
	private boolean mPlaying;

	public ZenratroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZenratroImageView);
		mPlaying = a.getBoolean(R.styleable.ZenratroImageView_auto_play, true);
		a.recycle();
		if (!mPlaying) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPlaying = !mPlaying;
					update(isShown());
				}
			});
		}
	}

	@Override
	public void onVisibilityAggregated(boolean isVisible) {
		super.onVisibilityAggregated(isVisible);
		update(isVisible);
	}

	private void update(boolean visible) {
		Drawable d = getDrawable();
		if (d instanceof Animatable) {
			if (visible && mPlaying) {
				((Animatable) d).start();
			} else {
				((Animatable) d).stop();
			}
		}
	}
}
