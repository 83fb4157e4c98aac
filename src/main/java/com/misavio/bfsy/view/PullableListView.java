/*
 * Loads more rows by itself through OnLoadListener, using a footer row as both marker and label.
 * load() is the single gate: it asks only when no load is running, a listener is set, the footer
 * is still there and the last position is visible. Layout changes, the end of a scroll and an
 * upward drag all call it. The listener must call finishLoading() when its rows arrive, or the
 * loading flag stays set and no further request is made. removefoot() ends loading for good.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;

/**
 * A ListView that asks its OnLoadListener for more rows when it is shown with its end in view, and
 * when the user scrolls or drags up to its end. A footer row says so while loading; removefoot
 * takes it away when there is nothing more.
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private final TextView foot;
	private OnLoadListener listener;
	private boolean loading;
	private float downY;
	/** The row count when the list last asked by itself; -1 until it is first shown. */
	private int shownCount = -1;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		foot = new TextView(context);
		foot.setGravity(Gravity.CENTER);
		foot.setPadding(0, 20, 0, 20);
		foot.setText(R.string.pull_up);
		// The footer cannot be selected, and it counts in getCount(), so the last position is the
		// footer itself.
		addFooterView(foot, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
		// When the list loads more by itself, pulling up in the parent layout is turned off.
		if (getParent() instanceof PullToRefreshLayout) // it loads more itself: the layout only refreshes
			((PullToRefreshLayout) getParent()).setMode(PullToRefreshLayout.Mode.PULL_FROM_START);
	}

	public void finishLoading() {
		loading = false;
		foot.setText(R.string.pull_up);
	}

	public void removefoot() {
		removeFooterView(foot);
	}

	private void load() {
		// Seeing the last position means seeing the footer; once removefoot() has run,
		// getFooterViewsCount() is 0 and load() does nothing.
		if (!loading && listener != null && getFooterViewsCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			foot.setText(R.string.pull_loading);
			listener.onLoad(this);
		}
	}

	/** Shown with its end in view (at first, or with rows that changed): it asks for more by itself, as an auto-loading list does. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Only a change in the row count triggers a request, so plain relayouts do not repeat it.
		// For example, the first layout holds only the footer (count 1), which differs from -1, so
		// a load is asked for.
		if (getCount() != shownCount) {
			shownCount = getCount();
			// The check is posted so that it runs after layout has finished and
			// getLastVisiblePosition() reflects the new rows.
			post(new Runnable() {
				@Override
				public void run() {
					load();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		boolean r = super.onTouchEvent(ev);
		// A drag upward that ends with the footer on screen (also when the rows fit the screen).
		if (ev.getActionMasked() == MotionEvent.ACTION_UP
				&& downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop())
			load();
		return r;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// A fling is checked once it has stopped, not on every scroll step.
		if (state == SCROLL_STATE_IDLE)
			load();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
