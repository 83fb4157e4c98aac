/*
 * Adapts PullToRefreshBase to a simpler listener with onRefresh and onLoadMore. Mode BOTH is set
 * once inflation is done; PullableListView.setOnLoadListener later narrows it to pulling down
 * only. Because of that, the listener should be set after the layout is inflated.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.misavio.bfsy.view.pull.PullToRefreshBase;

/**
 * Pull-to-refresh around the child given in XML. Pulling down calls onRefresh; pulling up calls
 * onLoadMore, except over a PullableListView with an OnLoadListener, which loads more by itself.
 */
public class PullToRefreshLayout extends PullToRefreshBase<View> {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * The default ends a pull-up at once, so screens that only refresh are not left stuck in
		 * the loading state.
		 */
		default void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context) {
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs at inflate time, so a mode set by a child's setOnLoadListener afterwards
		// overrides it.
		setMode(Mode.BOTH);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new OnRefreshListener2<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				listener.onRefresh(PullToRefreshLayout.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				listener.onLoadMore(PullToRefreshLayout.this);
			}
		});
	}

	/** Ends a refresh; the result (0 done, 1 failed) is shown by the screen itself. */
	public void refreshFinish(int result) {
		// The result code is ignored here; both calls only end the pull state.
		onRefreshComplete();
	}

	public void loadmoreFinish(int result) {
		onRefreshComplete();
	}
}
