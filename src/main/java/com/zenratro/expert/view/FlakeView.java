package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Overlay on which copies of a gift picture (the leaf) fall from the top, each with its own place,
 * speed, size and spin, until they are subtracted again.
 */
public class FlakeView extends View {
	/** Per flake: x and y as fractions of the view, fall speed (view heights per second), angle, spin (degrees per second), scale. */
	private final List<float[]> mFlakes = new ArrayList<float[]>();
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Random mRandom = new Random();
	private Bitmap mBitmap;
	private long mLastFrame;

	public FlakeView(Context context) {
		super(context);
	}

	public void addFlakes(int count, String imageFilePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
		if (bitmap != null) {
			mBitmap = bitmap;
		}
		if (mBitmap == null) {
			return;
		}
		float scale = 40 * getResources().getDisplayMetrics().density / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
		for (int i = 0; i < count; i++) {
			mFlakes.add(new float[] { random(0, 1), random(-0.5f, 0), random(0.25f, 0.6f), random(0, 360), random(-90, 90), scale * random(0.6f, 1.2f) });
		}
		mLastFrame = 0;
		invalidate();
	}

	public void subtractFlakes(int count) {
		for (int i = 0; i < count && !mFlakes.isEmpty(); i++) {
			mFlakes.remove(mFlakes.size() - 1);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFlakes.isEmpty() || mBitmap == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		float seconds = mLastFrame == 0 ? 0 : Math.min(0.1f, (now - mLastFrame) / 1000f);
		mLastFrame = now;
		for (float[] f : mFlakes) {
			f[1] += f[2] * seconds;
			if (f[1] > 1.1f) {
				f[0] = random(0, 1);
				f[1] = -0.1f;
			}
			f[3] += f[4] * seconds;
			mMatrix.setTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
			mMatrix.postScale(f[5], f[5]);
			mMatrix.postRotate(f[3]);
			mMatrix.postTranslate(f[0] * getWidth(), f[1] * getHeight());
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
		postInvalidateOnAnimation();
	}

	private float random(float min, float max) {
		return min + mRandom.nextFloat() * (max - min);
	}
}
