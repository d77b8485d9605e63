/*
 * Keeps the picture's placement in a single Matrix. onLayout sets an initial cover-and-centre fit
 * whenever the bitmap, padding or size changes; drags and pinches add to the matrix; fix restores
 * full coverage after each change. Every user recomputes the frame from the current size and
 * mHorizontalPadding, so the overlay, the fit and clip agree. clip renders the ImageView into a
 * bitmap shifted so the frame's corner sits at the bitmap's origin.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪: shows a picture that can be dragged and pinch-zoomed under a square frame (inset by the
 * horizontal padding, the outside dimmed). The picture always covers the frame; clip() returns
 * the part inside it.
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView mImage;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding;
	/**
	 * False means the next layout pass must redo the initial fit.
	 */
	private boolean mFitted;
	/**
	 * Centroid of the fingers on the previous event; a drag moves the picture by the change in
	 * this point.
	 */
	private float mLastX, mLastY;
	private int mLastPointers;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The default padding is 20 dp in pixels, for example 60 at density 3; the frame outline
		// is 2 dp wide.
		mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the pinch focus keeps the point between the fingers still. fix
				// then undoes any zoom-out that would uncover the frame, so the smallest zoom is
				// the one that just covers it.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				fix();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImage.setImageBitmap(bitmap);
		// Clearing mFitted makes the layout pass scheduled by requestLayout refit the new bitmap.
		mFitted = false;
		requestLayout();
	}

	public void setHorizontalPadding(int padding) {
		mHorizontalPadding = padding;
		mFitted = false;
		requestLayout();
		invalidate();
	}

	/** The picture inside the frame, at the size the frame has on screen. */
	public Bitmap clip() {
		RectF frame = frame();
		// The bitmap uses view pixels, so the output matches the on-screen frame; for example, a
		// 1080-wide view with 60 padding gives 960 by 960. Call it after layout, because a zero
		// size cannot make a bitmap.
		Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing the ImageView alone leaves out the dim overlay and outline, which belong to this
		// layout's dispatchDraw.
		canvas.translate(-frame.left, -frame.top);
		mImage.draw(canvas);
		return bitmap;
	}

	private RectF frame() {
		// Example: a 1080 by 1500 view with 60 padding gives side 960, left 60 and top 270.
		float side = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new RectF(left, top, left + side, top + side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Refits only on a size change or a pending refit, and only when there is a drawable and a
		// real width, so the user's zoom and drag survive layouts that change nothing.
		if ((changed || !mFitted) && mImage.getDrawable() != null && getWidth() > 0) {
			RectF frame = frame();
			Drawable d = mImage.getDrawable();
			// Taking the larger ratio covers the frame in both directions. For example, a 2000 by
			// 1000 picture in a 960 frame scales by 0.96 to 1920 by 960 and is then centred.
			float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2, frame.centerY() - d.getIntrinsicHeight() * scale / 2);
			mImage.setImageMatrix(mMatrix);
			mFitted = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every event reaches both the scale detector and the drag below, so a pinch scales and
		// also pans with the centroid.
		mScaleDetector.onTouchEvent(e);
		float x = 0, y = 0;
		int pointers = e.getPointerCount();
		for (int i = 0; i < pointers; i++) {
			x += e.getX(i) / pointers;
			y += e.getY(i) / pointers;
		}
		// a change in the number of fingers moves the centre, so it starts a new drag
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == mLastPointers) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			fix();
		}
		mLastX = x;
		mLastY = y;
		mLastPointers = pointers;
		// Returning true claims the gesture, so the later events keep arriving.
		return true;
	}

	/** Scales up and moves the picture so that it covers the frame. */
	private void fix() {
		Drawable d = mImage.getDrawable();
		if (d == null) {
			return;
		}
		// After mapping, image is the picture's current on-screen rectangle.
		RectF frame = frame(), image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(image);
		float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
		// A ratio above 1 means the picture no longer covers the frame. Scaling about the frame
		// centre restores coverage, and the rectangle is mapped again for the shift below.
		if (scale > 1) {
			mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(image);
		}
		// On each axis, a gap on one side is closed by moving the picture toward it; for example,
		// image.left 80 with frame.left 60 shifts the picture by -20. Once the picture covers the
		// frame, closing one side cannot open the other.
		mMatrix.postTranslate(image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0,
				image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0);
		mImage.setImageMatrix(mMatrix);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlay is drawn after the children so it lies over the picture. Four rectangles
		// around the frame dim everything except the frame, and the white outline is drawn last.
		super.dispatchDraw(canvas);
		RectF frame = frame();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(frame, mPaint);
	}
}
