/*
 * Wraps a new ListView and passes adapter and item-click setup straight to it, so callers do not
 * need getRefreshableView for these.
 */
package com.misavio.bfsy.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh over a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		mView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mView.setOnItemClickListener(listener);
	}

	/** Called when a scroll comes to rest with the last row on screen. */
	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		// Setting this replaces any scroll listener already on the list.
		mView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// Fires only when scrolling stops with the last row on screen: with 20 rows, only
				// when the last visible position is 19. A list short enough to fit fires on every
				// stop.
				if (state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
					listener.onLastItemVisible();
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}
}
