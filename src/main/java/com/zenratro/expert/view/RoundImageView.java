/*
 * Clips the ImageView's normal drawing to the largest centered circle, then strokes up to two
 * rings around it. The clip radius shrinks by one border thickness per ring, so the picture never
 * lies under a ring.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenratro.expert.R;

/**
 * 圆形头像: draws any drawable (placeholders and fading loads too) center-cropped inside a circle,
 * with up to two rings of border_thickness (border_outside_color outermost, then border_inside_color).
 */
public class RoundImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mBorder, mInsideColor, mOutsideColor;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorder = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		setScaleType(ScaleType.CENTER_CROP);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorder);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
		// A ring counts only if the thickness is nonzero and its color is not 0. A color of 0
		// therefore drops that ring.
		int rings = mBorder == 0 ? 0 : (mOutsideColor != 0 ? 1 : 0) + (mInsideColor != 0 ? 1 : 0);
		mPath.reset();
		mPath.addCircle(cx, cy, radius - rings * mBorder, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (rings > 0 && mOutsideColor != 0) {
			mPaint.setColor(mOutsideColor);
			// A stroke is centered on its radius. Radius minus half the border puts the outer ring
			// flush with the view's edge.
			canvas.drawCircle(cx, cy, radius - mBorder / 2f, mPaint);
		}
		if (rings > 0 && mInsideColor != 0) {
			mPaint.setColor(mInsideColor);
			// Example: border 4, radius 50, both rings: the picture is clipped at 42, the outside
			// ring is centered at 48 and the inside ring at 50 - 1.5*4 = 44. With only the inside
			// ring it sits at 48.
			canvas.drawCircle(cx, cy, radius - (rings - 0.5f) * mBorder, mPaint);
		}
	}
}
