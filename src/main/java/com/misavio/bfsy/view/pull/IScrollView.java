/*
 * A plain ScrollView with only the XML constructor; PullToRefreshScrollView builds it with null
 * attributes.
 */
package com.misavio.bfsy.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The ScrollView that PullToRefreshScrollView wraps. */
public class IScrollView extends ScrollView {

	public IScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
