/*
 * Runs a small state machine for each end (IDLE, PULL, READY, LOADING), driven by touches.
 * onInterceptTouchEvent takes over a vertical drag once startPull picks a direction. pull moves
 * the header's top margin by half the drag distance. release then either starts loading and calls
 * the listener, or snaps back. Only the header's margin ever changes: pushing it above minus its
 * own height moves the content and footer up with it, which is how the footer appears. setState
 * keeps the arrow, progress bar and hint text in line with each state.
 */
package com.zenratro.expert.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenratro.expert.R;

/**
 * 下拉刷新 / 上拉加载 容器: a vertical LinearLayout around one scrolling child (a list, grid or scroll
 * view, found among its descendants). The header sits above the top (negative top margin); pulling
 * down at the child's top shows it, pulling up at the child's bottom shifts everything up and shows
 * the footer below. Releasing past the header's/footer's height calls the listener; the
 * on...Finish methods hide both again and may be called at any time.
 */
public class AbPullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	/**
	 * PULL means below the trigger distance and READY means at or past it. LOADING lasts from
	 * release until a finish call.
	 */
	private static final int IDLE = 0, PULL = 1, READY = 2, LOADING = 3;
	private final View mHeader, mFooter;
	private final ImageView mArrow;
	private final ProgressBar mHeaderProgress, mFooterProgress;
	private final TextView mHeaderHint, mFooterHint;
	/**
	 * Heights are measured once. They set both the hidden offsets and the trigger distances.
	 */
	private final int mHeaderHeight, mFooterHeight, mTouchSlop;
	private int mHeaderState, mFooterState;
	/** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
	private int mDirection;
	private float mDownY;
	private boolean mPullRefreshEnable = true, mLoadMoreEnable = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Drags shorter than the system touch slop never start a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_header_arrow);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mFooter = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_load_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.pull_to_load_footer_hint_textview);
		// Measured with unspecified specs before the view is laid out, so these are the layouts'
		// natural heights.
		mHeaderHeight = measureHeight(mHeader);
		mFooterHeight = measureHeight(mFooter);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to its height hides the header above the top edge.
		lp.topMargin = -mHeaderHeight;
		// The XML children are added after the constructor, so the header comes first.
		addView(mHeader, lp);
		setState(true, IDLE);
		setState(false, IDLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes last, after the XML children. It stays below the visible area until the
		// header margin pulls everything up.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public void onHeaderRefreshFinish() {
		// Both finish calls reset both ends, so either one may end a refresh or a load.
		reset();
	}

	public void onFooterLoadFinish() {
		reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen Y is used because it stays valid while the content moves under the
			// finger. Each new gesture clears the direction.
			mDownY = e.getRawY();
			mDirection = 0;
		}
		// Intercepts only on a move that starts a pull, so taps and ordinary scrolling stay with
		// the child.
		return e.getAction() == MotionEvent.ACTION_MOVE && startPull(e.getRawY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getRawY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull already under way continues even if the drag goes back past its start; pull
			// clamps the distance at 0.
			if (mDirection != 0 || startPull(dy)) {
				pull(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	/** Decides whether a drag of dy starts pulling the header (child at its top) or the footer (at its bottom). */
	private boolean startPull(float dy) {
		// No new pull starts while either end is loading.
		if (mHeaderState == LOADING || mFooterState == LOADING) {
			return false;
		}
		View target = findTarget(this);
		if (dy > mTouchSlop && mPullRefreshEnable && mOnHeaderRefreshListener != null
				&& (target == null || !target.canScrollVertically(-1))) {
			mDirection = 1;
		} else if (dy < -mTouchSlop && mLoadMoreEnable && mOnFooterLoadListener != null
				&& (target == null || !target.canScrollVertically(1))) {
			mDirection = -1;
		}
		return mDirection != 0;
	}

	private void pull(float dy) {
		// Half the finger distance, sign-flipped for the footer so it is positive. Example:
		// dragging 120 px up with direction -1 gives distance 60.
		int distance = Math.max(0, (int) (mDirection * dy / 2));
		// For the header, the margin rises from -mHeaderHeight to 0 as distance reaches the header
		// height. For the footer, the margin goes further negative, sliding everything up by
		// distance.
		setHeaderMargin(mDirection > 0 ? distance - mHeaderHeight : -mHeaderHeight - distance);
		// READY once distance reaches the pulled end's height.
		setState(mDirection > 0, distance >= (mDirection > 0 ? mHeaderHeight : mFooterHeight) ? READY : PULL);
	}

	private void release() {
		if (mDirection > 0 && mHeaderState == READY) {
			// The header is pinned fully visible while its listener loads.
			setHeaderMargin(0);
			setState(true, LOADING);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (mDirection < 0 && mFooterState == READY) {
			// Shifts everything up by the full footer height, so the footer stays in view while
			// loading.
			setHeaderMargin(-mHeaderHeight - mFooterHeight);
			setState(false, LOADING);
			mOnFooterLoadListener.onFooterLoad(this);
		} else if (mHeaderState != LOADING && mFooterState != LOADING) {
			reset();
		}
		mDirection = 0;
	}

	private void reset() {
		setHeaderMargin(-mHeaderHeight);
		setState(true, IDLE);
		setState(false, IDLE);
	}

	private void setState(boolean header, int state) {
		if (header) {
			mHeaderState = state;
			mArrow.setVisibility(state == LOADING ? GONE : VISIBLE);
			// The arrow flips in READY to show that releasing will refresh.
			mArrow.setRotation(state == READY ? 180 : 0);
			mHeaderProgress.setVisibility(state == LOADING ? VISIBLE : GONE);
			mHeaderHint.setText(state == LOADING ? R.string.pull_to_refresh_header_hint_loading
					: state == READY ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
		} else {
			mFooterState = state;
			mFooterProgress.setVisibility(state == LOADING ? VISIBLE : GONE);
			// The footer has only two texts: loading, or the ready hint, which covers both IDLE
			// and PULL.
			mFooterHint.setText(state == LOADING ? R.string.pull_to_refresh_header_hint_loading
					: R.string.pull_to_refresh_footer_hint_ready);
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
	}

	/** The first visible list or scroll view below group, header and footer excluded. */
	private View findTarget(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == mHeader || child == mFooter || child.getVisibility() != VISIBLE) {
				continue;
			}
			// Depth-first search. When nothing matches, startPull treats the content as being at
			// both ends.
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			View found = child instanceof ViewGroup ? findTarget((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}
}
