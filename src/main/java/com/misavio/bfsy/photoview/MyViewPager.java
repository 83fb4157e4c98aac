/*
 * Wraps ViewPager's touch interception: an IllegalArgumentException thrown by the base class is
 * caught and answered as not intercepting.
 */
package com.misavio.bfsy.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The picture viewer's pager. A pinch on a zoomable page can hand the pager a pointer index it no
 * longer has; such an event is dropped instead of crashing.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this gesture with the child page instead of the pager.
			return false;
		}
	}
}
