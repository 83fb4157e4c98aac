/*
 * Follows one vertical drag across the intercept and touch callbacks. When the drag starts at an
 * edge of the refreshable view, it stretches the header or footer label to half the drag. A
 * release at 60 dp or more calls the listener and pins the label; a shorter one folds it away.
 * mPull and mRefreshing are the shared state: a refresh stays open until onRefreshComplete resets
 * both, and no new pull starts before then.
 */
package com.misavio.bfsy.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;

/**
 * A column of a header label, the refreshable view and a footer label. Pulling down while the view
 * is at its top (or up while it is at its bottom, in Mode.BOTH) past a threshold and letting go
 * calls the listener; onRefreshComplete folds the labels away again. Subclasses create the view;
 * when they create none, the first child from XML becomes it.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected V mView;
	private final TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<V> mListener;
	/**
	 * mSlop is the platform's touch slop in pixels, and mThreshold is the label height that arms a
	 * refresh.
	 */
	private final int mSlop, mThreshold;
	private float mDownY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise */
	private int mPull;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, so at density 2 the threshold is 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = label(context);
		mFooter = label(context);
		// This runs inside the base constructor, before subclass fields are initialised, so
		// createRefreshableView must not read them.
		mView = createRefreshableView(context);
		if (mView != null)
			super.addView(mView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(android.view.Gravity.CENTER);
		// Index -1 appends, so the header lands at 0 and the footer at 1. The view is then
		// inserted at 1, which puts it between them. A height of 0 keeps a label hidden until a
		// pull.
		super.addView(t, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return t;
	}

	protected abstract V createRefreshableView(Context context);

	/** XML children go into the refreshable view, or become it when there is none. */
	@SuppressWarnings("unchecked")
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A child is adopted as the view only when createRefreshableView returned null, and the
		// cast is unchecked. Later children go inside mView, which must then be a ViewGroup.
		if (mView == null) {
			mView = (V) child;
			super.addView(child, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			((ViewGroup) mView).addView(child, index, params);
		}
	}

	public V getRefreshableView() {
		return mView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<V> listener) {
		mListener = listener;
	}

	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	/**
	 * Also runs after a release that falls short of the threshold, so both paths leave the labels
	 * at height 0 and accept a new pull.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPull = 0;
		size(mHeader, 0);
		size(mFooter, 0);
	}

	/**
	 * The direction is fixed once per gesture. Pulling down needs dy beyond the slop, any mode but
	 * DISABLED, and a view that cannot scroll further up. Pulling up needs BOTH and a view that
	 * cannot scroll further down. For example, with a slop of 16, dy = 30 at the top sets mPull to
	 * 1.
	 */
	private void startPull(float dy) {
		if (mPull != 0 || mRefreshing)
			return;
		if (dy > mSlop && mMode != Mode.DISABLED && !mView.canScrollVertically(-1))
			mPull = 1;
		else if (dy < -mSlop && mMode == Mode.BOTH && !mView.canScrollVertically(1))
			mPull = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// During a refresh mPull is kept, so onRefreshComplete and the pinned label still
			// agree on which side is open.
			if (!mRefreshing)
				mPull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startPull(ev.getY() - mDownY);
		}
		// Returning true takes the rest of the gesture from the child, which receives a CANCEL,
		// and sends later events to onTouchEvent.
		return mPull != 0 && !mRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claiming DOWN keeps the gesture coming here when no child took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY() - mDownY);
			if (mPull != 0 && !mRefreshing) {
				// Half the finger's travel, so the label lags behind it.
				int h = (int) Math.max(0, (ev.getY() - mDownY) * mPull / 2);
				size(mPull > 0 ? mHeader : mFooter, h);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull != 0 && !mRefreshing) {
				TextView t = mPull > 0 ? mHeader : mFooter;
				// With a threshold of 120, a release at height 120 refreshes and one at 119 folds
				// back.
				if (t.getLayoutParams().height >= mThreshold) {
					// mRefreshing is set before size so the pinned label shows the loading text.
					mRefreshing = true;
					size(t, mThreshold);
					if (mListener != null) {
						if (mPull > 0)
							mListener.onPullDownToRefresh(this);
						else
							mListener.onPullUpToRefresh(this);
					}
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void size(TextView t, int h) {
		t.getLayoutParams().height = h;
		// The checks run in order: refreshing shows loading, a height at or past the threshold
		// shows release, and otherwise each label shows its own pull prompt.
		t.setText(mRefreshing ? R.string.pull_loading : h >= mThreshold ? R.string.pull_release
				: t == mHeader ? R.string.pull_down : R.string.pull_up);
		t.requestLayout();
	}
}
