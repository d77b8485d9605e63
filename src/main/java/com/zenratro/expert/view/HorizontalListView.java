/*
 * Rebuilds every child from the adapter on each layout pass: onLayout drops the old views, asks
 * the adapter for new ones, lays them left to right at the view's full height and records
 * mMaxScroll. Dragging changes only the scroll offset, clamped to 0..mMaxScroll, and dispatchDraw
 * paints a divider in each gap after the children are drawn. Adapter changes reach the view only
 * through mObserver, which requests a new layout.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenratro.expert.R;

/**
 * Horizontal list: the adapter's items side by side at full height, dividerWidth apart (with
 * android:divider drawn between them), scrolled by dragging; a tap on an item is an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private final Drawable mDivider;
	private final int mDividerWidth;
	private ListAdapter mAdapter;
	/**
	 * Largest scroll offset: content width without the trailing divider, minus the view's width,
	 * never below 0. It is set in onLayout and clamps every scroll.
	 */
	private int mMaxScroll;
	/**
	 * mDownX is where the current gesture began, for the 10-pixel tap/drag threshold. mLastX is
	 * the previous move position, for incremental scrolling.
	 */
	private float mLastX, mDownX;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// New content starts at its left edge.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The position is used as a child index, which matches because onLayout adds one child per
		// adapter item, in order.
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(Math.min(child.getLeft(), mMaxScroll), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout throws away all children and asks the adapter again with a null
		// convertView, so item views are never reused.
		removeAllViewsInLayout();
		int x = 0, height = bottom - top;
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			// Width is left unconstrained so each child takes its natural width. Height is forced
			// to the view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		// Example: three 100-px items with dividerWidth 10 end with x = 330. Without the trailing
		// divider that is 320 px of content, so in a 200-px view mMaxScroll is 120.
		mMaxScroll = Math.max(0, x - mDividerWidth - (right - left));
		// If the content shrank, the current offset is pulled back within the new limit.
		scrollTo(Math.min(getScrollX(), mMaxScroll), 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Dividers go only between children, so n children get n-1 dividers, each starting at the
		// left child's right edge.
		for (int i = 0; mDivider != null && i < getChildCount() - 1; i++) {
			int right = getChildAt(i).getRight();
			mDivider.setBounds(right, 0, right + mDividerWidth, getHeight());
			mDivider.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = e.getX();
		}
		// Takes the gesture away from a child once the finger is more than 10 px horizontally from
		// the down point. Smaller moves leave taps to the children.
		return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - mDownX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = e.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left (x decreasing) raises scrollX. The result is clamped to
			// 0..mMaxScroll.
			scrollTo(Math.max(0, Math.min(mMaxScroll, getScrollX() + (int) (mLastX - e.getX()))), 0);
			mLastX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A total movement of 10 px or less counts as a tap. Touch x plus the scroll offset
			// gives a content coordinate, which is matched against each child's left and right
			// edges.
			if (Math.abs(e.getX() - mDownX) <= 10) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() + getScrollX() >= child.getLeft() && e.getX() + getScrollX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
			}
			break;
		}
		// Every event is consumed, so the following moves and the up arrive here.
		return true;
	}
}
