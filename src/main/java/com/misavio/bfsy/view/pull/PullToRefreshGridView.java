/*
 * Supplies a GridView, built from the context alone, as the view that PullToRefreshBase places
 * between its labels and watches for pulls.
 */
package com.misavio.bfsy.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Pull-to-refresh over a GridView. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}
}
