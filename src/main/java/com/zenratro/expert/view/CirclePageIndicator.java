/*
 * Draws a row of circles for a ViewPager's pages plus one filled circle. The filled circle tracks
 * the live scroll position, or the last selected page when snap is on. setViewPager takes over the
 * pager's page-change listener, so other code must listen through this view, which updates its own
 * state before forwarding each event. The page count is read from the adapter on every measure and
 * draw, so a later adapter change resizes the row only after requestLayout.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenratro.expert.R;

/**
 * One dot per page of a ViewPager, the current one filled; the fill follows the scrolling unless
 * snap is set. It takes the pager's only page-change slot and passes every event on to the listener
 * given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG), mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final boolean mCentered, mSnap;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * mCurrentPage and mPageOffset follow the live scroll. mSnapPage keeps the last settled
	 * selection. mScrollState holds the pager's latest state, which onPageSelected checks.
	 */
	private int mCurrentPage, mSnapPage, mScrollState;
	private float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// The default style attribute lets a theme supply these values.
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		// Each attribute falls back to a resource default, so XML sets only what differs.
		// Recycling returns the TypedArray to the system.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
		mPagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
		mFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
		mStrokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
		mStrokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mStrokePaint.setStyle(Paint.Style.STROKE);
		a.recycle();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener set on the pager earlier, which is why outside listeners go
		// through setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		// Both positions start at the pager's current item, so the fill is correct before any
		// scroll.
		mCurrentPage = mSnapPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Each dot is 2r wide with an r gap between dots, plus 1 for rounding. For example, 4
		// pages with r = 6 give 48 + 18 + 1 = 67 pixels plus padding; resolveSize then applies the
		// parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Dot centres are 3r apart, and the first centre sits one radius inside the left padding.
		float step = 3 * mRadius, y = getPaddingTop() + mRadius, x0 = getPaddingLeft() + mRadius;
		if (mCentered) {
			// count * 3r counts one gap past the last dot, so r/2 is added back. This centres the
			// true row width, count * 3r - r, in the padded width.
			x0 += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - count * step / 2f + mRadius / 2;
		}
		// With a stroke, the page fill shrinks by half the stroke width so the outline drawn at
		// full radius surrounds it. A zero stroke width gives filled dots with no outline.
		float pageRadius = mStrokePaint.getStrokeWidth() > 0 ? mRadius - mStrokePaint.getStrokeWidth() / 2 : mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x0 + i * step, y, pageRadius, mPagePaint);
			if (pageRadius != mRadius) {
				canvas.drawCircle(x0 + i * step, y, mRadius, mStrokePaint);
			}
		}
		// Without snap the fill can sit between dots; for example, position 2 at offset 0.5 puts
		// its centre 2.5 steps from the first dot.
		canvas.drawCircle(x0 + (mSnap ? mSnapPage : mCurrentPage + mPageOffset) * step, y, mRadius, mFillPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// These calls arrive continuously during a drag or settle and drive the non-snap fill.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// In snap mode the fill jumps on selection. Otherwise the selection moves the fill only
		// when no scroll is running, such as after a non-animated setCurrentItem, because during a
		// scroll onPageScrolled already places it.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
