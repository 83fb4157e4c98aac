/*
 * Supplies an IScrollView with no attributes. Because it is a ViewGroup, children declared in XML
 * under this widget are added into it by the base addView.
 */
package com.misavio.bfsy.view.pull;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh over an IScrollView; the children given in XML scroll inside it. */
public class PullToRefreshScrollView extends PullToRefreshBase<IScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected IScrollView createRefreshableView(Context context) {
		return new IScrollView(context, null);
	}
}
